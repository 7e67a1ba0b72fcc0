/*
 * A ViewAnimator that moves to a target child index with paired in and out animations: horizontal
 * slides chosen by direction, a slide in from or out to the bottom, or a no-op animation. Each
 * public method first sets the in and out animations, then steps with showNext or showPrevious
 * until getDisplayedChild equals the target. Both constructors call init, so all animations are
 * loaded before any method uses them.
 */
package com.elvavia.lne.ui.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.elvavia.lne.R;

public class CustomSlideAnimator extends ViewAnimator {

    // slide : from
    private Animation slide_in_left;
    private Animation slide_in_right;
    private Animation slide_in_bottom;
    // slide : to
    private Animation slide_out_right;
    private Animation slide_out_left;
    private Animation slide_out_bottom;

    // nothing
    private Animation nothing;

    public CustomSlideAnimator(Context ctx) {
        super(ctx);
        init();
    }

    public CustomSlideAnimator(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    private void init() {
        this.slide_in_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_left);
        this.slide_out_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_right);
        this.slide_in_right = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right);
        this.slide_out_left = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        this.nothing = AnimationUtils.loadAnimation(getContext(), R.anim.nothing);
        this.slide_out_bottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        this.slide_in_bottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
    }

    public void swipeHorizontally(int pos) {
        // Equal positions leave the view unchanged.
        if (pos < getDisplayedChild()) {
            swipeLeft(pos);
        } else if (pos > getDisplayedChild()) {
            swipeRight(pos);
        }
    }

    public void swipeLeft(int pos) {
        setInAnimation(slide_in_left);
        setOutAnimation(slide_out_right);

        // ViewAnimator wraps from the first child to the last, so showPrevious can pass through
        // the wrap to reach pos.
        while (getDisplayedChild() != pos) {
            showPrevious();
        }
    }

    public void swipeRight(int pos) {
        setInAnimation(slide_in_right);
        setOutAnimation(slide_out_left);

        while (getDisplayedChild() != pos) {
            showNext();
        }
    }

    public void toggleInto(int pos) {
        setInAnimation(slide_in_bottom);
        setOutAnimation(nothing);

        // Always steps forward, wrapping past the last child when the target index is lower than
        // the current one.
        while (getDisplayedChild() != pos) {
            showNext();
        }
    }

    public void toggleOut(int pos) {
        setInAnimation(nothing);
        setOutAnimation(slide_out_bottom);

        // Same forward stepping as toggleInto; only the outgoing view animates, sliding out to the
        // bottom.
        while (getDisplayedChild() != pos) {
            showNext();
        }
    }

    public void showItemAt(int pos) {
        setInAnimation(nothing);
        setOutAnimation(nothing);

        // Steps in whichever direction reaches pos without wrapping. For example, going from 1 to
        // 3 calls showNext twice.
        while (getDisplayedChild() < pos) {
            showNext();
        }
        while (getDisplayedChild() > pos) {
            showPrevious();
        }
    }
}
