/*
 * Declares how reader content is fetched by relative path: article and index text as strings,
 * enrichment files as a stream, byte array, deferred saver or folder listing, and images as
 * bitmaps.
 */
package com.elvavia.reader2016.articles.contentproviderutils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ContentSourceProvider {
    String getArticleString(String articleId);
    String getIndexString();
    //XML file (v3)
    interface ContentSaver{
        /**
         * Writes the content into outFile only when called, reporting the outcome as a boolean or
         * an IOException.
         */
        boolean saveIntoFile(File outFile) throws IOException;
    }
    InputStream getXMLV3EnrichmentStream(String relativePath) throws IOException;
    byte[] getXMLV3EnrichmentFileBytes(String relativePath);
    ContentSaver getXMLV3EnrichmentSaver(String relativePath);
    List<String> getXMLV3EnrichmentFolderContent(String relativePath);
    //images
    Bitmap getImageBitmap(String relativePath);
}
