/*
 * Writes each entry in order: a byte array as it is, any other value as its toString in UTF-8. It
 * creates missing parent folders first and returns the file it was given, so a test can pass the
 * call straight on.
 */
package com.elvavia.testutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes small zip files for the tests: name, content, name, content... */
public final class Zips {
    private Zips() {
    }

    public static File write(File file, Object... entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Names and contents alternate, so an odd count throws on the last name, and every
            // name must be a String.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                out.write(content instanceof byte[] ? (byte[]) content : content.toString().getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }
}
