/*
 * Parses the page-info XML stream into Page objects with a pull parser. readPDFPages walks every
 * event, and each start tag is offered to all the read methods; each acts only on its own tag and
 * writes into shared fields. Each closing page tag then snapshots those fields into a new Page.
 * Only a pdfpage tag starts a fresh link list, so a page lacking folio, media or crop inherits the
 * previous page's value. Call parse once, then read getPagesList.
 */
package com.elvavia.adeliverycore;

import android.graphics.RectF;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class PageInfoParser.
 */
public class PageInfosParser
{
    static final String PAGE = "page";
    static final String MEDIA = "media";
    static final String CATEGORY = "category";
    static final String CROP = "crop";
    static final String FOLIO = "folio";
    static final String PDFPAGE = "pdfpage";
    static final String LINKS = "links";
    static final String LINK = "link";
    static final String LEFT = "left";
    static final String RIGHT = "right";
    static final String TOP = "top";
    static final String BOTTOM = "bottom";

    /**
     * A null namespace lets require() match any namespace, consistent with namespace processing
     * being turned off.
     */
    private static final String NS = null;

    /**
     * These fields carry the values of the page currently being read between events and are
     * overwritten as tags arrive.
     */
    List<Page> listpages = new ArrayList<>();
    List<Link> listlinks = new ArrayList<>();
    int intpage = 0;
    String strfolio = null;
    RectF rectMedia = null;
    RectF rectCrop = null;

    public void parse(InputStream in) throws XmlPullParserException, IOException
    {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(in, null);
        // Moves to the root start tag; the loop resumes after it, so the root element itself never
        // reaches parsePage.
        parser.nextTag();
        readPDFPages(parser);
        in.close();
    }

    private void readPDFPages(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Construction du tableau des pages
        listpages.clear();
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                    parsePage(parser.getName(), parser);
                    break;
                case XmlPullParser.END_TAG:
                    // The switch falls through to an empty default, so nothing else runs after a
                    // page is added.
                    if(PAGE.equals(parser.getName())){
                        // The Page keeps the current listlinks object; because readPdfPage
                        // replaces the list rather than clearing it, earlier pages keep their own
                        // links.
                        Page page1 = new Page(intpage, strfolio, rectMedia, rectCrop, listlinks);
                        listpages.add(page1);
                    }
                default:
            }
        }
    }

    /**
     * At most one reader acts for a given tag, since the names differ; readLink matches
     * case-sensitively while the others ignore case.
     */
    private void parsePage(String name, XmlPullParser parser)
    {
        readPdfPage(name, parser);
        readFolio(name, parser);
        readCrop(name, parser);
        readMedia(name, parser);
        readLink(name, parser);
    }

    private void readPdfPage(String name, XmlPullParser parser)
    {
        if(name.equalsIgnoreCase(PDFPAGE))
        {
            try
            {
                listlinks = new ArrayList<>();
                parser.require(XmlPullParser.START_TAG, NS, PDFPAGE);
                // readText returns "" for an element without text, and Integer.valueOf then throws
                // NumberFormatException, which the catch below does not cover and which escapes
                // parse.
                intpage = Integer.valueOf(readText(parser));
                // Confirms that readText left the parser on the closing pdfpage tag.
                parser.require(XmlPullParser.END_TAG, NS, PDFPAGE);
            }
            catch (IOException | XmlPullParserException ex)
            {
                Log.e(getClass().getName(), "readPdfPage", ex);
            }
        }
    }

    private void readFolio(String name, XmlPullParser parser)
    {
        if(name.equalsIgnoreCase(FOLIO))
        {
            try
            {
                parser.require(XmlPullParser.START_TAG, NS, FOLIO);
                strfolio = readText(parser);
                parser.require(XmlPullParser.END_TAG, NS, FOLIO);
            }
            catch (IOException | XmlPullParserException ex)
            {
                Log.e(getClass().getName(), "readFolio", ex);
            }
        }
    }

    private void readMedia(String name, XmlPullParser parser)
    {
        if(name.equalsIgnoreCase(MEDIA))
        {
            try
            {
                parser.require(XmlPullParser.START_TAG, NS, MEDIA);
                // All four attributes must be present and numeric; otherwise parseFloat throws an
                // unchecked exception that the catch below does not cover.
                float left = Float.parseFloat(parser.getAttributeValue(null, LEFT));
                float top = Float.parseFloat(parser.getAttributeValue(null, TOP));
                float right = Float.parseFloat(parser.getAttributeValue(null, RIGHT));
                float bottom = Float.parseFloat(parser.getAttributeValue(null, BOTTOM));
                // Media reads only attributes, so its end tag is later consumed by the main loop
                // as an ordinary event.
                rectMedia = new RectF(left, top, right, bottom);
            }
            catch (IOException | XmlPullParserException ex)
            {
                Log.e(getClass().getName(), "readMedia", ex);
            }
        }
    }


    private void readCrop(String name, XmlPullParser parser)
    {
        if(name.equalsIgnoreCase(CROP))
        {
            try
            {
                parser.require(XmlPullParser.START_TAG, NS, CROP);
                float left = Float.parseFloat(parser.getAttributeValue(null, LEFT));
                float top = Float.parseFloat(parser.getAttributeValue(null, TOP));
                float right = Float.parseFloat(parser.getAttributeValue(null, RIGHT));
                float bottom = Float.parseFloat(parser.getAttributeValue(null, BOTTOM));
                rectCrop = new RectF(left, top, right, bottom);
            }
            catch (IOException | XmlPullParserException ex)
            {
                Log.e(getClass().getName(), "readCrop", ex);
            }
        }
    }

    private void readLink(String name, XmlPullParser parser)
    {
        if(name.equals(LINK))
        {
            try
            {
                parser.require(XmlPullParser.START_TAG, NS, LINK);
                float left = Float.parseFloat(parser.getAttributeValue(null, LEFT));
                float top = Float.parseFloat(parser.getAttributeValue(null, TOP));
                float right = Float.parseFloat(parser.getAttributeValue(null, RIGHT));
                float bottom = Float.parseFloat(parser.getAttributeValue(null, BOTTOM));
                // String.valueOf turns a missing type into the text "null", and such a link keeps
                // an empty target.
                String type = String.valueOf(parser.getAttributeValue(null, "type"));
                String target = "";
                // For example, type "url" takes its target from the url attribute, and type "goto"
                // takes it from the page attribute, such as "12".
                if("url".equals(type)){
                    target = String.valueOf(parser.getAttributeValue(null, "url"));
                }else if("goto".equals(type)){
                    target = String.valueOf(parser.getAttributeValue(null, "page"));
                }
                Link link = new Link(left, top, right, bottom, type, target);
                // Links that appear before any pdfpage tag go into the list created at
                // construction.
                listlinks.add(link);
            }
            catch (IOException | XmlPullParserException ex)
            {
                Log.e(getClass().getName(), "readLink", ex);
            }
        }
    }

    /**
     * If the next event is text, returns it and advances to the following tag. Otherwise it
     * returns "" and leaves the parser on the event it reached, such as the end tag of an empty
     * element.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT)
        {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    public List<Page> getPagesList()
    {
        return listpages;
    }

    public List<Link> getLinksList()
    {
        // Holds only the links collected since the last pdfpage tag.
        return listlinks;
    }
}
