package cydevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/**
 * Code's rules on a sample page of the stand-in blog host.
 */
public class CodeTest {

    @Test
    public void reglesDuCode() throws Exception {
        // Read straight from disk with a path relative to the working directory, so Code is
        // checked without the network and the test must run from the project root.
        String code = new String(Files.readAllBytes(Paths.get("stubs/blogs/vacances-en-bretagne.skyrock.com/1.html")), StandardCharsets.UTF_8);
        // titre, articles, commentaires, pages
        assertArrayEquals(new String[]{"Vacances en Bretagne", "4", "7", "2"}, Code.recupInfos(code));
        // a list before the profile does not give the comment count
        String menu = code.replace("<h1>", "<ul><li><em>Accueil</em></li><li><em>Photos</em></li></ul>\n<h1>");
        assertEquals("7", Code.recupInfos(menu)[2]);
        // the link to page 2 before the first thumbnail is skipped
        assertEquals(Arrays.asList("http://i.skyrock.net/vacances/plage.jpg", "http://i.skyrock.net/vacances/phare.jpg"), Code.recupUrls(code));
    }
}
