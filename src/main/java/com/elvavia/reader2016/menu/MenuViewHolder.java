/*
 * Base holder for menu rows, with public AsyncTask and Runnable slots for whoever binds the row.
 * cleanBitmap recycles the bitmap behind a BitmapDrawable, ignores every other drawable type, and
 * logs rather than rethrows any exception.
 */
package com.elvavia.reader2016.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elvavia.reader2016.ReaderExceptionLogger;

public abstract class MenuViewHolder<T>
        extends RecyclerView.ViewHolder
{
    public AsyncTask task;
    public Runnable runnable;

    protected MenuViewHolder(View itemView)
    {
        super(itemView);
    }

    public void cleanBitmap(Drawable drawable)
    {
        try
        {
            if (drawable instanceof BitmapDrawable)
            {
                Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
                if (bm != null)
                {
                    // A recycled bitmap can no longer be drawn, so the drawable must already be
                    // off screen.
                    bm.recycle();
                }
                return;
            }
        }
        catch (Exception exc)
        {
            ReaderExceptionLogger.logExceptions(getClass().getName(), "cleanBitmap()", exc, ReaderExceptionLogger.LOG.ERROR);
        }
    }
}
