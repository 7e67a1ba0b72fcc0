/*
 * Stores and loads Bitmaps as files named after their source URL, under a folder in either the
 * app's private files directory or its external cache. getProvision checks whether the file
 * exists. If it does, loading goes to an AsyncFileLoader given the caller's callback; if not, it
 * reports not found at once. setProvision hands the bitmap to an AsyncFileSaver.
 */
package com.elvavia.lne.manager.saves.files;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvavia.lne.utils.callbacks.ProvisionCallback;
import com.elvavia.lne.utils.files.async.AsyncFileLoader;
import com.elvavia.lne.utils.files.async.AsyncFileSaver;
import com.elvavia.lne.utils.providers.Provider;

import java.io.File;

public class AsyncImageProvider implements Provider<Bitmap>
{
	private final Context m_appContext;
	private final String m_folderPath;

	public AsyncImageProvider(Context context, String relativePath, boolean privateFolder)
	{
		// Keeps the application context so the async loaders and savers do not hold on to an
		// Activity.
		m_appContext = context.getApplicationContext();

		// relativePath is appended as it is, so it needs leading and trailing separators, as in
		// /DOCS/COVERS/.
		if (privateFolder)
			m_folderPath = context.getFilesDir().getAbsolutePath() + relativePath;

		else m_folderPath = context.getExternalCacheDir().getAbsolutePath() + relativePath;
	}

	@Override
	public void getProvision(String url, ProvisionCallback<Bitmap> callback)
	{
		String filePath = getFilePathFromUrl(url);
		File file = new File(filePath);

		if (file.exists())
		{
			@SuppressWarnings("unchecked")
			AsyncFileLoader<Bitmap> loader = new AsyncFileLoader<>(m_appContext, callback, Bitmap.class);
			loader.execute(filePath);
		}
		else callback.onProvisionNotFound();
	}

	@Override
	public void setProvision(String url, Bitmap provision)
	{
		String filePath = getFilePathFromUrl(url);
		AsyncFileSaver<Bitmap> saver = new AsyncFileSaver<>(m_appContext, provision);
		saver.execute(filePath);
	}

	private String getFilePathFromUrl(String url)
	{
		// For query URLs, keeps the text from the ?, strips two fixed parameter fragments and
		// swaps = and &. For example, a URL ending in ?l=PVN1&id=42&s=l becomes cover_id-42.png.
		if (url.contains("?"))
		{
			String name = "cover_" + url.substring(url.indexOf("?")) + ".png";
			name = name.replace("?l=PVN1&", "");
			name = name.replace("&s=l", "");
			name = name.replaceAll("=", "-");
			name = name.replaceAll("&", "_");

			return m_folderPath + name;
		}
		else if (url.contains("getcouv/"))
		{
			// Takes the path between getcouv/ and the last dot, so .../getcouv/ab/12.jpg gives
			// cover_ab_12.png. This needs a dot after getcouv/.
			String name = "cover_" + url.substring(url.indexOf("getcouv/") + "getcouv/".length(), url.lastIndexOf("."));
			name = name.replaceAll("/", "_");

			return m_folderPath + name + ".png";
		}
		else
		{
			// Any other URL becomes a flat file name by replacing its path and query characters.
			String name = "cover_" + url + ".png";
			name = name.replaceAll(":", "-");
			name = name.replaceAll("/", "-");
			name = name.replaceAll("\\?", "-");
			name = name.replaceAll("=", "-");
			name = name.replaceAll("&", "_");

			return m_folderPath + name;
		}
	}

}
