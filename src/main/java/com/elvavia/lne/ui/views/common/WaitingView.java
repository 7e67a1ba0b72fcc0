/*
 * A RelativeLayout overlay that inflates a main text, two optional subtexts and an animated dots
 * image. It consumes every touch through its own listener and ignores listeners set from outside,
 * so views underneath it get no touches. The dots animation starts whenever the window gains
 * focus.
 */
package com.elvavia.lne.ui.views.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.lne.R;

public class WaitingView extends RelativeLayout {

    private TextView m_waitingText;
    private TextView m_subtext1;
    private TextView m_subtext2;
    private ImageView m_waitingDots;

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        // Views must be inflated before attributes are applied, because initAttrs writes into the
        // inflated TextViews.
        initAttrs(attrs);
        initListeners();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.waiting_view, this);
        m_waitingText = (TextView) findViewById(R.id.waitingText);
        m_subtext1 = (TextView) findViewById(R.id.subtext1);
        m_subtext2 = (TextView) findViewById(R.id.subtext2);
        m_waitingDots = (ImageView) findViewById(R.id.waitingDots);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WaitingView, 0, 0);
        // Index 2 is the main text and is applied only when set, so the layout's text stays
        // otherwise; the subtexts at 0 and 1 are always applied, so a missing one is hidden.
        String waitingText = a.getString(2);
        if (waitingText != null) {
            setText(waitingText);
        }
        setSubtext1(a.getString(0));
        setSubtext2(a.getString(1));
        a.recycle();
    }

    private void initListeners() {
        // Calls super directly because the override below ignores every listener.
        super.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event.
                return true;
            }
        });
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // don't do anything. Prevents clicking/scrolling of the view behind it
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // The dots' background must be an AnimationDrawable from the layout, or this cast
            // throws ClassCastException.
            AnimationDrawable waitingAnimation = (AnimationDrawable) m_waitingDots.getBackground();
            waitingAnimation.start();
        }
    }

    public void setText(CharSequence text) {
        m_waitingText.setText(text);
    }

    public void setText(int resId) {
        m_waitingText.setText(resId);
    }

    public void setSubtext1(CharSequence text) {
        m_subtext1.setText(text);
        // A null text hides the line with GONE so it takes no space; any other value shows it.
        if (text == null) {
            m_subtext1.setVisibility(GONE);
        } else {
            m_subtext1.setVisibility(VISIBLE);
        }
    }

    public void setSubtext1(int resId) {
        // Resource id 0 means no text: the line is cleared and hidden.
        m_subtext1.setText(resId == 0 ? null : getResources().getText(resId));
        if (resId == 0) {
            m_subtext1.setVisibility(GONE);
        } else {
            m_subtext1.setVisibility(VISIBLE);
        }
    }


    public void setSubtext2(CharSequence text) {
        m_subtext2.setText(text);
        if (text == null) {
            m_subtext2.setVisibility(GONE);
        } else {
            m_subtext2.setVisibility(VISIBLE);
        }
    }

    public void setSubtext2(int resId) {
        // Same rule as setSubtext1(int), applied to the second subtext.
        m_subtext2.setText(resId == 0 ? null : getResources().getText(resId));
        if (resId == 0) {
            m_subtext2.setVisibility(GONE);
        } else {
            m_subtext2.setVisibility(VISIBLE);
        }
    }

}
