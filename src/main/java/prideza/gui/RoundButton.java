/*
 * A JButton drawn as a rounded rectangle filled with one colour, with its text in Theme's bold body
 * font on top. The look-and-feel draws neither the usual background nor the border; the text is
 * still painted by the button's UI, so the foreground colour and the action listeners work as on
 * any JButton.
 */
package prideza.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * Rounded button filled with a given colour.
 */
public class RoundButton extends JButton {
    private static final long serialVersionUID = 1L;

    private final Color fill;

    public RoundButton(String text, Color fill) {
        super(text);
        this.fill = fill;
        setFont(Theme.bodyBoldFont());
        // Dark text suits the light accent fill; callers with a dark fill set a light foreground.
        setForeground(Theme.TEXT_DARK);
        setOpaque(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setBorder(new EmptyBorder(10, 22, 10, 22));
    }

    /**
     * Fills the shape on a copy of the Graphics, which is disposed, before the UI paints the text
     * over it.
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getModel().isPressed() ? fill.darker() : fill);
        g2.fill(new RoundRectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1, 18, 18));
        g2.dispose();
        super.paintComponent(g);
    }
}
