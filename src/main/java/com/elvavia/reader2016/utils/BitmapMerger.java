/*
 * Joins two page bitmaps side by side into a new bitmap.
 */
package com.elvavia.reader2016.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

public class BitmapMerger
{
	public static Bitmap mergeDoublePage(Bitmap leftBitmap, Bitmap rightBitmap)
	{
		// Height and config come from the left page, so a taller right page is cropped.
		Bitmap result = Bitmap.createBitmap(leftBitmap.getWidth() + rightBitmap.getWidth(), leftBitmap.getHeight(), leftBitmap.getConfig());
		// The white fill shows below a shorter right page.
		result.eraseColor(0xFFFFFFFF);
		Canvas canvas = new Canvas(result);

		canvas.drawBitmap(leftBitmap, new Matrix(), null);
		canvas.drawBitmap(rightBitmap, leftBitmap.getWidth(), 0, null);

		return result;
	}

	private BitmapMerger()
	{
	}
}
