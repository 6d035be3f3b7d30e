/*
 * Lists the legal moves of one side on a Board. Captures are mandatory, and only the sequences
 * that take the most pieces are kept; with no capture, simple steps are listed. Captures come from
 * a depth-first search that copies the path and captured lists at each jump, so sibling branches
 * never share state, and that records a sequence only where it cannot go further. Men step one
 * square forward but jump in all four diagonals, while kings slide any distance and may land on
 * any free square past the piece they take. Taken pieces stay on the search board and are marked
 * in a set, so they can be neither jumped again nor passed over.
 */
package prideza.engine;

import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Piece;
import prideza.model.Side;
import prideza.model.Square;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MoveGenerator {

    /**
     * Row and column deltas of the four diagonals, used for men's jumps, kings' slides and capture
     * detection.
     */
    private static final int[][] DIAGONALS = {{-1, -1}, {-1, 1}, {1, -1}, {1, 1}};

    private MoveGenerator() { }

    /**
     * If one sequence takes 3 pieces and two others take 1, only the 3-piece one is returned, and
     * every sequence tied at the maximum is kept; an empty result means the side is blocked.
     */
    public static List<Move> legalMoves(Board board, Side side) {
        List<Move> captures = allCaptures(board, side);
        // Captures are mandatory, and only the ones taking the most pieces are allowed
        if (!captures.isEmpty()) {
            int max = 0;
            for (Move m : captures) max = Math.max(max, m.getCaptured().size());
            List<Move> best = new ArrayList<>();
            for (Move m : captures) if (m.getCaptured().size() == max) best.add(m);
            return best;
        }
        return allSimpleMoves(board, side);
    }

    /**
     * Stops at the first capture found and looks at a single jump only; unlike allCaptures, it
     * leaves the moving piece on its square.
     */
    public static boolean hasAnyCapture(Board board, Side side) {
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                Piece p = board.get(r, c);
                if (p == null || p.getSide() != side) continue;
                if (hasCaptureFrom(board, r, c, p)) return true;
            }
        }
        return false;
    }

    private static boolean hasCaptureFrom(Board board, int row, int col, Piece piece) {
        for (int[] d : DIAGONALS) {
            if (piece.isKing()) {
                int r = row + d[0], c = col + d[1];
                // A king scans over empty squares up to the first occupied one, which must be an
                // enemy with a free square right behind it.
                while (Board.inBounds(r, c) && board.isEmpty(r, c)) {
                    r += d[0]; c += d[1];
                }
                if (Board.inBounds(r, c) && board.get(r, c) != null
                        && board.get(r, c).getSide() != piece.getSide()) {
                    int lr = r + d[0], lc = c + d[1];
                    if (Board.inBounds(lr, lc) && board.isEmpty(lr, lc)) return true;
                }
            } else {
                int mr = row + d[0], mc = col + d[1];
                int lr = row + 2 * d[0], lc = col + 2 * d[1];
                // Checking bounds on the landing square alone is enough, because the middle square
                // lies between the landing square and the start.
                if (Board.inBounds(lr, lc)
                        && board.get(mr, mc) != null
                        && board.get(mr, mc).getSide() != piece.getSide()
                        && board.isEmpty(lr, lc)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Move> allCaptures(Board board, Side side) {
        List<Move> result = new ArrayList<>();
        // The search runs on a copy from which the moving piece is lifted, so its own square is
        // free to pass over or to land on.
        Board search = board.copy();
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                Piece p = board.get(r, c);
                if (p == null || p.getSide() != side) continue;
                List<Square> path = new ArrayList<>();
                path.add(new Square(r, c));
                search.set(r, c, null);
                collectCaptures(search, path, new ArrayList<>(), new HashSet<>(), p, result);
                // Each piece is put back right after its search, so the next piece is searched
                // against the original position.
                search.set(r, c, p);
            }
        }
        return result;
    }

    /**
     * Recursive step of the capture search: the last square of path is where the piece now stands,
     * and captured and capturedSet hold the same taken squares, in order and as a set.
     */
    private static void collectCaptures(Board board,
                                        List<Square> path,
                                        List<Square> captured,
                                        Set<Square> capturedSet,
                                        Piece piece,
                                        List<Move> results) {
        Square current = path.get(path.size() - 1);
        boolean foundFurther = false;

        for (int[] d : DIAGONALS) {
            if (piece.isKing()) {
                foundFurther |= exploreKingCaptureDirection(board, path, captured, capturedSet,
                        piece, current, d, results);
            } else {
                foundFurther |= exploreManCaptureDirection(board, path, captured, capturedSet,
                        piece, current, d, results);
            }
        }

        // A capture sequence is only recorded once it cannot be extended
        if (!foundFurther && !captured.isEmpty()) {
            // Copies are stored, so the recorded Move shares no list with the search.
            results.add(new Move(new ArrayList<>(path), new ArrayList<>(captured)));
        }
    }

    private static boolean exploreManCaptureDirection(Board board, List<Square> path,
                                                      List<Square> captured, Set<Square> capturedSet,
                                                      Piece piece, Square current, int[] d,
                                                      List<Move> results) {
        int mr = current.row + d[0], mc = current.col + d[1];
        int lr = current.row + 2 * d[0], lc = current.col + 2 * d[1];
        // An off-board landing ends this direction before the middle square is read.
        if (!Board.inBounds(lr, lc)) return false;

        Square mid = new Square(mr, mc);
        Square landing = new Square(lr, lc);
        // A piece already taken in this sequence cannot be jumped a second time.
        if (capturedSet.contains(mid)) return false;

        Piece midPiece = board.get(mr, mc);
        if (midPiece == null || midPiece.getSide() == piece.getSide()) return false;

        boolean landingFree = board.isEmpty(lr, lc) && !capturedSet.contains(landing);
        if (!landingFree) return false;

        // Example: a man on (5,2) takes an enemy on (4,3) and lands on (3,4); the search then
        // resumes from (3,4) with (4,3) marked as taken.
        List<Square> newPath = new ArrayList<>(path);
        newPath.add(landing);
        List<Square> newCaptured = new ArrayList<>(captured);
        newCaptured.add(mid);
        Set<Square> newCapturedSet = new HashSet<>(capturedSet);
        newCapturedSet.add(mid);
        collectCaptures(board, newPath, newCaptured, newCapturedSet, piece, results);
        // Returning true tells collectCaptures that the current sequence was extended, so the
        // shorter sequence is not recorded.
        return true;
    }

    private static boolean exploreKingCaptureDirection(Board board, List<Square> path,
                                                       List<Square> captured, Set<Square> capturedSet,
                                                       Piece piece, Square current, int[] d,
                                                       List<Move> results) {
        int r = current.row + d[0], c = current.col + d[1];
        // The slide stops on the first square that is occupied; a taken piece is still on the
        // board, so it blocks the slide.
        while (Board.inBounds(r, c) && board.isEmpty(r, c) && !capturedSet.contains(new Square(r, c))) {
            r += d[0]; c += d[1];
        }
        if (!Board.inBounds(r, c)) return false;
        Square enemySquare = new Square(r, c);
        if (capturedSet.contains(enemySquare)) return false;
        Piece occ = board.get(r, c);
        if (occ == null || occ.getSide() == piece.getSide()) return false;

        // A king may land on any free square beyond the captured piece
        boolean found = false;
        // Each free square beyond the taken piece opens its own branch; with three such squares,
        // the king tries three landings, each searched further on its own.
        int lr = r + d[0], lc = c + d[1];
        while (Board.inBounds(lr, lc) && board.isEmpty(lr, lc)
                && !capturedSet.contains(new Square(lr, lc))) {
            found = true;
            List<Square> newPath = new ArrayList<>(path);
            newPath.add(new Square(lr, lc));
            List<Square> newCaptured = new ArrayList<>(captured);
            newCaptured.add(enemySquare);
            Set<Square> newCapturedSet = new HashSet<>(capturedSet);
            newCapturedSet.add(enemySquare);
            collectCaptures(board, newPath, newCaptured, newCapturedSet, piece, results);
            lr += d[0]; lc += d[1];
        }
        // Found is true only if at least one landing existed, which keeps the caller from
        // recording the shorter sequence.
        return found;
    }

    private static List<Move> allSimpleMoves(Board board, Side side) {
        List<Move> result = new ArrayList<>();
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                Piece p = board.get(r, c);
                if (p == null || p.getSide() != side) continue;
                // A king gets one move for each empty square along a diagonal, up to the first
                // occupied square or the board edge.
                if (p.isKing()) {
                    for (int[] d : DIAGONALS) {
                        int nr = r + d[0], nc = c + d[1];
                        while (Board.inBounds(nr, nc) && board.isEmpty(nr, nc)) {
                            List<Square> path = new ArrayList<>();
                            path.add(new Square(r, c));
                            path.add(new Square(nr, nc));
                            result.add(new Move(path, new ArrayList<>()));
                            nr += d[0]; nc += d[1];
                        }
                    }
                } else {
                    // Men step only toward the side's forward row direction, on one of the two
                    // forward diagonals.
                    int fd = side.forwardRowDelta();
                    int[][] forwardDirs = {{fd, -1}, {fd, 1}};
                    for (int[] d : forwardDirs) {
                        int nr = r + d[0], nc = c + d[1];
                        if (Board.inBounds(nr, nc) && board.isEmpty(nr, nc)) {
                            List<Square> path = new ArrayList<>();
                            path.add(new Square(r, c));
                            path.add(new Square(nr, nc));
                            result.add(new Move(path, new ArrayList<>()));
                        }
                    }
                }
            }
        }
        return result;
    }
}
