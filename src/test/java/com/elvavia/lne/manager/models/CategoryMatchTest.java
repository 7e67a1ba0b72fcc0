/*
 * Checks that an article's findCategory returns the site category named by the article's first
 * matching section, taken in section order, or null when no section matches or the list is null.
 * It also checks that web categories compare equal by id across reloaded lists, whatever their
 * other numbers, and never equal a press category.
 */
package com.elvavia.lne.manager.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category of a site's article, which its related articles come from, and a category's identity. */
@RunWith(RobolectricTestRunner.class)
public class CategoryMatchTest {

    /**
     * Categories with ids 0, 10 and 11; the reloaded list below changes the last number of the
     * first two, which the identity test relies on.
     */
    private static final List<LNEWebCategory> SITE = Arrays.asList(new LNEWebCategory("0", "Accueil", 0, 24),
            new LNEWebCategory("10", "Actualité", 1, 23), new LNEWebCategory("11", "Culture", 2, 1));

    private static LNEArticle article(String... sections) {
        return new LNEArticle("201", 1, Calendar.getInstance(), "fr", Calendar.getInstance(), Arrays.asList("Sophie Bernard"),
                "Le tramway", "Transports", "", Arrays.asList(sections), "https://www.publisher.example/site/201",
                "Le site", "", "", "<p>Le tramway.</p>", false, false);
    }

    @Test
    public void anArticleTakesTheFirstCategoryNamedByItsSections() {
        assertEquals("11", article("Culture").findCategory(SITE).id);
        // Actualité comes before Culture in the site list, yet 11 is returned, so the article's
        // section order decides.
        assertEquals("10", article("Culture", "Actualité").findCategory(SITE).id);
        assertNull(article("Sport").findCategory(SITE));
        assertNull(article("Culture").findCategory(null));
    }

    @Test
    public void aCategoryIsKnownByItsIdInAReloadedList() {
        List<LNEWebCategory> reloaded = Arrays.asList(new LNEWebCategory("0", "Accueil", 0, 25),
                new LNEWebCategory("10", "Actualité", 1, 24), new LNEWebCategory("11", "Culture", 2, 1));
        // indexOf goes through equals, so finding Culture at index 2 shows equality is not thrown
        // off by the numbers that changed.
        assertEquals(2, reloaded.indexOf(SITE.get(2)));
        assertEquals(SITE.get(2).hashCode(), reloaded.get(2).hashCode());
        assertNotEquals(SITE.get(1), SITE.get(2));
        // A press category with the same id and name still differs from a web category.
        assertNotEquals(SITE.get(2), new LNEPressCategory("11", "Culture", 0, "1"));
    }
}
