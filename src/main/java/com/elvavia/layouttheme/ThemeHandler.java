/*
 * Base class that, on construction, extracts a theme archive already stored in the app's files
 * directory under the subclass's folder and records whether it is available. With async set, it
 * also requests a newer archive from the server. The response callback writes the downloaded zip
 * over the local one and saves its Last-Modified date. It then marks the theme available without
 * re-extracting it, so the new archive is only unpacked by a later init.
 */
package com.elvavia.layouttheme;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ThemeHandler {

    /**
     * Called from the constructor, so an override must not depend on the subclass's own fields,
     * which are not yet assigned at that point.
     */
    protected abstract String getThemeFolderName();

    private ThemeFile mThemeFile;
	private Status mStatus;
	public ThemeHandler(Context context, String themeName, boolean async) {
		// checkFile runs before the download request so that the ThemeFile the callback reads
		// already exists.
		checkFile(context, themeName, ThemeFile.Path.DATADIR);
		if (async)
			ThemeFileDownloader.getInstance().downloaderForTheme(this, okHttpCallback);
	}

    /**
     * Instance initializers run before the constructor body, so this field is already set when the
     * constructor passes it to the downloader.
     */
    Callback okHttpCallback = new Callback() {

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(getClass().getName(), "onFailure", e);
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            // Only 2xx replies are written to disk; a 304 or an error code is just logged.
            if (response.isSuccessful() && response.code() != 304) {
                try {
                    URI downloadDesintationFile = new URI(getThemeFile().getZipDirectory().getAbsolutePath() + "/" + getThemeFile().getThemeName() + ".zip");

                    ThemeFileDownloader.getInstance().writeFile(response.body().byteStream(), downloadDesintationFile);

                    ThemeFileDownloader.getInstance().saveLastModificationDate(mThemeFile, response.header("Last-Modified"));
                    // Marked available although the new archive is not extracted until a later
                    // ThemeFile.init.
                    mStatus = Status.AVAILABLE;
                } catch (URISyntaxException e) {
                    Log.e(getClass().getName(), "onResponse : ", e);
                }
            } else {
                Log.i(this.getClass().getName(), "Response code " + response);
            }
        }
    };

    private void checkFile(Context context, String themeName, ThemeFile.Path path){
        mThemeFile = new ThemeFile(context, themeName, this.getThemeFolderName(), path);
		if(mThemeFile.init()) {
			mStatus = Status.AVAILABLE;
		}
		else {
			mStatus = Status.NOTAVAILABLE;
		}
	}
	
	public ThemeFile getThemeFile() {
		return mThemeFile;
	}

    public enum Status
	{
		NOTAVAILABLE, AVAILABLE
	}
	
	public Status getStatus() {
		return mStatus;
	}
}
