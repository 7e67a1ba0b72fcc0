/*
 * Displays a Bitmap directly, without any caching. open shows the bitmap and close clears the
 * image and then recycles it unless it is already recycled. A bitmap passed to open must not be
 * used again after close. The file observer is ignored.
 */
package com.elvavia.reader2016.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ImageMediaView extends AppCompatImageView implements MediaView<Bitmap> {

    private Bitmap m_src;

    public ImageMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void open(Bitmap src) {
        m_src = src;
        setImageBitmap(m_src);
    }

    @Override
    public void close() {
        setImageResource(0);
        if (m_src != null) {
            if (!m_src.isRecycled()) {
                m_src.recycle();
            }
            m_src = null;
        }
    }

    @Override
    public void setMiscFileObserver(MiscFileObserver miscFileObserver) {

    }
}
