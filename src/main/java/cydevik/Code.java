package cydevik;

import java.util.ArrayList;

public class Code {

    /**
     * Pulls some informations from the source code.
     *
     * @param code Source code
     * @return Array of String containig the differents informations (Title, Number of pages, Number of articles and Number of comments)
     */
//On recuperer les differentes informations de la premiere page
    public static String[] recupInfos(String code) {
        // Slots are filled out of order: title, then pages, then articles, then comments. Each
        // value is cut between a fixed text marker and its terminator.
        String[] tableau = new String[4];//0 = article (titre)  1 = nb_articles   2 = nb_com   3 = nbPages
        int index = 0;
        int start;
        int end;
//Titre
        start = code.indexOf("<title>", index);
        end = code.indexOf("</title>", start);
        // The 7 skips "<title>". The last 14 characters before "</title>" are dropped as a fixed
        // suffix.
        tableau[0] = code.substring(start + 7, end - 14);
        index = end + 7;
//Pages
        start = code.indexOf("var blog_nb_page = ", index);
        // "var blog_nb_page = " is 19 characters long, so the value starts at start + 19 and runs
        // to the next ';'.
        end = code.indexOf(";", start + 20);
        tableau[3] = code.substring(start + 19, end);
        index = end + 1;
//Articles
        start = code.indexOf("var nb_articles = ", start);
        end = code.indexOf(";", start + 18);
        // "var nb_articles = " is 18 characters long, hence the offset of 18.
        tableau[1] = code.substring(start + 18, end);
        index = end + 1;
//Commentaires
        //Si c'est la premiere date, il n'y a pas de commentaires (<em> avant Mise a jour)  : erreur !!
        start = code.indexOf("<li>Mise à jour : <em>", index);
        // The comment count is the content of the second "<li><em>" after the update line.
        start = code.indexOf("<li><em>", start + 24);
        start = code.indexOf("<li><em>", start + 8);
        end = code.indexOf("</em>", start + 8);
        tableau[2] = code.substring(start + 8, end);
        index = end + 5;

        return tableau;
    }

    /**
     * Pulls URLs from HTML code.
     *
     * @param ligne HTML code
     * @return ArrayList containing the URLs
     */
//On recupere les fameux urls (des grandes version et pas des miniatures)
    public static ArrayList recupUrls(String ligne) {
        ArrayList reponse = new ArrayList();
        int taille = ligne.length();
        int pos = 0;

        while (pos < taille) {
            int start = ligne.indexOf("http://", pos);
            int end = 0;
            if (start > 0 && start + 7 < taille) {
                end = ligne.indexOf("_small.jpg", start + 7);
                if (end > 0 && end + 4 < taille) {
                    String url = ligne.substring(start, end) + ".jpg";
                    // Une premiere verification a lieu pendant le premiere passage mais comme on a 2 fois le meme URL
                    // il faut y repasser une seconde fois.
                    reponse.add(secondeVerification(url));
                    // Resume after this match so the same link is not found again.
                    pos = start + url.length();
                } else {
                    pos = taille + 1;
                }
            } else {
                pos = taille + 1;
            }
        }
        return reponse;
    }

    /**
     * URLs second verification.
     *
     * @param base URL
     * @return Clean URL
     */
//La fonction secondeVerification ne fait que valider un lien extrait avec recupUrls
//Si jamais il y a plus d'une URL a l'arrivee-->SYSTEME RECURSIF<--
    private static String secondeVerification(String base) {
        String reponse = "";
        int start = base.indexOf("http://", 0);
        if (start < 0) {
            reponse = "erreur";
        } else {
            int next = base.indexOf("http://", start + 7);
            if (next < 0) {
                reponse = base.substring(start, base.length());
            } else {
                reponse = secondeVerification(base.substring(start + 7, base.length()));
            }
        }
        return reponse;
    }
}
