/*
 * Two no-argument callbacks, one for a header click and one for a footer click.
 */
package com.elvavia.lne.ui.listeners;

public interface HeaderAndFooterOnClickListener
{
    void onHeaderClick();
    void onFooterClick();
}
