/*
 * Single no-argument callback for a back button click.
 */
package com.elvavia.lne.ui.listeners;

public interface OnBackButtonClickListener
{
    void onBackButtonClick();
}
