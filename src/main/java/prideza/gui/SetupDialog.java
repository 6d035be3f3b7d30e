package prideza.gui;

import prideza.engine.Difficulty;
import prideza.model.Side;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * Dialogue de configuration d'une nouvelle partie.
 *
 * <p>L'utilisateur choisit le mode de jeu (deux joueurs ou contre
 * l'ordinateur), puis, dans le second cas, sa couleur et la difficulté.
 * Les panneaux contextuels s'affichent/se masquent selon le mode choisi et
 * la fenêtre est redimensionnée automatiquement pour s'ajuster.
 */
public class SetupDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Type de partie choisi par l'utilisateur.
     */
    public enum Mode {
        /**
         * Deux joueurs humains sur la même machine (même écran).
         */
        TWO_PLAYERS,
        /**
         * Partie contre l'ordinateur (l'humain joue l'autre couleur).
         */
        VS_COMPUTER
    }

    /**
     * This stays false if the window is closed without the start button, which callers read as a
     * cancel.
     */
    private boolean confirmed = false;
    /**
     * These defaults match the radio buttons that start selected, so the getters agree with the
     * initial display.
     */
    private Mode resultMode = Mode.VS_COMPUTER;
    private Side humanColor = Side.WHITE;
    private Difficulty difficulty = Difficulty.MOYEN;

    /**
     * Construit le dialogue modal et le centre sur la fenêtre propriétaire.
     *
     * @param owner la fenêtre parente.
     */
    public SetupDialog(Frame owner) {
        // The dialog is modal, so setVisible(true) blocks the caller until the start button hides
        // it or the window is closed.
        super(owner, "Nouvelle partie — Prideza", true);

        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 12));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        JLabel modeTitle = sectionLabel("Mode de jeu");
        JRadioButton twoPlayers = radio("Deux joueurs (même écran)", false);
        JRadioButton vsComputer = radio("Contre l'ordinateur", true);
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(twoPlayers);
        modeGroup.add(vsComputer);

        JLabel colorTitle = sectionLabel("Votre couleur");
        JLabel colorNote = new JLabel("(les Blancs commencent toujours)");
        colorNote.setFont(Theme.smallFont());
        colorNote.setForeground(Theme.TEXT_MUTED);
        colorNote.setBorder(new EmptyBorder(0, 0, 4, 0));
        JRadioButton playWhite = radio("Je joue Blanc", true);
        JRadioButton playBlack = radio("Je joue Noir", false);
        ButtonGroup colorGroup = new ButtonGroup();
        colorGroup.add(playWhite);
        colorGroup.add(playBlack);

        JLabel diffTitle = sectionLabel("Difficulté de l'ordinateur");
        JRadioButton easy = radio("Facile", false);
        JRadioButton medium = radio("Moyen", true);
        JRadioButton hard = radio("Difficile", false);
        ButtonGroup diffGroup = new ButtonGroup();
        diffGroup.add(easy);
        diffGroup.add(medium);
        diffGroup.add(hard);

        // --- ASSOCIATION DES VARIABLES ---
        // On crée les panels ici pour qu'ils soient accessibles par l'ActionListener
        final JPanel colorPanel = new JPanel();
        colorPanel.setOpaque(false);
        colorPanel.setLayout(new BoxLayout(colorPanel, BoxLayout.Y_AXIS));
        colorPanel.add(colorTitle);
        colorPanel.add(colorNote);
        colorPanel.add(playWhite);
        colorPanel.add(playBlack);

        final JPanel diffPanel = new JPanel();
        diffPanel.setOpaque(false);
        diffPanel.setLayout(new BoxLayout(diffPanel, BoxLayout.Y_AXIS));
        diffPanel.add(diffTitle);
        diffPanel.add(easy);
        diffPanel.add(medium);
        diffPanel.add(hard);

        // --- GESTION DE LA VISIBILITÉ ---
        ActionListener modeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both mode buttons share this listener, so the current state is read from
                // vsComputer rather than from the event source.
                boolean vs = vsComputer.isSelected();
                // Masque ou affiche les options selon le mode
                colorPanel.setVisible(vs);
                diffPanel.setVisible(vs);
                // Ajuste automatiquement la taille de la fenêtre
                pack();
            }
        };
        // There is no explicit visibility call at construction. The panels start visible, which
        // matches vsComputer being selected by default.
        twoPlayers.addActionListener(modeListener);
        vsComputer.addActionListener(modeListener);

        // Assemblage du contenu
        content.add(modeTitle);
        content.add(twoPlayers);
        content.add(vsComputer);
        content.add(spacer());
        content.add(colorPanel);
        content.add(spacer());
        content.add(diffPanel);

        RoundButton startButton = new RoundButton("Commencer la partie", Theme.ACCENT);
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Color and difficulty are read even in two-player mode. The caller only uses them
                // against the computer.
                resultMode = vsComputer.isSelected() ? Mode.VS_COMPUTER : Mode.TWO_PLAYERS;
                humanColor = playWhite.isSelected() ? Side.WHITE : Side.BLACK;
                // If neither easy nor hard is selected, the difficulty is MOYEN.
                if (easy.isSelected()) {
                    difficulty = Difficulty.FACILE;
                } else if (hard.isSelected()) {
                    difficulty = Difficulty.DIFFICILE;
                } else {
                    difficulty = Difficulty.MOYEN;
                }
                // confirmed is set before hiding, so the caller that resumes after the modal call
                // sees it.
                confirmed = true;
                setVisible(false);
                dispose();
            }
        });

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottom.setOpaque(false);
        bottom.add(startButton);

        add(content, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setResizable(false);
        // The minimum width of 440 keeps the dialog wide. A height of 10 lets pack decide the
        // height.
        setMinimumSize(new Dimension(440, 10));
        // This sizes the dialog with both option panels visible, before it is centered on its
        // owner.
        pack(); // Première adaptation propre
        setLocationRelativeTo(owner);
    }

    private JLabel sectionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Theme.headingFont());
        l.setForeground(Theme.TEXT_LIGHT);
        l.setBorder(new EmptyBorder(6, 0, 4, 0));
        return l;
    }

    private JRadioButton radio(String text, boolean selected) {
        JRadioButton r = new JRadioButton(text, selected);
        r.setOpaque(false);
        r.setForeground(Theme.TEXT_MUTED);
        r.setFont(Theme.bodyFont());
        r.setFocusPainted(false);
        return r;
    }

    private JPanel spacer() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setPreferredSize(new Dimension(1, 4));
        return p;
    }

    /**
     * Indique si l'utilisateur a validé le dialogue (et non annulé/fermé).
     *
     * @return {@code true} si une partie doit être lancée.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Retourne la couleur jouée par l'humain (significatif en mode
     * {@link Mode#VS_COMPUTER}).
     *
     * @return la couleur choisie par l'utilisateur.
     */
    public Side getHumanColor() {
        return humanColor;
    }

    /**
     * Retourne la difficulté choisie pour l'ordinateur.
     *
     * @return la difficulté effective de la partie à venir.
     */
    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Retourne le mode de partie choisi.
     *
     * @return le type de partie effectivement sélectionné par l'utilisateur.
     */
    public Mode getResultMode() {
        return resultMode;
    }
}
