/*
 * Holds the application's shared colour constants and font factories, and cannot be instantiated.
 * Colours are fixed opaque RGB values. The font family is chosen once, when the class is loaded,
 * and every font method builds a new Font in that family at a set style and size.
 */
package prideza.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Visual identity of the application.
 * A dark theme with wooden board tones and a handsome accent color.
 */
public final class Theme {

    private Theme() { }

    // ---------- Colors ----------
    public static final Color BG_TOP          = new Color(0x1D140C);
    public static final Color BG_BOTTOM       = new Color(0x2E2013);

    public static final Color LIGHT_SQUARE    = new Color(0xE7D3A6); // cream beige
    public static final Color DARK_SQUARE     = new Color(0x6B4423); // walnut brown
    public static final Color DARK_SQUARE_LOW = new Color(0x53341A);

    public static final Color PANEL_BG        = new Color(0x1A130D);
    public static final Color PANEL_BG_LIGHT  = new Color(0x261C13);

    public static final Color TEXT_LIGHT      = new Color(0xF3ECDD);
    public static final Color TEXT_MUTED      = new Color(0xC9B79C);
    public static final Color TEXT_DARK       = new Color(0x241A0F);

    public static final Color ACCENT          = new Color(0xE0A030); // warm gold
    public static final Color ACCENT_DARK     = new Color(0xB07A18);
    public static final Color DANGER          = new Color(0xE6533C);
    public static final Color SUCCESS         = new Color(0x5FBF7A);

    // ---------- Pieces ----------
    public static final Color BLACK_PIECE     = new Color(0x1B1B1F);
    public static final Color WHITE_PIECE     = new Color(0xF6F4EC);

    // ---------- Fonts ----------
    private static final String FAMILY = pickFamily();

    /**
     * Walks the preferred names in order and returns the first one installed on this machine, so
     * the order of the array sets the priority. If none is found, it falls back to Java's logical
     * "SansSerif" font, which always exists. It runs once, during static initialisation of FAMILY.
     */
    private static String pickFamily() {
        String[] preferred = {"Segoe UI", "Helvetica Neue", "Arial", "SansSerif"};
        // Loading the installed family names into a HashSet makes each lookup in the loop
        // constant-time instead of scanning the whole array.
        Set<String> available = new HashSet<>(Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        for (String f : preferred) if (available.contains(f)) return f;
        return "SansSerif";
    }

    /**
     * Each call returns a fresh Font, so callers never share one instance; titleFont and scoreFont
     * are currently the same bold 26-point font.
     */
    public static Font titleFont()    { return new Font(FAMILY, Font.BOLD,   26); }
    public static Font headingFont()  { return new Font(FAMILY, Font.BOLD,   16); }
    public static Font bodyFont()     { return new Font(FAMILY, Font.PLAIN,  13); }
    public static Font bodyBoldFont() { return new Font(FAMILY, Font.BOLD,   13); }
    public static Font smallFont()    { return new Font(FAMILY, Font.PLAIN,  11); }
    public static Font scoreFont()    { return new Font(FAMILY, Font.BOLD,   26); }
    public static Font tinyFont()     { return new Font(FAMILY, Font.PLAIN,  10); }
    /**
     * Ignores FAMILY and uses the logical monospaced font, so characters in the move log line up
     * in columns.
     */
    public static Font logFont()      { return new Font("Monospaced", Font.PLAIN, 12); }
}
