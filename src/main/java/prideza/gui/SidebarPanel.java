/*
 * Builds the right-hand sidebar and exposes update methods that the game code calls to refresh it.
 * The constructor stacks three regions: title, score cards and status on top, a scrolling
 * read-only move log in the middle, and the new-game button at the bottom. The black and white
 * ScoreCard fields are created once and then only updated through setScores and setActive. The
 * button is handed out by getNewGameButton, so whoever owns the sidebar attaches its action
 * listener.
 */
package prideza.gui;

import prideza.model.Side;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * The right-hand sidebar: score cards, turn indicator, move log and new-game button.
 */
public class SidebarPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final ScoreCard blackCard = new ScoreCard(Side.BLACK);
    private final ScoreCard whiteCard = new ScoreCard(Side.WHITE);

    /**
     * Starts empty, so the status line shows no text until setStatus is first called.
     */
    private final JLabel statusLabel   = new JLabel("", SwingConstants.CENTER);
    private final JTextArea logArea    = new JTextArea();
    private final RoundButton newGameButton = new RoundButton("Nouvelle partie", Theme.PANEL_BG_LIGHT);

    public SidebarPanel() {
        setLayout(new BorderLayout(0, 10));
        setBorder(new EmptyBorder(16, 14, 16, 14));
        setOpaque(true);
        setBackground(Theme.PANEL_BG);
        // Asks for a width of 300 pixels and leaves the height at zero.
        setPreferredSize(new Dimension(300, 0));

        add(buildHeader(), BorderLayout.NORTH);
        add(buildCenter(), BorderLayout.CENTER);
        add(buildFooter(), BorderLayout.SOUTH);
    }

    // ---------- construct ----------

    private JPanel buildHeader() {
        JPanel wrap = new JPanel();
        wrap.setOpaque(false);
        // A vertical BoxLayout centres each child only because every child sets its X alignment to
        // CENTER_ALIGNMENT as well.
        wrap.setLayout(new BoxLayout(wrap, BoxLayout.Y_AXIS));

        JLabel title = new JLabel("Prideza");
        title.setFont(Theme.titleFont());
        title.setForeground(Theme.TEXT_LIGHT);
        title.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel cards = new JPanel(new FlowLayout(FlowLayout.CENTER, 14, 8));
        cards.setOpaque(false);
        cards.setAlignmentX(Component.CENTER_ALIGNMENT);
        cards.add(blackCard);
        cards.add(whiteCard);

        statusLabel.setFont(Theme.bodyBoldFont());
        statusLabel.setForeground(Theme.ACCENT);
        statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        statusLabel.setBorder(new EmptyBorder(6, 0, 0, 0));

        wrap.add(title);
        wrap.add(cards);
        wrap.add(statusLabel);
        return wrap;
    }

    private JPanel buildCenter() {
        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);

        JLabel logTitle = new JLabel("Journal de partie");
        logTitle.setFont(Theme.headingFont());
        logTitle.setForeground(Theme.TEXT_LIGHT);
        logTitle.setBorder(new EmptyBorder(10, 0, 4, 0));

        // The log is read-only for the user; text changes only through appendLog and clearLog.
        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logArea.setFont(Theme.logFont());
        logArea.setBackground(Theme.PANEL_BG_LIGHT);
        logArea.setForeground(Theme.TEXT_LIGHT);
        logArea.setBorder(new EmptyBorder(10, 10, 10, 10));

        JScrollPane scroll = new JScrollPane(logArea);
        // The alpha of 60 out of 255 gives a faint, mostly transparent dark edge around the log.
        scroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 60)));
        // Raises the step of the scroll-bar arrows and mouse wheel to 16 pixels so the log scrolls
        // at a readable pace.
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        JPanel topLabel = new JPanel(new BorderLayout());
        topLabel.setOpaque(false);
        topLabel.add(logTitle, BorderLayout.NORTH);
        center.add(topLabel, BorderLayout.NORTH);
        center.add(scroll, BorderLayout.CENTER);
        return center;
    }

    private JPanel buildFooter() {
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        footer.setOpaque(false);
        newGameButton.setForeground(Theme.TEXT_LIGHT);
        footer.add(newGameButton);
        return footer;
    }

    public RoundButton getNewGameButton() {
        return newGameButton;
    }

    // ---------- update ----------

    public void setStatus(String text) {
        statusLabel.setText(text);
    }

    public void setScores(int blackPieces, int blackKings, int whitePieces, int whiteKings) {
        blackCard.setScore(blackPieces, blackKings);
        whiteCard.setScore(whitePieces, whiteKings);
    }

    /**
     * A null side matches neither constant, so both cards are shown as inactive.
     */
    public void setActive(Side current) {
        blackCard.setActive(current == Side.BLACK);
        whiteCard.setActive(current == Side.WHITE);
    }

    public void appendLog(String line) {
        logArea.append(line + "\n");
        // Moving the caret to the end of the document makes the scroll pane follow the newest line
        // instead of staying at the top.
        logArea.setCaretPosition(logArea.getDocument().getLength());
    }

    public void clearLog() {
        logArea.setText("");
    }

    // ---------- inner card ----------

    private static class ScoreCard extends JPanel {
        private static final long serialVersionUID = 1L;
        private final Side side;
        private boolean active = false;
        /**
         * Shows 20 until setScore is first called.
         */
        private final JLabel scoreLabel = new JLabel("20", SwingConstants.CENTER);
        /**
         * A single space instead of an empty string keeps the bottom row's height, so the card
         * layout does not jump when the first king appears.
         */
        private final JLabel kingsLabel = new JLabel(" ", SwingConstants.CENTER);

        ScoreCard(Side side) {
            this.side = side;
            // Non-opaque, so the corners outside the rounded rectangle show the sidebar's
            // background.
            setOpaque(false);
            setPreferredSize(new Dimension(118, 92));
            setLayout(new BorderLayout());

            JLabel name = new JLabel(side == Side.BLACK ? "Noir" : "Blanc", SwingConstants.CENTER);
            name.setFont(Theme.smallFont());
            name.setForeground(Theme.TEXT_MUTED);

            scoreLabel.setFont(Theme.scoreFont());
            scoreLabel.setForeground(Theme.TEXT_LIGHT);

            kingsLabel.setFont(Theme.tinyFont());
            kingsLabel.setForeground(Theme.ACCENT);

            add(name, BorderLayout.NORTH);
            add(scoreLabel, BorderLayout.CENTER);
            add(kingsLabel, BorderLayout.SOUTH);
        }

        void setScore(int pieces, int kings) {
            scoreLabel.setText(String.valueOf(pieces));
            // Worked cases: 0 kings gives a blank space, 1 gives "1 dame", 3 gives "3 dames"; the
            // plural "s" is added only above one.
            kingsLabel.setText(kings > 0
                    ? (kings + " dame" + (kings > 1 ? "s" : ""))
                    : " ");
        }

        void setActive(boolean a) {
            this.active = a;
            // Only the painting depends on active, so a repaint is enough and no layout pass is
            // needed.
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Draws on a copy so the antialiasing hint, paint and stroke set here do not leak into
            // the child labels; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth(), h = getHeight();
            // Inset by one pixel on every side so the outline stroke is not clipped at the panel
            // edge.
            RoundRectangle2D.Double card = new RoundRectangle2D.Double(1, 1, w - 2, h - 2, 16, 16);
            Color base = active ? Theme.PANEL_BG_LIGHT.brighter() : Theme.PANEL_BG_LIGHT;
            // A vertical gradient runs from the base colour at the top to a darker shade at the
            // bottom.
            g2.setPaint(new GradientPaint(0, 0, base, 0, h, base.darker()));
            g2.fill(card);
            if (active) {
                g2.setColor(Theme.ACCENT);
                g2.setStroke(new BasicStroke(2.2f));
                g2.draw(card);
            } else {
                g2.setColor(new Color(0, 0, 0, 80));
                g2.draw(card);
            }
            // small piece icon
            double d = 14;
            Color pieceColor = side == Side.BLACK ? Theme.BLACK_PIECE : Theme.WHITE_PIECE;
            g2.setColor(pieceColor);
            // The 14-pixel circle sits 8 pixels in from the right and top edges; at the preferred
            // width of 118 it starts at x = 118 - 14 - 8 = 96.
            g2.fill(new Ellipse2D.Double(w - d - 8, 8, d, d));
            g2.setColor(new Color(0,0,0,120));
            g2.draw(new Ellipse2D.Double(w - d - 8, 8, d, d));
            g2.dispose();
            // Called last; because the card is not opaque it does not fill the background over the
            // shapes drawn above.
            super.paintComponent(g);
        }
    }
}
