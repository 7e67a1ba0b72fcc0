/*
 * Builds a LoginForm in a themed activity and records every listener call. Each check presses
 * validate and reads one field's error. Fields are filled one at a time, so the flag moves on to
 * the next missing field. On the register tab the password check is flagged last, and a single
 * register call goes out only when every field is filled.
 */
package com.elvavia.lne.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.LoginFormListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login form's checks: the first missing or wrong field is flagged, and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    private LoginForm form;
    /**
     * One entry per listener call, the kind and the email, so an empty list shows that nothing was
     * sent.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.LNETheme);
        form = new LoginForm(activity, null);
        form.setLoginFormListener(new LoginFormListener() {
            @Override
            public void onUserLoginClick(String email, String password) {
                sent.add("login " + email);
            }

            @Override
            public void onUserRegisterClick(String firstName, String lastName, String email, String password) {
                sent.add("register " + email);
            }
        });
    }

    private EditText field(int id) {
        return form.findViewById(id);
    }

    /**
     * Presses validate and returns the given field's error, which is null when the field is not
     * flagged.
     */
    private CharSequence errorAfterValidating(int id) {
        form.findViewById(R.id.validateButton).performClick();
        return field(id).getError();
    }

    @Test
    public void missingOrWrongFieldsAreFlagged() {
        String empty = form.getContext().getString(R.string.emptyField);
        // An empty email is flagged first, then a malformed one, and a valid email moves the flag
        // to the password.
        assertEquals(empty, errorAfterValidating(R.id.loginEmail));
        field(R.id.loginEmail).setText("abonne@");
        assertEquals(form.getContext().getString(R.string.invalidEmail), errorAfterValidating(R.id.loginEmail));
        field(R.id.loginEmail).setText("abonne@example.org");
        assertEquals(empty, errorAfterValidating(R.id.loginPassword));

        // On the register tab the flag goes to the first name, then the last name, the password
        // and the password check.
        form.findViewById(R.id.registerTab).performClick();
        assertEquals(empty, errorAfterValidating(R.id.registerFirstName));
        field(R.id.registerFirstName).setText("Anne");
        assertEquals(empty, errorAfterValidating(R.id.registerLastName));
        field(R.id.registerLastName).setText("Lefèvre");
        field(R.id.registerEmail).setText("anne@example.org");
        assertEquals(empty, errorAfterValidating(R.id.registerPassword));
        field(R.id.registerPassword).setText("motdepasse");
        assertEquals(empty, errorAfterValidating(R.id.passwordCheck));
        // No flagged submit reached the listener, on either tab.
        assertEquals(0, sent.size());

        field(R.id.passwordCheck).setText("motdepasse");
        form.findViewById(R.id.validateButton).performClick();
        // With matching passwords the form sends one register call and no login.
        assertEquals("[register anne@example.org]", sent.toString());
    }
}
