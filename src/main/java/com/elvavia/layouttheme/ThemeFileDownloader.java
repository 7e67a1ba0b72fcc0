/*
 * Downloads a theme archive over HTTP with OkHttp, sending a conditional GET keyed on the
 * Last-Modified value saved under the theme name in the default SharedPreferences.
 * downloaderForTheme reads the stored date, builds the archive URL from the theme name, and
 * enqueues an asynchronous request whose result goes to the caller's Callback. That callback is
 * expected to call writeFile and saveLastModificationDate. Callers share a lazily created
 * singleton until clear() drops it.
 */
package com.elvavia.layouttheme;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ThemeFileDownloader {

	private static ThemeFileDownloader mInstance;

	private ThemeFileDownloader (){
	}

	public static ThemeFileDownloader getInstance (){
		if (mInstance == null){
			mInstance = new ThemeFileDownloader();
		}
		return mInstance;
	}

	public void downloaderForTheme(ThemeHandler themeHandler, Callback callBackOK){
		try {

			// Null on the first download, which makes start send an unconditional GET.
			String lastDate = getModifiedDate(themeHandler.getThemeFile());

			URL themeURL = new URL(
                "https://theme-repo.example/api/theme/"
                + themeHandler.getThemeFile().getThemeName() + "/archive?version=stable"
			);

			start(themeURL, callBackOK, lastDate);

		} catch (Exception e) {
			Log.e(this.getClass().getName(), "ThemeFileDownloader", e);
		}
	}

	String getModifiedDate(ThemeFile themeFile){
		Context context = themeFile.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is the theme name alone, so themes with the same name in different folders share
		// one stored date.
		return prefs.getString(themeFile.getThemeName(), null);
	}

	public void saveLastModificationDate(ThemeFile themeFile, String date){
		Context context = themeFile.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit=prefs.edit();
		edit.putString(themeFile.getThemeName(), date);
		edit.apply();
	}

	private void start(URL url, Callback callBackOK, String lastDate) throws IOException {

		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
		builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
		builder.readTimeout(60000, TimeUnit.MILLISECONDS);

		OkHttpClient client = builder.build();

		Request request;
		// With a saved date the server may answer 304 Not Modified with no body.
		if (lastDate==null || lastDate.isEmpty()){
			request = new Request.Builder()
					.url(url)
					.get()
					.build();
		} else {
			request = new Request.Builder()
					.header("If-Modified-Since", lastDate)
					.url(url)
					.get()
					.build();
		}

		// With a null callback no request is sent at all.
		if (callBackOK != null)
			client.newCall(request).enqueue(callBackOK);

	}

	void writeFile(InputStream is, URI saveAsURI) throws IOException {

		File file = new File(saveAsURI.getPath());
		// The file itself is created by the FileOutputStream below whether or not its parent
		// already existed.
		if (!file.getParentFile().exists()){
			if (file.getParentFile().mkdirs()){
				file.createNewFile();
			}

		}

		FileOutputStream fos =new FileOutputStream(file);

		final int BUFFER_SIZE = 512 * 1024;
		byte[] buff = new byte[BUFFER_SIZE];
		int numRead=0;

		// read returns -1 only at end of stream; a zero-length read is written and the loop
		// continues.
		while ((numRead = is.read(buff, 0, buff.length)) >= 0) {
			fos.write(buff, 0, numRead);
			fos.flush();
		}

		fos.close();

	}
	public static void clear() {
		mInstance = null;
	}
}
