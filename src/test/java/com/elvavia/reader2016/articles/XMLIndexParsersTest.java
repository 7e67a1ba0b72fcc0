/*
 * Parses hand-written indexes with XMLIndexParserV2, and with XMLIndexParserV3 with and without a
 * layout.json stream. It checks XMLIndex's lookups: the unit of a 1-based page, the page of an
 * article, zones as fractions of the page size, bonuses, and board pages.
 */
package com.elvavia.reader2016.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusType;
import com.elvavia.reader2016.bonus.BonusZone;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The index of an issue's text mode, in its three forms. */
@RunWith(RobolectricTestRunner.class)
public class XMLIndexParsersTest {

    /**
     * e1 has a zone on page 2 at (100, 600), 200 × 300 on an 800 × 1200 page; e2's zone on page 3
     * has no x or y. b1 is an image with a picto and a zone on page 2, b2 is a link without a
     * picto, and b3 has no title.
     */
    private static final String V3 = "<issue><content>"
            + "<entity><entityMetadata><identifier>e1</identifier></entityMetadata>"
            + "<item><identifier>u1</identifier>"
            + "<zone page=\"2\" pageWidth=\"800\" pageHeight=\"1200\" x=\"100\" y=\"600\" width=\"200\" height=\"300\"/></item>"
            + "</entity>"
            + "<entity><entityMetadata><identifier>e2</identifier></entityMetadata>"
            + "<item><identifier>u2</identifier><zone page=\"3\" pageWidth=\"800\" pageHeight=\"1200\" width=\"400\" height=\"600\"/></item>"
            + "</entity></content>"
            + "<bonusList>"
            + "<bonus><identifier>b1</identifier><title>Photos</title><category>c</category><type>displayimage</type>"
            + "<src>photo.jpg</src><picto>photo.png</picto><zone page=\"2\" pageWidth=\"800\" pageHeight=\"1200\" x=\"400\"/></bonus>"
            + "<bonus><identifier>b2</identifier><title>Site</title><category>c</category><type>openlink</type>"
            + "<src>https://example.org</src><zone page=\"3\"/></bonus>"
            + "<bonus><identifier>b3</identifier><category>c</category><type>playaudio</type><src>a.mp3</src></bonus>"
            + "</bonusList></issue>";

    @Test
    public void v2UnitsMapToTheirPagesAndZones() throws Exception {
        // A zone at (100, 200), 200 × 400 on a 400 × 800 page.
        XMLIndex index = new XMLIndexParserV2("<index>"
                + "<unit id=\"12\"><property pageNumber=\"2\"/>"
                + "<page num=\"2\" width=\"400\" height=\"800\"><zone origx=\"100\" origy=\"200\" width=\"200\" height=\"400\"/></page>"
                + "</unit>"
                + "<unit id=\"13\"><property pageNumber=\"3\"/></unit>"
                + "</index>").pullParse();
        assertEquals("12", index.getUnitForPage(2));
        assertEquals("13", index.getUnitForPage(3));
        // Page 1 has no unit and gives null.
        assertNull(index.getUnitForPage(1));
        // 100/400 and 200/800 give the 0.25s; the 0.5s are 200/400 and 400/800. The RectF thus
        // holds the width and height fractions in its right and bottom fields, not x + width
        // (which would be 0.75).
        assertEquals(new RectF(0.25f, 0.25f, 0.5f, 0.5f), index.getZoningForPage1based(2).get(0).getRectF());
        // The article id "013", with the flag true, finds unit 13 and its page 3.
        assertEquals(3, index.getPageForArticle("013", true));
        // The first unit in document order.
        assertEquals("12", index.getFirstUnit());
    }

    @Test
    public void v3EntitiesZonesAndBonuses() throws Exception {
        // A null layout stream gives an index with no board pages.
        XMLIndex index = new XMLIndexParserV3(V3, null).pullParse();
        assertEquals("e1", index.getUnitForPage(2));
        assertEquals("e1", index.getUnitForZone("u1"));
        assertEquals(3, index.getPageForArticle("e2", false));
        List<Zone> page2 = index.getZoningForPage1based(2);
        // 100/800 = 0.125, 600/1200 = 0.5, 200/800 = 0.25 and 300/1200 = 0.25.
        assertEquals(new RectF(0.125f, 0.5f, 0.25f, 0.25f), page2.get(0).getRectF());
        // After the entity's zone, page 2 also holds b1's bonus zone.
        assertTrue(page2.get(1) instanceof BonusZone);

        // b2 has no picto, so no zone; b3 has no title and is left out
        assertEquals(2, index.getBonusList().size());
        Bonus photos = index.getBonusById("b1");
        assertEquals(BonusType.IMAGE, photos.type);
        assertEquals(2, photos.page1based);
        // A bonus with no zone has page -1.
        assertEquals(-1, index.getBonusById("b2").page1based);
        assertNull(index.getBonusById("b3"));
    }

    @Test
    public void layoutPutsEachEntityOnItsBoardPage() throws Exception {
        // Board 0 holds e1, and board 1 holds e9, which the index lacks, then e2.
        String layout = "{\"themeId\":\"rxl-default\",\"boardPages\":[{\"entities\":[\"e1\"]},{\"entities\":[\"e9\",\"e2\"]}]}";
        XMLIndex index = new XMLIndexParserV3(V3,
                new ByteArrayInputStream(layout.getBytes(StandardCharsets.UTF_8))).pullParse();
        // Page 2, with e1, gives board "0", and page 3, with e2, gives board "1"; the unknown e9
        // does not change that.
        assertEquals("0", index.getDashBoardForPage(2));
        assertEquals("1", index.getDashBoardForPage(3));
        // e2's zone has no x or y, so it starts at 0, 0 and spans 400/800 by 600/1200.
        assertEquals(new RectF(0, 0, 0.5f, 0.5f), index.getZoningForPage1based(3).get(0).getRectF());
        assertEquals("0", index.getFirstDashboard());

        String entityOnNoBoard = "{\"boardPages\":[{\"entities\":[\"e1\"]}]}";
        index = new XMLIndexParserV3(V3, new ByteArrayInputStream(entityOnNoBoard.getBytes(StandardCharsets.UTF_8))).pullParse();
        // e2's zone is refused; only the unit's place on its page is kept
        assertEquals(1, index.getZoningForPage1based(3).size());
        // The one zone left on page 3 is an empty RectF.
        assertEquals(new RectF(), index.getZoningForPage1based(3).get(0).getRectF());
    }
}
