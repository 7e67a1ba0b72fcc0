/*
 * Delivers the web site category list, or the throwable when loading it fails.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.lne.manager.models.LNEWebCategory;

import java.util.List;

public interface WebSiteCategoriesCallback {

    void onWebSiteCategories(List<LNEWebCategory> webCategories);

    void onWebSiteCategoriesFailure(Throwable throwable);
}
