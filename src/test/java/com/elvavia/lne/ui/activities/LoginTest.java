/*
 * Opens the press review at the edition of the day with nobody logged in and drives its login and
 * register forms against the replacement server. Text is set straight into the fields and the
 * validate button clicked, then each check waits on the toast, dialog or field error the app gives
 * before reading the saved user or the server's user file. The register form's own checks show
 * their error at once, with no wait, and send nothing to the server; the server's answers decide
 * the rest.
 */
package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.LneTests.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.enums.NavigationDestination;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logging in and registering through the login form that the press review, where the home screen
 * leads, shows while no one is logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private PressReviewActivity activity;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        // The extra names the edition of the day, the destination the home screen's close button
        // also gives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PressReviewActivity.class)
                .putExtra(NavigationDestination.EXTRA_TAG, NavigationDestination.PressReview_EDITION_OF_THE_DAY);
        activity = Robolectric.buildActivity(PressReviewActivity.class, intent).setup().visible().get();
    }

    /**
     * setText fills the field directly, with no key events.
     */
    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void logInWithMailAndPassword() throws Exception {
        type(R.id.loginEmail, "abonne@example.org");
        type(R.id.loginPassword, "wrong");
        activity.findViewById(R.id.validateButton).performClick();
        LneTests.waitFor(() -> string(R.string.badLoginOrPassword).equals(lastToast()));
        // A wrong password leaves no saved user.
        assertNull(LNEPreferences.loadUser());

        // Only the password is retyped; the mail field keeps its earlier text.
        type(R.id.loginPassword, "secret1");
        activity.findViewById(R.id.validateButton).performClick();
        LneTests.waitFor(() -> string(R.string.userLoggedIn).equals(lastToast()));
        assertEquals("u1", LNEPreferences.loadUser().userId);
        // Once logged in, the login button shows the user's first and last name and the drawer
        // unlocks.
        assertEquals("Marie Durand", ((TextView) activity.findViewById(R.id.loginButton)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) activity.findViewById(R.id.drawer)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void registerChecksTheMailAndThePasswords() throws Exception {
        activity.findViewById(R.id.registerTab).performClick();
        type(R.id.registerLastName, "Lefèvre");
        type(R.id.registerFirstName, "Anne");
        type(R.id.registerEmail, "anne.lefevre@example");
        type(R.id.registerPassword, "motdepasse");
        // The check is one letter short of the password.
        type(R.id.passwordCheck, "motdepass");
        activity.findViewById(R.id.validateButton).performClick();
        // This mail is refused by the form itself, so the error is set right after the click,
        // without waiting.
        assertEquals(string(R.string.invalidEmail), ((EditText) activity.findViewById(R.id.registerEmail)).getError());

        type(R.id.registerEmail, "anne.lefevre@example.org");
        activity.findViewById(R.id.validateButton).performClick();
        // The mail passes now, so the mismatched passwords give the next error, and the server
        // still has no such user.
        assertEquals(string(R.string.passwordCheckFailed), ((EditText) activity.findViewById(R.id.passwordCheck)).getError());
        assertNull(LneTests.serverUser("anne.lefevre@example.org"));

        type(R.id.passwordCheck, "motdepasse");
        activity.findViewById(R.id.validateButton).performClick();
        // The account is made, but holds no subscription: the app doesn't take it.
        LneTests.waitFor(() -> string(R.string.userRegisterFailure).equals(lastToast()));
        assertNull(LNEPreferences.loadUser());
        // The server kept the account, with the password as typed.
        assertEquals("motdepasse", LneTests.serverUser("anne.lefevre@example.org").getString("password"));
    }

    @Test
    public void aUserWhoIsNotSubscribedIsToldAndNotLoggedIn() throws Exception {
        // The subscriptions decide: the subscriber's ended yesterday, the former subscriber's runs until today.
        LneTests.subscriptionEnds("abonne@example.org", 1);
        // With 0 days ago the subscription ends today and still counts.
        LneTests.subscriptionEnds("ancien@example.org", 0);
        type(R.id.loginEmail, "abonne@example.org");
        type(R.id.loginPassword, "secret1");
        activity.findViewById(R.id.validateButton).performClick();
        // Waits on any dialog, then checks it carries the expired message.
        LneTests.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(string(R.string.userExpired), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(LNEPreferences.loadUser());

        type(R.id.loginEmail, "ancien@example.org");
        type(R.id.loginPassword, "secret2");
        activity.findViewById(R.id.validateButton).performClick();
        LneTests.waitFor(() -> string(R.string.userLoggedIn).equals(lastToast()));
        // The former subscriber is the server's u2.
        assertEquals("u2", LNEPreferences.loadUser().userId);
    }

    @Test
    public void aMailAlreadyRegisteredIsRefused() throws Exception {
        activity.findViewById(R.id.registerTab).performClick();
        type(R.id.registerLastName, "Durand");
        type(R.id.registerFirstName, "Marie");
        type(R.id.registerEmail, "abonne@example.org");
        type(R.id.registerPassword, "autre");
        type(R.id.passwordCheck, "autre");
        activity.findViewById(R.id.validateButton).performClick();
        LneTests.waitFor(() -> string(R.string.userAlreadyExists).equals(lastToast()));
        // The existing account keeps its password, so the refused register changed nothing on the
        // server.
        assertEquals("secret1", LneTests.serverUser("abonne@example.org").getString("password"));
    }
}
