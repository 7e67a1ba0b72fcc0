package com.elvavia.lne.utils.files;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Static helpers for reading and listing the APK's bundled assets.
 */
public class AssetsUtils {
	private static final String TAG = "AssetsUtils";

	/**
	 * Reads an asset as UTF-8 text, lines joined with '\n'.
	 */
	public static String getAssetAsString(Context context, String filename) throws IOException{
		StringBuilder buf = new StringBuilder();
		InputStream json = context.getAssets().open(filename);
		BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
		String str;
		// Newlines go only between lines, so a trailing newline is dropped and CRLF becomes LF:
		// "a\r\nb\n" reads back as "a\nb".
		boolean isFirst = true;
		while ((str = in.readLine()) != null) {
			if(isFirst)
				isFirst = false;
			else
				buf.append('\n');
			buf.append(str);
		}
		in.close();
		return buf.toString();
	}

	/**
	 * Logs the paths of all assets.
	 */
	public static void printAssets(Context context) {
		final AssetManager assetManager = context.getAssets();
		Log.d(TAG,"ASSETS :");
		// An empty path lists the asset root.
		listAssetFiles(assetManager, "");
	}

	/**
	 * Logs each entry under the given asset path, then walks into it.
	 */
	private static void listAssetFiles(AssetManager assetManager, String path) {
		try {
			String[] list = assetManager.list(path);
			// list() returns an empty array for a plain file, so only non-empty folders are walked
			// into; an empty folder is never logged.
			if(list.length > 0){ // This is a folder
				for (String file : list) {
					if(path!=""){
						file = path+"/"+file;
					}
					Log.d(TAG,file);
					listAssetFiles(assetManager, file);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
