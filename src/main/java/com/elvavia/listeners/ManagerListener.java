/*
 * Callbacks for a manager's asynchronous work: login and logoff completion, errors by type,
 * catalog fetch start and result with noMoreDoc and info, catalog request start and finish by
 * request code, and purchase completion.
 */
package com.elvavia.listeners;

import com.elvavia.IMObjects.IMMError;
import com.elvavia.immanager.IMCatalog;

public interface ManagerListener {
	public void logOffFinished();
    public void loginFinished();
    public void onError(IMMError.Type type);
    public void onGetCatalogFinished(IMCatalog catalog, int noMoreDoc, String info);
    public void onGetCatalogStarted(int catalogId);
    public void onRequestCatalogFinished(int requestCode);
    public void onRequestCatalogStarted(int requestCode);
    public void purchaseFinished();
}
