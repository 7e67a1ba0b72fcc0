/*
 * Holds a thumbnail cell's title and image views, looked up once by ID. cleanTask cancels the
 * cell's background task, allowing interruption, and then drops the reference, so a repeated call
 * does nothing.
 */
package com.elvavia.reader2016.preview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.menu.MenuViewHolder;

public class PreviewViewHolder extends MenuViewHolder {

    protected final TextView title;
    protected ImageView image;

    public PreviewViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.previewTitle);
        image = (ImageView) itemView.findViewById(R.id.ivPreview);
    }

    public TextView getTitle() {
        return title;
    }

    public ImageView getImage() {
        return image;
    }

    public void cleanTask() {
        if(task != null) {
            task.cancel(true);
        }

        task = null;
    }

}
