package com.elvavia.reader2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvavia.reader2016.database.BookMarkReaderDbHelper;
import com.elvavia.reader2016.help.HelpActivity;
import com.elvavia.reader2016.menu.BookMark;
import com.elvavia.reader2016.menu.MenuFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWebView;

/** The reader's seek bar, grid, bookmarks and help, on a PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNavigationTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ReaderLaunch.idle();
    }

    private ReaderActivity open(int pages) throws Exception {
        return ReaderLaunch.open(ReaderLaunch.pdf(folder.getRoot(), "Docs/lne/issue.pdf", pages)).get();
    }

    @Test
    public void seekBarPreviewsThePageItIsDraggedToAndGoesThere() throws Exception {
        ReaderActivity reader = open(5);
        SeekBar seekBar = reader.findViewById(R.id.seekBar);
        // the last page puts the thumb at the end of the bar, which maps back to it
        reader.setPageIndex(4);
        assertEquals(seekBar.getMax(), seekBar.getProgress());
        reader.setPageIndex(0);
        Fragment preview = reader.getSupportFragmentManager().findFragmentByTag(FragmentTag.F_PREVIEW.name());
        long t = SystemClock.uptimeMillis();
        int y = seekBar.getHeight() / 2;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, seekBar.getWidth() * 3 / 4, y, 0));
        ReaderLaunch.idle();
        assertFalse(preview.isHidden());
        RecyclerView previews = preview.getView().findViewById(R.id.singlePreviewRecyclerView);
        View shown = previews.getLayoutManager().findViewByPosition(3);
        assertEquals("4", ((TextView) shown.findViewById(R.id.previewTitle)).getText().toString());

        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, seekBar.getWidth() * 3 / 4, y, 0));
        ReaderLaunch.idle();
        assertTrue(preview.isHidden());
        assertEquals(3, reader.getPageIndex());
        // the thumb follows the pages again once released
        reader.setPageIndex(4);
        assertEquals(seekBar.getMax(), seekBar.getProgress());
    }

    @Test
    public void thumbnailGridGoesToThePagePicked() throws Exception {
        ReaderActivity reader = open(5);
        reader.findViewById(R.id.grid_btn).performClick();
        ReaderLaunch.idle();
        Fragment grid = reader.getSupportFragmentManager().findFragmentByTag(FragmentTag.F_MULTIPREVIEW.name());
        assertFalse(grid.isHidden());
        RecyclerView pages = grid.getView().findViewById(R.id.multiPreviewRecyclerView);
        assertEquals(5, pages.getAdapter().getItemCount());
        View third = pages.getLayoutManager().findViewByPosition(2);
        assertEquals("3", ((TextView) third.findViewById(R.id.previewTitle)).getText().toString());

        tap(pages, third.getLeft() + 5, third.getTop() + 5);
        assertTrue(grid.isHidden());
        assertEquals(2, reader.getPageIndex());
    }

    @Test
    public void addsListsGoesToAndRemovesBookmarks() throws Exception {
        // View animations run as on a device, from drawing: the removed row's slide-out then
        // starts after the list is laid out again.
        ShadowView.setUseRealViewAnimations(true);
        ReaderActivity reader = open(5);
        Toolbar toolbar = reader.findViewById(R.id.pspdf__toolbar_main);
        reader.setPageIndex(3);
        toolbar.getMenu().performIdentifierAction(R.id.action_bookmark, 0);
        assertEquals(1, savedBookmarks(reader));
        reader.setPageIndex(0);

        NavigationView navigation = reader.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        ReaderLaunch.idle();
        RecyclerView list = reader.findViewById(R.id.menuRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.getChildAt(0);
        TextView title = item.findViewById(R.id.bookmarkTitle);
        assertEquals("Page 4", title.getText().toString());
        tap(list, title.getLeft() + 5, item.getTop() + 5);
        assertEquals(3, reader.getPageIndex());

        View icon = item.findViewById(R.id.bookmarkIcon);
        View delete = reader.findViewById(R.id.menuDelete);
        MenuFragment menu = (MenuFragment) reader.getSupportFragmentManager().findFragmentByTag(FragmentTag.F_MENU.name());
        icon.performClick();
        ReaderLaunch.idle();
        // unselected, then selected again while the delete button fades out: it stays
        icon.performClick();
        icon.performClick();
        ReaderLaunch.idle();
        assertEquals(View.VISIBLE, delete.getVisibility());
        // hidden twice: it stays hidden
        icon.performClick();
        ReaderLaunch.idle();
        menu.setDeleteButtonVisiblity(false);
        assertFalse(menu.getDeleteButtonVisiblity());
        icon.performClick();
        ReaderLaunch.idle();
        delete.performClick();
        ReaderLaunch.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, savedBookmarks(reader));
    }

    private static int savedBookmarks(ReaderActivity reader) {
        try (Cursor rows = new BookMarkReaderDbHelper(reader).getReadableDatabase().rawQuery(
                "SELECT page FROM bookmark_entry WHERE docId = ?", new String[] {BookMark.instance().getDocID()})) {
            return rows.getCount();
        }
    }

    @Test
    public void helpShowsItsPageWithTheAppsTextsAndCloses() throws Exception {
        ReaderActivity reader = open(1);
        NavigationView navigation = reader.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_help, 0);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        android.webkit.WebView view = help.findViewById(R.id.xWalkWebView);
        ShadowWebView page = shadowOf(view);
        assertEquals("file:///android_asset/web-help/iframe_navigation.html", page.getLastLoadedUrl());
        // the help page reads no other file or site
        assertFalse(view.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals("Reading an issue", help.translateForId("help_title"));
        help.closeHelp();
        assertTrue(help.isFinishing());
    }
}
