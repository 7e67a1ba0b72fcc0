/*
 * Builds a DateFilterView for 2023 to 2025 in a bare activity and records every year/month pair
 * its listener reports. Spinner choices go through choose, and reports come from the validate and
 * reset buttons, not from the spinner choices. Positions map to values, and "All" is reported as
 * -1.
 */
package com.elvavia.lne.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.elvavia.lne.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kiosk's date filter: "All" or a year of the catalogue, "All" or a month. */
@RunWith(RobolectricTestRunner.class)
public class DateFilterViewTest {

    private DateFilterView filter;
    /**
     * One "year/month" string per report, in the order reported.
     */
    private final List<String> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        filter = new DateFilterView(activity, 2023, 2025);
        activity.setContentView(filter);
        filter.setDateFilterSelectionListener((year, month) -> reported.add(year + "/" + month));
    }

    private void choose(int spinner, int position) {
        ((Spinner) filter.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> items(SpinnerAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    @Test
    public void reportsTheChosenYearAndMonthOrNone() {
        String all = filter.getContext().getString(R.string.filterAll);
        Spinner months = filter.findViewById(R.id.monthSpinner);
        // Years are listed newest first after "All", and both ends of the range are included.
        assertEquals(Arrays.asList(all, "2025", "2024", "2023"), items(((Spinner) filter.findViewById(R.id.yearSpinner)).getAdapter()));
        // "All" plus twelve months.
        assertEquals(13, months.getAdapter().getCount());

        // Year position 2 is 2024 and month position 12 is December, reported as 11 because months
        // count from 0.
        choose(R.id.yearSpinner, 2);
        choose(R.id.monthSpinner, 12);
        filter.findViewById(R.id.validateButton).performClick();
        // "All" years reports -1 while the month stays at 11, and reset then reports -1 for both.
        choose(R.id.yearSpinner, 0);
        filter.findViewById(R.id.validateButton).performClick();
        filter.findViewById(R.id.resetButton).performClick();
        assertEquals(Arrays.asList("2024/11", "-1/11", "-1/-1"), reported);

        // A month filter in force shows again: months count from 0, after "All".
        filter.setMonthFilter(2);
        assertEquals(3, months.getSelectedItemPosition());
    }
}
