/*
 * Robolectric tests of the native full-text index. Each test builds an index over small UTF-8
 * files written to a temporary folder, then checks the hits of single-word searches. The map's
 * keys are file paths and its values the names that hits report as their path, so results are
 * compared by those names, sorted so that hit order doesn't matter.
 */
package JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CLuceneJNITest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void findsAWordInTheIndexedFilesWithOrWithoutAccents() throws IOException {
        HashMap<String, String> files = new HashMap<>();
        files.put(write("a.txt", "Un été chaud."), "a");
        files.put(write("b.txt", "Il pleut.\nCet Été, la mer."), "b");
        files.put(write("c.txt", "Rien ici."), "c");
        String index = folder.newFolder("index").getPath();
        List<Float> progress = new ArrayList<>();

        assertTrue(CLuceneJNI.indexFiles(index, files, progress::add));

        // One progress call per file, giving the fraction indexed so far: three files give 1/3,
        // 2/3, then 1.
        assertEquals(Arrays.asList(1f / 3, 2f / 3, 1f), progress);
        for (String word : new String[] {"été", "ete", "ÉTÉ"}) {
            List<String> hits = new ArrayList<>();
            for (JNISearchResult hit : CLuceneJNI.searchWord(index, word)) {
                hits.add(hit.path + " " + hit.term + " " + hit.position + " " + hit.offsetStart + "-" + hit.offsetEnd);
            }
            Collections.sort(hits);
            // All three spellings fold to the term "ete". Positions count words, so "Été" is word
            // 3 of b after "Il", "pleut" and "Cet". Offsets count characters with the end
            // excluded: "Il pleut." and the newline take 0 to 9, "Cet" 10 to 12, the space 13, and
            // "Été" 14 to 16, reported as 14-17.
            assertEquals(Arrays.asList("a ete 1 3-6", "b ete 3 14-17"), hits);
        }
        // A word missing from every file gives an empty list, not null.
        assertEquals(0, CLuceneJNI.searchWord(index, "neige").size());
    }

    @Test
    public void findsAWordAfterItsElision() throws IOException {
        HashMap<String, String> files = new HashMap<>();
        files.put(write("summer.txt", "Un été chaud."), "summer");
        files.put(write("winter.txt", "L'hiver est froid."), "winter");
        files.put(write("spring.txt", "Vivement l'été."), "spring");
        String index = folder.newFolder("index").getPath();
        // A null progress callback is accepted.
        CLuceneJNI.indexFiles(index, files, null);

        // The elided article is dropped and the word keeps its slot: "hiver" in "L'hiver" is at
        // position 0, and "été" in "Vivement l'été" at position 1.
        for (String[] search : new String[][] {{"hiver", "[winter hiver 0]"}, {"ete", "[spring ete 1, summer ete 1]"}}) {
            List<String> hits = new ArrayList<>();
            for (JNISearchResult hit : CLuceneJNI.searchWord(index, search[0])) {
                hits.add(hit.path + " " + hit.term + " " + hit.position);
            }
            Collections.sort(hits);
            assertEquals(search[1], hits.toString());
        }
    }

    private String write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
