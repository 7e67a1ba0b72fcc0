package com.elvavia.layouttheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layout themes come from the theme repository (the replacement server's themes/). */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Waits until the handler's theme is downloaded. */
    private static void available(ThemeHandler handler) throws InterruptedException {
        for (int i = 0; i < 100 && handler.getStatus() != ThemeHandler.Status.AVAILABLE; i++) {
            Thread.sleep(100);
        }
        assertEquals(ThemeHandler.Status.AVAILABLE, handler.getStatus());
    }

    @Test
    public void downloadsAThemeThenReadsItFromItsArchive() throws Exception {
        available(new LayoutThemeHandler(context, "rxl-default"));

        LayoutThemeHandler next = new LayoutThemeHandler(context, "rxl-default");
        assertEquals(ThemeHandler.Status.AVAILABLE, next.getStatus());
        assertNotNull(next.getThemeFile().getFile("theme-templates.js"));
    }

    @Test
    public void anArchiveThatCouldNotBeWrittenIsDownloadedAgain() throws Exception {
        // a folder where the archive goes makes its write fail
        File archive = new File(context.getFilesDir(), ThemeFile.LAYOUT_THEME_FOLDER + "/rxl-default.zip");
        assertTrue(archive.mkdirs());
        new LayoutThemeHandler(context, "rxl-default");
        Thread.sleep(2000);
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("rxl-default", null));

        assertTrue(archive.delete());
        available(new LayoutThemeHandler(context, "rxl-default"));
    }
}
