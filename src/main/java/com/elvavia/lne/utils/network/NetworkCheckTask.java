/*
 * Queries ConnectivityManager off the main thread and passes the connected flag to a
 * NetworkCheckCallback.
 */
package com.elvavia.lne.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.elvavia.lne.utils.callbacks.NetworkCheckCallback;

/**
 * Checks in the background whether the device is connected, and tells the callback on the main
 * thread. Executed with the context to check from.
 */
public class NetworkCheckTask extends AsyncTask<Context, Void, Boolean>
{
	private final NetworkCheckCallback m_callback;

	public NetworkCheckTask( NetworkCheckCallback callback )
	{
		m_callback = callback;
	}

	@Override
	protected Boolean doInBackground( Context... contexts )
	{
		// Only the first context is used, and its application context supplies the system service.
		ConnectivityManager manager = (ConnectivityManager) contexts[ 0 ].getApplicationContext()
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected. A network that is still
		// connecting also gives false.
		return info != null && info.isConnected();
	}

	@Override
	protected void onPostExecute( Boolean hasNetwork )
	{
		m_callback.onNetworkCheck( hasNetwork );
	}
}
