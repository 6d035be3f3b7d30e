/*
 * Draws a 10x10 draughts board in Swing, turns mouse clicks into board cells, shows move-selection
 * hints and animates a move hop by hop along its path. The pieces drawn come from displayCells, a
 * copy filled by setState; animateMove changes that copy while it plays, so for a while it can
 * differ from the model. Layout (cellSize, originX, originY) is recomputed from the panel size on
 * every paint and every click, so hit-testing always matches what was drawn. A Swing Timer drives
 * the animation, clicks are ignored while it runs, and a completion callback fires once the final
 * piece is placed.
 */
package prideza.gui;

import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Piece;
import prideza.model.Side;
import prideza.model.Square;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Swing board renderer for 10x10 International Draughts.
 */
public class BoardPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Receives the clicked cell with row 0 at the top of the board, which is the row labelled 10.
     */
    public interface CellClickListener {
        void onCellClicked(int row, int col);
    }

    private static final int SIZE = Board.SIZE;
    /**
     * Pixels reserved on each side of the board; the coordinate labels are drawn inside this band,
     * 14 px above and about 20 px left of the squares.
     */
    private static final int MARGIN = 34;

    /**
     * Indexed [row][col]; null means an empty square.
     */
    private final Piece[][] displayCells = new Piece[SIZE][SIZE];
    private CellClickListener listener;
    private boolean inputEnabled = true;

    /**
     * Shown only while selectedOrigin is null; the setters store the caller's set and lists by
     * reference rather than copying them.
     */
    private Set<Square> selectableSquares = new HashSet<>();
    private Square selectedOrigin;
    private List<Square> confirmedPath = new ArrayList<>();
    private Set<Square> nextTargets = new HashSet<>();

    private Move lastMove;
    /**
     * Non-null exactly while a move animation is running; clicks are dropped during that time.
     */
    private SlideAnim anim;
    private Timer animTimer;
    private Runnable onAnimComplete;

    /**
     * Valid only after computeGeometry has run for the current panel size.
     */
    private double cellSize;
    private double originX;
    private double originY;

    public BoardPanel() {
        setOpaque(true);
        setDoubleBuffered(true);
        // A click does nothing when input is disabled, no listener is set, an animation is
        // running, or the point lies outside the squares.
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!inputEnabled || listener == null) return;
                if (anim != null) return;
                Square s = cellAt(e.getX(), e.getY());
                if (s != null) listener.onCellClicked(s.row, s.col);
            }
        });
    }

    public void setListener(CellClickListener listener) { this.listener = listener; }
    public void setInputEnabled(boolean enabled) { this.inputEnabled = enabled; }

    /**
     * Setting anim to null abandons any running animation; the timer then stops itself on its next
     * tick, when it finds anim null.
     */
    public void setState(Board board, Move lastMove) {
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++)
                displayCells[r][c] = board.get(r, c);
        this.lastMove = lastMove;
        this.anim = null;
        repaint();
    }

    /**
     * Returns to the first selection phase: only the movable pieces are hinted, and any chosen
     * origin, path or targets are dropped.
     */
    public void setSelectableSquares(Set<Square> squares) {
        this.selectableSquares = squares;
        this.selectedOrigin = null;
        this.confirmedPath = new ArrayList<>();
        this.nextTargets = new HashSet<>();
        repaint();
    }

    /**
     * Enters the second selection phase; drawSelectionHighlights ignores selectableSquares while
     * an origin is set.
     */
    public void setSelection(Square origin, List<Square> pathSoFar, Set<Square> targets) {
        this.selectedOrigin = origin;
        this.confirmedPath = pathSoFar;
        this.nextTargets = targets;
        repaint();
    }

    public void clearSelection() {
        this.selectedOrigin = null;
        this.confirmedPath = new ArrayList<>();
        this.nextTargets = new HashSet<>();
        repaint();
    }

    /**
     * The path must hold at least two squares, because each tick reads path[segmentIndex + 1];
     * captured.get(i) is treated as the piece removed when hop i ends. The origin piece is erased
     * at once so that only the sliding copy (flyingPiece) is visible, and finalPiece, which may
     * differ from it, for example after promotion, is placed on the last square.
     */
    public void animateMove(Move move, Piece flyingPiece, Piece finalPiece, Runnable onComplete) {
        Square origin = move.getPath().get(0);
        displayCells[origin.row][origin.col] = null;
        anim = new SlideAnim();
        anim.path = move.getPath();
        anim.captured = move.getCaptured();
        anim.flying = flyingPiece;
        anim.finalPiece = finalPiece;
        this.onAnimComplete = onComplete;
        this.lastMove = move;
        startAnimTimer();
    }

    private void startAnimTimer() {
        // Stopping the old timer keeps two timers from advancing the same animation twice per
        // frame.
        if (animTimer != null && animTimer.isRunning()) animTimer.stop();
        // 1000 / 60 is 16 ms in integer division, so about 60 ticks per second.
        animTimer = new Timer(1000 / 60, null);
        animTimer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { tickAnimation(); }
        });
        animTimer.start();
    }

    /**
     * Advances one frame. A hop's tick count grows with its length: a one-square step has dist 1,
     * so max(6, 5) = 6 ticks; a four-square king slide has dist 4, so 20 ticks (about 320 ms).
     */
    private void tickAnimation() {
        if (anim == null) { animTimer.stop(); return; }
        Square a = anim.path.get(anim.segmentIndex);
        Square b = anim.path.get(anim.segmentIndex + 1);
        int dist = Math.max(Math.abs(a.row - b.row), Math.abs(a.col - b.col));
        double step = 1.0 / Math.max(6, dist * 5);
        anim.segmentProgress += step;
        if (anim.segmentProgress >= 1.0) {
            anim.segmentProgress = 1.0;
            // When hop i ends, the piece jumped in that hop is removed from the display; hops
            // beyond the captured list remove nothing.
            if (anim.segmentIndex < anim.captured.size()) {
                Square cap = anim.captured.get(anim.segmentIndex);
                displayCells[cap.row][cap.col] = null;
            }
            anim.segmentIndex++;
            if (anim.segmentIndex >= anim.path.size() - 1) {
                Square finalSq = anim.path.get(anim.path.size() - 1);
                displayCells[finalSq.row][finalSq.col] = anim.finalPiece;
                anim = null;
                animTimer.stop();
                repaint();
                // The callback is cleared before it runs, so a callback that starts another
                // animation keeps the new onAnimComplete instead of having it wiped.
                Runnable cb = onAnimComplete;
                onAnimComplete = null;
                if (cb != null) cb.run();
                return;
            }
            anim.segmentProgress = 0;
        }
        repaint();
    }

    /**
     * floor rather than an int cast, so a click a few pixels left of or above the board gives -1
     * and is rejected instead of truncating to cell 0.
     */
    private Square cellAt(int x, int y) {
        computeGeometry();
        int col = (int) Math.floor((x - originX) / cellSize);
        int row = (int) Math.floor((y - originY) / cellSize);
        if (row < 0 || row >= SIZE || col < 0 || col >= SIZE) return null;
        return new Square(row, col);
    }

    /**
     * The board side is the smaller free dimension, but never under 80 px. Example: a 600x500
     * panel gives w = 532, h = 432, side = 432, cellSize = 43.2, originX = (600 - 432) / 2 = 84,
     * originY = 34.
     */
    private void computeGeometry() {
        int w = getWidth() - MARGIN * 2;
        int h = getHeight() - MARGIN * 2;
        int side = Math.max(80, Math.min(w, h));
        this.cellSize = side / (double) SIZE;
        this.originX = (getWidth() - cellSize * SIZE) / 2.0;
        this.originY = MARGIN + (h - side) / 2.0;
    }

    private double cellCenterX(int col) { return originX + col * cellSize + cellSize / 2.0; }
    private double cellCenterY(int row) { return originY + row * cellSize + cellSize / 2.0; }

    /**
     * Layers are painted back to front, so highlights sit under the pieces and the sliding piece
     * is drawn last, on top of everything; the copied Graphics keeps the rendering hints from
     * reaching the caller and is disposed at the end.
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int w = getWidth();
        int h = getHeight();

        GradientPaint bg = new GradientPaint(0, 0, Theme.BG_TOP, 0, h, Theme.BG_BOTTOM);
        g2.setPaint(bg);
        g2.fillRect(0, 0, w, h);

        computeGeometry();
        drawBoardBase(g2);
        drawSquares(g2);
        drawCoordinates(g2);
        drawLastMoveMarker(g2);
        drawSelectionHighlights(g2);
        drawPieces(g2);
        drawAnimatedPieces(g2);

        g2.dispose();
    }

    /**
     * Draws a translucent shadow offset by (3, 4), then a wooden frame that extends 8 px past the
     * squares on every side, with rounded corners.
     */
    private void drawBoardBase(Graphics2D g2) {
        double boardSize = cellSize * SIZE;
        g2.setColor(new Color(0, 0, 0, 90));
        g2.fillRoundRect((int) (originX - 8) + 3, (int) (originY - 8) + 4,
                (int) (boardSize + 16), (int) (boardSize + 16), 18, 18);
        g2.setPaint(new GradientPaint((float) originX, (float) originY,
                new Color(0x3C2A17), (float) originX, (float) (originY + boardSize), new Color(0x241708)));
        g2.fillRoundRect((int) (originX - 8), (int) (originY - 8),
                (int) (boardSize + 16), (int) (boardSize + 16), 18, 18);
    }

    private void drawSquares(Graphics2D g2) {
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                double x = originX + c * cellSize;
                double y = originY + r * cellSize;
                boolean dark = Board.isDark(r, c);
                g2.setColor(dark ? Theme.DARK_SQUARE : Theme.LIGHT_SQUARE);
                g2.fill(new Rectangle2D.Double(x, y, cellSize, cellSize));
            }
        }
    }

    /**
     * Columns are lettered from 'a' on the left; rows are numbered from 10 at the top down to 1,
     * and the row label's baseline is shifted by half the ascent to centre it on the cell.
     */
    private void drawCoordinates(Graphics2D g2) {
        g2.setFont(Theme.smallFont());
        g2.setColor(Theme.TEXT_MUTED);
        FontMetrics fm = g2.getFontMetrics();
        for (int c = 0; c < SIZE; c++) {
            String label = String.valueOf((char) ('a' + c));
            double cx = originX + c * cellSize + cellSize / 2.0;
            int tw = fm.stringWidth(label);
            g2.drawString(label, (float) (cx - tw / 2.0), (float) (originY - 14));
        }
        for (int r = 0; r < SIZE; r++) {
            String label = String.valueOf(SIZE - r);
            double cy = originY + r * cellSize + cellSize / 2.0 + fm.getAscent() / 2.0 - 2;
            int tw = fm.stringWidth(label);
            g2.drawString(label, (float) (originX - 20 - tw / 2.0), (float) cy);
        }
    }

    /**
     * Rings every square the last move visited and joins consecutive squares with lines, so each
     * hop of a multi-capture is visible.
     */
    private void drawLastMoveMarker(Graphics2D g2) {
        if (lastMove == null) return;
        g2.setColor(new Color(255, 255, 255, 60));
        g2.setStroke(new BasicStroke(2.0f));
        for (Square s : lastMove.getPath()) {
            double cx = cellCenterX(s.col), cy = cellCenterY(s.row);
            double r = cellSize * 0.46;
            g2.draw(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
        }
        if (lastMove.getPath().size() > 1) {
            for (int i = 0; i < lastMove.getPath().size() - 1; i++) {
                Square a = lastMove.getPath().get(i);
                Square b = lastMove.getPath().get(i + 1);
                g2.draw(new Line2D.Double(cellCenterX(a.col), cellCenterY(a.row), cellCenterX(b.col), cellCenterY(b.row)));
            }
        }
    }

    /**
     * Paints:
     * - Before origin chosen: faint ring around each clickable piece
     * - After origin chosen: golden ring around each square of the path so far
     *   + small golden filled dots on destinations
     */
    private void drawSelectionHighlights(Graphics2D g2) {
        // Before an origin is chosen, only the movable pieces are hinted; afterwards the path so
        // far and the next targets are shown.
        if (selectedOrigin == null) {
            // Hint which pieces can move
            for (Square s : selectableSquares) {
                double cx = cellCenterX(s.col), cy = cellCenterY(s.row);
                double r = cellSize * 0.42;
                g2.setColor(new Color(224, 160, 48, 110));
                g2.setStroke(new BasicStroke(2.4f));
                g2.draw(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
            }
            return;
        }

        // Highlight the path chosen so far
        for (Square s : confirmedPath) {
            double cx = cellCenterX(s.col), cy = cellCenterY(s.row);
            double r = cellSize * 0.46;
            g2.setColor(Theme.ACCENT);
            g2.setStroke(new BasicStroke(3.0f));
            g2.draw(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
        }

        // Destination squares: filled translucent gold dots
        for (Square s : nextTargets) {
            double cx = cellCenterX(s.col), cy = cellCenterY(s.row);
            double r = cellSize * 0.16;
            g2.setColor(new Color(224, 160, 48, 210));
            g2.fill(new Ellipse2D.Double(cx - r, cy - r, r * 2, r * 2));
        }
    }

    /**
     * The piece captured in the current hop is skipped here because drawAnimatedPieces draws it
     * shrinking; it stays in displayCells until the hop ends.
     */
    private void drawPieces(Graphics2D g2) {
        Square skipSquare = null;
        if (anim != null && anim.segmentIndex < anim.captured.size()) {
            skipSquare = anim.captured.get(anim.segmentIndex);
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (skipSquare != null && skipSquare.row == r && skipSquare.col == c) continue;
                Piece p = displayCells[r][c];
                if (p == null) continue;
                double cx = cellCenterX(c), cy = cellCenterY(r);
                drawPieceAt(g2, cx, cy, p, 1.0);
            }
        }
    }

    /**
     * The captured piece shrinks linearly while the mover's position is eased. At progress 0.25
     * the captured scale is 0.75, while the mover has covered only easeInOut(0.25) = 0.125 of the
     * hop.
     */
    private void drawAnimatedPieces(Graphics2D g2) {
        if (anim == null) return;
        Square a = anim.path.get(anim.segmentIndex);
        Square b = anim.path.get(anim.segmentIndex + 1);
        double t = easeInOut(anim.segmentProgress);
        double cx = lerp(cellCenterX(a.col), cellCenterX(b.col), t);
        double cy = lerp(cellCenterY(a.row), cellCenterY(b.row), t);

        if (anim.segmentIndex < anim.captured.size()) {
            Square cap = anim.captured.get(anim.segmentIndex);
            Piece capturedPiece = displayCells[cap.row][cap.col];
            double scale = Math.max(0, 1.0 - anim.segmentProgress);
            if (capturedPiece != null && scale > 0.02) {
                drawPieceAt(g2, cellCenterX(cap.col), cellCenterY(cap.row), capturedPiece, scale);
            }
        }
        drawPieceAt(g2, cx, cy, anim.flying, 1.0);
    }

    /**
     * segmentIndex is the index of the path square the piece is leaving; segmentProgress runs from
     * 0 to 1 within that hop.
     */
    private static class SlideAnim {
        List<Square> path;
        List<Square> captured;
        Piece flying;
        Piece finalPiece;
        int segmentIndex = 0;
        double segmentProgress = 0.0;
    }

    private double lerp(double a, double b, double t) { return a + (b - a) * t; }
    /**
     * Quadratic ease-in-out that maps 0 to 0, 0.5 to 0.5 and 1 to 1; for example, 0.75 gives 1 -
     * 0.5² / 2 = 0.875.
     */
    private double easeInOut(double t) {
        return t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
    }

    private void drawPieceAt(Graphics2D g2, double cx, double cy, Piece piece, double scale) {
        // Near-zero scales are skipped, so a captured piece at the very end of its hop simply
        // vanishes.
        if (scale <= 0.02) return;
        double radius = cellSize * 0.40 * scale;

        // Drop shadow offset by (2, 3) under the disc.
        g2.setColor(new Color(0, 0, 0, 90));
        g2.fill(new Ellipse2D.Double(cx - radius + 2, cy - radius + 3, radius * 2, radius * 2));

        Color base = piece.getSide() == Side.BLACK ? Theme.BLACK_PIECE : Theme.WHITE_PIECE;
        Color hi = piece.getSide() == Side.BLACK ? new Color(80, 80, 85) : Color.WHITE;
        float fx = (float) (cx - radius * 0.35);
        float fy = (float) (cy - radius * 0.4);
        // The gradient radius is kept at least 1 because RadialGradientPaint rejects a
        // non-positive radius; if construction still throws, the disc is filled with the flat base
        // colour.
        float radiusPaint = (float) Math.max(radius, 1.0);
        try {
            RadialGradientPaint paint = new RadialGradientPaint(
                    new Point2D.Float(fx, fy), radiusPaint * 1.6f,
                    new float[]{0f, 1f},
                    new Color[]{hi, base});
            g2.setPaint(paint);
        } catch (IllegalArgumentException ex) {
            g2.setColor(base);
        }
        g2.fill(new Ellipse2D.Double(cx - radius, cy - radius, radius * 2, radius * 2));

        g2.setColor(piece.getSide() == Side.BLACK ? new Color(0, 0, 0, 160) : new Color(0, 0, 0, 40));
        g2.setStroke(new BasicStroke(1.0f));
        g2.draw(new Ellipse2D.Double(cx - radius, cy - radius, radius * 2, radius * 2));

        // A king gets an accent ring at 55% of the radius and a crown half the radius wide, on top
        // of the normal disc.
        if (piece.isKing()) {
            double innerR = radius * 0.55;
            g2.setColor(Theme.ACCENT);
            g2.setStroke(new BasicStroke((float) Math.max(1.4, radius * 0.09)));
            g2.draw(new Ellipse2D.Double(cx - innerR, cy - innerR, innerR * 2, innerR * 2));
            drawCrown(g2, cx, cy, radius * 0.5);
        }
    }

    /**
     * Builds a closed outline with two peaks and a central dip, 1.4r wide, rising 0.55r above cy
     * and reaching 0.45r below it; it is filled in the accent colour and then given a dark
     * outline.
     */
    private void drawCrown(Graphics2D g2, double cx, double cy, double r) {
        GeneralPath path = new GeneralPath();
        double baseY = cy + r * 0.45;
        double topY = cy - r * 0.55;
        double midY = cy - r * 0.05;
        path.moveTo(cx - r * 0.7, baseY);
        path.lineTo(cx - r * 0.7, midY);
        path.lineTo(cx - r * 0.35, topY);
        path.lineTo(cx, midY);
        path.lineTo(cx + r * 0.35, topY);
        path.lineTo(cx + r * 0.7, midY);
        path.lineTo(cx + r * 0.7, baseY);
        path.closePath();
        g2.setColor(Theme.ACCENT);
        g2.fill(path);
        g2.setColor(new Color(0, 0, 0, 120));
        g2.setStroke(new BasicStroke(1.0f));
        g2.draw(path);
    }
}
