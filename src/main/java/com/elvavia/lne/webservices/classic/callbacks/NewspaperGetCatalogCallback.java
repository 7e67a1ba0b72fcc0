/*
 * Receives the list of purchased documents from a catalog request, or the throwable on failure.
 */
package com.elvavia.lne.webservices.classic.callbacks;

import com.elvavia.immanager.LNEDocument;

import java.util.List;

public interface NewspaperGetCatalogCallback {
    void onGetCatalog(List<LNEDocument> purchasedItems);
    void onGetCatalogFailure(Throwable throwable);
}
