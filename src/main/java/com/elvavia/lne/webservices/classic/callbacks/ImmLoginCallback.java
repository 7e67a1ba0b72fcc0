/*
 * Reports a login token or a failure, handing back the catalog callback to continue with.
 */
package com.elvavia.lne.webservices.classic.callbacks;

public interface ImmLoginCallback {
    void onImmLogin(String token, NewspaperGetCatalogCallback getCatalogCallback);
    void onImmLoginFailure(Throwable throwable, NewspaperGetCatalogCallback getCatalogCallback);
}
