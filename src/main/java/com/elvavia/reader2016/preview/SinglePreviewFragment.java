/*
 * Shows preview items in one horizontal RecyclerView whose layout manager refuses user scrolling,
 * so the visible item changes only through goToPosition. Callers must call setUp before the view
 * is created, because onCreateView uses the stored context, adapter and index to build the list
 * and scroll to the starting item. cancel and onDestroy both detach the adapter and layout manager
 * from the list. onConfigurationChanged re-attaches the adapter on a later pass of the handler's
 * queue.
 */
package com.elvavia.reader2016.preview;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvavia.reader2016.R;

public class SinglePreviewFragment extends Fragment {

    private PreviewRVAdapter mAdapter;
    private Context mContext;
    /**
     * Item scrolled to when the view is created; set by setUp and by goToPosition once the view
     * exists.
     */
    private int startIndex = 0;
    private View mRootView;
    private RecyclerView mRv;
    private LinearLayoutManager mLLM;
    private Runnable mRunnable;
    protected Handler mDelayHandler = new Handler();

    public void setUp(Context context, PreviewRVAdapter adapter, int
            index) {
        startIndex = index;
        mContext = context;
        mAdapter = adapter;
    }

    public void goToPosition(int position) {
        // Before onCreateView has run, the call is ignored completely, startIndex included, so the
        // index given to setUp stays in effect.
        if (mRootView != null) {
            startIndex = position;
            if (mRv != null)
                mRv.scrollToPosition(position);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.single_preview_fragment,
                container, false);

        // Lookup the recyclerview in the fragment layout
        mRv = (RecyclerView) mRootView.findViewById(R.id
                .singlePreviewRecyclerView);

        mRv.setHasFixedSize(true);

        // Attach a linear layout manager to the RV
        mLLM = new LinearLayoutManager(mContext, LinearLayout.HORIZONTAL,
                false) {
            // Both directions report false so touch drags do not move the list; the shown item is
            // changed through goToPosition instead.
            @Override
            public boolean canScrollHorizontally() {
                return false; //standard is true
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };


        mRv.setLayoutManager(mLLM);
        mRv.setAdapter(mAdapter);
        // Keeps up to 30 off-screen item views bound, so returning to a recently shown item needs
        // no rebinding.
        mRv.setItemViewCacheSize(30);

        mRv.setDrawingCacheEnabled(true);
        mRv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Applies the index from setUp now that mRootView and mRv are set, which goToPosition
        // requires.
        goToPosition(startIndex);

        return mRootView;
    }

    /**
     * Calls the adapter's clean and detaches it; does nothing if the view was never created.
     */
    public void cancel() {
        if (mRv!= null) {
            if (mRv.getAdapter()!= null) {
                ((PreviewRVAdapter)mRv.getAdapter()).clean();
            }
            mRv.setAdapter(null);
            mRv.setLayoutManager(null);
        }
    }

    @Override
    public void onDestroy() {
        // Same detaching as cancel, but the adapter receives onDestroy instead of clean.
        if (mRootView != null) {
            if (mRv != null) {
                if (mRv.getAdapter() != null) {
                    ((PreviewRVAdapter) mRv.getAdapter()).onDestroy();
                }
                mRv.setAdapter(null);
                mRv.setLayoutManager(null);
            }
        }

        // Drops every reference, including context, views and handler, so the destroyed fragment
        // keeps none of them.
        mLLM = null;
        mContext = null;
        mAdapter = null;
        mRootView = null;
        mRv = null;
        mRunnable = null;
        mDelayHandler = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Removes a re-attach still pending from an earlier change, so several quick changes queue
        // only one.
        mDelayHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    // Looks the list up again from mRootView; this local shadows the field.
                    RecyclerView mRv = (RecyclerView)mRootView.findViewById(R
                            .id.singlePreviewRecyclerView);
                    if (mRv != null) {
                        // Detaching and re-attaching the same adapter makes the RecyclerView
                        // discard its item views and bind fresh ones for the new configuration.
                        mRv.setAdapter(null);
                        mRv.setAdapter(mAdapter);
                    }
                }
            }
        };
        // A zero delay still defers the work until this callback has returned and the handler's
        // queue reaches it.
        mDelayHandler.postDelayed(mRunnable, 0);
    }
}
