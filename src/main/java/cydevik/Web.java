package cydevik;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Accès au réseau : vérification et lecture des pages, téléchargement des photos.
 */
public class Web {

    /**
     * Tells if the address is the home of a blog : http://NAME.skyrock.com, nothing after the host.
     *
     * @param url Address
     * @return true if it is a blog's home address
     */
    public static boolean isSkyblog(String url) {
        // matches() must cover the whole string, so a trailing slash, a path, a port or https
        // gives false; the name allows letters, digits and hyphens only.
        return url.matches("http://[A-Za-z0-9-]+\\.skyrock\\.com");
    }

    /**
     * Tells if the address answers HTTP 200.
     *
     * @param url Address
     * @return false on any other answer or a network error
     */
    public static boolean urlExists(String url) {
        try {
            HttpURLConnection connexion = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 counts as missing, so a blog whose home answers with a
            // redirect or a 204 is refused.
            int reponse = connexion.getResponseCode();
            connexion.disconnect();
            return reponse == HttpURLConnection.HTTP_OK;
        } catch (IOException ex) {
            Logger.getLogger(Web.class.getName()).log(Level.WARNING, url, ex);
            return false;
        }
    }

    /**
     * Gets the source code of a page.
     *
     * @param url Address of the page
     * @return HTML code, empty on error
     */
    public static String getCode(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // Always decoded as UTF-8, whatever charset the server declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Logger.getLogger(Web.class.getName()).log(Level.WARNING, url, ex);
            // An empty string on failure, so callers cannot tell a failed read from an empty page.
            return "";
        }
    }

    /**
     * Downloads each photo into the destination directory (created when missing), under the name
     * its address ends with.
     *
     * @param urls Addresses of the photos
     * @param destination Directory, ending with the separator
     */
    public static void telecharger(ArrayList urls, String destination) {
        // The result of mkdirs is ignored; if the directory cannot be made, each copy fails and is
        // only logged.
        new File(destination).mkdirs();
        for (Object url : urls) {
            String adresse = (String) url;
            String nom = adresse.substring(adresse.lastIndexOf('/') + 1);
            try (InputStream in = new URL(adresse).openStream()) {
                Files.copy(in, Paths.get(destination + nom), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                // One failed photo is logged and the loop goes on with the next.
                Logger.getLogger(Web.class.getName()).log(Level.WARNING, adresse, ex);
            }
        }
    }
}
