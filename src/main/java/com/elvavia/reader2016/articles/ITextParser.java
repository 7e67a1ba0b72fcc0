/*
 * Contract for a parser that produces content and may fail with XML pull or I/O errors.
 */
package com.elvavia.reader2016.articles;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

interface ITextParser {
    IContent pullParse() throws XmlPullParserException, IOException;
}
