/*
 * Holds one board and the side to move, starting with White, and advances the game one checked
 * move at a time. playMove tests the move against the current side's legal list, applies it and
 * reports both piece counts. It then ends the game if the opponent has no legal move, naming the
 * mover as winner; otherwise it passes the turn. Once the game is over, every later playMove call
 * throws.
 */
package prideza.engine;

import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Side;

import java.util.List;

public class GameEngine {

    private final Board board;
    private Side currentSide;
    private boolean gameOver;

    public GameEngine() {
        this.board = new Board();
        this.currentSide = Side.WHITE;
        this.gameOver = false;
    }

    public Board getBoard() { return board; }
    public Side getCurrentSide() { return currentSide; }
    public boolean isGameOver() { return gameOver; }

    public List<Move> legalMoves() {
        return MoveGenerator.legalMoves(board, currentSide);
    }

    public List<Move> legalMoves(Side side) {
        return MoveGenerator.legalMoves(board, side);
    }

    public MoveResult playMove(Move move) {
        if (gameOver) {
            throw new IllegalStateException("La partie est terminée.");
        }
        // The move is accepted only if List.contains finds an equal element among the generated
        // moves, so acceptance depends on how Move defines equality.
        List<Move> legal = legalMoves();
        if (!legal.contains(move)) {
            throw new IllegalArgumentException("Coup illégal : " + move);
        }

        Side mover = currentSide;
        board.apply(move);

        MoveResult result = new MoveResult(mover, move);
        result.setBlackCount(board.countPieces(Side.BLACK));
        result.setWhiteCount(board.countPieces(Side.WHITE));

        Side opponent = mover.opposite();
        List<Move> opponentMoves = MoveGenerator.legalMoves(board, opponent);
        if (opponentMoves.isEmpty()) {
            gameOver = true;
            result.setGameOver(true);
            result.setWinner(mover);
            // Having no pieces and being blocked both end the game; the piece count only picks the
            // wording of the message.
            String reason = board.countPieces(opponent) == 0
                    ? "n'a plus aucun pion"
                    : "est bloqué(e), sans coup possible";
            result.addMessage(displayName(opponent) + " " + reason
                    + " : " + displayName(mover) + " remporte la partie !");
        } else {
            currentSide = opponent;
        }
        return result;
    }

    public static String displayName(Side s) {
        return s == Side.BLACK ? "Noir" : "Blanc";
    }
}
