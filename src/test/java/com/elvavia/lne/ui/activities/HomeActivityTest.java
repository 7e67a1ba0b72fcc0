/*
 * Drives the home screen. The help layer shows on first launch until closed and stays closed on
 * the next launch. Each launch page and the close button open their screens. A saved user is
 * checked with the web service at start, which either confirms them or, once their subscription
 * has ended, shows the expired message and forgets them.
 */
package com.elvavia.lne.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.views.LaunchPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Static state and server data are reset, so each test starts the app from scratch.
        LneTests.freshApp();
    }

    @Test
    public void firstLaunchShowsTheHelpUntilItIsClosed() {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.helpLayout).getVisibility());

        first.findViewById(R.id.helpCloseButton).performClick();
        assertEquals(View.GONE, first.findViewById(R.id.helpLayout).getVisibility());

        // A second screen shows no help, so closing it was recorded, not just hidden.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        assertEquals(View.GONE, next.findViewById(R.id.helpLayout).getVisibility());
    }

    @Test
    public void sectionsAndCloseButtonOpenTheirScreens() {
        // Marks the first launch as done, so the help layer does not cover the pages.
        LNEPreferences.firstLaunchFinished();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ViewPager pager = home.findViewById(R.id.lneLaunchPager);
        Class<?>[] screens = {PressReviewActivity.class, NewspaperActivity.class, WebSiteActivity.class};
        // Children are visited in the pager's order while the expected screen is picked by the
        // page's tab ordinal, so the check holds whatever order the pages sit in; the newspaper
        // page uses a read button, the others a consult button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            LaunchPage page = (LaunchPage) pager.getChildAt(i);
            page.findViewById(page.getTab() == Tab.NEWSPAPER ? R.id.readButton : R.id.consultButton).performClick();
            assertStarted(home, screens[page.getTab().ordinal()]);
        }
        // Checked after the loop, so a pager with fewer pages fails here instead of passing
        // quietly.
        assertEquals(3, pager.getChildCount());

        home.findViewById(R.id.homeCloseButton).performClick();
        Intent closing = assertStarted(home, PressReviewActivity.class);
        // The close button leads to the press review's edition of the day.
        assertEquals(NavigationDestination.PressReview_EDITION_OF_THE_DAY,
                closing.getSerializableExtra(NavigationDestination.EXTRA_TAG));
    }

    @Test
    public void savedUserIsCheckedAgainAtStart() throws Exception {
        LneTests.savedSubscriber();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // The waiting layer stays up while the saved user is checked.
        assertEquals(View.VISIBLE, home.findViewById(R.id.waitingLayout).getVisibility());
        LneTests.waitFor(() -> home.getString(R.string.userChecked).equals(LneTests.lastToast()));
        assertEquals(View.GONE, home.findViewById(R.id.waitingLayout).getVisibility());
        assertEquals("u1", LNEPreferences.loadUser().userId);

        // The subscription ended yesterday.
        LneTests.subscriptionEnds("abonne@example.org", 1);
        // A new start checks the user again against the changed server data.
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        // Waits on the waiting layer going rather than on a toast, since the expired case shows a
        // dialog instead.
        LneTests.waitFor(() -> next.findViewById(R.id.waitingLayout).getVisibility() == View.GONE);
        assertEquals(home.getString(R.string.userExpired),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(LNEPreferences.loadUser());
    }

    /** The screen opened last is of that class, and it starts. */
    private static Intent assertStarted(HomeActivity home, Class<?> screen) {
        // Takes the intent off the queue, so successive calls each see the next screen started.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen.asSubclass(android.app.Activity.class), intent).setup();
        return intent;
    }
}
