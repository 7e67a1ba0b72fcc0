/*
 * Checks that a layout theme handler built from a theme name reaches the available state, polling
 * up to 100 times at 100 ms (about ten seconds), and that a second handler for the same name is
 * available at once and can read a file out of the theme's archive.
 */
package com.elvavia.layouttheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Layout themes come from the theme repository (the replacement server's themes/). */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsAThemeThenReadsItFromItsArchive() throws Exception {
        LayoutThemeHandler first = new LayoutThemeHandler(context, "rxl-default");
        for (int i = 0; i < 100 && first.getStatus() != ThemeHandler.Status.AVAILABLE; i++) {
            Thread.sleep(100);
        }
        assertEquals(ThemeHandler.Status.AVAILABLE, first.getStatus());

        // Built after the first handler is available, so it finds the theme already stored and
        // must report available with no waiting loop at all.
        LayoutThemeHandler next = new LayoutThemeHandler(context, "rxl-default");
        assertEquals(ThemeHandler.Status.AVAILABLE, next.getStatus());
        assertNotNull(next.getThemeFile().getFile("theme-templates.js"));
    }
}
