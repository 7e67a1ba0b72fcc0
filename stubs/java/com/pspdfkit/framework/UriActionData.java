package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a URI action, filled in by NativeAction.getData. */
public class UriActionData {

    public String uri;

    public String getUri() {
        return uri;
    }
}
