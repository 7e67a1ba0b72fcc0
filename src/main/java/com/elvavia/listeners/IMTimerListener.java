/*
 * Called when a document's retry timer ends, passing the document and its callback.
 */
package com.elvavia.listeners;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.thread.IMCallback;

public interface IMTimerListener {

	public void timerRetryFinished(IMDocument doc, IMCallback cb);

}
