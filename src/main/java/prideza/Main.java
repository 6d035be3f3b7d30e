package prideza;

import prideza.gui.MainFrame;

import javax.swing.SwingUtilities;

/**
 * Point d'entrée : crée la fenêtre principale sur le thread graphique et
 * l'affiche ; la fenêtre ouvre elle-même le dialogue de configuration.
 */
public final class Main {

    private Main() { }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }
}
