/*
 * The two players; black advances toward higher rows, white toward lower.
 */
package prideza.model;

public enum Side {
    BLACK, WHITE;

    public Side opposite() {
        return this == BLACK ? WHITE : BLACK;
    }

    public int forwardRowDelta() {
        return this == BLACK ? 1 : -1;
    }
}
