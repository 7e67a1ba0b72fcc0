/*
 * Opens a plain three-page PDF in the reader, swipes once to the second page, then checks that
 * reopening the same file starts there. The last page viewed must therefore outlive the destroyed
 * activity.
 */
package com.elvavia.reader2016;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PdfReadingTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pagesThroughAPdfAndReopensItOnTheLastPageViewed() throws Exception {
        // Written at Docs/lne/issue.pdf, the same relative path the issue archives use.
        java.io.File pdf = ReaderLaunch.pdf(folder.getRoot(), "Docs/lne/issue.pdf", 3);
        ActivityController<ReaderActivity> controller = ReaderLaunch.open(pdf);
        ReaderActivity reader = controller.get();
        assertEquals(3, reader.getDocument().getPageCount());
        assertEquals(0, reader.getPageIndex());

        View documentView = reader.findViewById(R.id.pspdf__document_view);
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to 50 over 20 ms, right to left across the document view, is expected
        // to turn to the next page.
        documentView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        documentView.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
        documentView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
        assertEquals(1, reader.getPageIndex());

        // The first activity is taken through pause, stop and destroy before the second open,
        // which must find page 1 again.
        controller.pause().stop().destroy();
        assertEquals(1, ReaderLaunch.open(pdf).get().getPageIndex());
    }
}
