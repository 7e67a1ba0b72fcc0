/*
 * Delivers the list of press categories, or the throwable when loading them fails.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEPressCategory;

import java.util.List;

public interface PressCategoriesCallback {

    void onPressCategories(List<LNEPressCategory> pressCategories);

    void onPressCategoriesFailure(Throwable throwable);
}
