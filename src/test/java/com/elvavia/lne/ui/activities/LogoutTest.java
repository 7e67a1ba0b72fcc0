/*
 * Checks that the account screen's login button refuses to log out while an issue downloads, and
 * logs out otherwise. setUp gives each test a fresh app and a saved subscriber, then builds
 * MyAccountActivity. The test marks a download as running by writing NewspaperActivity's private
 * static s_downloadingDoc through reflection, because the refusal depends on that shared static.
 * It clears the static before the second click. The refusal dialog is dismissed before the logout
 * dialog is fetched, so getLatestAlertDialog returns the new dialog.
 */
package com.elvavia.lne.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.saves.LNEPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging out from the drawer's header, where the user's name shows. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private MyAccountActivity activity;

    @Before
    public void setUp() throws Exception {
        // Order matters: the app is reset first and the subscriber saved next, both before the
        // activity is built, so the activity starts with that subscriber already saved.
        LneTests.freshApp();
        LneTests.savedSubscriber();
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().visible().get();
    }

    @Test
    public void logOutUnlessAnIssueDownloads() throws Exception {
        // An issue of the newspaper's catalogue is downloading.
        ContentValues issue = new ContentValues();
        issue.put("dlysdocid", "3001");
        issue.put("pubid", "7");
        issue.put("docReleaseDate", "2025-03-02 06:00:00");
        // The field is private and static, so it is made accessible and then written with a null
        // target; any non-null document there stands for a download in progress.
        Field downloading = NewspaperActivity.class.getDeclaredField("s_downloadingDoc");
        downloading.setAccessible(true);
        downloading.set(null, new LNEDocument(issue, new ArrayList<>(), activity.getFilesDir().getPath() + "/"));
        activity.findViewById(R.id.loginButton).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refusal).getMessage().toString().contains(activity.getString(R.string.cannotLogoutWhileDownloading)));
        // The refusal offers no way to go on, because its positive button is hidden.
        assertEquals(View.GONE, refusal.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        refusal.dismiss();

        // Emptying the static slot is what lets the same click reach the logout dialog instead of
        // the refusal.
        downloading.set(null, null);
        activity.findViewById(R.id.loginButton).performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.logout), logout.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the saved user and the
        // started activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LNEPreferences.loadUser());
        // After logging out, the next activity started is HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
