package prideza.engine;

/**
 * Computer levels; the depth is how many half-moves AiPlayer searches ahead.
 */
public enum Difficulty {
    FACILE("Facile", 2),
    MOYEN("Moyen", 4),
    DIFFICILE("Difficile", 6);

    private final String label;
    private final int depth;

    Difficulty(String label, int depth) {
        this.label = label;
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * The label shown in the setup dialog and written into the log.
     */
    @Override
    public String toString() {
        return label;
    }
}
