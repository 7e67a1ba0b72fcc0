/*
 * Single callback receiving the clicked LNEDocument; DocumentItemView sends its current document.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.immanager.LNEDocument;

public interface OnDocumentClickListener
{
    void onDocumentClick(LNEDocument document);
}
