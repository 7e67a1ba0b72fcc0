/*
 * Holds a grid cell's extra views on top of the base title and image. These are the overall
 * container toggled for the ghost cell, the bonus and bookmark buttons, the image and button
 * containers, and the guides layout. Every view is looked up once by ID from the item view in the
 * constructor. The title and image overrides return the base fields unchanged.
 */
package com.elvavia.reader2016.preview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.reader2016.R;

public class MultiPreviewViewHolder extends PreviewViewHolder {

    private final RelativeLayout overallContainer;
    private ImageButton bonus;
    private ImageButton bookmark;
    private RelativeLayout background;
    private RelativeLayout containerBtn;
    private RelativeLayout guides;

    public MultiPreviewViewHolder(View itemView) {
        super(itemView);
        overallContainer = (RelativeLayout) itemView.findViewById(R.id.overallContainer);
        bonus = (ImageButton) itemView.findViewById(R.id.ib_bonus);
        bookmark = (ImageButton) itemView.findViewById(R.id.ib_bookmark);
        background = (RelativeLayout) itemView.findViewById(R.id.container_iv);
        containerBtn = (RelativeLayout) itemView.findViewById(R.id.preview_container_btn);
        guides = (RelativeLayout) itemView.findViewById(R.id.guides);
    }

    public ImageButton getBonus() {
        return bonus;
    }

    public ImageButton getBookmark() {
        return bookmark;
    }

    public RelativeLayout getBackground() {
        return background;
    }

    RelativeLayout getContainerBtn() {
        return containerBtn;
    }

    RelativeLayout getGuides() {
        return guides;
    }

    @Override
    public TextView getTitle() {
        return title;
    }

    @Override
    public ImageView getImage() {

        return image;
    }

    /**
     * INVISIBLE keeps the cell's space in the grid, so the remaining cells do not shift.
     */
    void setOverallVisibility(int visibility) {
        overallContainer.setVisibility(visibility);
    }
}
