/*
 * Content type that adds nothing to XMLContent and passes id, title and content straight up.
 */
package com.elvavia.reader2016.articles;

public class XMLUnit extends XMLContent {

    public XMLUnit(String pId, String pTitle, String pContent) {
        super(pId, pTitle, pContent);
    }
}
