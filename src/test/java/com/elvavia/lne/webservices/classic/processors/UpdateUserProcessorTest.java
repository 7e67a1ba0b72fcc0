/*
 * Runs LNERequestQueue.processUpdateUser on a fresh app, waits for the callback, and checks both
 * the returned user and the record LneTests reads back from the server side. Fields passed as null
 * are expected to keep their saved values. A mail another account already holds is expected to
 * fail with ERRCODE_USER_ALREADY_EXISTS and leave both accounts as they were.
 */
package com.elvavia.lne.webservices.classic.processors;

import static org.junit.Assert.assertEquals;

import com.elvavia.lne.LneTests;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.UpdateUserCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An account's update against the web service: what it leaves out is kept, a taken mail refused. */
@RunWith(RobolectricTestRunner.class)
public class UpdateUserProcessorTest {

    /**
     * The one slot the callback fills with either the updated user or the failure; a one-element
     * array lets the anonymous callback write to it from inside.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
    }

    private Object update(LNEUser user, String mail, int allowEnglish) throws Exception {
        // Cleared first so waitFor does not return at once with the previous call's result.
        result[0] = null;
        // Only the mail and the allowEnglish value vary between calls; the newsletter list is
        // always [2], and the other arguments are null.
        LNERequestQueue.getInstance(RuntimeEnvironment.getApplication()).processUpdateUser(user, null, null, mail,
                null, allowEnglish, Arrays.asList(2), null, new UpdateUserCallback() {
                    @Override
                    public void onUpdateUser(LNEUser updatedUser) {
                        result[0] = updatedUser;
                    }

                    @Override
                    public void onUpdateUserFailure(Throwable throwable) {
                        result[0] = throwable;
                    }
                });
        LneTests.waitFor(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void whatIsLeftOutIsKeptAndATakenMailRefused() throws Exception {
        LNEUser user = LneTests.savedSubscriber();
        // A null mail with allowEnglish 1: name, password and notifications [1, 2] must come back
        // unchanged, newsletters become [2], and allowEnglish is set on both the returned user and
        // the server record.
        LNEUser updated = (LNEUser) update(user, null, 1);
        assertEquals("Durand", updated.lastName);
        assertEquals("secret1", updated.password);
        assertEquals(true, updated.allowEnglish);
        assertEquals(Arrays.asList(2), updated.newsletters);
        assertEquals(Arrays.asList(1, 2), updated.notifications);
        assertEquals("Durand", LneTests.serverUser("abonne@example.org").getString("lastName"));
        assertEquals(1, LneTests.serverUser("abonne@example.org").getInt("allowEnglish"));

        // This time the result is the failure, cast to WebServiceException; the userID checks
        // after it show that neither account was overwritten.
        Object refusal = update(user, "ancien@example.org", -1);
        assertEquals(WebServiceException.ERRCODE_USER_ALREADY_EXISTS, ((WebServiceException) refusal).code);
        assertEquals("u2", LneTests.serverUser("ancien@example.org").getString("userID"));
        assertEquals("u1", LneTests.serverUser("abonne@example.org").getString("userID"));
    }
}
