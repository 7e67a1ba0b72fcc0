/*
 * Determines a document file's format by opening it through the native archive reader and maps
 * that format to a file extension. getExtension calls getFormat and returns ".dly" for DLY_PDF,
 * ".dlyp" for DLY_IMG, ".epub" for DLY_EPUB and an empty string for anything else.
 */
package com.elvavia.immanager;

import android.content.Context;

import com.elvavia.adeliverycore.DlyFormat;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.adeliverycore.OpeningResult;

import java.io.File;

class IMExtension {
    public static final String[] extensions = {".dly", ".dlydoc", ".epub", ".dlyp", ".dlyepub", ".pdf", ".spub"};
    /**
     * Get the extension for the format file
     * @return the extension with "."
     */
    protected static String getExtension(File fichier, final Context context) {
        String ext = "";
        final DlyFormat type = IMExtension.getFormat(fichier, context);

        if ( type == DlyFormat.DLY_PDF ){
            ext = extensions[0];
        } else if (type == DlyFormat.DLY_IMG){
            ext = extensions[3];
        } else if (type == DlyFormat.DLY_EPUB){
            ext = extensions[2];
        }


        return ext;
    }

    /**
     * Get the format of the file
     */
    protected static DlyFormat getFormat(File fichier, final Context context) {
        // The archive handle is closed whether or not it opened, and the format is read only on a
        // successful open.
        int h = JNICore.openArchive(fichier.getAbsolutePath(), new String[]{""}, JNICore.flags.alfCATALOGENTRY.getVal() | JNICore.flags.alfXMLDESC.getVal(), context);
        int format = -1;
        if (JNICore.openResult(h) == OpeningResult.DOCOPEN_OK.getVal()) {
            format = JNICore.getFormat(h);
        }
        JNICore.closeArchive(h);
        if(format == -1){
            return DlyFormat.DLY_UNKNOWN;
        }
        // The native format number is used as the DlyFormat ordinal, so the enum order must match
        // it; -1 maps to DLY_UNKNOWN.
        return DlyFormat.values()[format];
    }
}
