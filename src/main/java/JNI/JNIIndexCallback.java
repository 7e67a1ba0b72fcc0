package JNI;

public interface JNIIndexCallback {
	/**
	 * Called by the native indexer; indexFile passes no callback, so it can be null.
	 */
	public void onProgress(float progress);
}
