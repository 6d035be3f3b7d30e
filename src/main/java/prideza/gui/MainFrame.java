package prideza.gui;

import prideza.engine.AiPlayer;
import prideza.engine.Difficulty;
import prideza.engine.GameEngine;
import prideza.engine.MoveResult;
import prideza.model.Board;
import prideza.model.Move;
import prideza.model.Piece;
import prideza.model.Side;
import prideza.model.Square;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Fenêtre principale. Orchestre le cycle du jeu :
 * - dialogue de configuration,
 * - moteur de règles ({@link GameEngine}),
 * - rendu du plateau ({@link BoardPanel}) et de la barre latérale
 *   ({@link SidebarPanel}),
 * - interaction utilisateur (sélection de cases, saisie de prises → chemin),
 * - joueur automatique : l'ordinateur réfléchit dans un {@link SwingWorker}
 *   (le calcul ne gèle pas l'interface), puis son coup est animé.
 */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    /** Moteur de règles de la partie courante. */
    private GameEngine engine;

    private SetupDialog.Mode mode;
    private Side humanColor;
    private Difficulty difficulty;
    private final AiPlayer ai = new AiPlayer();

    private BoardPanel boardPanel;
    private SidebarPanel sidebarPanel;

    // Construction de coup en cours (un clic accumule une étape du chemin).
    private Square selectedOrigin;
    private List<Square> currentPath = new ArrayList<Square>();
    private List<Move> candidateMoves = new ArrayList<Move>();

    /** Crée la fenêtre et lance immédiatement une première partie. */
    public MainFrame() {
        super("Prideza");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setMinimumSize(new Dimension(1000, 760));
        startNewGame();
        setLocationRelativeTo(null);
    }

    /**
     * Lance une nouvelle partie : ouvre le dialogue de configuration, puis
     * (re)construit toute l'interface avec les réglages choisis.
     */
    private void startNewGame() {
        SetupDialog dialog = new SetupDialog(null);
        dialog.setVisible(true);
        if (!dialog.isConfirmed()) {
            // engine is null only before the first game. Cancelling that first dialog exits, while
            // cancelling later keeps the current game.
            if (engine == null) {
                System.exit(0); // premier lancement annulé
            }
            return;
        }
        mode = dialog.getResultMode();
        humanColor = dialog.getHumanColor();
        difficulty = dialog.getDifficulty();
        engine = new GameEngine();
        resetSelection();

        // Reconstruit l'interface de zéro.
        getContentPane().removeAll();
        boardPanel = new BoardPanel();
        sidebarPanel = new SidebarPanel();
        boardPanel.setListener(new BoardPanel.CellClickListener() {
            @Override
            public void onCellClicked(int row, int col) {
                handleSquareClick(new Square(row, col));
            }
        });
        sidebarPanel.getNewGameButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int choice = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Abandonner la partie en cours et en commencer une nouvelle ?",
                        "Nouvelle partie", JOptionPane.YES_NO_OPTION);
                if (choice == JOptionPane.YES_OPTION) {
                    startNewGame();
                }
            }
        });

        setLayout(new BorderLayout());
        add(boardPanel, BorderLayout.CENTER);
        add(sidebarPanel, BorderLayout.EAST);

        String modeDesc = mode == SetupDialog.Mode.VS_COMPUTER
                ? "vous (" + GameEngine.displayName(humanColor)
                        + ") contre l'ordinateur (" + difficulty + ")"
                : "deux joueurs";
        sidebarPanel.appendLog("Nouvelle partie : " + modeDesc + ". Les Blancs commencent.");

        revalidate();
        repaint();
        refreshBoardDisplay(null);
        // The computer starts at once if it plays White, since White moves first.
        maybeTriggerAi(); // au cas où l'ordinateur joue les Blancs
    }

    /** Indique si c'est au joueur humain de jouer (même écran ou son camp). */
    private boolean isHumanTurn() {
        // A finished game blocks input in both modes.
        if (engine.isGameOver()) {
            return false;
        }
        if (mode == SetupDialog.Mode.TWO_PLAYERS) {
            return true;
        }
        return engine.getCurrentSide() == humanColor;
    }

    /** Remet à zéro la construction de coup en cours. */
    private void resetSelection() {
        selectedOrigin = null;
        currentPath = new ArrayList<Square>();
        candidateMoves = new ArrayList<Move>();
    }

    /**
     * Synchronise tout l'affichage (plateau, scores, statut, cases
     * sélectionnables) avec l'état du moteur. {@code lastMove} sert à mettre
     * en surbrillance le dernier coup joué (peut être {@code null}).
     */
    private void refreshBoardDisplay(Move lastMove) {
        boardPanel.setState(engine.getBoard(), lastMove);
        Board b = engine.getBoard();
        sidebarPanel.setScores(b.countPieces(Side.BLACK), b.countKings(Side.BLACK),
                b.countPieces(Side.WHITE), b.countKings(Side.WHITE));
        // Any half-built selection is discarded on every refresh, so stale candidates never
        // outlive the board state they came from.
        resetSelection();
        if (engine.isGameOver()) {
            sidebarPanel.setActive(null);
            boardPanel.setSelectableSquares(new HashSet<Square>());
            boardPanel.setInputEnabled(false);
            return;
        }
        Side current = engine.getCurrentSide();
        sidebarPanel.setActive(current);
        // Input is only enabled on a human turn, and it stays disabled once the game is over.
        boolean humanTurn = isHumanTurn();
        boardPanel.setInputEnabled(humanTurn);
        updateSelectableHighlights();
        String who = GameEngine.displayName(current);
        if (mode == SetupDialog.Mode.VS_COMPUTER) {
            who += humanTurn ? " (vous)" : " (ordinateur)";
        }
        String suffix = "";
        List<Move> legal = engine.legalMoves();
        // Only the first legal move is checked. This assumes the engine returns either only
        // captures or only plain moves.
        if (!legal.isEmpty() && legal.get(0).isCapture()) {
            suffix = " — prise obligatoire";
        }
        sidebarPanel.setStatus("Au tour de " + who + suffix);
    }

    /** Surligne les cases de départ des coups légaux (aide visuelle). */
    private void updateSelectableHighlights() {
        // Outside a human turn, the board highlights no starting squares, matching the disabled
        // input.
        if (!isHumanTurn()) {
            boardPanel.setSelectableSquares(new HashSet<Square>());
            return;
        }
        Set<Square> starts = new HashSet<Square>();
        for (Move m : engine.legalMoves()) {
            starts.add(m.from());
        }
        boardPanel.setSelectableSquares(starts);
    }

    /**
     * Reçoit un clic sur une case et fait progresser la construction du coup.
     * Chaque clic appartient à l'un des cas suivants, dans l'ordre :
     *  1. aucun départ choisi : sélectionner un pion qui a un coup légal ;
     *  2. re-clic sur le départ (sans étape jouée) : désélection ;
     *  3. le clic poursuit un coup encore possible : jouer l'étape (et, si
     *     le chemin est complet, exécuter immédiatement le coup) ;
     *  4. sinon : repartir d'un nouveau départ si possible, ou annuler.
     */
    private void handleSquareClick(Square clicked) {
        if (!isHumanTurn()) {
            return;
        }
        List<Move> allLegal = engine.legalMoves();

        if (selectedOrigin == null) {
            List<Move> starting = movesFrom(allLegal, clicked);
            if (starting.isEmpty()) {
                return; // rien à jouer avec ce pion
            }
            selectedOrigin = clicked;
            currentPath = new ArrayList<Square>();
            currentPath.add(clicked);
            candidateMoves = starting;
            updateSelectionDisplay();
            return;
        }

        // Deselecting on a click on the origin only works before any step is typed. Once a step is
        // typed, that click is handled like any other square.
        if (clicked.equals(selectedOrigin) && currentPath.size() == 1) {
            resetSelection();
            updateSelectableHighlights();
            boardPanel.clearSelection();
            return;
        }

        List<Square> newPath = new ArrayList<Square>(currentPath);
        newPath.add(clicked);
        List<Move> filtered = new ArrayList<Move>();
        for (Move m : candidateMoves) {
            List<Square> p = m.getPath();
            // A candidate stays only if its path is longer than the path typed so far and its next
            // square is the clicked one. For example, after origin and one step (size 2), the
            // click must equal path index 2.
            if (p.size() > currentPath.size() && p.get(currentPath.size()).equals(clicked)) {
                filtered.add(m);
            }
        }

        // A click that continues no candidate either restarts from a new origin or cancels, so an
        // earlier partial path is dropped.
        if (filtered.isEmpty()) {
            // Repartir d'un nouveau pion si possible, sinon annuler.
            List<Move> starting = movesFrom(allLegal, clicked);
            if (!starting.isEmpty()) {
                selectedOrigin = clicked;
                currentPath = new ArrayList<Square>();
                currentPath.add(clicked);
                candidateMoves = starting;
                updateSelectionDisplay();
            } else {
                resetSelection();
                updateSelectableHighlights();
                boardPanel.clearSelection();
            }
            return;
        }

        currentPath = newPath;
        candidateMoves = filtered;
        Move complete = null;
        for (Move m : candidateMoves) {
            // A move is complete when its path length equals the typed path. The first such
            // candidate is played, even if longer candidates share the same prefix.
            if (m.getPath().size() == currentPath.size()) {
                complete = m; // le chemin saisi correspond exactement à ce coup
                break;
            }
        }
        if (complete != null) {
            resetSelection();
            boardPanel.clearSelection();
            playAndAnimate(complete);
        } else {
            updateSelectionDisplay();
        }
    }

    /** Extrait les coups partant de {@code origin} parmi la liste donnée. */
    private List<Move> movesFrom(List<Move> moves, Square origin) {
        List<Move> result = new ArrayList<Move>();
        for (Move m : moves) {
            if (m.from().equals(origin)) {
                result.add(m);
            }
        }
        return result;
    }

    /** Synchronise le surlignage du plateau avec la sélection en cours. */
    private void updateSelectionDisplay() {
        Set<Square> targets = new HashSet<Square>();
        for (Move m : candidateMoves) {
            // Every remaining candidate is longer than currentPath at this point, so this index
            // exists. Otherwise the move would already have been played as complete.
            targets.add(m.getPath().get(currentPath.size()));
        }
        boardPanel.setSelection(selectedOrigin, currentPath, targets);
    }

    /**
     * Joue {@code move} pour le camp courant puis anime son déplacement sur
     * le plateau. Le pion d'arrivée est déterminé à l'avance afin
     * d'apparaître couronné à l'arrivée le cas échéant.
     */
    private void playAndAnimate(Move move) {
        Side mover = engine.getCurrentSide();
        Piece movingPiece = engine.getBoard().get(move.from());

        boardPanel.setInputEnabled(false);
        boardPanel.setSelectableSquares(new HashSet<Square>());

        // The engine is updated before the animation starts, so the board state is already final
        // while the piece is still moving on screen.
        MoveResult result = engine.playMove(move);
        // If the result reports another mover than the side read before playing, the piece is
        // drawn unchanged at the arrival square instead of as a possibly crowned piece.
        Piece finalPiece = (result.getMover() == mover) ? computeFinalPiece(movingPiece, move) : movingPiece;

        // afterMoveSettled only runs from the animation callback, so logging, the refresh and the
        // next computer turn wait until the move has been drawn, and only while this game is on.
        final GameEngine game = engine;
        boardPanel.animateMove(move, movingPiece, finalPiece, new Runnable() {
            @Override
            public void run() {
                if (game == engine) {
                    afterMoveSettled(result);
                }
            }
        });
    }

    /** Détermine l'aspect du pion à l'arrivée (un pion peut se couronner). */
    private Piece computeFinalPiece(Piece movingPiece, Move move) {
        if (movingPiece.isKing()) {
            return movingPiece;
        }
        int to = move.to().row;
        // White crowns on row 0 and Black on row 9, the rows on which Board.apply promotes.
        boolean promotes = (movingPiece.getSide() == Side.WHITE && to == Board.WHITE_PROMOTION_ROW)
                || (movingPiece.getSide() == Side.BLACK && to == Board.BLACK_PROMOTION_ROW);
        return promotes ? movingPiece.promoted() : movingPiece;
    }

    /** Suite du traitement une fois l'animation terminée. */
    private void afterMoveSettled(MoveResult result) {
        for (String m : result.getMessages()) {
            sidebarPanel.appendLog(m);
        }
        sidebarPanel.appendLog(GameEngine.displayName(result.getMover()) + " joue " + result.getMove());
        refreshBoardDisplay(result.getMove());
        if (result.isGameOver()) {
            announceEnd(result);
            return;
        }
        maybeTriggerAi();
    }

    /**
     * Si le prochain joueur est l'ordinateur, calcule son coup dans un
     * {@link SwingWorker} (hors thread graphique) puis l'anime.
     */
    private void maybeTriggerAi() {
        // This is called after every move and at start. It returns unless it is the computer's
        // turn in a game against the computer.
        if (engine.isGameOver()) {
            return;
        }
        if (mode != SetupDialog.Mode.VS_COMPUTER) {
            return;
        }
        if (engine.getCurrentSide() == humanColor) {
            return;
        }
        final Side aiSide = engine.getCurrentSide();
        sidebarPanel.setStatus("L'ordinateur réfléchit...");
        boardPanel.setInputEnabled(false);
        boardPanel.setSelectableSquares(new HashSet<Square>());

        // The worker reads only this copy, so the engine's board can keep being read on the event
        // thread while the computer thinks.
        final Board snapshot = engine.getBoard().copy(); // copie : jamais le vrai plateau
        final Difficulty diff = difficulty;
        final GameEngine game = engine;

        // done() runs on the event thread, so playAndAnimate and the engine calls below run there
        // too, never on the worker thread.
        SwingWorker<Move, Void> worker = new SwingWorker<Move, Void>() {
            @Override
            protected Move doInBackground() {
                return ai.chooseMove(snapshot, aiSide, diff);
            }

            @Override
            protected void done() {
                // A game started while the computer was thinking drops the move of the old one.
                if (game != engine) {
                    return;
                }
                Move m;
                try {
                    // Any failure or interruption of the computation is treated like a null choice
                    // and falls through to the first legal move.
                    m = get();
                } catch (Exception ex) {
                    m = null;
                }
                if (m == null) {
                    // The fallback asks for aiSide's moves explicitly, using the side captured
                    // before the worker started.
                    List<Move> fallback = engine.legalMoves(aiSide);
                    if (fallback.isEmpty()) {
                        return; // ne devrait pas arriver (fin de partie détectée avant)
                    }
                    m = fallback.get(0);
                }
                playAndAnimate(m);
            }
        };
        worker.execute();
    }

    /** Affiche le résultat final et propose une nouvelle partie. */
    private void announceEnd(MoveResult result) {
        String winnerName = GameEngine.displayName(result.getWinner());
        StringBuilder sb = new StringBuilder();
        sb.append("Partie terminée !\n\n");
        if (mode == SetupDialog.Mode.VS_COMPUTER) {
            boolean humanWins = (result.getWinner() == humanColor);
            sb.append(humanWins ? "Vous gagnez !" : "L'ordinateur gagne.");
        } else {
            sb.append(winnerName).append(" gagne !");
        }
        sidebarPanel.setStatus(winnerName + " remporte la partie.");
        // The log gets the same text on one line.
        sidebarPanel.appendLog(sb.toString().replace("\n\n", " ").replace("\n", " "));

        Object[] options = {"Nouvelle partie", "Fermer"};
        int choice = JOptionPane.showOptionDialog(this, sb.toString(), "Partie terminée",
                JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);
        // Index 0 is "Nouvelle partie". Closing the dialog or choosing "Fermer" leaves the
        // finished board displayed.
        if (choice == 0) {
            startNewGame();
        }
    }
}
