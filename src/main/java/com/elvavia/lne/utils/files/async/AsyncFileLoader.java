/*
 * Reads a typed file off the main thread through FilesUtils, using a FileContentLoader for the
 * requested class, then reports the result to a ProvisionCallback.
 */
package com.elvavia.lne.utils.files.async;

import android.content.Context;
import android.os.AsyncTask;

import com.elvavia.lne.utils.callbacks.ProvisionCallback;
import com.elvavia.lne.utils.files.FileContentLoader;
import com.elvavia.lne.utils.files.FilesUtils;

/**
 * Loads a file's content in the background (executed with the file's absolute path) and hands
 * it to the callback on the main thread, or tells it that nothing could be read.
 */
public class AsyncFileLoader<T> extends AsyncTask<String, Void, T>
{
	private final Context m_appContext;
	private final ProvisionCallback<T> m_callback;
	private final Class<T> m_contentType;

	public AsyncFileLoader( Context context, ProvisionCallback<T> callback, Class<T> contentType )
	{
		m_appContext = context.getApplicationContext();
		m_callback = callback;
		m_contentType = contentType;
	}

	@Override
	protected T doInBackground( String... filePaths )
	{
		// Only the first path is read; any further arguments are ignored.
		return FilesUtils.loadExternalFile( filePaths[ 0 ], new FileContentLoader<>( m_contentType ) ).getContent();
	}

	@Override
	protected void onPostExecute( T content )
	{
		// A null content is the only sign of failure, so every read that yields nothing ends in
		// onProvisionNotFound.
		if( content != null )
			m_callback.onProvisionFound( content );
		else
			m_callback.onProvisionNotFound();
	}
}
