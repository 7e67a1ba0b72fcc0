/*
 * Callbacks that a downloading UrlImageView reports to: the bitmap on success, only the view on
 * failure.
 */
package com.elvavia.lne.utils.listeners;

import android.graphics.Bitmap;

import com.elvavia.lne.ui.views.common.UrlImageView;

/**
 * Told when a UrlImageView's image has been downloaded, or could not be.
 */
public interface ImageDownloadListener
{
	void onImageDownloaded( UrlImageView view, Bitmap bitmap );

	void onImageDownloadFailed( UrlImageView view );
}
