package com.elvavia.adeliverycore;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class JNICore.
 * This class is dedicated to working directly with the core API.
 */
public class JNICore
{
    /**
     * Flags definition.
     */
    public enum flags
    {
        /**
         * Values are single bits, so they are combined with OR. For example, alfBONUSLIST |
         * alfXMLDESC = 0x100 | 0x400 = 0x500.
         */
        alfNONE(0x00000000),
        @Deprecated alfTOPICS(0x00000002),			//not used anymore
        @Deprecated alfMOVIES(0x00000004),			//not used anymore
        @Deprecated alfTREASURES(0x00000008),		//not used anymore
        @Deprecated alfWORDINDEX(0x00000010),		//not used anymore
        @Deprecated alfLINKS(0x00000020),			//not used anymore
        @Deprecated alfSOUNDS(0x00000040),          //not used anymore

        alfCATALOGENTRY(0x00000080),	//open the catalog entry optimized bonus
        alfBONUSLIST(0x00000100),		//open bonus and files lists
        @Deprecated alfTEXT(0x00000200),			//not used anymore
        alfXMLDESC(0x00000400),			//open the xml description of the magazine when opening a bonus or a file
        alfKIOSKLOGO(0x00000800),		//open the kiosk logo and name
        alfDOCINFOS(0x00001000),		//open the doc infos file (pagesinfos.xml and xmp.xml)
        alfDATAPROVIDER(0x00002000),	//open and unlock the data provider
        alfCHECKSCRAMBLERS(0x00004000),	//check the epub scramblers validity
        alfCHECKDOCINFOS(0x00008000),		//check if the docinfo are valid (contain an md5)
        alfCHECKXMLMD5(0x00010000);		//check if the md5 of the main xml file is containued in the FileList

        private final int val;

        flags(int val)
        {
            this.val = val;
        }

        public int getVal() {
            return val;
        }
    }

    public static native int getScramblingVersion(String artUid);

    /**
     * Open sub file.
     */
    public static native int subFileOpen(int lowerZIndSubFil);

    public static native byte[] getDocumentFileName(int artLowLev);

    public static native int zipSubFileGetSize(int artSubFil);

    public static native int zipSubFileContains(int artSubFil, String artIndFil);

    public static native int zipSubFileFindFileIndexStartingBy(int artSubFil, String artIndFil, int startIndex, boolean dir);

    public static native int zipSubFileGetFileIndex(int artSubFil, String artIndFil);

    public static native byte[] zipSubFileReadFile(int artSubFil, int artIndFil);

    public static native int zipSubFileGetFileCompressedSize(int artSubFil, int artIndFil);

    public static native int zipSubFileGetFileUnCompressedSize(int artSubFil, int artIndFil);

    public static native int zipSubFileIsFileCompressed(int argSubFil, int argIndFil);

    public static native int zipSubFileGetNbFiles(int artSubFil);

    public static native byte[] zipSubFileGetFilePath(int artSubFil, int artIndFil);

    public static native int zipSubFileStreamStart(int artSubFil, int startpos, int size);

    public static native boolean zipSubFileStreamNext(int artSubFil);

    public static native int zipSubFileStreamGetBufferSize(int artSubFil);

    public static native byte[] zipSubFileStreamGetBuffer(int artSubFil);

    public static native int zipSubFileStreamLeft(int artSubFil);

    public static native int zipSubFileStreamSize(int artSubFil);

    public static native void zipSubFileStreamEnd(int artSubFil);

    public static native int zipSubFileOpen(int lowerZIndSubFil);

    public static native void zipSubFileClose(int artSubFil);

    public static native int releaseZipSubFile(int lowerZIndSubFil);

    public static native int subFileGetSize(int sub);

    public static native byte[] subFileRead(int subfile, int pos, int sz);

    public static native void subFileClose(int lowerZIndSubFil);

    public static native boolean getIsLeftToRight(int artDoc);

    /**
     * Release sub file.
     */
    public static native int releaseSubFile(int lowerZIndSubFil);

    /**
     * Read subfile in binary format.
     */
    public static native byte[] getFileReadBlock(int lowerZIndSubFil, int pos, int sz);

    public static native int getFileSize(int lowerZIndSubFil);

    public static native int getNumberOfPages(int artDoc);

    public static native byte[] getFile(int lowerZIndSubFil, String name);

    public static native byte[] getThumbNail(int artSubFil, int artPage);

    public static native byte[] getCover(int lowerZIndSubFil);

    public static native byte[] getTitle(int artSubFil);

    public static native boolean checkEndDate(String uid);

    public static native byte[] getPassword(int artSubFil);

    public static native byte[] getEndDate(String artUid);

    /**
     * pFlags takes the OR of flags.getVal() values.
     */
    public static native int openArchive(String path, String[] pass, int pFlags,
                                         Object ctxt);

    public static native int getSummary(int artDoc);

    public static native byte[] getUid(int artSubFil);

    public static native int getFormat(int artDoc);

    public static native int getSubFile(int lowerZIndSubFil, String name);

    public static native int getZipSubFile(int artSubFil, String name);

    public static native int openResult(int artError);

    public static native boolean checkAuthorizedAllBonus(int artError);

    /**
     * Reset machine identifier.
     */
    public static native void resetMachineIdentifier();

    /**
     * Close an archive.
     */
    public static native void closeArchive(int artDoc);

    /**
     * Apply a DRM block.
     */
    public static native boolean applyDRMblock(String drmArchive, byte[] drmBlock, int intsize, String[] paths, String uid ,Context context);

    public static native boolean isUncrypt(int artDoc);

    private JNICore()
    {
        // not to call constructor.
    }

    /**
     * Triggers the static initializer that loads the native libraries.
     */
    public static void init()
    {
    }

    /**
     * Retrieves page list.
     * @return List of pages.
     */
    public static List<Page> getPagesInfos(int doc)
    {
        List<Page> pages;
        try
        {
            // Only the entry named "pagesinfo.xml" is read; other names return no pages.
            byte[] b = getFile(doc, "pagesinfo.xml");

            if (b == null)
            {
                return new ArrayList<>();
            }
            ByteArrayInputStream stream = new ByteArrayInputStream(b);

            final PageInfosParser pipp = new PageInfosParser();
            // parse closes the stream itself once parsing is done.
            pipp.parse(stream);
            pages = pipp.getPagesList();
        }
        catch (Exception ex)
        {
            Log.e(JNICore.class.getName(), "getPagesLabel", ex);
            pages = new ArrayList<>();
        }
        return pages;
    }

    /**
     * Both libraries must load before any native method runs. If a load fails, the static
     * initializer throws and the class cannot be used. clucene is loaded first.
     */
    static
    {
        System.loadLibrary("clucene");
        System.loadLibrary("anDeliveryCore");
    }
}
