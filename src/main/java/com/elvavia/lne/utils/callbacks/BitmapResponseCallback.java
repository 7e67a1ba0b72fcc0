/*
 * One callback type that is both Volley's Bitmap success listener and its error listener.
 */
package com.elvavia.lne.utils.callbacks;

import android.graphics.Bitmap;

import com.android.volley.Response;

public interface BitmapResponseCallback extends Response.Listener<Bitmap>, Response.ErrorListener
{}
