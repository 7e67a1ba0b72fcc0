/*
 * Base for pull parsers over a stored XML string. pullParse builds a namespace-aware parser over
 * the text and passes it to pullParseContent, which subclasses override; the default returns null.
 * getTagAttributes gives subclasses a name-to-value map of the current tag's attributes.
 */
package com.elvavia.reader2016.articles;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class XMLParser<T extends IContent> implements ITextParser {

    private String contentSource = null;

    XMLParser(String pContentSource) {
        contentSource = pContentSource;
    }

    // (non-Javadoc)
    // @see com.elvavia.reader2016.articles.ITextParser#pullParse()
    @Override
    public T pullParse() throws XmlPullParserException, IOException {
        // A new parser is made on each call, so pullParse can run more than once on the same text.
        XmlPullParserFactory lFactory;
        lFactory = XmlPullParserFactory.newInstance();
        lFactory.setNamespaceAware(true);
        XmlPullParser lParser = lFactory.newPullParser();
        lParser.setInput(new StringReader(contentSource));

        return pullParseContent(lParser);
    }

    T pullParseContent(XmlPullParser pParser) throws XmlPullParserException, IOException {
        return null;
    }



    /**
     * Away from a START_TAG the attribute count is -1, so the map is empty; a repeated name keeps
     * the later value.
     */
    HashMap<String, String> getTagAttributes(XmlPullParser pParser) {

        HashMap<String,String> lAttributes = new HashMap<>();

        int lAttributeCount = pParser.getAttributeCount();
        for (int i = 0; i < lAttributeCount; i++) {
            lAttributes.put(pParser.getAttributeName(i),pParser.getAttributeValue(i));
        }

        return lAttributes;
    }
}
