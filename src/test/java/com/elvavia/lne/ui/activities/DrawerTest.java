/*
 * Opens the account screen for a saved subscriber and taps each drawer group and entry, checking
 * which screen each one starts and that the started screen can itself set up from the intent. It
 * then checks the contact group's mail intent and that the publisher link opens a chooser for the
 * site's address.
 */
package com.elvavia.lne.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ExpandableListView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer of a logged-in user's screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private MyAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
        // The subscriber is saved before the screen is built, so the drawer shows a logged-in
        // user's entries.
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().visible().get();
    }

    /** The screen opened last is of that class, and it starts. */
    private void assertOpened(Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // screen the tap just before opened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from that intent shows it starts with the extras the drawer gave it.
        Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
    }

    @Test
    public void groupsAndEntriesOpenTheirScreens() {
        ExpandableListView drawer = activity.findViewById(R.id.navigationList);
        // Groups are expanded first so their entries have flat positions for clickChild.
        for (int group = 0; group < 3; group++) {
            drawer.expandGroup(group);
        }
        Class<?>[] groups = {PressReviewActivity.class, NewspaperActivity.class, WebSiteActivity.class};
        for (int group = 0; group < groups.length; group++) {
            LneTests.clickGroup(drawer, group);
            assertOpened(groups[group]);
        }
        // The newspaper group has no entries, so its row is empty and the loop skips it.
        Class<?>[][] entries = {
                {PressReviewActivity.class, PressReviewActivity.class, PressListActivity.class, PressListActivity.class},
                {},
                {WebSiteActivity.class, WebSiteActivity.class, WebFavoritesActivity.class}};
        for (int group = 0; group < entries.length; group++) {
            for (int entry = 0; entry < entries[group].length; entry++) {
                LneTests.clickChild(drawer, group, entry);
                assertOpened(entries[group][entry]);
            }
        }
        // My account is this screen.
        LneTests.clickGroup(drawer, 3);
        // Null means the tap on this screen's own group started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        LneTests.clickGroup(drawer, 4);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact_mobile@publisher.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher.example/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "a.browser.Browser";
        // A browser is registered for the site's address so the view intent resolves to an
        // activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(site, browser);
        activity.findViewById(R.id.lneLink).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent, whose address must be the site's.
        assertEquals(site.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
    }
}
