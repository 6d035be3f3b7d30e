/*
 * Checks movement, captures, crowning, the end of a game and the computer's choice against
 * hand-built positions. Each test empties a Board (its own, or the engine's), places pieces by row
 * and column, then compares the legal moves by their printed names or applies a move and inspects
 * the result. The Piece constants are shared, so a test can check that the very same instance is
 * moved.
 */
package prideza.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Piece;
import prideza.model.Side;
import prideza.model.Square;

/**
 * The rules the game rests on, through GameEngine, MoveGenerator, Board and AiPlayer. Positions are
 * set square by square on an emptied board; moves are named as the log names them.
 */
class RulesTest {

    /**
     * Shared instances: a later test uses assertSame to check that a capture loop puts back this
     * exact man.
     */
    private static final Piece WHITE_MAN = new Piece(Side.WHITE, false);
    private static final Piece WHITE_KING = new Piece(Side.WHITE, true);
    private static final Piece BLACK_MAN = new Piece(Side.BLACK, false);

    /**
     * Returns the board, so it can be emptied and assigned in one expression.
     */
    private static Board clear(Board board) {
        for (int r = 0; r < Board.SIZE; r++) {
            for (int c = 0; c < Board.SIZE; c++) board.set(r, c, null);
        }
        return board;
    }

    private static Set<String> names(List<Move> moves) {
        // Collected as a set, so the order of generated moves does not matter.
        return moves.stream().map(Move::toString).collect(Collectors.toSet());
    }

    /** b4 can take c5 then e7 (b4xd6xf8), h4 only i5, and a1 has a plain move. */
    private static Board captureChoice(Board board) {
        clear(board);
        board.set(6, 1, WHITE_MAN);
        board.set(5, 2, BLACK_MAN);
        board.set(3, 4, BLACK_MAN);
        board.set(6, 7, WHITE_MAN);
        board.set(5, 8, BLACK_MAN);
        board.set(9, 0, WHITE_MAN);
        return board;
    }

    @Test
    void playMoveRefusesMovesOutsideTheLegalList() {
        GameEngine engine = new GameEngine();
        captureChoice(engine.getBoard());
        Square b4 = new Square(6, 1), d6 = new Square(4, 3), f8 = new Square(2, 5);

        // h4xj6 takes only i5, fewer pieces than b4's double capture, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> engine.playMove(
                new Move(List.of(new Square(6, 7), new Square(4, 9)), List.of(new Square(5, 8)))));
        // The first half of the longest capture, b4xd6, is refused too.
        assertThrows(IllegalArgumentException.class, () -> engine.playMove(
                new Move(List.of(b4, d6), List.of(new Square(5, 2)))));
        // A plain move while a capture is available is refused.
        assertThrows(IllegalArgumentException.class, () -> engine.playMove(
                new Move(List.of(new Square(9, 0), new Square(8, 1)), List.of())));

        // The longest capture, built anew, is accepted since moves compare by value.
        engine.playMove(new Move(List.of(b4, d6, f8), List.of(new Square(5, 2), new Square(3, 4))));
        // Only i5 is left for Black, and the turn has passed to Black.
        assertEquals(1, engine.getBoard().countPieces(Side.BLACK));
        assertEquals(Side.BLACK, engine.getCurrentSide());
    }

    @Test
    void blockedSideLosesAndAFinishedGameRefusesMoves() {
        GameEngine engine = new GameEngine();
        Board board = clear(engine.getBoard());
        board.set(5, 4, WHITE_KING);
        board.set(8, 9, BLACK_MAN);

        // The king on i1 takes the only square the man on j2 could go to.
        MoveResult result = engine.playMove(new Move(List.of(new Square(5, 4), new Square(9, 8)), List.of()));

        assertTrue(result.isGameOver());
        assertEquals(Side.WHITE, result.getWinner());
        assertEquals(List.of("Noir est bloqué(e), sans coup possible : Blanc remporte la partie !"),
                result.getMessages());
        // Once the game is over, moves are refused with a state error, not an argument error.
        assertThrows(IllegalStateException.class, () -> engine.playMove(
                new Move(List.of(new Square(9, 8), new Square(8, 7)), List.of())));
    }

    @Test
    void menStepForwardOnlyButCaptureBackward() {
        Board board = clear(new Board());
        board.set(5, 4, WHITE_MAN);
        // A white man steps toward row 0: e5 (row 5, column 4) may go to d6 or f6.
        assertEquals(Set.of("e5-d6", "e5-f6"), names(MoveGenerator.legalMoves(board, Side.WHITE)));

        board.set(6, 5, BLACK_MAN);
        // With a black man on f4 behind it, the backward capture to g3 becomes the only legal
        // move.
        assertEquals(Set.of("e5xg3"), names(MoveGenerator.legalMoves(board, Side.WHITE)));
    }

    @Test
    void capturesAreMandatoryAndOnlyTheLongestAreLegal() {
        Board board = captureChoice(new Board());

        assertEquals(Set.of("b4xd6xf8"), names(MoveGenerator.legalMoves(board, Side.WHITE)));
        assertTrue(MoveGenerator.hasAnyCapture(board, Side.WHITE));
        // The starting position gives White no capture.
        assertFalse(MoveGenerator.hasAnyCapture(new Board(), Side.WHITE));
    }

    @Test
    void kingSlidesAnyDistanceAndCapturesFromAfarLandingAnywhereBeyond() {
        Board board = clear(new Board());
        board.set(9, 0, WHITE_KING);
        // From the corner a1 the king has a single diagonal, nine squares long.
        assertEquals(9, MoveGenerator.legalMoves(board, Side.WHITE).size());

        board.set(6, 3, BLACK_MAN);
        // d4 is the third square on that diagonal; b2 and c3 are empty, so each of the six squares
        // beyond it, e5 to j10, is a landing square.
        assertEquals(Set.of("a1xe5", "a1xf6", "a1xg7", "a1xh8", "a1xi9", "a1xj10"),
                names(MoveGenerator.legalMoves(board, Side.WHITE)));
    }

    @Test
    void jumpedPieceIsNeitherJumpedAgainNorPassedOver() {
        // A king on d4 between f6 and b2: after taking f6 it may not turn back over f6 to take it
        // again or to reach b2.
        Board board = clear(new Board());
        board.set(6, 3, WHITE_KING);
        board.set(4, 5, BLACK_MAN);
        board.set(8, 1, BLACK_MAN);
        List<Move> moves = MoveGenerator.legalMoves(board, Side.WHITE);
        // Four landings beyond f6 (g7 to j10) plus a1 beyond b2 makes five, each taking one piece.
        assertEquals(5, moves.size());
        for (Move m : moves) assertEquals(1, m.getCaptured().size(), m.toString());

        // A man may not jump the same piece back to where it came from.
        board = clear(new Board());
        board.set(5, 4, WHITE_MAN);
        board.set(4, 3, BLACK_MAN);
        // From c7, jumping d6 again would lead back to e5, which is not allowed.
        assertEquals(Set.of("e5xc7"), names(MoveGenerator.legalMoves(board, Side.WHITE)));
    }

    @Test
    void capturingPieceLeavesItsOwnSquareFreeToEndOn() {
        Board board = clear(new Board());
        board.set(5, 4, WHITE_MAN);
        board.set(4, 5, BLACK_MAN);
        board.set(2, 5, BLACK_MAN);
        board.set(2, 3, BLACK_MAN);
        board.set(4, 3, BLACK_MAN);
        List<Move> moves = MoveGenerator.legalMoves(board, Side.WHITE);
        // Taking f6, f8, d8 and d6 in turn loops back to e5 in either direction; landing there is
        // allowed because the mover's own square counts as empty.
        assertEquals(Set.of("e5xg7xe9xc7xe5", "e5xc7xe9xg7xe5"), names(moves));

        board.apply(moves.get(0));
        assertSame(WHITE_MAN, board.get(5, 4));
        assertEquals(0, board.countPieces(Side.BLACK));
    }

    @Test
    void manIsCrownedOnlyWhenItEndsOnTheFarRow() {
        Board board = clear(new Board());
        board.set(2, 3, WHITE_MAN);
        board.set(1, 4, BLACK_MAN);
        board.set(1, 6, BLACK_MAN);
        List<Move> moves = MoveGenerator.legalMoves(board, Side.WHITE);
        assertEquals(Set.of("d8xf10xh8"), names(moves));
        board.apply(moves.get(0));
        // The capture passes f10 on the far row but ends on h8, so the man stays a man.
        assertFalse(board.get(2, 7).isKing());

        board.set(1, 0, WHITE_MAN);
        // apply is given a hand-built move: a9 steps to b10 on row 0 and is crowned.
        board.apply(new Move(List.of(new Square(1, 0), new Square(0, 1)), List.of()));
        assertTrue(board.get(0, 1).isKing());
    }

    @Test
    void computerPlaysNothingTheForcedMoveOrTheWinningMove() {
        AiPlayer ai = new AiPlayer();
        // No pieces means no moves, so the computer returns null.
        assertNull(ai.chooseMove(clear(new Board()), Side.WHITE, Difficulty.FACILE));

        Board forced = captureChoice(new Board());
        // A single legal move is returned even at the deepest level.
        assertEquals("b4xd6xf8", ai.chooseMove(forced, Side.WHITE, Difficulty.DIFFICILE).toString());

        Board block = clear(new Board());
        block.set(5, 4, WHITE_KING);
        block.set(8, 9, BLACK_MAN);
        // e5-i1 leaves Black with no move, so it wins at once, and even depth two finds it.
        assertEquals("e5-i1", ai.chooseMove(block, Side.WHITE, Difficulty.FACILE).toString());
    }

    @Test
    void computerNeverPrefersAWorseMoveToCrowning() {
        // e9 can crown at once; d8-c9 gives that up and searches as far worse, so it must never be
        // picked among equally scored moves.
        Board board = clear(new Board());
        board.set(1, 4, WHITE_MAN);
        board.set(2, 3, WHITE_MAN);
        board.set(7, 6, BLACK_MAN);
        board.set(8, 5, BLACK_MAN);
        AiPlayer ai = new AiPlayer();
        // Repeated so that a choice that varies from call to call would be caught; any move onto
        // row 0 is a crowning move by e9.
        for (int i = 0; i < 20; i++) {
            Move m = ai.chooseMove(board, Side.WHITE, Difficulty.FACILE);
            assertEquals(0, m.to().row, m.toString());
        }
    }
}
