/*
 * Callbacks for a search layout: run a query, load the next results page, check access to an item,
 * close search, and select a result.
 */
package com.elvavia.lne.ui.listeners;

import com.elvavia.lne.manager.models.SearchableItem;

public interface SearchLayoutListener
{
    void querySearch(String query);
    void queryNextResultsPage();
    boolean queryAccess(SearchableItem targetItem);
    void closeSearch();
    void onResultSelected(SearchableItem targetItem);
}
