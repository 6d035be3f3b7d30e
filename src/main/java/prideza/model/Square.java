package prideza.model;

import java.util.Objects;

/**
 * One board cell, compared by value so it can be kept in sets; row 0 is the top row, the one
 * labelled 10.
 */
public final class Square {
    public final int row;
    public final int col;

    public Square(int row, int col) {
        this.row = row;
        this.col = col;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Square)) return false;
        Square s = (Square) o;
        return row == s.row && col == s.col;
    }

    @Override
    public int hashCode() {
        return Objects.hash(row, col);
    }

    @Override
    public String toString() {
        // Named as the board labels it, column letter then row number, e.g. row 6, column 1 is "b4".
        return (char) ('a' + col) + String.valueOf(Board.SIZE - row);
    }
}
