/*
 * Holds the state of one download bound to a looper's thread: the document, request params, JSON
 * sender, connection, retry count, and stop and bounce flags. startTimerForRetry arms a one-shot
 * timeout timer. If that timer fires, the task disconnects the sender, passes the document and
 * callback to the listener if one is set, and then tears the timer down. clean disconnects the
 * sender and connection, cancels the timer, and drops the document and params.
 */
package com.elvavia.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMRequest.IMRequestParams;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.JSonSender;
import com.elvavia.listeners.IMTimerListener;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class IMObjectDownload {

	private IMDocument mDoc = null;
	private int nbReDownload = 0;
	private Handler mHandler;
	private JSonSender mJs;
	private IMRequestParams mParams;
	private boolean mStop = false;
	private Timer mTimeOutTimer;
	private IMTimerListener mListener;
	private Looper mLooper;
	private HttpURLConnection mConnectionBox;
	private TimerTask mTimerTask;
	private Thread mThread;
	 /** Bouncing request **/
	private boolean bounce = false;
	
	static final int NBREDOWNLOADMAX = 3;

	public IMObjectDownload(Looper looper, Handler handler) {
		mLooper = looper;
		mHandler = handler;
		mThread = mLooper.getThread();
		// Starts with no timer and no listener.
		stopTimerForRetry();
	}
	
	public Looper getLooper() {
		return mLooper;
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	public Thread getThread() {
		return mThread;
	}

	public JSonSender getJSonSender() {
		return mJs;
	}

	public void setParams(IMRequestParams params) {
		// Replaced params are cleaned before being dropped.
		if (mParams != null) {
			mParams.clean();
		}
		mParams = params;
	}

	public void setJSonSender(JSonSender js) {
		mJs = js;
	}
	
	public void setHttpURLConnection(HttpURLConnection conn) {
		mConnectionBox = conn;
	}

	public void setDoc(IMDocument doc) {
		mDoc = doc;
	}

	public IMDocument getDoc() {
		return mDoc;
	}

	public void setNBReload(int nb) {
		nbReDownload = nb;
	}

	public int getNBReload() {
		return nbReDownload;
	}

	public IMRequestParams getParams() {
		return mParams;
	}

	public boolean getDownloadIsStop() {
		return mStop;
	}

	public void setDownloadIsStop(boolean stop) {
		mStop = stop;
	}

	public void startTimerForRetry(IMCallback callback, final IMTimerListener listener) {
		mListener = listener;
		// A pending timer is kept, so repeated calls neither restart the timeout nor replace its
		// callback; only the listener is updated.
		if (mTimeOutTimer == null) {
			mTimeOutTimer = new Timer();
			mTimerTask = new RemindTask(mDoc, callback);
			mTimeOutTimer.schedule(mTimerTask, AppConfig.getIMRequestDownloaderTimeOut());
		}
	}

	/**
	 * Works with no timer armed. Both fields end null, so startTimerForRetry can arm a new one.
	 */
	public void stopTimerForRetry() {
		mListener = null;
		if (mTimeOutTimer != null) {
			mTimeOutTimer.cancel();
			mTimeOutTimer.purge();
		}
		mTimeOutTimer = null;
		mTimerTask = null;
	}

	class RemindTask extends TimerTask {
		
		/**
		 * Copies of the document and callback taken when the timer was armed, not the outer
		 * fields.
		 */
		private IMDocument mDoc;
		private IMCallback mCallback;

		public RemindTask(IMDocument doc, IMCallback callback) {
			mDoc = doc;
			mCallback = callback;
		}

		@Override
		public void run() {
			Log.e(getClass().getName(), "Probleme réseaux : Arret complet des téléchargements");
			// Cancels this task before the listener runs. stopTimerForRetry then cancels the timer
			// so a new one can be armed.
			cancel();
			if (mJs != null) {
				mJs.disConnect();
			}
			if (mListener != null) {
				mListener.timerRetryFinished(mDoc, mCallback);
			}
			mListener = null;
			stopTimerForRetry();
			mDoc = null;
			mCallback = null;
			mTimerTask = null;
		}
	}
	
	public void clean()
	{
		mThread.isInterrupted();
		
		if (mJs != null)
		{
			mJs.disConnect();
		}
		stopTimerForRetry();
		if (mParams != null)
		{
			mParams.clean();
		}
		mParams = null;
		mDoc = null;
		if (mConnectionBox != null)
		{
			mConnectionBox.disconnect();
		}
		mConnectionBox = null;
		mJs = null;
	}
	
	public void setBounce(boolean bounce)
	{
		this.bounce = bounce;
	}
	
	public boolean getBounce()
	{
		return this.bounce;
	}
	
	/**
	 * Returns the fixed limit of 3 re-downloads; the count itself is only stored through
	 * setNBReload.
	 */
	public int getNBMaxReload() 
	{
		return NBREDOWNLOADMAX;
	}

}
