/*
 * Adds no behaviour to AbstractTextContent: the constructor passes its three values straight up.
 */
package com.elvavia.reader2016.articles;

/**
 * Content read from the XML of an issue's text mode: an id, a title and the content itself,
 * kept as the file name of the AbstractTextContent.
 */
public class XMLContent extends AbstractTextContent {

    public XMLContent(String pId, String pTitle, String pContent) {
        super(pId, pTitle, pContent);
    }
}
