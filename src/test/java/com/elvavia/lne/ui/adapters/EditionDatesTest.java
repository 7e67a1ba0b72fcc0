/*
 * Checks that EditionDateDropDownAdapter offers ten entries, with the position equal to the number
 * of days back and today at 0. A date finds its position whatever its hour, and anything older
 * than nine days has none. The test also checks ParsingUtils.areEditionDatesEqual on a year's gap
 * and on null.
 */
package com.elvavia.lne.ui.adapters;

import static com.elvavia.lne.PressEditions.daysAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.utils.parsing.ParsingUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The editions a user can choose: today's and the nine days before, by day whatever the hour. */
@RunWith(RobolectricTestRunner.class)
public class EditionDatesTest {

    @Test
    public void editionsOfTheLastTenDays() {
        Context context = RuntimeEnvironment.getApplication();
        EditionDateDropDownAdapter spinner = new EditionDateDropDownAdapter(context);
        assertEquals(10, spinner.getCount());
        Calendar nineDaysAgo = daysAgo(9);
        nineDaysAgo.set(Calendar.HOUR_OF_DAY, 0);
        // Moving the hour to midnight still finds position 9, since dates are matched by day.
        assertEquals(9, spinner.getPosition(nineDaysAgo));
        // Ten days back is one past the last entry, so there is no position.
        assertEquals(-1, spinner.getPosition(daysAgo(10)));
        FrameLayout parent = new FrameLayout(context);
        // Position 0 shows the edition-of-the-day label, and the other positions the editionDate
        // format filled with their date.
        assertEquals(context.getString(R.string.editionOfTheDay),
                ((TextView) spinner.getView(0, null, parent)).getText().toString());
        assertEquals(context.getString(R.string.editionDate, daysAgo(1)),
                ((TextView) spinner.getView(1, null, parent)).getText().toString());

        Calendar lastYear = daysAgo(0);
        lastYear.add(Calendar.YEAR, -1);
        // The same day a year apart is not equal; null equals only null.
        assertFalse(ParsingUtils.areEditionDatesEqual(daysAgo(0), lastYear));
        assertFalse(ParsingUtils.areEditionDatesEqual(daysAgo(0), null));
        assertTrue(ParsingUtils.areEditionDatesEqual(null, null));
    }
}
