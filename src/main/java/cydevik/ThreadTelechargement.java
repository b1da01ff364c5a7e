package cydevik;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gère les téléchargements sous forme de thread pour une meilleure fluidité.
 */
public class ThreadTelechargement extends Thread {

    /**
     * liste is both the shared download queue and the lock that guards it. y is the vertical
     * position of the next progress window.
     */
    Frame fenetre;
    LinkedList liste;
    int y;

    /**
     * Constructeur. Prend en paramètre la liste des blogs à télécharger ainsi que la fenêtre d'où
     * vient le téléchargement.
     *
     * @param liste (List/LinkedList)
     * @param fenetre (Frame)
     */
    public ThreadTelechargement(List liste, Frame fenetre) {
        // The argument must really be a LinkedList, or the cast throws.
        this.liste = (LinkedList) liste;
        this.fenetre = fenetre;
        y = 100;
    }

    /**
     * Ajoute un element à la chaine de téléchargement et réveille le thread s'il
     * attend.
     *
     * @param elem (Blog) The blog to add.
     */
    public void addToChaine(Blog elem) {
        // Adding and notify happen under the same lock that run waits on, so a waiting thread sees
        // the new element.
        synchronized (liste) {
            liste.add(elem);
            liste.notify();
        }
    }

    /**
     * Fonction du thread.
     */
    public void run() {
        Blog elemATraiter;

        while (true) {
            synchronized (liste) {
                // The loop re-checks emptiness after each wakeup. An interrupt is logged and
                // waiting continues, so the thread never ends.
                while (liste.isEmpty()) {
                    try {
                        liste.wait();

                    } catch (InterruptedException ex) {
                        System.out.println("Erreur dans le liste.wait : " + ex);
                        Logger.getLogger(ThreadTelechargement.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Removed under the lock. The download itself runs outside it, so addToChaine is
                // not blocked meanwhile.
                elemATraiter = (Blog) liste.removeFirst();
            }
            ProgressBar barre = new ProgressBar(elemATraiter.getUrl(), elemATraiter.getNbPages(), y);

            Date tmp = new Date();
            fenetre.addBoiteDuBas(tmp.getHours() + ":" + tmp.getMinutes() + ":" + tmp.getSeconds() + " - Téléchargement de : " + elemATraiter.getUrl());

            //On sauvegarde l'url (qui servira de base)
            String pageUrl = elemATraiter.getUrl() + "/1.html";
            boolean onContinue = true;
            int pageNumber = 0;

            while (onContinue) {
                System.out.println("Récupération du code de la page " + pageNumber);
                String code = Web.getCode(pageUrl);

                System.out.println("Récupération des URLs");
                ArrayList urls = Code.recupUrls(code);

                System.out.println("Téléchargement des photos");
                Web.telecharger(urls, elemATraiter.getDestination());

                // page suivante (les pages commencent à 1)
                pageUrl = elemATraiter.getUrl() + "/" + (pageNumber + 2) + ".html";

                if (!Web.urlExists(pageUrl)) {
                    onContinue = false;
                }

                barre.majProgress();
                pageNumber++;
            }
            System.out.println("Done !");
            barre.setBouton(true);
            // Each blog moves the next window down 20 px. Past 800 it wraps back to 200.
            if (y + 20 > 800) {
                y = 200;
            } else {
                y += 20;
            }

            tmp = new Date();
            fenetre.addBoiteDuBas(tmp.getHours() + ":" + tmp.getMinutes() + ":" + tmp.getSeconds() + " - Téléchargement terminé de : " + elemATraiter.getUrl());
        }

    }
}
