/*
 * Checks that JNISearchResult.fromJSON fills the five hit fields from one JSON object, that
 * toJSONString output parses back to the same text, and that malformed or incomplete input gives
 * null rather than an exception.
 */
package JNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JNISearchResultTest {

    @Test
    public void readsAHitAndWritesItBack() {
        JNISearchResult hit = JNISearchResult.fromJSON(
                "{\"path\": \"/a/b.txt\", \"term\": \"ete\", \"position\": 3, \"offsetStart\": 10, \"offsetEnd\": 13}");
        assertEquals("/a/b.txt", hit.path);
        assertEquals("ete", hit.term);
        assertEquals(3, hit.position);
        assertEquals(10, hit.offsetStart);
        assertEquals(13, hit.offsetEnd);
        // Comparing the strings after one round trip means every field that toJSONString writes
        // must also be read back by fromJSON.
        assertEquals(hit.toJSONString(), JNISearchResult.fromJSON(hit.toJSONString()).toJSONString());
    }

    @Test
    public void brokenOrIncompleteJsonGivesNull() {
        assertNull(JNISearchResult.fromJSON("not json"));
        // Missing position and both offsets is enough to give null, and on the next line a
        // position given as text instead of a number gives null too.
        assertNull(JNISearchResult.fromJSON("{\"path\": \"/a\", \"term\": \"x\"}"));
        assertNull(JNISearchResult.fromJSON(
                "{\"path\": \"/a\", \"term\": \"x\", \"position\": \"three\", \"offsetStart\": 1, \"offsetEnd\": 2}"));
    }
}
