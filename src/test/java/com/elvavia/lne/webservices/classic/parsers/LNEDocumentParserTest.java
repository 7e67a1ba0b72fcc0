/*
 * Checks LNEParserFactory.parseDocuments, which turns a JSON answer holding a docList array into
 * LNEDocument objects placed under a given storage root. The first test feeds one full entry and
 * one sparse entry. It checks ids, titles, release date, local path, cover resizing and the
 * natural order. The second test checks that a refusal raises WebServiceException with the
 * server's code and message.
 */
package com.elvavia.lne.webservices.classic.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The kiosk's catalogue (KioskListShopDocs) as the newspaper screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class LNEDocumentParserTest {

    @Test
    public void readsTheIssuesOfTheAnswer() throws Exception {
        // The second entry gives dlysdocid as a JSON number rather than a string and leaves out
        // the titles, so the parser must accept both forms.
        String answer = "{\"success\":\"OK\",\"errcode\":\"0\",\"docList\":["
                + "{\"_id\":\"41\",\"dlysdocid\":\"41\",\"docnum\":\"41\",\"pubid\":\"7\",\"pubtitle\":\"LNE\",\"doctitle\":\"5 janvier 2025\","
                + "\"docReleaseDate\":\"2025-01-05 06:00:00\",\"coverUrl\":\"http://covers.example/c?id=41&h=256\"},"
                + "{\"_id\":\"42\",\"dlysdocid\":42,\"docReleaseDate\":\"2025-02-09 06:00:00\",\"coverUrl\":\"http://covers.example/42/h256/c.png\"}]}";
        List<LNEDocument> issues = LNEParserFactory.parseDocuments(new JSONObject(answer), "/data/DOCS/");

        assertEquals(2, issues.size());
        LNEDocument first = issues.get(0);
        assertEquals(41, first.getDocId());
        assertEquals("41", first.getId());
        assertEquals("41", first.getDocNum());
        assertEquals("LNE 5 janvier 2025", first.getPubTitle() + " " + first.getDocTitle());
        assertEquals(2025, first.docReleaseDate.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, first.docReleaseDate.get(Calendar.MONTH));
        // The path is the given root, then common, then pubid 7, then document id 41, each
        // followed by a slash.
        assertEquals("/data/DOCS/common/7/41/", first.getFilePath());
        // The cover at the height asked, in either form of URL.
        assertEquals("http://covers.example/c?id=41&h=600", first.getCoverUrl(600));
        // In the path form the h256 segment becomes h600, while the query form above has its h
        // parameter replaced.
        assertEquals("http://covers.example/42/h600/c.png", issues.get(1).getCoverUrl(600));
        assertEquals(42, issues.get(1).getDocId());

        // Newest first.
        List<LNEDocument> sorted = new ArrayList<>(issues);
        // LNEDocument's natural order puts issue 42 first because its release date is the later
        // one.
        Collections.sort(sorted);
        assertEquals(42, sorted.get(0).getDocId());
    }

    @Test
    public void aRefusalIsAnErrorAndNoListNoIssue() throws Exception {
        try {
            LNEParserFactory.parseDocuments(new JSONObject("{\"success\":\"KO\",\"errcode\":\"16\",\"errmsg\":\"no such issue\"}"), "/data/");
            fail("refusal accepted");
        } catch (WebServiceException e) {
            assertEquals(16, e.code);
            assertEquals("no such issue", e.getMessage());
        }
        // A success answer with no docList gives an empty list rather than an exception.
        assertTrue(LNEParserFactory.parseDocuments(new JSONObject("{\"success\":\"OK\"}"), "/data/").isEmpty());
    }
}
