/*
 * Holds a 10x10 grid of Piece references and sets up the opening layout. It applies a Move by
 * lifting the mover, clearing the captured squares and placing the piece, promoted if it
 * qualifies, on the target. copy() copies each row's references, so copies share Piece objects,
 * whose fields are final.
 */
package prideza.model;

public final class Board {
    public static final int SIZE = 10;
    public static final int WHITE_PROMOTION_ROW = 0;
    public static final int BLACK_PROMOTION_ROW = 9;

    private final Piece[][] cells = new Piece[SIZE][SIZE];

    public Board() {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (isDark(r, c)) {
                    // Rows 0 to 3 get black men and rows 6 to 9 white men, five dark squares per
                    // row, so each side starts with 20 and rows 4 and 5 stay empty.
                    if (r <= 3) cells[r][c] = new Piece(Side.BLACK, false);
                    else if (r >= 6) cells[r][c] = new Piece(Side.WHITE, false);
                }
            }
        }
    }

    private Board(Piece[][] source) {
        for (int r = 0; r < SIZE; r++) {
            System.arraycopy(source[r], 0, cells[r], 0, SIZE);
        }
    }

    public Board copy() {
        return new Board(cells);
    }

    public static boolean inBounds(int r, int c) {
        return r >= 0 && r < SIZE && c >= 0 && c < SIZE;
    }

    public static boolean isDark(int r, int c) {
        // A square is dark when row plus column is odd, e.g. (0,1) gives 1.
        return ((r + c) & 1) == 1;
    }

    public Piece get(int row, int col) {
        return cells[row][col];
    }

    public Piece get(Square s) {
        return cells[s.row][s.col];
    }

    public boolean isEmpty(int row, int col) {
        return cells[row][col] == null;
    }

    public void set(int row, int col, Piece p) {
        cells[row][col] = p;
    }

    public void apply(Move move) {
        Square from = move.from();
        // The source square must hold a piece, or the promotion check fails on null.
        Piece moving = cells[from.row][from.col];
        // Clearing the source before writing the target lets a move ending on its start square
        // keep the piece.
        cells[from.row][from.col] = null;

        for (Square cap : move.getCaptured()) {
            cells[cap.row][cap.col] = null;
        }

        Square to = move.to();
        // A man promotes only on its far row, row 0 for white and row 9 for black.
        boolean promotes = !moving.isKing()
                && ((moving.getSide() == Side.WHITE && to.row == WHITE_PROMOTION_ROW)
                 || (moving.getSide() == Side.BLACK && to.row == BLACK_PROMOTION_ROW));
        cells[to.row][to.col] = promotes ? moving.promoted() : moving;
    }

    public int countPieces(Side side) {
        int n = 0;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (cells[r][c] != null && cells[r][c].getSide() == side) n++;
            }
        }
        return n;
    }

    public int countKings(Side side) {
        int n = 0;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (cells[r][c] != null && cells[r][c].getSide() == side && cells[r][c].isKing()) n++;
            }
        }
        return n;
    }
}
