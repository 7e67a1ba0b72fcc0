/*
 * Builds theme zip archives in the app's files folder and checks how a theme file unpacks them.
 * Init succeeds only when the archive holds theme.json, theme-templates.js and theme-style.css.
 * After that, getFile finds entries by their path inside the archive and gives null for names that
 * are not there. The helper always writes the archive before building the theme over it, so every
 * init runs on an archive already in place. An entry whose path climbs out of the theme's folder
 * makes init fail and leaves nothing written outside.
 */
package com.elvavia.layouttheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elvavia.testutil.Zips;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeFileTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The entries come in name, content pairs, in the order the tests list them; the archive goes
     * under the layout theme folder as the theme's name plus .zip, the same place the data-dir
     * path reads from.
     */
    private ThemeFile themeInDataDir(String name, Object... entries) throws Exception {
        Zips.write(new File(context.getFilesDir(), ThemeFile.LAYOUT_THEME_FOLDER + "/" + name + ".zip"), entries);
        return new ThemeFile(context, name, ThemeFile.LAYOUT_THEME_FOLDER, ThemeFile.Path.DATADIR);
    }

    @Test
    public void unpacksAThemeWithItsThreeFiles() throws Exception {
        ThemeFile theme = themeInDataDir("rxl-1", "theme.json", "{\"id\":1}", "theme-templates.js", "var t;",
                "theme-style.css", "body{}", "img/", "", "img/logo.txt", "logo");
        assertTrue(theme.init());
        assertEquals("{\"id\":1}", new Scanner(theme.getFile("theme.json")).nextLine());
        assertEquals("logo", new Scanner(theme.getFile("img/logo.txt")).nextLine());
        assertNull(theme.getFile("missing.css"));
    }

    @Test
    public void unpacksAFileWhoseFolderHasNoEntryOfItsOwn() throws Exception {
        // No img/ entry comes before img/logo.txt here, so unpacking has to create that folder
        // itself for the file to be found.
        ThemeFile theme = themeInDataDir("rxl-4", "theme.json", "{}", "theme-templates.js", "",
                "theme-style.css", "", "img/logo.txt", "logo");
        assertTrue(theme.init());
        assertEquals("logo", new Scanner(theme.getFile("img/logo.txt")).nextLine());
    }

    @Test
    public void refusesAThemeWithoutItsThreeFiles() throws Exception {
        // Only two of the three required files are present, so init refuses the theme.
        assertFalse(themeInDataDir("rxl-2", "theme.json", "{}", "theme-templates.js", "").init());
        // A theme whose archive was never written fails init in the same way.
        assertFalse(new ThemeFile(context, "rxl-none", ThemeFile.LAYOUT_THEME_FOLDER, ThemeFile.Path.DATADIR).init());
    }

    @Test
    public void refusesAnEntryOutsideItsFolder() throws Exception {
        ThemeFile theme = themeInDataDir("rxl-3", "theme.json", "{}", "theme-templates.js", "",
                "theme-style.css", "", "../../escaped.txt", "x");
        assertFalse(theme.init());
        // The escaping entry must not have been written; its landing spot is checked in the files
        // folder.
        assertFalse(new File(context.getFilesDir(), "escaped.txt").exists());
    }
}
