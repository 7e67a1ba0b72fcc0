/*
 * Edits a subscriber's account from MyAccountActivity's expandable menu and checks both the
 * server's copy and the locally saved user. Each test opens a menu group, and a child where
 * needed, through LneTests, then fills the form's views directly. validate clicks a form's button
 * and waits for the userUpdated toast. Only after that wait are the server and LNEPreferences
 * read, so the checks never run before the update reports success.
 */
package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.LneTests.lastToast;
import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.saves.LNEPreferences;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    private MyAccountActivity activity;
    private ExpandableListView menu;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
        LneTests.savedSubscriber();
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().visible().get();
        menu = activity.findViewById(R.id.myAccountMainMenu);
    }

    /**
     * Sets the text directly on the EditText with that id; the form's button reads whatever the
     * view holds when it is clicked.
     */
    private void type(int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private void validate(int button) throws InterruptedException {
        // The toasts are reset first, so a toast left by an earlier validation cannot satisfy the
        // wait below.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        LneTests.waitFor(() -> activity.getString(R.string.userUpdated).equals(lastToast()));
    }

    @Test
    public void changeNamesMailAndPassword() throws Exception {
        LneTests.clickGroup(menu, 0);
        // The form opens already filled with the saved subscriber's last name.
        assertEquals("Durand", ((EditText) activity.findViewById(R.id.userNameEditText)).getText().toString());
        type(R.id.userNameEditText, "Dupont");
        type(R.id.userFirstnameEditText, "Marie-Anne");
        type(R.id.userMailEditText, "marie.dupont@example.org");
        // The password and its confirmation are given the same value, so the form has a matching
        // pair to send.
        type(R.id.userPasswordEditText, "nouveau");
        type(R.id.passwordCheckEditText, "nouveau");
        validate(R.id.loginValidateButton);

        // The server user is looked up by the new mail address, so finding it also shows that the
        // mail change was stored.
        JSONObject onServer = LneTests.serverUser("marie.dupont@example.org");
        assertEquals("Dupont", onServer.getString("lastName"));
        assertEquals("Marie-Anne", onServer.getString("firstName"));
        assertEquals("nouveau", onServer.getString("password"));
        assertEquals("nouveau", LNEPreferences.loadUser().password);
        assertEquals("Dupont", LNEPreferences.loadUser().lastName);
    }

    @Test
    public void chooseNewslettersAndNotifications() throws Exception {
        LneTests.clickGroup(menu, 1);
        // Group 1, child 0 holds the newsletter checkboxes; child 2, opened further on, holds the
        // notification checkboxes.
        LneTests.clickChild(menu, 1, 0);
        ((CheckBox) activity.findViewById(R.id.userNewsletter1)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.userNewsletter2)).setChecked(true);
        validate(R.id.newsletterValidateButton);
        // With newsletter 1 unchecked and newsletter 2 checked, only 2 is left in the server's
        // list.
        assertEquals("[2]", LneTests.serverUser("abonne@example.org").getJSONArray("newsletters").toString());

        LneTests.clickChild(menu, 1, 2);
        ((CheckBox) activity.findViewById(R.id.userNotification1)).setChecked(false);
        validate(R.id.notificationsValidateButton);
        assertEquals("[2]", LneTests.serverUser("abonne@example.org").getJSONArray("notifications").toString());
        // Notifications are also kept in the saved user, as a list of integers matching the
        // server's list.
        assertEquals(Arrays.asList(2), LNEPreferences.loadUser().notifications);
    }
}
