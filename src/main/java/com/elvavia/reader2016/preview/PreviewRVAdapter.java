/*
 * Turns the open PDF document's pages into thumbnail cells: one cell per page in portrait, and in
 * landscape a single first page followed by two-page spreads. Binding first clears the holder,
 * then works out the page index and label, reversed for right-to-left documents. It then posts a
 * 100 ms delayed runnable that starts an AsyncTask on the serial executor to render the thumbnail,
 * merging two pages for inner spreads. The finished bitmap is passed to setBitmap on the main
 * thread. The holder's runnable and task fields tie each cell to its pending work, so rebinding or
 * recycling cancels it. Subclasses change the dimensions and bitmap handling through setDimens and
 * setBitmap.
 */
package com.elvavia.reader2016.preview;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.menu.MenuViewHolder;
import com.elvavia.reader2016.providers.DLYProvider;
import com.elvavia.reader2016.utils.BitmapMerger;
import com.elvavia.reader2016.utils.LabelUtility;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfActivity;

public class PreviewRVAdapter extends RecyclerView.Adapter<MenuViewHolder> {

    /**
     * Nulled by clean and onDestroy; the background task checks it before rendering.
     */
    PdfActivity mActivity;

    /**
     * Dimension resource IDs, not pixels; setDimens fills them before each use.
     */
    int dimenWID;
    int dimenHID;

    final Handler mDelayHandler = new Handler();

    public PreviewRVAdapter(PdfActivity activity) {
        super();

        mActivity = activity;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preview_item, parent, false);

        PreviewViewHolder vh = new PreviewViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final PreviewViewHolder pvh = ((PreviewViewHolder) holder);

        // Clearing first stops a reused holder's earlier task or runnable from delivering an old
        // page into this cell.
        clear(holder);

        int orientation = mActivity.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        int index = PreviewUtils.getIndexForRecyclerViewPositionToPage(orientation, position);
        String label;

        DLYProvider provider = (DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider();
        PdfDocument document = mActivity.getDocument();

        // if the document is Right To Left, we need to adapt the label to the planche
        // we need also to adapt the index to grab the first picture of the planche
        if(provider!= null && !provider.isLeftToRight()) {
            // For right-to-left documents the index is mirrored. In portrait with 5 items,
            // position 0 maps to index 3 and position 1 maps to index 4.
            int invPosition = getItemCount()-1 - position;

            if (position % 2 == 0) {
                index = PreviewUtils.getIndexForRecyclerViewPositionToPage(orientation, Math.max(0, invPosition - 1));
            } else {
                index = PreviewUtils.getIndexForRecyclerViewPositionToPage(orientation, invPosition +1);
            }

            label = LabelUtility.getLabelForReversePlayBack(document, index, position, getItemCount(), isLandscape);
        } else {
            label = LabelUtility.getLabel(document, index, position, getItemCount(), isLandscape);
        }

        // set the thumbnail dimension resources
        setDimens();

        int w = mActivity.getResources().getDimensionPixelSize(dimenWID);
        int h = mActivity.getResources().getDimensionPixelSize(dimenHID);
        // In landscape two pages are merged side by side, so each page is rendered at half width,
        // for example 200 px becomes 100 px.
        final int width = isLandscape ? (w / 2) : w;
        final int height = h;

        pvh.getTitle().setText(label);

        // A rebind replaces any runnable that has not fired yet for this holder.
        if(pvh.runnable != null) {
            mDelayHandler.removeCallbacks(pvh.runnable);
        }

        final int pageIndex = index;
        final boolean isDoublePage = isLandscape;
        pvh.runnable = new Runnable() {
            @Override
            public void run() {
                final Runnable self = this;
                pvh.task = new AsyncTask<Integer, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Integer... params) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                        if (mActivity == null) {
                            return null;
                        }

                        Bitmap thumbnail = getThumbnail(params[0], width , height);

                        // Pages are merged only for inner cells. The first cell is the single
                        // first page, and the last cell is excluded. The position is read when the
                        // task runs, not the one captured at bind time.
                        if (isDoublePage && pvh.getAdapterPosition() > 0 && pvh.getAdapterPosition() < getItemCount() - 1) {
                            Bitmap secondPageThumbnail = getThumbnail(params[0] + 1, width, height);
                            thumbnail = BitmapMerger.mergeDoublePage(thumbnail, secondPageThumbnail);
                        }

                        return thumbnail;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        // A cancelled task never writes into the holder, which may already show
                        // another page.
                        if (!isCancelled()) {
                            setBitmap(pvh, result);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        // The runnable is cleared only if the holder still points to this one, so
                        // a newer runnable from a later bind is kept.
                        if(pvh.runnable == self) {
                            mDelayHandler.removeCallbacks(pvh.runnable);
                            pvh.runnable = null;
                        }
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, pageIndex);

            }
        };

        // The delay lets fast scrolling rebind or recycle the cell and cancel the work before any
        // rendering starts.
        mDelayHandler.postDelayed(pvh.runnable, 100);

    }

    @Override
    public void onViewRecycled(MenuViewHolder holder) {
        clear(holder);

        super.onViewRecycled(holder);
    }

    /**
     * Cancels the task, removes the pending runnable, releases the current drawable's bitmap and
     * then sets a null bitmap.
     */
    protected void clear(MenuViewHolder holder)
    {
        PreviewViewHolder vh = ((PreviewViewHolder) holder );
        // Cancel any pending thumbnail task.
        vh.cleanTask();

        if(vh.runnable != null) {
            mDelayHandler.removeCallbacks(vh.runnable);
        }
        vh.runnable = null;

        if (vh.getImage() != null) {
            vh.cleanBitmap(vh.getImage().getDrawable());
        }
        setBitmap(holder, null);
    }

    /**
     * In landscape the cell count is pageCount / 2 + 1. For example, 7 pages give 4 cells ([0],
     * [1,2], [3,4], [5,6]) and 8 pages give 5 cells, the last being [7]. With no document the
     * count is 0.
     */
    @Override
    public int getItemCount() {

        PdfDocument document = mActivity.getDocument();

        if (document == null) return 0;

        int orientation = mActivity.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        //In landscape, we show two pages per item, except for the first page which is displayed alone
        return isLandscape ? (mActivity.getDocument().getPageCount() / 2 + 1) : mActivity.getDocument().getPageCount();
    }

    public void clean() {
        mActivity = null;
    }

    public void onDestroy() {
       // A null token removes every runnable and message this handler holds, so no thumbnail load
       // starts after teardown.
       mDelayHandler.removeCallbacksAndMessages(null);

       clean();

        mActivity = null;

        notifyDataSetChanged();
    }

    protected void setBitmap(MenuViewHolder holder, Bitmap Result) {
        PreviewViewHolder vh = (PreviewViewHolder) holder;
        vh.getImage().setImageBitmap(Result);
    }

    protected void setDimens()
    {
        dimenWID = R.dimen.single_preview_width;
        dimenHID = R.dimen.single_preview_height;
    }

    /**
     * Called from the background task. When a provider exists it renders the page itself and the
     * requested size is not passed to it. Otherwise the document renders the page at the given
     * width and height.
     */
    Bitmap getThumbnail(final int index, final int width, final int height)
    {
        DLYProvider provider = (DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider();

        Bitmap bmp = null;

        if (provider != null) {
            bmp = provider.renderPageToBitmap(index);
        } else {
            bmp = mActivity.getDocument().renderPageToBitmap(mActivity , index , width , height);
        }

        return bmp;
    }
}
