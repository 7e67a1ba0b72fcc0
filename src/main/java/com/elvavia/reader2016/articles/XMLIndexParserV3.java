/*
 * Reads an issue index from XML into an XMLIndex. The top loop walks to the closing issue tag and
 * hands each content block to the units parser and each bonusList block to the bonus parser. These
 * sub-parsers consume events from the same pull parser and return positioned on their own end tag.
 * Units and their page zones are added as item and zone tags close, with zone coordinates divided
 * by the page size. An optional JSON layout, read once in the constructor, maps entity ids to a
 * dashboard page index. Bonuses are checked for required fields before they are stored, with an
 * optional zone.
 */
package com.elvavia.reader2016.articles;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusType;
import com.elvavia.reader2016.bonus.BonusZone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//
// Child of XMLParser
//
// Parser for the index of an issue - version 3
// (units and bonus zoning, and bonus list)
//
public class XMLIndexParserV3 extends XMLParser<XMLIndex> {

    //
    // Const
    //
    private static final String BONUS       = "bonus";
    private static final String IDENTIFIER  = "identifier";


    //
    // Field
    //
    private JSONObject mLayout;


    //
    // Public method
    //
    public XMLIndexParserV3(String pContentSource, InputStream pFluxLayout) throws Exception {
        super(pContentSource);

        // Without a layout stream mLayout stays null, so board page lookups return null and zones
        // are added without the layout check.
        if (pFluxLayout != null) {
            // The whole stream is read and parsed here, so read or JSON errors escape the
            // constructor.
            mLayout = convertInputStreamToJSONObject(pFluxLayout);
        }
    }

    //
    // Protected method
    //
    /**
     * Pull the article list
     *
     * @param pParser
     * @return the article list
     * @throws XmlPullParserException
     * @throws IOException
     */
    @Override
    protected XMLIndex pullParseContent(XmlPullParser pParser) throws XmlPullParserException, IOException {
        // Set only by the closing issue tag; it both ends the loop and decides whether to throw.
        boolean lContentTagNotFound = true;

        XMLIndex lArticleList = new XMLIndex();

        int lEventType = pParser.getEventType();
        while (lEventType != XmlPullParser.END_DOCUMENT) {
            String lName = pParser.getName();
            switch (lEventType) {
                case XmlPullParser.START_TAG:
                    //
                    // Start of a content or bonus list block
                    //
                    if ("content".equalsIgnoreCase(lName)) {
                        // The sub-parser advances the shared parser through the block and returns
                        // with the content end tag as the current event, which the next() below
                        // steps past.
                        pullParseUnitsList(pParser, lArticleList);
                    } else if ("bonusList".equalsIgnoreCase(lName)) {
                        pullParseBonusList(pParser, lArticleList);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    //
                    // End of the issue block
                    //
                    if ("issue".equalsIgnoreCase(lName)) {
                        lContentTagNotFound = false;
                    }
                    break;
            }
            if (lContentTagNotFound) {
                lEventType = pParser.next();
            } else {
                break;
            }
        }
        // Reaching end of document without the issue end tag is an error, even if content and
        // bonuses were already parsed.
        if (lContentTagNotFound) {
            throw new XmlPullParserException("Could not find end tag for \"issue\"");
        }

        return lArticleList;
    }

    //
    // Private method
    //
    // → Used to parse the xml
    /**
     * Parse the Units list
     *
     * @param pParser
     * @param pArticleList
     *            - the list of units
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void pullParseUnitsList(XmlPullParser pParser, XMLIndex pArticleList)
            throws XmlPullParserException, IOException {
        // Set by the closing content tag; unlike the other loops, reaching end of document without
        // it returns without an error.
        boolean lContentTagNotFound = true;

        int lEventType = pParser.getEventType();
        // Unit and entity values carry over from one item and zone to the next; only the bonus id
        // list is reset, at each item end.
        String lUnitId = null;
        String lEntityId = null;
        // Starts as an empty string, not null, so a zone read before any entity identifier passes
        // the layout check below; after an entity id it holds the board page index or null.
        String lBoardPages = "";
        // Stays 0 until the first zone tag, so an item closed before any zone is added with page
        // 0.
        int lPage1based = 0;

        // Each flag is true between the start and end tag of its element; TEXT events are routed
        // by their combination.
        boolean lInEntity = false;
        boolean lInEntityMetadata = false;
        boolean lInItem = false;
        boolean lInIdentifier = false;
        boolean lInBonus = false;

        ArrayList<String> lIdBonusList = null;

        // Fractions of the page size, left at 0 when the page size or the attribute is missing.
        float lX = 0;
        float lY = 0;
        float lWidth = 0;
        float lHeight = 0;

        while (lEventType != XmlPullParser.END_DOCUMENT) {
            String lName = pParser.getName();
            switch (lEventType) {
                case XmlPullParser.START_TAG:
                    HashMap<String, String> lAttributes = getTagAttributes(pParser);
                    if ("entity".equalsIgnoreCase(lName)) {
                        lInEntity = true;
                    } else if ("entityMetadata".equalsIgnoreCase(lName)) {
                        lInEntityMetadata = true;
                    } else if (IDENTIFIER.equalsIgnoreCase(lName)) {
                        lInIdentifier = true;
                    } else if ("item".equalsIgnoreCase(lName)) {
                        lInItem = true;
                    } else if (BONUS.equalsIgnoreCase(lName)) {
                        lInBonus = true;
                    } else if ("zone".equalsIgnoreCase(lName)) {
                        // Example: page="3" pageWidth="1000" width="500" x="250" gives page 3,
                        // width 0.5 and x 0.25; with no pageWidth, width and x are 0.
                        try {
                            lPage1based = getPage1based(lAttributes);
                            float pageWidth = getPageWidth(lAttributes);
                            lWidth = getWidth(lAttributes, pageWidth);

                            float pageHeight = getPageHeight(lAttributes);
                            lHeight = getHeight(lAttributes, pageHeight);

                            lX = getX(lAttributes, getPageWidth(lAttributes));
                            lY = getY(lAttributes, getPageHeight(lAttributes));
                        } catch (Exception pEx) {
                            // A malformed number stops the remaining reads; fields not yet set
                            // keep the previous zone's values, and the zone is still added at its
                            // end tag.
                            Log.d(getClass().getName(), "pullParseUnitsList", pEx);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if ("entity".equalsIgnoreCase(lName)) {
                        lInEntity = false;
                    } else if ("entityMetadata".equalsIgnoreCase(lName)) {
                        lInEntityMetadata = false;
                    } else if (IDENTIFIER.equalsIgnoreCase(lName)) {
                        lInIdentifier = false;
                    } else if (BONUS.equalsIgnoreCase(lName)) {
                        lInBonus = false;
                    } else if ("item".equalsIgnoreCase(lName)) {
                        //
                        // End of the current unit
                        //
                        pArticleList.addUnitNoZone(lUnitId, lPage1based, lEntityId, lBoardPages, lIdBonusList);
                        // The call above registers the unit with the latest page, entity and board
                        // page values; clearing the bonus list keeps one item's bonus ids from
                        // reaching the next item.
                        lInItem = false;
                        lIdBonusList = null;
                    } else if ("zone".equalsIgnoreCase(lName)) {
                        // With a layout loaded, a null board page (entity in no board page, or a
                        // failed lookup) skips the zone; otherwise the zone is added and a false
                        // return is logged. The rectangle receives the normalized x, y, width and
                        // height in that order.
                        if ((mLayout != null && lBoardPages == null)
                                || !pArticleList.addUnitZone(lUnitId, lPage1based, new RectF(lX, lY, lWidth, lHeight),
                                lEntityId, lBoardPages, lIdBonusList)) {
                            Log.e(getClass().getName(), "Error add zoning");
                        }
                    } else if ("content".equalsIgnoreCase(lName)) {
                        //
                        // End of the content block
                        //
                        lContentTagNotFound = false;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Checked first because bonus identifiers also sit inside an item; the order
                    // of these branches decides which field an identifier fills.
                    if (lInBonus && lInItem && lInIdentifier) {
                        if (lIdBonusList == null) {
                            lIdBonusList = new ArrayList<>();
                        }
                        // Every bonus identifier in the item is appended, duplicates included.
                        lIdBonusList.add(pParser.getText());
                    } else if (lInEntity && lInEntityMetadata && lInIdentifier) {
                        lEntityId = pParser.getText();
                        // The board page is looked up as soon as the entity id is read, so it
                        // applies to the units and zones that follow.
                        lBoardPages = getBoardPageNumber(lEntityId);
                    } else if (lInEntity && lInItem && lInIdentifier) {
                        lUnitId = pParser.getText();
                    }
                    break;
            }
            if (lContentTagNotFound) {
                lEventType = pParser.next();
            } else {
                break;
            }
        }
    }

    //
    // Private method
    //
    // → Used to parse the xml
    private void pullParseBonusList(XmlPullParser pParser, XMLIndex pArticleList) throws XmlPullParserException,
            IOException {
        // Set only by the closing bonusList tag.
        boolean lContentTagNotFound = true;

        int lEventType = pParser.getEventType();
        while (lEventType != XmlPullParser.END_DOCUMENT) {
            String lName = pParser.getName();
            switch (lEventType) {
                case XmlPullParser.START_TAG:
                    //
                    // Start of a bonus block
                    //
                    if (BONUS.equalsIgnoreCase(lName)) {
                        try {
                            // Consumes events up to the matching bonus end tag; on failure the
                            // parser stays where the error happened and scanning resumes from
                            // there.
                            pullParseBonusZone(pParser, pArticleList);
                        } catch (Exception pEx) {
                            // A bad bonus is logged and skipped without ending the list.
                            Log.d(getClass().getName(), "pullParseBonusList", pEx);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    //
                    // End of the bonus list block
                    //
                    if ("bonusList".equalsIgnoreCase(lName)) {
                        lContentTagNotFound = false;
                    }
                    break;
            }
            if (lContentTagNotFound) {
                lEventType = pParser.next();
            } else {
                break;
            }
        }
        // Running out of document before the bonusList end tag is fatal to the whole index parse.
        if (lContentTagNotFound) {
            throw new XmlPullParserException("Could not find end tag for \"bonusList\"");
        }
    }

    private void pullParseBonusZone(XmlPullParser pParser, XMLIndex pArticleList) throws Exception {
        // Set by the closing bonus tag; the values below collect that bonus's child tags.
        boolean lBonusEndTagNotFound = true;

        int lEventType = pParser.getEventType();

        String lId = null;
        String lTitle = null;
        String lCategory = null;
        BonusType lBonusType = null;
        String lSrc = null;
        String lPictoSrc = null;

        BonusZone lBonusZone = null;

        while (lEventType != XmlPullParser.END_DOCUMENT) {
            String lName = pParser.getName();
            switch (lEventType) {
                case XmlPullParser.START_TAG:

                    HashMap<String, String> lAttributes = getTagAttributes(pParser);
                    //
                    // Check attributes by tag
                    //
                    if (IDENTIFIER.equals(lName)) {
                        // nextText leaves the parser on the child's end tag, so that end tag never
                        // reaches the END_TAG branch.
                        lId = pParser.nextText();
                    } else if ("title".equals(lName)) {
                        lTitle = pParser.nextText();
                    } else if ("category".equals(lName)) {
                        lCategory = pParser.nextText();
                    } else if ("type".equals(lName)) {
                        lBonusType = BonusType.fromXMLIndex(pParser.nextText());
                    } else if ("src".equals(lName)) {
                        lSrc = pParser.nextText();
                    } else if ("zone".equals(lName)) {
                        //
                        // Current → Zone
                        //
                        lBonusZone = getZone(lAttributes);
                    } else if ("picto".equals(lName)) {
                        lPictoSrc = pParser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    //
                    // End of the bonus block
                    //
                    if (BONUS.equalsIgnoreCase(lName)) {
                        //
                        // Verify bonus attributs
                        //
                        verifyBonusAttributs(lId, lTitle, lCategory, lBonusType, lSrc);
                        // The call above throws, and nothing is stored, when id, title, category
                        // or src is null or empty or the type is null. Without a picto, the zone
                        // is dropped as well.
                        if (lPictoSrc == null || lPictoSrc.isEmpty()) {
                            lPictoSrc = null;
                            lBonusZone = null;
                        }
                        //
                        // Save bonus
                        //
                        int lBonusPage = lBonusZone == null ? -1 : lBonusZone.getPage1based();
                        Bonus lBonus = new Bonus(lId, lTitle, lCategory, lBonusType, lSrc, lPictoSrc, lBonusPage);

                        pArticleList.addBonus(lBonus, lBonusZone);

                        //
                        // Current → No more
                        //
                        lBonusEndTagNotFound = false;
                    }
                    break;
            }
            if (lBonusEndTagNotFound) {
                lEventType = pParser.next();
            } else {
                break;
            }
        }
        // Reaching end of document inside a bonus throws, and the bonus list loop logs it.
        if (lBonusEndTagNotFound) {
            throw new XmlPullParserException("Could not find end tag for \"" + BONUS + "\"");
        }
    }

    /**
     * Checks fields in order and reports only the first failure, always as a NullPointerException,
     * even for an empty string.
     */
    private void verifyBonusAttributs(String pId, String pTitle, String pCategory, BonusType pType, String pSrc)
            throws Exception {
        if (pId == null || "".equals(pId)) {
            throw new NullPointerException("Parameter \"id\" must not be null !");
        } else if (pTitle == null || "".equals(pTitle)) {
            throw new NullPointerException("Parameter \"title\" must not be null !");
        } else if (pCategory == null || "".equals(pCategory)) {
            throw new NullPointerException("Parameter \"category\" must not be null !");
        } else if (pType == null) {
            throw new NullPointerException("Parameter \"type\" must not be null !");
        } else if (pSrc == null || "".equals(pSrc)) {
            throw new NullPointerException("Parameter \"src\" must not be null !");
        }
    }

    /**
     * Builds a BonusZone whose rectangle values are fractions of the page size, or returns null if
     * a NullPointerException occurs.
     */
    private BonusZone getZone(HashMap<String, String> pAttributes) {

        BonusZone lResult = null;

        if (pAttributes != null) {
            try {
                int page1based = getPage1based(pAttributes);
                float pageWidth = getPageWidth(pAttributes);
                float pageHeight = getPageHeight(pAttributes);

                float x = 0;
                float y = 0;
                float width = 0;
                float height = 0;
                //Si pageWidth et/ou height vaut 0,
                //les coordonnees et dimensions seront abberantes => on ne les fixe pas
                if (pageWidth > 0) {
                    width = getWidth(pAttributes, pageWidth);
                    x = getX(pAttributes, pageWidth);
                }
                if (pageHeight > 0) {
                    height = getHeight(pAttributes, pageHeight);
                    y = getY(pAttributes, pageHeight);
                }

                RectF rect = new RectF(x, y, width, height);

                lResult = new BonusZone(page1based, rect);

            } catch (NullPointerException pNpe) {
                Log.d(getClass().getName(), "getZone", pNpe);
            }
        }

        return lResult;
    }

    /**
     * A missing or empty page defaults to 1; non-numeric text throws NumberFormatException.
     */
    private int getPage1based(@NonNull HashMap<String, String> pAttributes) {
        int lPage1based;
        String lPage = pAttributes.get("page");
        if (lPage == null || lPage.isEmpty()) {
            lPage1based = 1;
        } else {
            lPage1based = Integer.valueOf(lPage);
        }
        return lPage1based;
    }

    /**
     * Returns 0 when the attribute is absent or empty, and callers then leave width and x at 0.
     */
    private float getPageWidth(@NonNull HashMap<String, String> pAttributes) {
        if (pAttributes.containsKey("pageWidth") && !pAttributes.get("pageWidth").isEmpty()) {
            return Float.valueOf(pAttributes.get("pageWidth"));
        } else {
            return 0;
        }
    }

    private float getPageHeight(@NonNull HashMap<String, String> pAttributes) {
        if (pAttributes.containsKey("pageHeight") && !pAttributes.get("pageHeight").isEmpty()) {
            return Float.valueOf(pAttributes.get("pageHeight"));
        } else {
            return 0;
        }
    }

    /**
     * Divides the raw width by the page width; 0 when the attribute is missing or the page width
     * is not positive, which also avoids dividing by zero.
     */
    private float getWidth(@NonNull HashMap<String, String> pAttributes, float pPageWidth) {
        float zoneWidth = 0;
        if (pAttributes.containsKey("width") && !pAttributes.get("width").isEmpty()) {
            if (pPageWidth > 0){
                zoneWidth = Float.valueOf(pAttributes.get("width")) / pPageWidth;
            }
        }
        return zoneWidth;
    }

    /**
     * Same scheme as getWidth, on the vertical axis.
     */
    private float getHeight(@NonNull HashMap<String, String> pAttributes, float pPageHeight) {
        float zoneHeight = 0;
        if (pAttributes.containsKey("height") && !pAttributes.get("height").isEmpty()) {
            if (pPageHeight > 0) {
                zoneHeight = Float.valueOf(pAttributes.get("height")) / pPageHeight;
            }
        }
        return zoneHeight;
    }

    /**
     * Horizontal offset as a fraction of page width, with the same zero fallbacks as getWidth.
     */
    private float getX(HashMap<String, String> pAttributes, float pPageWidth) {
        float x = 0;
        if (pAttributes.containsKey("x") && !pAttributes.get("x").isEmpty()) {
            if (pPageWidth > 0) {
                x = Float.valueOf(pAttributes.get("x")) / pPageWidth;
            }
        }
        return x;
    }

    /**
     * Vertical offset as a fraction of page height, with the same zero fallbacks.
     */
    private float getY(HashMap<String, String> pAttributes, float pPageHeight) {
        float y = 0;
        if (pAttributes.containsKey("y") && !pAttributes.get("y").isEmpty()) {
            if (pPageHeight > 0) {
                y = Float.valueOf(pAttributes.get("y")) / pPageHeight;
            }
        }
        return y;
    }

    /**
     * Returns the zero-based board page index as text, or null when no layout is loaded, the
     * layout is empty, no board page lists the entity, or the lookup throws (for example when
     * boardPages is missing).
     */
    String getBoardPageNumber(String pEntityID) {
        String lBoardIndex = null;
        if (mLayout != null && mLayout.length() > 0) {
            try {
                lBoardIndex = layoutDashboardForEntity(pEntityID, mLayout);
            } catch (Exception pEx) {
                Log.e(getClass().getName(), "Error search boardPage", pEx);
            }
        }
        return lBoardIndex;
    }

    /**
     * Scans boardPages in order and returns the index of the first one whose entities list holds
     * the id. Example: [{entities:[A]},{entities:[B,C]}] with id C gives "1".
     */
    String layoutDashboardForEntity(String pEntityID, JSONObject pLayout) throws Exception {

        //
        // Pages tableau de bord
        //
        JSONArray lBoardPages = pLayout.getJSONArray("boardPages");
        int lBoardPagesLength = lBoardPages.length();
        for (int boardIndex = 0; boardIndex < lBoardPagesLength; boardIndex++) {

            JSONArray lEntities = ((JSONObject) lBoardPages.get(boardIndex)).getJSONArray("entities");

            int lEntitiesLength = lEntities.length();
            for (int entityIndex = 0; entityIndex < lEntitiesLength; entityIndex++) {
                String XMLEntityID = lEntities.getString(entityIndex);

                if (pEntityID.equals(XMLEntityID)) {
                    return String.valueOf(boardIndex);
                }

            }

        }
        return null;
    }

    /**
     * Reads all lines joined with no separators, closes the stream, then parses the text as one
     * JSON object.
     */
    JSONObject convertInputStreamToJSONObject(InputStream pIs) throws Exception {
        BufferedReader lBr = new BufferedReader(new InputStreamReader(pIs));
        StringBuilder lResponse = new StringBuilder();
        String lLine;
        while ((lLine = lBr.readLine()) != null)
            lResponse.append(lLine);

        pIs.close();

        JSONObject lResultObject = new JSONObject(lResponse.toString());
        return lResultObject;
    }
}
