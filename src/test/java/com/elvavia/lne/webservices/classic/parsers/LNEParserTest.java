/*
 * Checks LNEParser.checkSuccess. A true success passes silently. A false one throws
 * WebServiceException, with the code taken from errcode or errorcode and the message from
 * errmessage. Without them it falls back to ERRCODE_UNKNOWN and the raw JSON text.
 */
package com.elvavia.lne.webservices.classic.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the web service's refusals become errors: their code and message. */
@RunWith(RobolectricTestRunner.class)
public class LNEParserTest {

    /**
     * Returns what checkSuccess throws; if nothing is thrown, fail ends the test, so the null
     * return is never reached.
     */
    private static WebServiceException refusal(String answer) throws Exception {
        try {
            new LNEParser().checkSuccess(new JSONObject(answer));
        } catch (WebServiceException e) {
            return e;
        }
        fail("accepted " + answer);
        return null;
    }

    @Test
    public void refusalsCarryTheServersCodeAndMessage() throws Exception {
        new LNEParser().checkSuccess(new JSONObject("{\"success\":true}"));

        WebServiceException e = refusal("{\"success\":false,\"errcode\":2,\"errmessage\":\"wrong password\"}");
        assertEquals(2, e.code);
        assertEquals("wrong password", e.getMessage());
        // The code is also read under the key errorcode, with no message given.
        assertEquals(7, refusal("{\"success\":false,\"errorcode\":7}").code);
        e = refusal("{\"success\":false}");
        assertEquals(WebServiceException.ERRCODE_UNKNOWN, e.code);
        assertEquals("{\"success\":false}", e.getMessage());
    }
}
