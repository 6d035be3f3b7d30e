package prideza.engine;

import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Piece;
import prideza.model.Side;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Picks moves by alpha-beta minimax over copies of the board, scoring positions from the AI side's
 * point of view.
 */
public final class AiPlayer {

    private final Random random = new Random();
    private static final double WIN_SCORE = 1_000_000;

    public Move chooseMove(Board board, Side aiSide, Difficulty difficulty) {
        List<Move> moves = MoveGenerator.legalMoves(board, aiSide);
        if (moves.isEmpty()) return null;
        // A forced move needs no search, which also makes the last move of a game instant.
        if (moves.size() == 1) return moves.get(0);

        int depth = difficulty.getDepth();
        double alpha = Double.NEGATIVE_INFINITY;
        double beta = Double.POSITIVE_INFINITY;
        double best = Double.NEGATIVE_INFINITY;

        // Equally scored moves are collected so that one can be picked at random
        List<Move> bestMoves = new ArrayList<>();

        for (Move m : moves) {
            Board next = board.copy();
            next.apply(m);
            double value = minimax(next, aiSide.opposite(), depth - 1, alpha, beta, aiSide);
            // Scores within 1e-6 count as ties, so rounding noise in the evaluation cannot make
            // one of several equal moves win alone.
            if (value > best + 1e-6) {
                best = value;
                bestMoves.clear();
                bestMoves.add(m);
            } else if (Math.abs(value - best) <= 1e-6) {
                bestMoves.add(m);
            }
            // Only alpha is raised at the root, and kept below the tie window: a move that ties the
            // best still gets its exact score, while a worse one cut off early scores below the
            // window instead of at the bound, where it would pass for a tie.
            alpha = best - 2e-6;
        }

        return bestMoves.get(random.nextInt(bestMoves.size()));
    }

    private double minimax(Board board, Side toMove, int depth, double alpha, double beta, Side aiSide) {
        List<Move> moves = MoveGenerator.legalMoves(board, toMove);

        // The side to move has no legal move and loses; quicker wins score higher
        if (moves.isEmpty()) {
            // Depth left is larger nearer the root, so a win found sooner scores higher and a loss
            // found sooner scores lower, and the AI delays a loss it cannot avoid.
            double sign = (toMove == aiSide) ? -1 : 1;
            return sign * (WIN_SCORE + depth);
        }

        // Checked after the no-move test so a position with no moves at the horizon still scores
        // as won or lost, not by material.
        if (depth == 0) {
            return evaluate(board, aiSide);
        }

        boolean maximizing = (toMove == aiSide);
        if (maximizing) {
            double value = Double.NEGATIVE_INFINITY;
            for (Move m : moves) {
                Board next = board.copy();
                next.apply(m);
                value = Math.max(value, minimax(next, toMove.opposite(), depth - 1, alpha, beta, aiSide));
                alpha = Math.max(alpha, value);
                // Cutoff: the other side already has a line at least this good for it, so the
                // remaining moves cannot change the result.
                if (alpha >= beta) break;
            }
            return value;
        } else {
            double value = Double.POSITIVE_INFINITY;
            for (Move m : moves) {
                Board next = board.copy();
                next.apply(m);
                value = Math.min(value, minimax(next, toMove.opposite(), depth - 1, alpha, beta, aiSide));
                beta = Math.min(beta, value);
                if (alpha >= beta) break;
            }
            return value;
        }
    }

    private double evaluate(Board board, Side aiSide) {
        Side opp = aiSide.opposite();
        double material = 0;
        double advancement = 0;
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) {
                Piece p = board.get(r, c);
                if (p == null) continue;
                double sign = (p.getSide() == aiSide) ? 1 : -1;
                material += sign * (p.isKing() ? 300 : 100);
                if (!p.isKing()) {
                    // Progress counts rows travelled toward promotion, 0 to 9; a white man on row
                    // 2 gets 7, scored as 14.
                    int progress = (p.getSide() == Side.WHITE) ? 9 - r : r;
                    advancement += sign * progress * 2.0;
                }
            }
        }
        // Mobility counts legal moves, so when a capture is forced only the longest captures are
        // counted.
        int myMoves = MoveGenerator.legalMoves(board, aiSide).size();
        int oppMoves = MoveGenerator.legalMoves(board, opp).size();
        // With 12 moves against 8 this adds (12 - 8) * 3 = 12, below the worth of one man (100).
        double mobility = (myMoves - oppMoves) * 3.0;

        return material + advancement + mobility;
    }
}
