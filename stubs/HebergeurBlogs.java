// Stand-in for the blog host (skyrock.com) and its image host, which these machines cannot reach.
// A small HTTP proxy on loopback: the program reaches it through -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=PORT, and it serves the file that each address names from its folder of sample
// blogs, FOLDER/HOST/PATH; a blog's home address is served as its 1.html; any other address gets 404.
// Run: java stubs/HebergeurBlogs.java [PORT [FOLDER]] (PORT 0: any free port; FOLDER: stubs/blogs).
// It prints the port it listens on.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HebergeurBlogs {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        Path dossier = Paths.get(args.length > 1 ? args[1] : "stubs/blogs").toAbsolutePath().normalize();
        ServerSocket serveur = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Port " + serveur.getLocalPort());
        while (true) {
            Socket client = serveur.accept();
            new Thread(() -> servir(client, dossier)).start();
        }
    }

    private static void servir(Socket client, Path dossier) {
        try (client) {
            BufferedReader entree = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            // The method is never checked, so a HEAD request also gets the body, unlike an HTTP
            // server, which sends headers only.
            String[] requete = String.valueOf(entree.readLine()).split(" ");
            for (String ligne = entree.readLine(); ligne != null && !ligne.isEmpty(); ligne = entree.readLine()) {
                // headers are not needed
            }
            Path fichier = null;
            if (requete.length == 3) {
                URI adresse = URI.create(requete[1]);
                String chemin = adresse.getPath() == null || adresse.getPath().length() < 2 ? "/1.html" : adresse.getPath();
                if (adresse.getHost() != null) {
                    fichier = dossier.resolve(adresse.getHost() + chemin).normalize();
                }
            }
            OutputStream sortie = client.getOutputStream();
            if (fichier == null || !fichier.startsWith(dossier) || !Files.isRegularFile(fichier)) {
                sortie.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                byte[] contenu = Files.readAllBytes(fichier);
                String type = fichier.toString().endsWith(".html") ? "text/html; charset=UTF-8" : "image/jpeg";
                sortie.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + contenu.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                sortie.write(contenu);
            }
            sortie.flush();
        } catch (IOException | IllegalArgumentException ex) {
            System.out.println("Requête non servie : " + ex);
        }
    }
}
