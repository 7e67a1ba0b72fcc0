/*
 * Shows page thumbnails in a grid RecyclerView backed by an adapter that setUp supplies, so setUp
 * and setListener must run before the view is created and started. The column count comes from an
 * integer resource and is applied again after a configuration change. That rebuild is delayed by
 * 150 ms, and a newer change replaces a pending one. onStart scrolls to the stored position and
 * attaches the item touch listener. cancel and onDestroy detach the grid and drop references, so
 * the retained instance does not keep views or the adapter alive.
 */
package com.elvavia.reader2016.preview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.menu.RecyclerViewItemClickListener;

public class MultiPreviewFragment extends Fragment {

    private int mCurrentPosition;
    private View mRootView;
    private MultiPreviewRVAdapter mAdapter;
    private RecyclerViewItemClickListener mGridItemClickListener;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. onDestroy sets it to null.
     */
    protected Handler mDelayHandler = new Handler();
    private Runnable mRunnable;


    public MultiPreviewFragment() {
        setHasOptionsMenu(true);

        // Retain instance state across configuration changes
        setRetainInstance(true);
    }

    /**
     * Only stores the values; they take effect in onCreateView and onStart.
     */
    public void setUp(MultiPreviewRVAdapter adapter, int position) {
        mAdapter = adapter;
        mCurrentPosition = position;
    }

    public void setListener(RecyclerViewItemClickListener listener) {
        mGridItemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.multi_preview_fragment, container, false);
        RecyclerView gridView = (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView);
        gridView.setHasFixedSize(true);
        // Read from resources so the column count can differ by configuration qualifiers.
        int numberOfColumn = getActivity().getResources().getInteger(R.integer.grid_number_of_column);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), numberOfColumn);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(mAdapter);

        // cache item views and drawing to lower strain on the UI thread
        gridView.setItemViewCacheSize(30);
        gridView.setDrawingCacheEnabled(true);
        gridView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        setHasOptionsMenu(true);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView);
        if (recyclerView != null) {
            // The position is an adapter position; in landscape one position covers two pages.
            recyclerView.scrollToPosition(mCurrentPosition);

            recyclerView.setClickable(false);
            // Removing before adding keeps a single registration when onStart runs again, because
            // addOnItemTouchListener appends to a list.
            recyclerView.removeOnItemTouchListener(mGridItemClickListener);
            recyclerView.addOnItemTouchListener(mGridItemClickListener);
        }
    }

    /**
     * Detaching the adapter and layout manager lets the grid release its item views; this does
     * nothing if no view was ever created.
     */
    public void cancel() {
        if (mRootView != null) {
            RecyclerView gridView = (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView);
            if(gridView.getAdapter() != null) {
                ((MultiPreviewRVAdapter)gridView.getAdapter()).clean();
            }
            gridView.setAdapter(null);
            gridView.setLayoutManager(null);
        }
    }

    @Override
    public void onDestroy() {
        // mRootView is null if onCreateView never ran.
        RecyclerView recyclerView = mRootView != null ? (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView) : null;
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(mGridItemClickListener);
        }

        super.onDestroy();

        // Cleared after super.onDestroy so the retained fragment holds no adapter, views or
        // handler afterwards.
        mAdapter = null;
        mRootView = null;
        mGridItemClickListener = null;
        mDelayHandler = null;
        mRunnable = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Drops a rebuild that has not run yet, so quick successive changes produce only one
        // rebuild.
        mDelayHandler.removeCallbacks(mRunnable);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if(mAdapter != null) {
                    RecyclerView recyclerView = (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView);
                    if (recyclerView != null) {
                        // Detaching and reattaching the same adapter around the layout-manager
                        // swap makes every item bind again under the new column count.
                        recyclerView.setAdapter(null);
                        // Read through the view's context so the integer reflects the resources of
                        // the new configuration.
                        int numberOfColumn = recyclerView.getContext().getResources().getInteger(R.integer.grid_number_of_column);
                        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), numberOfColumn));
                        recyclerView.setAdapter(mAdapter);
                    }
                }
            }
        };
        mDelayHandler.postDelayed(mRunnable, 150);

    }

    /**
     * Rebinds every item; it does nothing before setUp.
     */
    public void update() {
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void goToPosition(int position)
    {
        if(mRootView != null) {
            RecyclerView gridView = (RecyclerView) mRootView.findViewById(R.id.multiPreviewRecyclerView);
            if(gridView != null) {
                gridView.scrollToPosition(position);
            }
        }
    }
}
