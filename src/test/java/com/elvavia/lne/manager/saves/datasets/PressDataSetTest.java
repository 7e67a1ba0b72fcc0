/*
 * Exercises how the preferences keep press articles. Saving the last selected also files each
 * article under its edition's day, for editions inside the kept history only. A day's new
 * selection replaces that day's old one. An article whose edition is out of the history stays
 * while it is a favourite and goes once it is not.
 */
package com.elvavia.lne.manager.saves.datasets;

import static com.elvavia.lne.PressEditions.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.saves.LNEPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The press articles the app keeps: selections by edition, the last selected, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PressDataSetTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from cleared static state and reset server data.
        LneTests.freshApp();
    }

    private static LNEArticle article(String id, Calendar date) {
        // Only the id and the date vary; the one date serves as both dates the constructor takes.
        return new LNEArticle(id, 0, date, "fr", date, Arrays.asList("A"), "T" + id, "S", "H",
                Arrays.asList("Politique"), "https://www.publisher.example/articles/" + id, "Source", "", "",
                "<p>" + id + "</p>", false, true);
    }

    private static List<String> ids(List<LNEArticle> articles) {
        List<String> ids = new ArrayList<>();
        for (LNEArticle article : articles) {
            ids.add(article.id);
        }
        return ids;
    }

    @Test
    public void editionsOlderThanTheHistoryAreCleanedUp() throws Exception {
        LNEArticle today = article("1", daysAgo(0));
        LNEArticle older = article("2", daysAgo(3));
        // Twelve days back falls outside the history kept for editions, while three days back
        // falls inside it.
        LNEArticle tooOld = article("3", daysAgo(12));
        LNEPreferences.savePressLast50Selected(Arrays.asList(today, older, tooOld));
        assertTrue(LNEPreferences.areArticlesSelectedForEdition(daysAgo(0)));
        assertTrue(LNEPreferences.areArticlesSelectedForEdition(daysAgo(3)));
        assertFalse(LNEPreferences.areArticlesSelectedForEdition(daysAgo(12)));
        // The last selected still hold the article of an edition out of the history.
        assertEquals(Arrays.asList("1", "2", "3"), ids(LNEPreferences.loadPressLast50Selected()));

        // A day's new selection replaces the day's; a favourite keeps its article.
        LNEArticle other = article("4", daysAgo(0));
        LNEPreferences.savePressEditionSelection(Arrays.asList(other), daysAgo(0));
        assertEquals(Arrays.asList("4"), ids(LNEPreferences.loadPressEditionSelections(daysAgo(0))));
        // Made a favourite before the last selected are replaced, so this article is still held
        // afterwards.
        LNEPreferences.addToFavorites(tooOld);
        LNEPreferences.savePressLast50Selected(Collections.singletonList(other));
        assertEquals(Arrays.asList("4"), ids(LNEPreferences.loadPressLast50Selected()));
        // Replacing the last selected leaves the three-day edition's selection untouched.
        assertEquals(Arrays.asList("2"), ids(LNEPreferences.loadPressEditionSelections(daysAgo(3))));
        assertEquals(Arrays.asList("3"), ids(LNEPreferences.loadPressFavorites()));

        // No longer a favourite, the article of an edition out of the history goes.
        LNEPreferences.removeFromFavorites(tooOld);
        assertNull(LNEPreferences.loadPressFavorites());
        LNEPreferences.addToFavorites(tooOld);
        // Adding it back keeps nothing, since its edition is already out of the history.
        assertNull(LNEPreferences.loadPressFavorites());
    }
}
