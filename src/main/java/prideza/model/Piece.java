/*
 * Immutable checker: its side and a king flag; promotion yields a new object.
 */
package prideza.model;

public final class Piece {
    private final Side side;
    private final boolean king;

    public Piece(Side side, boolean king) {
        this.side = side;
        this.king = king;
    }

    public Side getSide() {
        return side;
    }

    public boolean isKing() {
        return king;
    }

    public Piece promoted() {
        return king ? this : new Piece(side, true);
    }

    @Override
    public String toString() {
        // Two-letter label whose first letter marks king or man and second the side.
        return (king ? "D" : "P") + (side == Side.BLACK ? "N" : "B");
    }
}
