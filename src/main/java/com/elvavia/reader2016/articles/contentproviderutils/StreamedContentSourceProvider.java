/*
 * Declares a path-based file stream source with one close call for the whole source.
 */
package com.elvavia.reader2016.articles.contentproviderutils;

import java.io.InputStream;

public interface StreamedContentSourceProvider {
    InputStream getFileStream(String filePath);
    void close();
}
