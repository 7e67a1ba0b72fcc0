/*
 * Lazily creates one shared provider for cover images stored in the app's private files folder.
 * The first caller's context sets it up, and later contexts are ignored.
 */
package com.elvavia.lne.manager.saves.files;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvavia.lne.utils.providers.Provider;

public class LNEFileManager
{
	private static final String DOC_COVERS_FOLDER = "/DOCS/COVERS/";
	private static AsyncImageProvider m_docCoverProvider;

	public static Provider<Bitmap> getDocCoverProvider(Context context)
	{
		if (m_docCoverProvider == null)
			m_docCoverProvider = new AsyncImageProvider(context, DOC_COVERS_FOLDER, true);
		return m_docCoverProvider;
	}

}
