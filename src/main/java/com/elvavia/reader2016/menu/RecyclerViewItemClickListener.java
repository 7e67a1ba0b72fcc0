/*
 * Turns taps on menu list rows into onItemClick callbacks by intercepting touch events before the
 * RecyclerView's children see them. Each event goes to a gesture detector. Only an ACTION_UP that
 * the detector accepts is handled, and the row's holder type then decides whether a click is
 * reported and with which position. Bookmark rows ignore taps within the horizontal span of their
 * icon and report their own item index, while bonus and multi-preview rows report the adapter
 * position.
 */
package com.elvavia.reader2016.menu;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elvavia.reader2016.preview.MultiPreviewViewHolder;

public class RecyclerViewItemClickListener
        implements RecyclerView.OnItemTouchListener
{
    public interface OnItemListener
    {
        void onItemClick(int position);
    } // fin OnItemListener

    private OnItemListener mItemListener;

    private GestureDetector mGestureDetector;

    public RecyclerViewItemClickListener(Context context, OnItemListener itemListener)
    {
        mItemListener = itemListener;
        mGestureDetector = new GestureDetector(context, new SingletapOnGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {

        View childView = rv.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        boolean result = false;
        // mItemListener is tested before the detector, so after removeListeners the null detector
        // is never reached and nothing is intercepted.
        if(childView != null && mItemListener != null && mGestureDetector.onTouchEvent(motionEvent))
        {
            // A handled event that is not ACTION_UP leaves result false, so only the closing up of
            // a tap can produce a click.
            if(motionEvent.getAction() == MotionEvent.ACTION_UP)
            {
                int position = rv.getChildAdapterPosition(childView);
                RecyclerView.ViewHolder viewHolder = rv.findViewHolderForAdapterPosition(position);
                if (viewHolder instanceof BookmarkViewHolder) {
                    float x = motionEvent.getX(MotionEventCompat.getActionIndex(motionEvent));
                    BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) viewHolder;
                    // Moves x from list coordinates into the icon's own coordinates.
                    int[] rvLocation = new int[2];
                    int[] iconLocation = new int[2];
                    rv.getLocationOnScreen(rvLocation);
                    bookmarkViewHolder.getBookmarkIcon().getLocationOnScreen(iconLocation);
                    // Example: list at screen x 0, icon at screen x 600, tap at list x 620 gives
                    // icon x 20, inside a 48 px wide icon, so no click; a tap at 100 gives -500
                    // and counts.
                    x += rvLocation[0] - iconLocation[0];
                    if (!isPointInsideView(x, bookmarkViewHolder.getBookmarkIcon())) {
                        result = true;
                        position = bookmarkViewHolder.getItemIndex();
                    }
                } else if (viewHolder instanceof BonusViewHolder)
                {
                    result = true;
                    // position not changed
                }
                else if(viewHolder instanceof MultiPreviewViewHolder)
                {
                    result = true;
                    // position not changed
                }
                // else ne rien faire
                if (result) {
                    mItemListener.onItemClick(position);
                }
            }
        }

        // Returning true intercepts the up event, so the RecyclerView cancels the touch for the
        // row's child views.
        return result;
    }

    // Pour ne pas réagir au click sur l'icône des modes d'affichage des signets.
    boolean isPointInsideView(float x, View view)
    {
        Rect rect = new Rect();
        view.getDrawingRect(rect);

        // Only the horizontal axis is tested, with both edges inclusive, so the whole vertical
        // strip under the icon is excluded.
        return (rect.left <= x && rect.right >= x);
    }

    public void removeListeners()
    {
        mGestureDetector = null;
        mItemListener = null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {
    }

    private static class SingletapOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return true;
        }
    }

}
