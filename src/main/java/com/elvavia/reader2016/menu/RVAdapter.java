/*
 * Base adapter for the menu lists. Subclasses supply the activity and the item operations, while
 * this class holds an observable for observers registered through addObserver and plays a
 * slide-out-right animation on removed rows. When that animation ends, the whole list is refreshed
 * with notifyDataSetChanged. clean() releases the activity, the observers and the animation
 * listener.
 */
package com.elvavia.reader2016.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pspdfkit.ui.PdfActivity;

import java.util.Observer;

public abstract class RVAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T>
{
    PdfActivity mActivity;

    MenuObservable mObservable = new MenuObservable();

    private Animation.AnimationListener mAnimListener = new Animation.AnimationListener()
    {

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

    };

    public void setContext(Context context)
    {
        // nothing to do here
    }

    protected abstract boolean removeItem(int position);

    abstract public boolean addItem(int position);

    abstract public boolean hasItem0based(int iPosition);

    void setRemoveAnimation(View view)
    {
        // Loaded with the activity as context, so mActivity must be set before a removal animates.
        Animation slideOut = AnimationUtils.loadAnimation(mActivity, android.R.anim.slide_out_right);
        view.startAnimation(slideOut);
        slideOut.setAnimationListener(mAnimListener);
    }

    public void addObserver(Observer observer)
    {
        mObservable.addObserver(observer);
    }

    void clean()
    {
        mActivity = null;
        if (mObservable != null)
        {
            mObservable.deleteObservers();
        }

        // After clean() the observable is gone, so addObserver must not be called again.
        mObservable = null;
        mAnimListener = null;
    }
}
