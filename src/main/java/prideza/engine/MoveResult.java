package prideza.engine;

import prideza.model.Move;
import prideza.model.Side;

import java.util.ArrayList;
import java.util.List;

/**
 * What GameEngine.playMove reports about one move: who played it, the pieces left on each side,
 * whether it ended the game and the messages to show, in the order they were added.
 */
public final class MoveResult {
    private final Side mover;
    private final Move move;
    private final List<String> messages = new ArrayList<>();
    private int blackCount;
    private int whiteCount;
    private boolean gameOver;
    private Side winner;

    public MoveResult(Side mover, Move move) {
        this.mover = mover;
        this.move = move;
    }

    public Side getMover() { return mover; }
    public Move getMove() { return move; }
    public List<String> getMessages() { return messages; }
    public boolean isGameOver() { return gameOver; }
    public Side getWinner() { return winner; }

    public void setBlackCount(int blackCount) { this.blackCount = blackCount; }
    public void setWhiteCount(int whiteCount) { this.whiteCount = whiteCount; }
    public void setGameOver(boolean gameOver) { this.gameOver = gameOver; }
    public void setWinner(Side winner) { this.winner = winner; }

    public void addMessage(String message) {
        messages.add(message);
    }
}
