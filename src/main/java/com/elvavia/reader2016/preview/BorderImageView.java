/*
 * An image view that, after its normal drawing, can stroke a rectangle around the displayed image
 * and then resize a sibling "guides" layout to line up with that rectangle's top-left corner. The
 * border is drawn only while a drawable is remembered from setImageDrawable and the flag from
 * setBorderVisiblity is on. clean() forgets the drawable, which suppresses the border on later
 * draws. The setters only change fields, so the new state shows up on the next draw.
 */
package com.elvavia.reader2016.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvavia.reader2016.R;

public class BorderImageView extends AppCompatImageView {

    /**
     * Set by setImageDrawable and cleared by clean(); onDraw uses it only as a null check that
     * decides whether any border is drawn.
     */
    private Drawable mDrawable;
    private boolean mBorderVisibility;
    /**
     * Border stroke width in pixels; nothing shown changes it, and getBorderWidth exposes it.
     */
    private int mBorderWidth = 10;

    private Paint paint = new Paint();
    private RectF rect = new RectF();

    /**
     * Reused buffer for the nine image-matrix values, so onDraw does not allocate on each frame.
     */
    private float[] values = new float[9];

    public BorderImageView(Context context) {
        super(context);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }

        if (mBorderVisibility) {
            int color;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getContext().getResources().getColor(R.color.reader_color_bin_item, getContext().getTheme());
            } else {
                color = getContext().getResources().getColor(R.color.reader_color_bin_item);
            }

            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(mBorderWidth);
            paint.setAntiAlias(true);

            // Matrix entries 2 and 5 are the horizontal and vertical translation of the scaled
            // image inside the view.
            getImageMatrix().getValues(values);

            // The stroke is centred on the path, so insetting by half the width keeps it inside
            // the image area. With translation x 20 and width 10, left is 25 and right is canvas
            // width minus 25.
            rect.set(values[2] + mBorderWidth/2.0F, values[5] + mBorderWidth/2.0F, canvas.getWidth() - values[2] - mBorderWidth/2.0F, canvas.getHeight() - values[5] - mBorderWidth/2.0F);
            canvas.drawRect(rect, paint);

            if (getParent() != null) {
                // update guides layout parameters
                RelativeLayout parent = (RelativeLayout)getParent();
                RelativeLayout guides = (RelativeLayout)parent.findViewById(R.id.guides);
                guides.setPadding(0, 0, 0, 0);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) guides.getLayoutParams();
                // The guides layout reaches the border corner plus 12 dp, for example 25 + 12 × 2
                // = 49 px at density 2.
                layoutParams.width = (int)rect.left + (int)(12 * Resources.getSystem().getDisplayMetrics().density);
                layoutParams.height = (int)rect.top + (int)(12 * Resources.getSystem().getDisplayMetrics().density);
                guides.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mDrawable = drawable;
        super.setImageDrawable(mDrawable);
    }

    public void setBorderVisiblity(boolean visible) {
        mBorderVisibility = visible;
    }

    public void clean() {
        mDrawable = null;
    }

    public int getBorderWidth() {
        return mBorderWidth;
    }
}
