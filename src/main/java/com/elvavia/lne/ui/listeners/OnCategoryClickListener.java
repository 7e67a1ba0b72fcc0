/*
 * Single callback receiving the LNEWebCategory that was clicked.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.LNEWebCategory;

public interface OnCategoryClickListener
{
    void onCategoryClick(LNEWebCategory category);
}
