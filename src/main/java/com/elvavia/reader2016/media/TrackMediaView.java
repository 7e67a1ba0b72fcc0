/*
 * A cache-backed media view: open passes the content straight to launchCaching, and close, after
 * the parent's close, also deletes the file returned by getCacheFile.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.util.AttributeSet;

import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;

public abstract class TrackMediaView extends CacheMediaView<ContentSourceProvider.ContentSaver> {

	public TrackMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final void open(ContentSourceProvider.ContentSaver content) {
		launchCaching(content);
	}

	@Override
	public void close() {
		super.close();
		AsyncCacher.deleteFromCache(getCacheFile());
	}

	@Override
	public void setMiscFileObserver(MiscFileObserver miscFileObserver) {	}
}
