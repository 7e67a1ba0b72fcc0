/*
 * Reads a delivery's index, articles, images and extra files, opened through a JNICore handle,
 * from one of two layouts. The first layout is plain files looked up by path. The second is
 * entries inside the nested archive "xmlcontentv3.dat". The constructor probes once for which
 * layout exists, and every content getter switches on that stored mode. The nested archive handle
 * is shared state: open() sets it when it is first needed and close() releases it. The enrichment
 * methods use that handle without opening it, so they depend on it having been opened during
 * construction or by an earlier getter.
 */
package com.elvavia.reader2016.articles.archiveexplorer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elvavia.adeliverycore.JNICore;
import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;
import com.elvavia.reader2016.articles.contentproviderutils.StreamedContentSourceProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ContentSourceFromArchiveProvider implements ContentSourceProvider, StreamedContentSourceProvider {
	/**
	 * Entry inside the nested archive whose presence marks the layout mode.
	 */
	private static final String CONTENTLAYOUT = "layout.json";
	/**
	 * Nested archive checked for in the delivery; if it is present and non-empty, the archive
	 * modes win over the plain-file mode.
	 */
	private static final String CONTENTV3 = "xmlcontentv3.dat";
	private static final String UTF_8 = "UTF-8";

	public enum XmlMode{
		XML_MODE_NONE,XML_MODE_V_2,XML_MODE_V_3,XML_MODE_LAYOUT
	}
	/**
	 * Index file name, used with m_pathIndexFiles in plain-file mode and bare at the archive root
	 * in archive modes.
	 */
	String    m_indexFilename = null;
    String    m_pathIndexFiles = null;
    String    m_pathArticleFiles = null;
    String    m_pathImageFiles = null;
    /**
     * Native handle of the nested archive; 0 means not opened or already closed, and several
     * methods test it before touching the archive.
     */
    private int zipSubFileHandle;
    private int dlyhandle;
    /**
     * Decided once in the constructor and never recomputed, so a delivery that changes later keeps
     * its original mode.
     */
    private XmlMode xmlMode;

    /**
     * getXmlMode runs last because it reads dlyhandle, m_pathIndexFiles and m_indexFilename, which
     * must already be set.
     */
    public ContentSourceFromArchiveProvider(int dly,String index,String path_index, String path_articles,String path_images){
        dlyhandle = dly;
        m_indexFilename = index;
        m_pathIndexFiles = path_index;
        m_pathArticleFiles = path_articles;
        m_pathImageFiles = path_images;
        xmlMode = getXmlMode();
    }

    /**
     * Picks the mode and, as a side effect, opens the nested archive when it exists. For example,
     * archive present with layout.json gives LAYOUT, archive present without it gives V_3, no
     * archive but the index file gives V_2, and neither gives NONE. If the archive exists but
     * cannot be opened, the layout check fails and the result is V_3.
     */
    protected XmlMode getXmlMode(){
        XmlMode versionXMLIndex =  XmlMode.XML_MODE_NONE;
        byte[] v3Content = JNICore.getFile(dlyhandle, CONTENTV3);
        byte[] v2Content = JNICore.getFile(dlyhandle,m_pathIndexFiles+ m_indexFilename);
        if(v3Content != null && v3Content.length > 0) {
            if(zipSubFileHandle == 0)
                open();
            if(getLayoutInsideXmlV3()) {
                versionXMLIndex =  XmlMode.XML_MODE_LAYOUT;
            }else{
                versionXMLIndex =  XmlMode.XML_MODE_V_3;
            }
        }else{
            if(v2Content!=null&&v2Content.length>0) {
                return XmlMode.XML_MODE_V_2;
            }else{
                return XmlMode.XML_MODE_NONE;
            }
        }
        return versionXMLIndex;
    }


    public XmlMode getVersionXML() {

        return xmlMode;
    }

    /**
     * Starts from -1 so that a failed open reads as "no layout", and treats any index above -1 as
     * the entry being found.
     */
    protected boolean getLayoutInsideXmlV3() {
        if (zipSubFileHandle == 0)
            open();
        int handleIndex = -1;
        if (zipSubFileHandle != 0)
            handleIndex = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, CONTENTLAYOUT);
        if (handleIndex > -1)
            return true;
        else
            return false;
    }

    @Override


    public String getIndexString() {
        String res = null;
        byte[] b;
        switch (xmlMode){
            case XML_MODE_V_2:
                b = JNICore.getFile(dlyhandle,m_pathIndexFiles+ m_indexFilename);
                break;
            case XML_MODE_LAYOUT:
            case XML_MODE_V_3:
                if(zipSubFileHandle == 0)
                    open();
                if (zipSubFileHandle != 0) {
                    int indexhandle = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, m_indexFilename);
                    b = JNICore.zipSubFileReadFile(zipSubFileHandle, indexhandle);
                }
                else
                    b = null;
                break;
            default:
                return null;
        }
        if (b != null) try{ res = new String(b, UTF_8); } catch (UnsupportedEncodingException ex) {Log.e(getClass().getName(),"getIndexString",ex);}
        return res;
    }

    @Override
    public String getArticleString(String in_internalID) {
        String res = null;
        byte[] b;
        switch (xmlMode){
            case XML_MODE_V_2:
                String fileName = in_internalID;
                b = JNICore.getFile(dlyhandle, m_pathArticleFiles + fileName);
                break;
            case XML_MODE_LAYOUT:
            case XML_MODE_V_3:
                if (zipSubFileHandle == 0)
                    open();
                b = null;
                if (zipSubFileHandle != 0) {
                    int articleSubFileIndex = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, "Entities/" + in_internalID);
                    b = JNICore.zipSubFileReadFile(zipSubFileHandle, articleSubFileIndex);
                }
                break;
            default:
                b=null;
        }
        if (b != null) try{ res = new String(b, UTF_8); } catch (UnsupportedEncodingException ex) {Log.e(getClass().getName(),"getArticleString",ex);}
        return res;
    }

    @Override
    public List<String> getXMLV3EnrichmentFolderContent(String folderName){
        List<String> toReturn = new ArrayList<>();
        if(zipSubFileHandle != 0) {
            int fileIndex = -1;
            // Each search resumes after the previous hit, starting at -1, and the loop stops at
            // the first negative index. Entries ending in "/" are directories and are left out, so
            // only file paths that start with folderName are returned.
            do {
                fileIndex = JNICore.zipSubFileFindFileIndexStartingBy(zipSubFileHandle, folderName, fileIndex, true);
                if (fileIndex >= 0)
                    try {
                        String path = new String(JNICore.zipSubFileGetFilePath(zipSubFileHandle, fileIndex), "UTF-8");
                        if (!path.endsWith("/"))
                            toReturn.add(path);
                    } catch (UnsupportedEncodingException ex) {
                        Log.e(getClass().getName(), "getXMLV3EnrichmentFolderContent", ex);
                    }
            } while (fileIndex >= 0);
        }
        return toReturn;
    }

    @Override
    public byte[] getXMLV3EnrichmentFileBytes(String fileName) {
        // No open check here; the lookup uses whatever value zipSubFileHandle currently holds.
        int index = JNICore.zipSubFileGetFileIndex(zipSubFileHandle,fileName);
        return JNICore.zipSubFileReadFile(zipSubFileHandle,index);
    }

    @Override
    public InputStream getXMLV3EnrichmentStream(String fileName) throws IOException {
        // Opens the native stream immediately, so a missing or unreadable entry fails here with
        // IOException rather than on the first read.
        return new XMLV3EnrichmentInputStream(fileName);
    }

    @Override
    public ContentSaver getXMLV3EnrichmentSaver(String fileName) {
        // Nothing is read until saveIntoFile is called, which then uses the archive handle as it
        // is at that moment.
        return new XMLV3EnrichmentStreamSaver(fileName);
    }

    /**
     * Serves one archive entry as an InputStream, decompressed natively in BUFFER_SIZE chunks.
     * count is the stream position and total is the uncompressed size. bufferCursor is the offset
     * inside the current chunk, whose bytes are fetched lazily and dropped once the chunk is used
     * up. available holds the result of the last StreamNext call.
     */
    private class XMLV3EnrichmentInputStream extends InputStream{
        private int enrichmentHandle;
        private final String fileName;
        private byte[] enrichmentBuffer;
        private boolean available;
        private int bufferCursor;
        private long count;
        private long total;
        private static final int BUFFER_SIZE = 4096;
        /**
         * Both are -1 until mark() is called; markReadLimit is an absolute position, not a length.
         */
        private long mark,markReadLimit;
        public XMLV3EnrichmentInputStream(String fileName) throws IOException {
            this.fileName = fileName;
            openEnrichment();

            mark = -1;
            markReadLimit =-1;
        }

        /**
         * Starts the native stream, loads the first chunk and zeroes the position counters.
         * fullReset calls it again to rewind to the start.
         */
        private void openEnrichment() throws IOException {
            int index = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, fileName);
            enrichmentHandle = JNICore.zipSubFileStreamStart(zipSubFileHandle,index, BUFFER_SIZE);
            if (enrichmentHandle == 0)
                throw new IOException("Could not get handle for enrichment " + fileName);
            available = JNICore.zipSubFileStreamNext(enrichmentHandle);
            enrichmentBuffer = null;
            bufferCursor = 0;
            count = 0;
            total = JNICore.zipSubFileGetFileUnCompressedSize(zipSubFileHandle, index);
        }

        @Override
        public int available() throws IOException {
            // Remaining bytes, capped at Integer.MAX_VALUE; for example, total 10 and count 4 give
            // 6.
            return (int)Math.min(2147483647,total-count);
        }

        @Override
        public void mark(int readlimit) {
            // A mark at position 100 with a readlimit of 50 allows reset until count passes 150.
            mark = count;
            markReadLimit = mark+readlimit;
        }

        @Override
        public int read() throws IOException {
            // The count >= total test ends the stream at the real size even if the last native
            // chunk is longer.
            if(!checkAvailability() || count >= total)
                return -1;
            preRead();
            int res = (enrichmentBuffer[bufferCursor++] & 0xff);
            count++;
            postRead();
            return res;
        }

        private void preRead(){
            if(enrichmentBuffer == null){
                enrichmentBuffer = JNICore.zipSubFileStreamGetBuffer(enrichmentHandle);
            }
        }

        /**
         * Moves to the next chunk only when a full BUFFER_SIZE chunk has been consumed; a shorter
         * last chunk is never advanced past, because count reaches total first.
         */
        private void postRead(){
            if(bufferCursor == BUFFER_SIZE){
                available = JNICore.zipSubFileStreamNext(enrichmentHandle);
                enrichmentBuffer = null;
                bufferCursor = 0;
            }
        }

        @Override
        public void reset() throws IOException {
            if(mark == -1)
                throw new IOException("Mark not set !");
            if(count > markReadLimit)
                throw new IOException("Reached read limit !");
            if(checkAvailability() && mark> count-bufferCursor){
                long dec = count-mark;
                bufferCursor -=dec;
                count=mark;
            }else
                fullReset();
        }

        /**
         * Rewinds by restarting the native stream and skipping mark bytes, which decompresses
         * everything before the mark again.
         */
        private void fullReset() throws IOException {
            openEnrichment();
            if (enrichmentHandle == 0)
                throw new IOException("Could not get handle for enrichment " + fileName);
            skip(mark);
        }

        @Override
        public int read(@NonNull byte[] buffer, int byteOffset, int byteCount) throws IOException {
            if(!checkAvailability() || count >= total)
                return -1;
            int result = 0;
            while (result < byteCount){
                int rcount = innerRead(buffer,byteOffset+result,byteCount-result);
                if(rcount <= -1){
                    if(result == 0)
                        result = -1;
                    break;
                }
                result+=rcount;
            }
            return result;
        }

        /**
         * Copies from the current chunk only. It stops at whichever comes first: the chunk end,
         * the requested count, the end of the caller's buffer, or total. It returns 0 for an empty
         * request, before checking whether data remains.
         */
        private int innerRead(byte[] buffer,int byteOffset,int byteCount) throws IOException {
            if(buffer == null || buffer.length == 0 || byteCount == 0 || buffer.length == byteOffset )
                return 0;
            if(!checkAvailability() || count >= total)
                return -1;
            preRead();
            int i=byteOffset;
            while(i < buffer.length && i < byteOffset+byteCount && bufferCursor < enrichmentBuffer.length && count < total) {
                buffer[i++] = enrichmentBuffer[bufferCursor++];
                count++;
            }
            postRead();
            return i-byteOffset;
        }

        @Override
        public void close() {
            if(enrichmentHandle != 0){
                JNICore.zipSubFileStreamEnd(enrichmentHandle);
                enrichmentHandle = 0;
            }
        }

        @Override
        public boolean markSupported() {
            return true;
        }

        @Override
        public long skip(long byteCount) throws IOException {
            long skipped = byteCount;
            while(skipped > 0){
                byte[] b = new byte[(int) Math.min(skipped,BUFFER_SIZE-bufferCursor)];
                int res = innerRead(b,0,b.length);
                if(res <= -1)
                    break;
                skipped -= res;
            }
            return byteCount-skipped;
        }

        /**
         * Throws if either the whole provider or this stream has been closed. Otherwise it reports
         * whether the native cursor still holds a chunk.
         */
        private boolean checkAvailability() throws IOException {
            if(zipSubFileHandle == 0)
                throw new IOException("XMLContent has been closed");
            if(enrichmentHandle == 0)
                throw new IOException("XMLContent enrichment has been closed");
            return available;
        }
    }

    /**
     * Writes one archive entry to a file, decompressing it in 1 MiB chunks.
     */
    private class XMLV3EnrichmentStreamSaver implements ContentSaver{

        private final String fileName;
        private static final int BUFFER_SIZE = 1024 * 1024;

        private XMLV3EnrichmentStreamSaver(String fileName){
            this.fileName = fileName;
        }

        @Override
        public boolean saveIntoFile(File file) throws IOException {
            int index = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, fileName);
            // A failed stream start throws before the try block, so the finally step never sees a
            // zero handle.
            int enrichmentHandle = JNICore.zipSubFileStreamStart(zipSubFileHandle,index, BUFFER_SIZE);
            if (enrichmentHandle == 0)
                throw new IOException("Could not get handle for enrichment " + fileName);

            int uncompressedSize = JNICore.zipSubFileGetFileUnCompressedSize(zipSubFileHandle, index);
            int remainingSize = 0;
            long t1 = System.currentTimeMillis();
            OutputStream out = null;
            try{
                File fileParent = file.getParentFile();
                // Failures to create the directory or the file are only logged; opening the
                // FileOutputStream then decides whether the save goes ahead.
                if(!fileParent.exists())
                    if(!fileParent.mkdirs())
                        Log.e(getClass().getName(),"saveIntoFile mkdirs failed!");
                if(!file.exists()) {
                    if(!file.createNewFile())
                        Log.e(getClass().getName(),"saveIntoFile createnewFile failed!");
                }
                out = new FileOutputStream(file);
                while (JNICore.zipSubFileStreamNext(enrichmentHandle)){
                    byte[] ubuffer = JNICore.zipSubFileStreamGetBuffer(enrichmentHandle);
                    // remainingSize counts bytes written so far, so the last chunk is cut to what
                    // is left. A 2.5 MiB entry is written as 1 MiB, 1 MiB and 0.5 MiB.
                    int size = Math.min(uncompressedSize-remainingSize,BUFFER_SIZE);
                    remainingSize += size;
                    out.write(ubuffer,0,size);
                }
                out.flush();
                t1 = System.currentTimeMillis()-t1;
                return true;
            }catch(Exception ex){
                Log.e(getClass().getName(),"saveIntoFile",ex);
            }finally{
                JNICore.zipSubFileStreamEnd(enrichmentHandle);
                if(out!=null)
                    try {
                        out.close();
                    } catch (IOException ex) {
                        Log.e(getClass().getName(),"saveIntoFile",ex);
                    }
            }
            return false;
        }
    }

    @Override
    public Bitmap getImageBitmap(String imgName) {
        Bitmap res = null;
        byte[] b;
        switch (xmlMode){
            case XML_MODE_V_2:
                b = JNICore.getFile(dlyhandle, m_pathImageFiles + imgName);
                if(b != null){
                    res = newDecodeFile(b);
                    //forcing gc cleanup
                    System.gc();
                }
                break;
            case XML_MODE_V_3:

                break;
            default:
                return null;
        }
        return res;
    }

    /**
     * Decodes the image at full size as RGB_565, making up to five attempts. Each attempt tries
     * PatchInputStream first and, if that gives null, FlushedInputStream. An OutOfMemoryError
     * triggers a collection and a 300 ms pause before the next attempt. Returns null if every
     * attempt fails or an exception is thrown.
     */
    private Bitmap newDecodeFile(byte[] byteArray)
    {
        Bitmap res = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inDither=true;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            o.inSampleSize = 1;

            ByteArrayInputStream stream = new ByteArrayInputStream(byteArray);

            // Both wrappers share the same ByteArrayInputStream, so anything one decoder consumes
            // is also gone for the other.
            PatchInputStream patchStream = new PatchInputStream(stream);
            FlushedInputStream flushedStream = new FlushedInputStream(stream);
            for (short n = 0; n < 5; n++) {
                try {
                    res = BitmapFactory.decodeStream(patchStream, null, o);
                    if(res == null) {
                        // With no mark set, ByteArrayInputStream.reset returns to offset 0, so the
                        // second decoder starts from the first byte.
                        stream.reset();
                        res = BitmapFactory.decodeStream(flushedStream, null, o);
                    }

                    if (res != null)
                        break;

                }catch(OutOfMemoryError e)
                {
                    System.gc();
                    sleep();
                }
            }
            stream.close();
            patchStream.close();
            flushedStream.close();
        } catch (Exception e) {Log.e(getClass().getName(),"newDecodeFile",e);}
        return res;
    }

    protected void sleep(){ try { Thread.sleep(300);} catch (InterruptedException ex) {Log.e(getClass().getName(),"newDecodeFile",ex);} }

    @Override
    public InputStream getFileStream(String fileName) {
        byte[] b;
        switch (xmlMode){
            case XML_MODE_V_2:
                b = JNICore.getFile(dlyhandle,fileName);
                break;
            case XML_MODE_V_3:
            case XML_MODE_LAYOUT:
                if(zipSubFileHandle == 0)
                    open();
                //the sub file path inside the archive has no "xmlcontent" part
                String subFileName = fileName.replace("xmlcontent","");
                // If the archive cannot be opened, the caller gets an empty stream rather than
                // null.
                b = new byte[0];
                if (zipSubFileHandle != 0) {
                    int imageSubFileIndex = JNICore.zipSubFileGetFileIndex(zipSubFileHandle, subFileName);
                    b = JNICore.zipSubFileReadFile(zipSubFileHandle, imageSubFileIndex);
                }
                break;
            default:
                return null;
        }
        if (b == null)
            return null;
        ByteArrayInputStream bais = new ByteArrayInputStream(b);
        return bais;
    }

    @Override
    public void close(){
        if(zipSubFileHandle != 0)
            JNICore.zipSubFileClose(zipSubFileHandle);
        JNICore.releaseZipSubFile(zipSubFileHandle);
        zipSubFileHandle = 0;
        dlyhandle = 0;
    }

    /**
     * On failure the handle stays 0, and callers that test for 0 then skip the archive.
     */
    private void open() {
        zipSubFileHandle = JNICore.getZipSubFile(dlyhandle,CONTENTV3);
        if(zipSubFileHandle != 0){
            JNICore.zipSubFileOpen(zipSubFileHandle);
        }

    }

    /**
     * Skips by reading single bytes whenever the wrapped stream's skip returns 0, stopping only at
     * end of data. Asking for 10 bytes when skip advances 4 and then 0 reads one byte and
     * continues.
     */
    private static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream in) {
            super(in);
        }

        @Override public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;  // we reached EOF
                    } else {
                        bytesSkipped = 1; // we read one byte
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Loops the wrapped stream's skip until n bytes are skipped, and gives up as soon as a call
     * skips nothing, returning a shorter count.
     */
    private static class PatchInputStream extends FilterInputStream
    {
        public PatchInputStream(InputStream in)
        {
            super(in);
        }

        @Override public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n)
            {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L)
                    break;
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
