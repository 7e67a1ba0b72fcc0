/*
 * Writes a content object off the main thread. The path's prefix decides whether FilesUtils saves
 * it internally or in the cache, and either saver takes a path relative to its own folder.
 */
package com.elvavia.lne.utils.files.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvavia.lne.utils.files.FileContentSaver;
import com.elvavia.lne.utils.files.FilesUtils;

/**
 * Saves a content in the background, executed with the absolute path of the file to write, which
 * lies in the app's files folder or in its external cache.
 */
public class AsyncFileSaver<T> extends AsyncTask<String, Void, Void>
{
	private final Context m_appContext;
	private final T m_content;

	public AsyncFileSaver( Context context, T content )
	{
		m_appContext = context.getApplicationContext();
		m_content = content;
	}

	@Override
	protected Void doInBackground( String... filePaths )
	{
		String path = filePaths[ 0 ];
		String filesDir = m_appContext.getFilesDir().getAbsolutePath();
		FileContentSaver<T> saver = new FileContentSaver<>( m_content );
		// The absolute path is cut down to a relative one. With a files dir of /x/files, the path
		// /x/files/a/b.json becomes /a/b.json for saveInternalFile. Any other path is cut by the
		// length of the external cache dir.
		if( path.startsWith( filesDir ) )
			FilesUtils.saveInternalFile( path.substring( filesDir.length() ), m_appContext, saver );
		else
			FilesUtils.saveFileInCache( path.substring( m_appContext.getExternalCacheDir().getAbsolutePath().length() ),
					m_appContext, saver );
		return null;
	}
}
