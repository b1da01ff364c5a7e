package cydevik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Frame with a progress bar.
 */
public class ProgressBar extends JFrame implements ActionListener {

    private JProgressBar progress;
    private boolean isStarted;
    private JButton bouton;
    private int value;
    private int nbPages;

    /**
     * Default constructor
     *
     * @param titre Title of the frame
     * @param nbPages Number of pages to download
     * @param posy Y coordinate
     */
    public ProgressBar(String titre, int nbPages, int posy) {
        // The bar runs from 0 to nbPages, and each majProgress call adds one. posy lets successive
        // windows be stacked vertically.
        super(titre);
        this.setSize(300, 100);
        isStarted = false;
        value = 0;
        this.nbPages = nbPages;
        bouton = new JButton("Ok");
        bouton.addActionListener(this);
        this.getContentPane().add(bouton, BorderLayout.SOUTH);
        // OK stays disabled until the download thread calls setBouton(true) at the end.
        bouton.setEnabled(false);
        progress = new JProgressBar(0, nbPages);
        progress.setStringPainted(true);
        this.getContentPane().add(progress);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setLocation(100, posy);
        setVisible(true);

    }

    /**
     * Changes if the 'OK' button is enabled or not.
     *
     * @param bool true = enabled ; false = disabled
     */
    public void setBouton(final boolean bool) {
        // Posted to the event dispatch thread like majProgress, after the updates already queued.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                bouton.setEnabled(bool);
            }
        });
    }

    /**
     * 'OK' button pressed.
     * Closes the frame.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Sets the new current value.
     */
    public void majProgress() {
        // Swing components must be updated on the event dispatch thread. Calls from other threads
        // repost themselves there, so value is only ever incremented on that one thread.
        if (SwingUtilities.isEventDispatchThread()) {
            progress.setValue(++value);
        } else {
            Runnable callMAJ = new Runnable() {

                public void run() {
                    majProgress();
                }
            };
            SwingUtilities.invokeLater(callMAJ);
        }
    }
}
