/*
 * Downloads an image on a background thread into a temporary file next to the target path, then
 * renames it to the target on the UI thread and passes the final path to the document's
 * notifyDownloadedCover. The constructor swaps the extension for "tmp", doInBackground writes each
 * response that returns HTTP OK to that file, and onPostExecute swaps the extension back.
 */
package com.elvavia.immanager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class IMLoaderFromURL extends AsyncTask<URL, Void, String>{

    private String mPath;
    private String mExtension;
    private IMDocumentsBusiness mDoc;

    public IMLoaderFromURL(String path, IMDocumentsBusiness doc) {
        super();
        mExtension = "";
        mPath = path;
        mDoc = doc;

        // index > 0 keeps a leading dot from counting as an extension, e.g. "/a/cover_1_2.png"
        // becomes "/a/cover_1_2.tmp". String.replace acts on every occurrence of the extension
        // text in the path.
        int index = mPath.lastIndexOf('.');
        if(index > 0) {
            mExtension = mPath.substring(index + 1);
            mPath = mPath.replace(mExtension, "tmp");
        }

    }

    @Override
    protected String doInBackground(URL... urls) {
        File cover = null;
        for (URL url : urls) {
            try{
                final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Each successful URL overwrites the same temporary file, so the last one to
                // succeed is kept.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    cover = new File(mPath);
                    writeFile(url.openStream(), cover);
                }
            } catch (Exception e){
                // A failed write deletes the partial file before logging.
                if (cover != null && !cover.delete()) {
                    Log.d(this.getClass().getName(), "Delete file failed!");
                }
                Log.e(this.getClass().getName(), "Download Cover", e);
            }

        }

        // Null means no file was written.
        if (cover == null || !cover.exists()) {
            return null;
        }

        return cover.getPath();
    }


    @Override
    protected void onPostExecute(final String path) {
        // Rename this file source
        File source = new File(mPath);
        // Reverses the constructor's swap, again on every "tmp" occurrence, e.g.
        // "/a/cover_1_2.tmp" becomes "/a/cover_1_2.png".
        if(mPath.lastIndexOf('.') > 0) {
            mPath = mPath.replace("tmp", mExtension);
        }
        File dest = new File(mPath);

        if(!source.renameTo(dest)) {
            Log.d(this.getClass().getName(), "Rename file error");
        }
        mDoc.notifyDownloadedCover(dest.getAbsolutePath());
    }

    private void writeFile(final InputStream in, final File file) throws IOException {

        // Create directory if it doesn't exist
        File dir = file.getParentFile();

        // Missing parent directories are created first; the stream is then copied in 1 KB chunks
        // and both streams are closed at the end.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Write file
        FileOutputStream out = new FileOutputStream(file);

        byte[] buffer = new byte[1024];

        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
            out.flush();
        }

        out.close();
        in.close();
    }
}
