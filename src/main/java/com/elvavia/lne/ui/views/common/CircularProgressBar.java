/*
 * A checkable button that draws a centred icon and, while a progress flag is set, a ring showing
 * value out of max around it. init reads style attributes into sizes, colours and drawables.
 * onDraw combines _inProgress, _value, _max and the checked state to decide what to paint.
 * onMeasure sizes the view from the download drawable's intrinsic width. Value and max are carried
 * across state save and restore by ProgressSavedState.
 */
package com.elvavia.lne.ui.views.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.crashlytics.android.Crashlytics;
import com.elvavia.lne.R;

public class CircularProgressBar extends CompoundButton {

    private Paint _background;
    private Paint _progress;

    /**
     * Both rectangles are reused on every draw instead of being allocated in onDraw.
     */
    private Rect _tRect = new Rect();
    private RectF _tRectFloat = new RectF();

    /**
     * Set to 100 in init rather than read from attributes; only setMax and state restore change
     * it.
     */
    private int _max;
    private int _value;
    /**
     * Taken from the download drawable's intrinsic width in init; it stays 0 when no drawable is
     * set, and is not updated by setDownloadDrawable.
     */
    private int _size;
    private int _progressWidth;
    /**
     * Side of the square that bounds the ring; _progressWidth is the ring's stroke width.
     */
    private int _innerSize;

    private Drawable _dl;
    private Drawable _unDl;

    /**
     * The ring is painted only while this is true.
     */
    private boolean _inProgress = false;

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Values missing from both the XML and defStyle fall back to R.style.CircularProgressBar.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, defStyle, R.style.CircularProgressBar);
        Resources r = getResources();
        // Attributes are read by index into the styleable array. Each dimension starts from a
        // dimen resource and is then overridden by the attribute when it is present.
        _value = a.getInteger(9, 0);
        _max = 100;
        _innerSize = r.getDimensionPixelSize(R.dimen.circular_inner_size);
        _innerSize = a.getDimensionPixelSize(6, _innerSize);
        _progressWidth = r.getDimensionPixelSize(R.dimen.circular_progress_width);
        _progressWidth = a.getDimensionPixelSize(11, _progressWidth);
        int backgroundColor = a.getColor(3, r.getColor(R.color.progress_default_background_color));
        int progressColor = a.getColor(10, r.getColor(R.color.progress_default_progress_color));
        setChecked(a.getBoolean(5, false));
        setClickable(a.getBoolean(2, false));
        setFocusable(a.getBoolean(1, false));
        _dl = a.getDrawable(4);
        _unDl = a.getDrawable(8);
        if (_dl != null) {
            _size = _dl.getIntrinsicWidth();
            // The callback lets the drawable invalidate this view when it changes.
            _dl.setCallback(this);
        }
        a.recycle();

        _background = new Paint();
        _background.setColor(backgroundColor);
        _background.setAntiAlias(true);

        _progress = new Paint();
        _progress.setColor(progressColor);
        _progress.setAntiAlias(true);
    }

    public Drawable getDownloadDrawable() {
        return _dl;
    }

    public void setDownloadDrawable(Drawable dl) {
        _dl = dl;
        invalidate();
    }

    public void setUnDownloadDrawable(Drawable unDl) {
        _unDl = unDl;
        invalidate();
    }

    public int getInnerSize() {
        return _innerSize;
    }

    public void setInnerSize(int size) {
        _innerSize = size;
        invalidate();
    }

    public void setInProgress(boolean inProgress) {
        _inProgress = inProgress;
        // Entering or leaving progress mode always resets the value to 0, and setProgress redraws.
        setProgress(0);
    }

    public void setDownloaded(boolean downloaded) {
        setChecked(downloaded);
    }

    public boolean isDownloaded() {
        return isChecked();
    }

    public int getMax() {
        return _max;
    }

    public void setMax(int max) {
        // Rejects a zero or negative max, and any max below the current value, so setMax never
        // leaves _value above _max.
        if (max <= 0 || max < _value) {
            throw new IllegalArgumentException("erreur setMax");
        }
        _max = max;
        invalidate();
    }

    public int getProgress() {
        return _value;
    }

    public void setProgress(int value) {
        // Out-of-range values, including negatives, are clamped to _max rather than 0. For
        // example, setProgress(-5) with max 100 shows a full ring.
        _value = (value > _max || value < 0) ? _max : value;
        invalidate();
    }

    public int getProgressColor() {
        return _progress.getColor();
    }

    public void setProgressColor(int color) {
        _progress.setColor(color);
        invalidate();
    }

    public int getBackgroundColor() {
        return _background.getColor();
    }

    @Override
    public void setBackgroundColor(int color) {
        _background.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable;

        // When checked, no icon is drawn and the else branch below repaints CompoundButton's own
        // content; _unDl only receives state updates and is never drawn here.
        if (isChecked()) {
            drawable = null;
        } else {
            drawable = _dl;
        }

        _tRect.set(0, 0, _size, _size);
        // Centres the _size square in the view. For example, a width of 100 with _size 48 gives an
        // x offset of 26.
        _tRect.offset((getWidth() - _size) / 2, (getHeight() - _size) / 2);

        if (_inProgress) {
            _tRectFloat.set(0, 0, _innerSize, _innerSize);
            _tRectFloat.offset((getWidth() - _innerSize) / 2, (getHeight() - _innerSize) / 2);
            /* Draw things around arc. */
            _background.setStyle(Paint.Style.STROKE);
            _progress.setStyle(Paint.Style.STROKE);
            // The stroke width is turned from int to float through its string form.
            _background.setStrokeWidth(Float.valueOf(String.valueOf(_progressWidth)));
            _progress.setStrokeWidth(Float.valueOf(String.valueOf(_progressWidth)));
            canvas.drawArc(_tRectFloat, 0, 360, false, _background);
            // A full background circle is drawn first, then the progress arc from -90 degrees (the
            // top) clockwise. Its sweep uses integer math, so value 25 of max 100 gives 90
            // degrees.
            canvas.drawArc(_tRectFloat, -90, _value * 360 / _max, false, _progress);
        }
        if (drawable != null) {
            drawable.setBounds(_tRect);
            drawable.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps _size unless the spec is EXACTLY, or AT_MOST with a smaller limit.
        setMeasuredDimension(resolveSize(_size, widthMeasureSpec), resolveSize(_size, heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {

        super.drawableStateChanged();

        // Both drawables follow the view's drawable state, so stateful drawables reflect pressed,
        // checked and similar states.
        if (_dl != null && _dl.isStateful()) {
            _dl.setState(getDrawableState());
        }

        if (_unDl != null && _unDl.isStateful()) {
            _unDl.setState(getDrawableState());
        }
    }

    /**
     * Carries value and max with the superclass state; the read order in the Parcel constructor
     * must match the write order in writeToParcel.
     */
    static public class ProgressSavedState extends BaseSavedState {

        private int _value;
        private int _max;

        private ProgressSavedState(Parcel parcel) {
            super(parcel);
            _value = parcel.readInt();
            _max = parcel.readInt();
        }

        public ProgressSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(_value);
            out.writeInt(_max);
        }

        public static final Parcelable.Creator<ProgressSavedState> CREATOR = new Parcelable.Creator<ProgressSavedState>() {

            @Override
            public ProgressSavedState createFromParcel(Parcel parcel) {
                return new ProgressSavedState(parcel);
            }

            @Override
            public ProgressSavedState[] newArray(int size) {
                return new ProgressSavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable superState = super.onSaveInstanceState();
        // When saving is disabled, only the superclass state is returned, and
        // onRestoreInstanceState then takes its first branch.
        if (isSaveEnabled()) {
            ProgressSavedState savedState = new ProgressSavedState(superState);
            savedState._max = _max;
            savedState._value = _value;
            return savedState;
        }
        return superState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable previousState) {

        // State of any other type goes to the superclass unchanged.
        if (!(previousState instanceof ProgressSavedState)) {
            super.onRestoreInstanceState(previousState);
            return;
        }
        // An exception during restore is logged to Crashlytics instead of being rethrown; fields
        // set before the failure keep their new values.
        try {
            ProgressSavedState mySavedState = (ProgressSavedState) previousState;
            super.onRestoreInstanceState(mySavedState.getSuperState());
            _max = mySavedState._max;
            _value = mySavedState._value;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
