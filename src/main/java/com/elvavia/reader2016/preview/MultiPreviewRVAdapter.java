/*
 * Extends the thumbnail adapter for the grid, so each cell also shows bookmark and bonus buttons
 * and gets a border when either one is visible. Bookmark state comes from the supplied
 * BookmarkRVAdapter. Bonus state comes from the document's DLYProvider, and in landscape both
 * pages of a spread are checked. When the item count is odd, one position can be a hidden "ghost"
 * cell. Arriving bitmaps clear the white background, and recycling restores it.
 */
package com.elvavia.reader2016.preview;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.menu.BookmarkRVAdapter;
import com.elvavia.reader2016.menu.MenuViewHolder;
import com.elvavia.reader2016.providers.DLYProvider;
import com.pspdfkit.ui.PdfActivity;

public class MultiPreviewRVAdapter extends PreviewRVAdapter {

    private BookmarkRVAdapter mBookMarkAdapter;

    public MultiPreviewRVAdapter(PdfActivity activity, BookmarkRVAdapter bookMarkAdapter) {
        super(activity);
        mBookMarkAdapter = bookMarkAdapter;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.multi_preview_item,
                parent, false);
        MultiPreviewViewHolder vh = new MultiPreviewViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final MultiPreviewViewHolder multiHolder = ((MultiPreviewViewHolder) holder);
        // Recomputed on every bind because the item count depends on the current orientation.
        int ghostPosition = getGhostPosition();
        if (position == ghostPosition) {

            // The ghost cell's old bitmap is released before the cell is hidden.
            multiHolder.cleanBitmap(multiHolder.getImage().getDrawable());

            multiHolder.setOverallVisibility(View.INVISIBLE);

        } else {
            multiHolder.setOverallVisibility(View.VISIBLE);
        }

        // The base bind clears the holder, sets the label and schedules the delayed thumbnail
        // load. The placeholder set afterwards is therefore visible until that load calls
        // setBitmap.
        super.onBindViewHolder(holder, position);

        // show/hide the bookmark button
        boolean showBookmark = false ;
        int orientation = mActivity.getResources().getConfiguration().orientation;
        boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);

        // The page index of the cell's first page, for example position 2 in landscape gives page
        // 3.
        int index = PreviewUtils.getIndexForRecyclerViewPositionToPage(orientation, position);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The placeholder goes through BorderImageView.setImageDrawable, so the view now has a
            // drawable and can draw its border before the thumbnail arrives.
            multiHolder.getImage().setImageDrawable(mActivity.getResources().getDrawable(R.drawable.white_rectangle, mActivity.getTheme()));
        }else{
            multiHolder.getImage().setImageDrawable(mActivity.getResources().getDrawable(R.drawable.white_rectangle));
        }

        showBookmark = mBookMarkAdapter.hasItem0based(index);

        DLYProvider provider = null;
        if (mActivity.getDocument() != null) {
            if (mActivity.getDocument().getDocumentSource() != null) {
                provider = (DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider();
            }
        }

        boolean showBonus = false;
        if (provider != null) {
            showBonus = provider.hasBonusAtPage(index);
        }

        // if we are in landscape mode, we need two pages to know whether to display the bonus button
        if (isLandscape) {
            if (!showBonus && provider != null) {
                // In landscape a cell holds pages index and index + 1, for example pages 3 and 4,
                // so a bonus on either page shows the button.
                showBonus = provider.hasBonusAtPage(index + 1);
            }
        }

        multiHolder.getBonus().setVisibility(showBonus ? View.VISIBLE : View.INVISIBLE);
        multiHolder.getBookmark().setVisibility(showBookmark ? View.VISIBLE : View.INVISIBLE);
        ((BorderImageView)multiHolder.getImage()).setBorderVisiblity(showBookmark || showBonus);

    }

    @Override
    public void onViewRecycled(MenuViewHolder holder) {
        MultiPreviewViewHolder multiHolder = ((MultiPreviewViewHolder) holder);

        Drawable d = multiHolder.getImage().getDrawable();

        // The image is detached before its bitmap is cleaned, so the view never draws a cleaned
        // bitmap.
        multiHolder.getImage().setImageDrawable(null);

        multiHolder.cleanBitmap(d);
        multiHolder.getImage().setBackgroundColor(Color.WHITE);

        // The base call then cancels the holder's pending runnable and task.
        super.onViewRecycled(holder);
    }

    /**
     * Returns -1 when the count is even, and no position matches it. With an odd count, for
     * example 5, it returns 4 for left-to-right documents and 5 for right-to-left ones. The value
     * 5 is one past the last position 4.
     */
    private int getGhostPosition() {
        int count = super.getItemCount();
        if (count % 2 == 0) {
            return -1;
        } else {
            // check if the document is Left To Right or not
            boolean ltR = true;
            // Assumes left-to-right when there is no document or no provider.
            if (mActivity.getDocument() != null && mActivity.getDocument().getDocumentSource().getDataProvider() != null) {
                ltR = ((DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider()).isLeftToRight();
            }

            return ltR ? count - 1 : count;
        }
    }

    /**
     * This empty override replaces the base clean, which would null the activity. The activity
     * therefore survives clean calls, including the one from the base onDestroy.
     */
    @Override
    public void clean() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after the base teardown, which removes all pending runnables and nulls the activity
        // directly.
        mBookMarkAdapter = null;
    }

    @Override
    protected void setBitmap(MenuViewHolder holder, Bitmap result) {
        final MultiPreviewViewHolder vh = ((MultiPreviewViewHolder) holder);
        // The background becomes transparent only when a real bitmap arrives; a null from clear
        // leaves it as it is.
        if (result != null) {
            vh.getImage().setBackgroundColor(Color.TRANSPARENT);
        }
        ImageView v = vh.getImage();
        if (v != null) {
            v.setImageBitmap(result);
        }
    }

    @Override
    protected void setDimens()
    {
        // These are resource IDs; the base bind converts them to pixel sizes.
        dimenWID = R.dimen.multi_preview_width;
        dimenHID = R.dimen.multi_preview_height;
    }
}
