/*
 * Drives the whole game through its real windows. Main.main starts it, the setup dialog is
 * answered by clicking buttons found by their text, and moves are played by sending synthetic
 * mouse clicks to computed cell centres on the BoardPanel. State is read from the log text area,
 * the status label and private fields (engine, selectedOrigin, displayCells, anim) by reflection,
 * always on the event thread through edt. Anything that completes later, such as a computer reply,
 * an animation or a dialog, is polled with waitFor. Every window is disposed after each test, so
 * the lookups in the next test only match that test's own windows.
 */
package prideza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import prideza.engine.AiPlayer;
import prideza.engine.GameEngine;
import prideza.gui.BoardPanel;
import prideza.gui.MainFrame;
import prideza.gui.SetupDialog;
import prideza.model.Board;
import prideza.model.Piece;
import prideza.model.Side;
import prideza.model.Square;

/**
 * The jobs of the game through its window: started as Main starts it, answered through the
 * dialogs' components, played by mouse clicks at the centres of the board's cells.
 */
class GameWindowTest {

    /**
     * Without this, a frame or dialog left open by one test could be found by showing() or
     * waitForOption in the next.
     */
    @AfterEach
    void closeWindows() throws Exception {
        // Waits for the disposal on the event thread, so the next test starts only once the
        // windows are gone.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) w.dispose();
        });
    }

    @Test
    void twoPlayersPlayByClicksOnOneScreen() throws Exception {
        MainFrame frame = start("Deux joueurs (même écran)");
        BoardPanel board = field(frame, "boardPanel");

        // a3 is blocked by the men in front of it: a click on it selects nothing.
        click(board, 7, 0);
        assertNull(edt(() -> field(board, "selectedOrigin")));
        // Row 6, column 1 is b4 and row 5, column 0 is a5, which is why the log line checked below
        // reads b4-a5.
        click(board, 6, 1);
        assertEquals(new Square(6, 1), edt(() -> field(board, "selectedOrigin")));
        click(board, 5, 0);

        // Polled rather than read straight away, since the move's log line need not be written by
        // the time the click returns.
        waitFor("le coup b4-a5 au journal", () -> log(frame).contains("Blanc joue b4-a5"));
        assertEquals("Au tour de Noir", status(frame));
        // Indexed [row][col]: a5 now holds the white man and b4 is empty.
        Piece[][] cells = edt(() -> field(board, "displayCells"));
        assertEquals(Side.WHITE, cells[5][0].getSide());
        assertNull(cells[6][1]);
    }

    @Test
    void computerPlayingWhiteMovesFirstByItself() throws Exception {
        // The human takes Black, so the computer has White and makes the first move without any
        // click.
        MainFrame frame = start("Je joue Noir", "Facile");

        assertTrue(log(frame).startsWith(
                "Nouvelle partie : vous (Noir) contre l'ordinateur (Facile). Les Blancs commencent."));
        // The status only shows the human's turn once the computer's move has been played, so the
        // log must already hold a white move by then.
        waitFor("le tour du joueur après le coup de l'ordinateur",
                () -> status(frame).equals("Au tour de Noir (vous)"));
        assertTrue(log(frame).contains("Blanc joue "), log(frame));
    }

    @Test
    void doubleCaptureEnteredSquareBySquareEndsTheGame() throws Exception {
        MainFrame frame = start("Deux joueurs (même écran)");
        BoardPanel board = field(frame, "boardPanel");
        // Each code is side, m or K, row, then column: a white man on b4, and black men on c5 and
        // e7.
        place(frame, "Wm61", "Bm52", "Bm34");
        assertEquals("Au tour de Blanc — prise obligatoire", status(frame));

        // The capture is entered one landing square at a time: origin b4, then d6 after taking c5,
        // then f8 after taking e7.
        click(board, 6, 1);
        click(board, 4, 3);
        click(board, 2, 5);

        JOptionPane end = waitForOption("Partie terminée");
        assertTrue(log(frame).contains("Noir n'a plus aucun pion : Blanc remporte la partie !"));
        assertTrue(log(frame).contains("Blanc joue b4xd6xf8"));
        assertEquals(List.of("Nouvelle partie", "Fermer"), Arrays.asList(end.getOptions()));
        // Chooses Fermer on the end dialog, queued on the event thread without waiting for it.
        SwingUtilities.invokeLater(() -> end.setValue("Fermer"));
    }

    @Test
    void newGameButtonStartsAFreshGameAfterConfirming() throws Exception {
        MainFrame first = start("Deux joueurs (même écran)");
        // Plays one move first, so there is something in the log for the new game to clear.
        click(field(first, "boardPanel"), 6, 1);
        click(field(first, "boardPanel"), 5, 0);
        waitFor("le premier coup", () -> log(first).contains("Blanc joue"));

        // The frame is looked up again among the showing windows, so the checks hold whether or
        // not the old window is reused.
        MainFrame frame = confirmNewGame(first, "Deux joueurs (même écran)");

        assertEquals("Nouvelle partie : deux joueurs. Les Blancs commencent.\n", log(frame));
        Piece[][] cells = edt(() -> field(field(frame, "boardPanel"), "displayCells"));
        for (Side side : Side.values()) {
            // Counts each side over the whole grid: 20 pieces each.
            assertEquals(20, Arrays.stream(cells).flatMap(Arrays::stream)
                    .filter(p -> p != null && p.getSide() == side).count());
        }
        assertEquals("Au tour de Blanc", status(frame));
    }

    @Test
    void newGameWhileTheComputerThinksDropsItsMove() throws Exception {
        // Difficile makes the computer search six half-moves ahead, which is what keeps it
        // thinking long enough.
        MainFrame frame = start("Je joue Blanc", "Difficile");
        // Three kings a side keep the computer's reply search busy for some seconds.
        place(frame, "Wm61", "Wm74", "Wm76", "WK87", "WK85", "WK90",
                "Bm41", "Bm47", "Bm32", "BK23", "BK25", "BK01");
        // Board panel fetched again on every click, since a new game may install a different
        // panel.
        click(field(frame, "boardPanel"), 6, 1);
        click(field(frame, "boardPanel"), 5, 0);
        waitFor("la réflexion de l'ordinateur", () -> status(frame).equals("L'ordinateur réfléchit..."));

        confirmNewGame(frame, "Deux joueurs (même écran)");
        // A thread still inside AiPlayer shows that the new game really started mid-search;
        // otherwise the test would prove nothing.
        assertTrue(computerSearching(), "la recherche a fini avant la nouvelle partie");
        waitFor("la fin de la recherche", () -> !computerSearching());
        Thread.sleep(500); // the worker's done() reaches the event thread through a Swing timer

        // The new game's first move must be the only move in the log and must pass the turn to
        // Black, so the dropped search's reply was never applied.
        click(field(frame, "boardPanel"), 6, 1);
        click(field(frame, "boardPanel"), 5, 0);
        waitFor("le coup b4-a5 au journal", () -> log(frame).contains("Blanc joue b4-a5"));
        assertEquals("Nouvelle partie : deux joueurs. Les Blancs commencent.\nBlanc joue b4-a5\n",
                log(frame));
        assertEquals("Au tour de Noir", status(frame));
    }

    @Test
    void newGameDuringTheLastMoveAnimationDropsItsEnd() throws Exception {
        MainFrame frame = start("Deux joueurs (même écran)");
        BoardPanel oldBoard = field(frame, "boardPanel");
        // The white king on a1 and the black man on b2 share the a1–j10 diagonal, so a1 to j10
        // captures Black's only piece and would end the game once drawn.
        place(frame, "WK90", "Bm81");
        click(oldBoard, 9, 0);
        click(oldBoard, 0, 9); // a nine-square slide, drawn for most of a second

        confirmNewGame(frame, "Deux joueurs (même écran)");
        // The old panel must still be animating after the new game starts, or the race is not
        // exercised.
        assertTrue(edt(() -> field(oldBoard, "anim") != null),
                "l'animation a fini avant la nouvelle partie");
        waitFor("la fin de l'animation", () -> field(oldBoard, "anim") == null);

        // No game-over text reaches the new log, and the turn is still White's, so the end of the
        // old move was dropped.
        assertEquals("Nouvelle partie : deux joueurs. Les Blancs commencent.\n", log(frame));
        assertEquals("Au tour de Blanc", status(frame));
    }

    // ---------- helpers ----------

    /** Empties the board, puts each piece given as side, m or K, row and column, then refreshes. */
    private static void place(MainFrame frame, String... pieces) throws Exception {
        // Each code uses one digit for the row and one for the column, so only 0–9 fit; for
        // example, "Bm34" puts a black man on row 3, column 4 (e7).
        edt(() -> {
            Board b = ((GameEngine) field(frame, "engine")).getBoard();
            for (int r = 0; r < Board.SIZE; r++) {
                for (int c = 0; c < Board.SIZE; c++) b.set(r, c, null);
            }
            for (String p : pieces) {
                b.set(p.charAt(2) - '0', p.charAt(3) - '0',
                        new Piece(p.charAt(0) == 'W' ? Side.WHITE : Side.BLACK, p.charAt(1) == 'K'));
            }
            // Called reflectively with a null move, so the display picks up the hand-set position.
            Method refresh = MainFrame.class.getDeclaredMethod("refreshBoardDisplay",
                    prideza.model.Move.class);
            refresh.setAccessible(true);
            // The cast passes null as the one argument, not as the whole varargs array, which
            // would mean no arguments at all.
            return refresh.invoke(frame, (Object) null);
        });
    }

    /**
     * True while any live thread has an AiPlayer frame on its stack, i.e. while a search runs off
     * the event thread.
     */
    private static boolean computerSearching() {
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(f -> f.getClassName().equals(AiPlayer.class.getName()));
    }

    private static MainFrame start(String... choices) throws Exception {
        // Main.main only queues the window's creation, so answerSetup has to wait for the dialog
        // to appear.
        Main.main(new String[0]);
        return answerSetup(choices);
    }

    /** Clicks the sidebar's "Nouvelle partie", confirms, then answers the setup dialog. */
    private static MainFrame confirmNewGame(MainFrame frame, String... choices) throws Exception {
        clickButton(frame, "Nouvelle partie");
        JOptionPane confirm = waitForOption("Nouvelle partie");
        // Not waited for: answering yes leads on to the setup dialog, which is modal and would
        // block an and-wait call.
        SwingUtilities.invokeLater(() -> confirm.setValue(JOptionPane.YES_OPTION));
        return answerSetup(choices);
    }

    /** Picks the given options in the open setup dialog, starts the game, returns its frame. */
    private static MainFrame answerSetup(String... choices) throws Exception {
        // The holder lets the polled lambda hand the found dialog back out.
        AtomicReference<SetupDialog> dialog = new AtomicReference<>();
        waitFor("le dialogue de configuration", () -> {
            dialog.set(showing(SetupDialog.class));
            return dialog.get() != null;
        });
        for (String choice : choices) clickButton(dialog.get(), choice);
        clickButton(dialog.get(), "Commencer la partie");
        AtomicReference<MainFrame> frame = new AtomicReference<>();
        waitFor("la fenêtre de jeu", () -> {
            frame.set(showing(MainFrame.class));
            // Ready only once the frame's content pane holds its two children and the setup dialog
            // has closed.
            return frame.get() != null && frame.get().getContentPane().getComponentCount() == 2
                    && !dialog.get().isShowing();
        });
        return frame.get();
    }

    /**
     * Returns the first showing window of that type in Window.getWindows() order, or null if there
     * is none.
     */
    private static <T extends Window> T showing(Class<T> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) return type.cast(w);
        }
        return null;
    }

    private static JOptionPane waitForOption(String title) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor("le dialogue « " + title + " »", () -> {
            for (Window w : Window.getWindows()) {
                // Matched by title, then the option pane is searched for inside that dialog.
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    pane.set(find((JDialog) w, JOptionPane.class, p -> true));
                }
            }
            return pane.get() != null;
        });
        return pane.get();
    }

    /**
     * Breadth-first through the component tree, with the root itself not tested; returns the first
     * match in that order, or null.
     */
    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<Component> todo = new ArrayList<>(List.of(root.getComponents()));
        while (!todo.isEmpty()) {
            Component c = todo.remove(0);
            if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
            if (c instanceof Container) todo.addAll(List.of(((Container) c).getComponents()));
        }
        return null;
    }

    /** Later, not and-wait: a button may open a modal dialog that blocks its event. */
    private static void clickButton(Container root, String text) throws Exception {
        AbstractButton button = edt(() -> find(root, AbstractButton.class, b -> text.equals(b.getText())));
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Clicks the centre of a cell, placed as BoardPanel lays the board out in its margin. */
    private static void click(BoardPanel board, int row, int col) throws Exception {
        int[] size = edt(() -> new int[] {board.getWidth(), board.getHeight()});
        int margin = 34;
        int w = size[0] - margin * 2, h = size[1] - margin * 2;
        // Mirrors BoardPanel's layout: the board is the smaller free side, never under 80 px,
        // centred across the full width and inside the margin-reduced height. For a 700×600 panel:
        // w=632, h=532, side=532, cell=53.2, originX=84, originY=34, so row 6, column 1 is clicked
        // at (163, 379).
        int side = Math.max(80, Math.min(w, h));
        double cell = side / 10.0;
        double originX = (size[0] - cell * 10) / 2.0, originY = margin + (h - side) / 2.0;
        int x = (int) (originX + (col + 0.5) * cell), y = (int) (originY + (row + 0.5) * cell);
        edt(() -> {
            // Only MOUSE_CLICKED is sent, with no press or release, as a single left click.
            board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static String log(JFrame frame) throws Exception {
        // The first text area in the content pane is taken to be the log.
        return edt(() -> find(frame.getContentPane(), JTextArea.class, a -> true).getText());
    }

    private static String status(JFrame frame) throws Exception {
        return edt(() -> ((JLabel) field(field(frame, "sidebarPanel"), "statusLabel")).getText());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks at the runtime class only, so fields inherited from a superclass
        // are not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    private static <T> T edt(Callable<T> work) throws Exception {
        // Runs directly when already on the event thread, since invokeAndWait cannot be called
        // from there.
        if (SwingUtilities.isEventDispatchThread()) return work.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(work.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        // An exception from the work is rethrown on the calling thread, so assertion failures
        // surface in the test.
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Checks the condition on the event thread until it holds, for twenty seconds at most. */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms until the deadline, then fails naming what was awaited.
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            if (edt(condition)) return;
            Thread.sleep(50);
        }
        fail("Pas vu à temps : " + what);
    }
}
