package prideza.model;

import java.util.List;
import java.util.Objects;

/**
 * A move as the squares the piece lands on, origin first, and the squares of the pieces it takes,
 * in the order they are taken; a plain move has a two-square path and nothing captured.
 */
public final class Move {
    private final List<Square> path;
    private final List<Square> captured;

    public Move(List<Square> path, List<Square> captured) {
        this.path = path;
        this.captured = captured;
    }

    public List<Square> getPath() { return path; }
    public List<Square> getCaptured() { return captured; }

    public Square from() {
        return path.get(0);
    }

    public Square to() {
        return path.get(path.size() - 1);
    }

    public boolean isCapture() {
        return !captured.isEmpty();
    }

    /**
     * Equal by value, so a move found on a copy of the board matches the same move in the legal
     * list of the original.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Move)) return false;
        Move m = (Move) o;
        return path.equals(m.path) && captured.equals(m.captured);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, captured);
    }

    /**
     * Squares joined by "-" for a plain move and by "x" for a capture, e.g. "b4-a5" or "d4xf6xh4".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Square s : path) {
            if (sb.length() > 0) sb.append(isCapture() ? 'x' : '-');
            sb.append(s);
        }
        return sb.toString();
    }
}
