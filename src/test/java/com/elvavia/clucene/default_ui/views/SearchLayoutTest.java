/*
 * Drives a SearchLayout inside a Robolectric activity by typing a query into its SearchView and
 * reading back either the result list or the latest toast. FileIndexer writes texts to temporary
 * files and indexes them with CLuceneJNI. It turns each hit into a result titled by the file's id
 * and quoted from the matched span. The async tests wrap it in DefaultAsyncIndexer and hold its
 * SearchLocker to make a search look busy. Every UI step is followed by idling the main looper so
 * posted work runs before the assertions.
 */
package com.elvavia.clucene.default_ui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.elvavia.clucene.default_ui.index.CancellableIndexer;
import com.elvavia.clucene.default_ui.index.SearchResult;
import com.elvavia.clucene.default_ui.index.async.DefaultAsyncIndexer;
import com.elvavia.clucene.default_ui.index.async.SearchLocker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import JNI.CLuceneJNI;
import JNI.JNISearchResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchLayoutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private FileIndexer indexer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        indexer = new FileIndexer();
    }

    @Test
    public void showsTheHitsOfASearch() throws IOException {
        indexer.index("Un été chaud.", "Rien ici.", "Cet Été, la mer.");
        SearchLayout<SearchResult> layout = show(new SearchLayout<>(activity, indexer));

        search(layout, "ete");

        // Only f0 and f2 match: the search for ete also finds the accented été and Été, each quote
        // cut from its text by the hit's offsets, e.g. 3 to 6 in Un été chaud.
        assertEquals(Arrays.asList("f0: été", "f2: Été"), rows(find(layout, ListView.class)));
    }

    @Test
    public void aWordInNoFileShowsNoResult() throws IOException {
        indexer.index("Un été chaud.");
        SearchLayout<SearchResult> layout = show(new SearchLayout<>(activity, indexer));

        search(layout, "neige");

        assertEquals("No result.", toastText());
        // With no hit the layout shows a toast and leaves the list without an adapter.
        assertNull(find(layout, ListView.class).getAdapter());
    }

    @Test
    public void aSearchBeforeTheIndexIsMadeIsNotReady() {
        SearchLayout<SearchResult> layout = show(new SearchLayout<>(activity, indexer));

        search(layout, "ete");

        // indexExists stays false because index was never called, which the layout reports as not
        // ready.
        assertEquals("The search is not ready yet.", toastText());
    }

    @Test
    public void anAsyncSearchWhileTheIndexerSearchesIsRefused() throws IOException {
        indexer.index("Un été chaud.");
        DefaultAsyncIndexer<SearchResult, FileIndexer> asyncIndexer = new DefaultAsyncIndexer<>(indexer);
        SearchLayout<SearchResult> layout = show(new SearchLayout<>(activity, asyncIndexer));
        // Holding the locker from the test makes isSearching report true, so the layout refuses
        // the query and keeps its progress bar hidden.
        indexer.locker.lock();

        search(layout, "ete");

        assertEquals("A search is already running.", toastText());
        assertEquals(View.GONE, find(layout, ProgressBar.class).getVisibility());
        asyncIndexer.close();
    }

    @Test
    public void anAsyncSearchShowsItsHitsAndCloseEndsItsThread() throws Exception {
        indexer.index("Un été chaud.", "Rien ici.");
        // Snapshots taken before and after building the DefaultAsyncIndexer isolate the threads it
        // starts, and all of them must end after close.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DefaultAsyncIndexer<SearchResult, FileIndexer> asyncIndexer = new DefaultAsyncIndexer<>(indexer);
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeAll(before);
        SearchLayout<SearchResult> layout = show(new SearchLayout<>(activity, asyncIndexer));
        ListView list = find(layout, ListView.class);

        search(layout, "ete");
        // The result arrives from another thread, so the main looper is idled every 10 ms for at
        // most 500 rounds, about 5 seconds, until the list gets an adapter.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList("f0: été"), rows(list));
        asyncIndexer.close();
        for (Thread thread : threads) {
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    /**
     * Sets the view as the activity's content and idles the looper so its layout and attach work
     * has run before the view is returned.
     */
    private <V extends View> V show(V view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void search(View layout, String query) {
        // Passing true submits the query, as pressing search would, and the idle runs the
        // resulting callbacks.
        find(layout, SearchView.class).setQuery(query, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row of the list as it shows: "title: quote". */
    private static List<String> rows(ListView list) {
        // Idling first lets the list lay out its rows; only rows present as children are read, and
        // they are sorted so the check does not depend on hit order.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            SearchResultView row = (SearchResultView) list.getChildAt(i);
            rows.add(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
        }
        Collections.sort(rows);
        return rows;
    }

    private static String toastText() {
        // Reads the first TextView inside the latest toast's view; a test that showed no toast
        // ends here with a NullPointerException.
        return find(ShadowToast.getLatestToast().getView(), TextView.class).getText().toString();
    }

    /**
     * Depth-first search that returns the view itself if it matches, else the first match among
     * its children in order, or null.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static SearchResult result(String title, String quote) {
        return new SearchResult() {
            @Override
            public CharSequence getChapterTitle() {
                return title;
            }

            @Override
            public CharSequence getQuote() {
                return quote;
            }
        };
    }

    /** The caller's indexer: texts indexed through CLuceneJNI, a hit shown as its file's id over the word found. */
    private class FileIndexer implements CancellableIndexer<SearchResult> {
        final SearchLocker locker = new SearchLocker();
        /**
         * Maps each file id, f0, f1 and so on, to its text so that a hit's offsets can be cut from
         * it.
         */
        final Map<String, String> texts = new HashMap<>();
        String index;

        /**
         * Each text goes to file fi.txt, and files maps that file's path to the id fi. Call it at
         * most once per test, since TemporaryFolder refuses to create the index folder or a file
         * twice.
         */
        void index(String... texts) throws IOException {
            HashMap<String, String> files = new HashMap<>();
            for (int i = 0; i < texts.length; i++) {
                File file = folder.newFile("f" + i + ".txt");
                Files.write(file.toPath(), texts[i].getBytes(StandardCharsets.UTF_8));
                files.put(file.getPath(), "f" + i);
                this.texts.put("f" + i, texts[i]);
            }
            index = folder.newFolder("index").getPath();
            CLuceneJNI.indexFiles(index, files, null);
        }

        @Override
        public boolean indexExists() {
            return index != null;
        }

        @Override
        public List<SearchResult> search(String queryStr) {
            // Locking around the search keeps isSearching true while it runs, and the finally
            // releases the lock even if the JNI search throws.
            locker.lock();
            try {
                List<SearchResult> results = new ArrayList<>();
                for (JNISearchResult hit : CLuceneJNI.searchWord(index, queryStr)) {
                    // hit.path is looked up in texts, which is keyed by id, so the index is
                    // expected to report each hit under the id given as the files map's value
                    // rather than under the real path.
                    results.add(result(hit.path, texts.get(hit.path).substring(hit.offsetStart, hit.offsetEnd)));
                }
                return results;
            } finally {
                locker.unlock();
            }
        }

        @Override
        public void setSearchOptions(int maxResults, String book, String partPrefix, String chapterPrefix) {
        }

        @Override
        public void cancel() {
            locker.cancel();
        }

        @Override
        public boolean isSearching() {
            return locker.isSearching();
        }
    }
}
