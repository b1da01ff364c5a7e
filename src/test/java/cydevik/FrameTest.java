/*
 * Drives the application's Swing window end to end against a local HTTP proxy that serves sample
 * blog pages and photos from stubs/blogs. Each test opens the window through Frame.main, keeps its
 * frame and its two text fields in fields, finds other widgets by type and leading text with
 * trouver, acts on them on the event thread, then polls with attendre for the result. Clicks that
 * open a modal dialog are posted with invokeLater so the test thread stays free to read and close
 * that dialog with fermerDialogue. After each test every window is disposed.
 */
package cydevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window as main builds it, against the stand-in blog host from stubs/.
 */
public class FrameTest {

    /**
     * Home addresses with nothing after the host, so they match isSkyblog and the proxy serves
     * each one as the 1.html in its folder.
     */
    static final String VACANCES = "http://vacances-en-bretagne.skyrock.com";
    static final String CHATS = "http://mes-petits-chats.skyrock.com";

    /**
     * One proxy process for the whole class, started in demarrerHote and destroyed in arreterHote.
     */
    static Process hote;
    Frame fenetre;
    JTextField adresse;
    JTextField destination;

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    @BeforeClass
    public static void demarrerHote() throws Exception {
        // Runs the proxy as a single-file source program with this JDK's java; port 0 lets the
        // system pick a free port.
        hote = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/HebergeurBlogs.java", "0").redirectErrorStream(true).start();
        // The first line the proxy prints is "Port N", so this read also blocks until it is
        // listening.
        String ligne = new BufferedReader(new InputStreamReader(hote.getInputStream())).readLine();
        // These standard properties route plain http URLs opened in this JVM, including those in
        // Web, through the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // For example "Port 41231" gives "41231".
        System.setProperty("http.proxyPort", ligne.substring("Port ".length()));
    }

    @AfterClass
    public static void arreterHote() {
        hote.destroy();
    }

    @Before
    public void demarrer() {
        Frame.main(new String[0]);
        // Frames disposed by earlier tests are still returned here, so only the one that is
        // showing is kept.
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            if (f instanceof Frame && f.isShowing()) {
                fenetre = (Frame) f;
            }
        }
        adresse = trouver(fenetre, JTextField.class, "Adresse du Skyblog");
        // Found by its default text: the working directory followed by the separator.
        destination = trouver(fenetre, JTextField.class, System.getProperty("user.dir") + File.separatorChar);
    }

    @After
    public void fermer() throws Exception {
        // Runs on the event thread and closes progress windows and dialogs too, so the next test
        // finds only its own windows.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    @Test
    public void demarrage() {
        assertTrue(fenetre.getTitle().endsWith(" v1.1"));
        // Downloading stays disabled until an analysis succeeds.
        assertFalse(trouver(fenetre, AbstractButton.class, "Telecharger").isEnabled());
        trouver(fenetre, AbstractButton.class, "Analyse");
        for (String info : new String[]{"URL :", "Titre :", "Nombre d'articles :", "Nombre de commentaires :", "Nombre de pages :"}) {
            trouver(fenetre, JLabel.class, info);
        }
        assertEquals("Aide", fenetre.getJMenuBar().getMenu(0).getText());
    }

    @Test
    public void parcourir() throws Exception {
        File choisi = dossier.getRoot();
        choisirDossier(chooser -> {
            assertEquals(JFileChooser.DIRECTORIES_ONLY, chooser.getFileSelectionMode());
            chooser.setSelectedFile(choisi);
            chooser.approveSelection();
        });
        assertEquals(choisi.getAbsolutePath() + File.separatorChar, destination.getText());
        // Cancelling must leave the previously chosen folder in the field.
        choisirDossier(chooser -> chooser.cancelSelection());
        assertEquals(choisi.getAbsolutePath() + File.separatorChar, destination.getText());
    }

    @Test
    public void menuAide() throws Exception {
        JMenu aide = fenetre.getJMenuBar().getMenu(0);
        // doClick here opens a modal dialog and would not return until it closes, so it must not
        // be run with invokeAndWait.
        SwingUtilities.invokeLater(() -> aide.getItem(0).doClick());
        assertTrue(fermerDialogue().startsWith("Utilisation"));
        SwingUtilities.invokeLater(() -> aide.getItem(1).doClick());
        assertTrue(fermerDialogue().startsWith("A propos"));
    }

    @Test
    public void analyse() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            adresse.setText(VACANCES);
            // Fires the field's action listeners, as Enter would, so analysis starts without the
            // Analyse button.
            adresse.postActionEvent();
        });
        for (String info : new String[]{"URL : " + VACANCES, "Titre : Vacances en Bretagne", "Nombre d'articles : 4",
            "Nombre de commentaires : 7", "Nombre de pages : 2"}) {
            assertEquals(info, trouver(fenetre, JLabel.class, info).getText());
        }
        assertTrue(trouver(fenetre, AbstractButton.class, "Telecharger").isEnabled());
    }

    @Test
    public void analyseRefusee() throws Exception {
        // the default text, then a blog that does not exist
        for (String texte : new String[]{adresse.getText(), "http://inconnu.skyrock.com"}) {
            SwingUtilities.invokeLater(() -> {
                adresse.setText(texte);
                trouver(fenetre, AbstractButton.class, "Analyse").doClick();
            });
            assertTrue(fermerDialogue().contains("L'url entrée n'est pas correcte !"));
        }
        assertFalse(trouver(fenetre, AbstractButton.class, "Telecharger").isEnabled());
        // The title label keeps its bare caption when analysis is refused.
        assertEquals("Titre :", trouver(fenetre, JLabel.class, "Titre").getText());
    }

    @Test
    public void telecharger() throws Exception {
        // The photos subfolder does not exist yet; Web.telecharger creates it.
        String photos = dossier.getRoot() + "/photos/";
        telechargerBlog(VACANCES, photos);
        JTextArea journal = trouver(fenetre, JTextArea.class, null);
        // The download runs off the test thread, so the log line is awaited rather than read at
        // once.
        attendre(() -> journal.getText().contains("Téléchargement terminé de : " + VACANCES));
        assertTrue(journal.getText().contains("Téléchargement de : " + VACANCES));
        // Four photos spread over the blog's two pages.
        verifierPhotos(photos, "vacances/plage", "vacances/phare", "vacances/crepes", "vacances/bateau");
        assertFalse(trouver(fenetre, AbstractButton.class, "Telecharger").isEnabled());

        ProgressBar barre = progression(VACANCES);
        // Empty task: waits until events queued before it have run, so the bar's value is current.
        SwingUtilities.invokeAndWait(() -> { });
        // 2 matches the blog's page count.
        assertEquals(2, trouver(barre, JProgressBar.class, null).getValue());
        AbstractButton ok = trouver(barre, AbstractButton.class, "Ok");
        assertTrue(ok.isEnabled());
        SwingUtilities.invokeAndWait(ok::doClick);
        assertFalse(barre.isDisplayable());
    }

    @Test
    public void fileAttente() throws Exception {
        String photos = dossier.getRoot() + File.separator;
        telechargerBlog(VACANCES, photos);
        analyser(CHATS);
        SwingUtilities.invokeLater(() -> trouver(fenetre, AbstractButton.class, "Telecharger").doClick());
        assertTrue(fermerDialogue().contains("Le téléchargement de " + CHATS + " a été ajouté à la liste"));
        JTextArea journal = trouver(fenetre, JTextArea.class, null);
        attendre(() -> journal.getText().contains("Téléchargement terminé de : " + CHATS));
        // The second blog must start only after the first finished, which shows queued downloads
        // run one at a time.
        assertTrue(journal.getText().indexOf("terminé de : " + VACANCES) < journal.getText().indexOf("Téléchargement de : " + CHATS));
        verifierPhotos(photos, "vacances/plage", "vacances/bateau", "chats/minou", "chats/tigrou");
        // Each further progress window is placed 20 pixels lower.
        assertEquals(progression(VACANCES).getY() + 20, progression(CHATS).getY());
    }

    void analyser(String blog) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            adresse.setText(blog);
            trouver(fenetre, AbstractButton.class, "Analyse").doClick();
        });
    }

    void telechargerBlog(String blog, String photos) throws Exception {
        analyser(blog);
        SwingUtilities.invokeAndWait(() -> {
            destination.setText(photos);
            trouver(fenetre, AbstractButton.class, "Telecharger").doClick();
        });
    }

    static void verifierPhotos(String dossierPhotos, String... photos) throws Exception {
        for (String photo : photos) {
            // For example "vacances/plage" gives plage.jpg in the download folder, compared byte
            // for byte with stubs/blogs/i.skyrock.net/vacances/plage.jpg.
            File fichier = new File(dossierPhotos, photo.substring(photo.indexOf('/') + 1) + ".jpg");
            attendre(fichier::isFile);
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/blogs/i.skyrock.net", photo + ".jpg")), Files.readAllBytes(fichier.toPath()));
        }
    }

    static ProgressBar progression(String titre) throws InterruptedException {
        // Gives null until a window with that title exists, which attendre treats as not ready.
        return attendre(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof ProgressBar && ((ProgressBar) w).getTitle().equals(titre)) {
                    return (ProgressBar) w;
                }
            }
            return null;
        });
    }

    void choisirDossier(Consumer<JFileChooser> choix) throws Exception {
        SwingUtilities.invokeLater(() -> trouver(fenetre, AbstractButton.class, "Parcourir").doClick());
        JDialog dialogue = attendre(FrameTest::dialogue);
        SwingUtilities.invokeAndWait(() -> choix.accept(trouver(dialogue, JFileChooser.class, null)));
        // The dialog closes from the chooser's own approve or cancel; the empty task then lets the
        // button's handler finish updating the destination field.
        attendre(() -> !dialogue.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Waits for the modal dialog, closes it and gives its title and message.
     */
    static String fermerDialogue() throws Exception {
        JDialog dialogue = attendre(FrameTest::dialogue);
        // Title and message joined by a newline, so startsWith checks the title and contains can
        // check the message.
        String texte = dialogue.getTitle() + "\n" + trouver(dialogue, JOptionPane.class, null).getMessage();
        SwingUtilities.invokeAndWait(dialogue::dispose);
        return texte;
    }

    /**
     * First showing dialog, or null, so it can serve as a supplier for attendre.
     */
    static JDialog dialogue() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    /**
     * Polls until the supplier gives something other than null or false, for 20 s at most.
     */
    static <T> T attendre(Supplier<T> quoi) throws InterruptedException {
        // 400 tries with 50 ms sleeps make the 20 s limit.
        for (int i = 0; i < 400; i++) {
            T valeur = quoi.get();
            // Boolean.FALSE.equals lets boolean suppliers be polled: false keeps waiting, true is
            // returned.
            if (valeur != null && !Boolean.FALSE.equals(valeur)) {
                return valeur;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("attente trop longue");
    }

    /**
     * The component of that type whose text starts with the given one (any text when null).
     */
    static <T extends Component> T trouver(Container parent, Class<T> type, String texte) {
        T trouve = chercher(parent, type, texte);
        if (trouve == null) {
            // Failing lookups end the test with the type and text that were sought.
            throw new AssertionError(type.getSimpleName() + " \"" + texte + "\" introuvable");
        }
        return trouve;
    }

    static <T extends Component> T chercher(Container parent, Class<T> type, String texte) {
        for (Component c : parent.getComponents()) {
            // Depth first in getComponents order: a component is tested before its children and
            // the first match wins; startsWith lets "Titre" match "Titre : Vacances en Bretagne".
            if (type.isInstance(c) && (texte == null || texte(c).startsWith(texte))) {
                return type.cast(c);
            }
            // Every component is a Container in Swing, so panels and the content pane are all
            // searched.
            T trouve = c instanceof Container ? chercher((Container) c, type, texte) : null;
            if (trouve != null) {
                return trouve;
            }
        }
        return null;
    }

    static String texte(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        // Components with no text give an empty string, which only an empty search text can match.
        return c instanceof JTextComponent ? ((JTextComponent) c).getText() : "";
    }
}
