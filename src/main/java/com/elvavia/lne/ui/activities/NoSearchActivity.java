/*
 * Base for screens without search: the tab is null, the search title is 0, the search callbacks do
 * nothing, and access is denied for any result.
 */
package com.elvavia.lne.ui.activities;

import com.elvavia.lne.manager.models.SearchableItem;
import com.elvavia.lne.ui.enums.Tab;

public abstract class NoSearchActivity extends BaseActivity {

	@Override
	protected final Tab getTab() {
		return null; // no searches
	}

	@Override
	protected final int getSearchTitle() {
		return 0; // no searches
	}

	@Override
	public final void closeSearch() {
	}

	@Override
	public final void queryNextResultsPage() {
	}

	@Override
	public final void onResultSelected(SearchableItem p_result) {
	}

	@Override
	public boolean queryAccess(SearchableItem p_result) {
		return false;
	}
}
