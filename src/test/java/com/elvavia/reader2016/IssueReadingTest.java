/*
 * Opens issue archives written by IssueArchives and sealed through ReaderLaunch.issue. Checks page
 * count, page turning, the right-to-left start page and grid, an unreadable index, the summary
 * menu item and bookmark thumbnails. Also checks that a wrong device or a past end date is
 * refused. Every issue is written to the same relative path, so the refusal test gives each of its
 * two archives a fresh folder.
 */
package com.elvavia.reader2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Instant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.IssueArchives;

/** Issues downloaded by the app, read from their archives. */
@RunWith(RobolectricTestRunner.class)
public class IssueReadingTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sealed for this device until a year from now, the case in which the reader must open the
     * issue.
     */
    private File issue(IssueArchives.Issue issue) throws Exception {
        return ReaderLaunch.issue(folder.getRoot(), issue, ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature());
    }

    @Test
    public void opensAnIssueAndPagesThroughIt() throws Exception {
        // The issue carries a password, yet the reader opens it without the test supplying one.
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4)).password("secret"));
        ReaderActivity reader = ReaderLaunch.open(file).get();
        assertEquals(4, reader.getDocument().getPageCount());
        reader.getPdfFragment().turnPage(1);
        // Page indexes are 0-based: the second page is index 1.
        assertEquals(1, reader.getPageIndex());
    }

    @Test
    public void aRightToLeftIssueOpensOnItsLastPage() throws Exception {
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4)).rightToLeft());
        // A right-to-left issue of 4 pages opens at index 3, the last 0-based page.
        assertEquals(3, ReaderLaunch.open(file).get().getPageIndex());
    }

    @Test
    public void theGridOfARightToLeftIssueWithAnOddPageCountShowsAndOpensItsFirstPage() throws Exception {
        // Five pages, an odd count, for the right-to-left grid.
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(5)).rightToLeft());
        ReaderActivity reader = ReaderLaunch.open(file).get();
        reader.findViewById(R.id.grid_btn).performClick();
        ReaderLaunch.idle();
        RecyclerView pages = reader.findViewById(R.id.multiPreviewRecyclerView);
        View last = pages.getLayoutManager().findViewByPosition(4);
        // Grid position 4 is labelled 5, and tapping it must go to page index 0.
        assertEquals("5", ((TextView) last.findViewById(R.id.previewTitle)).getText().toString());
        long t = SystemClock.uptimeMillis();
        // A down and an up 5 pixels inside the cell, 50 ms apart, sent to the grid as a tap.
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, last.getLeft() + 5, last.getTop() + 5, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, last.getLeft() + 5, last.getTop() + 5, 0));
        ReaderLaunch.idle();
        assertEquals(0, reader.getPageIndex());
    }

    @Test
    public void anIssueWhoseIndexCannotBeReadStillOpensItsPages() throws Exception {
        // Unsealed, with an index.xml whose content element is never closed; the reader must still
        // open all 4 pages.
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4)).unsealed()
                .contentV3("index.xml", ReaderLaunch.utf8("<issue><content>")));
        assertEquals(4, ReaderLaunch.open(file).get().getDocument().getPageCount());
    }

    @Test
    public void goesToTheSummaryPage() throws Exception {
        // summary(2) makes page index 2 the summary page; nav_summary must be visible and go
        // there.
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4)).summary(2));
        ReaderActivity reader = ReaderLaunch.open(file).get();
        NavigationView navigation = reader.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().findItem(R.id.nav_summary).isVisible());
        navigation.getMenu().performIdentifierAction(R.id.nav_summary, 0);
        assertEquals(2, reader.getPageIndex());
    }

    @Test
    public void bookmarksShowTheirPagesThumbnails() throws Exception {
        // Thumbnails only for pages 1 and 3, the pages bookmarked below.
        File file = issue(new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4))
                .thumbnail(1, BonusTest.png()).thumbnail(3, BonusTest.png()));
        ReaderActivity reader = ReaderLaunch.open(file).get();
        Toolbar toolbar = reader.findViewById(R.id.pspdf__toolbar_main);
        for (int page : new int[] {1, 3}) {
            reader.setPageIndex(page);
            // The bookmark action marks the page just set.
            toolbar.getMenu().performIdentifierAction(R.id.action_bookmark, 0);
        }
        ((NavigationView) reader.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        ReaderLaunch.idle();
        RecyclerView list = reader.findViewById(R.id.menuRecyclerView);
        // Two bookmarks, each row's icon expected to be a BitmapDrawable built from the archive's
        // thumbnail.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = list.getChildAt(i).findViewById(R.id.bookmarkIcon);
            assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void refusesAnIssueOfAnotherDeviceOrPastItsEndDate() throws Exception {
        IssueArchives.Issue issue = new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(1));
        // Sealed for a signature that is not this device's; launch returning null means the reader
        // started nothing.
        File otherDevice = ReaderLaunch.issue(folder.newFolder(), issue, ReaderLaunch.NEXT_YEAR, "another-device");
        assertNull(ReaderLaunch.launch(otherDevice));
        // End date a minute in the past, on this device.
        File past = ReaderLaunch.issue(folder.newFolder(), issue, Instant.now().minusSeconds(60),
                ReaderLaunch.deviceSignature());
        assertNull(ReaderLaunch.launch(past));
    }
}
