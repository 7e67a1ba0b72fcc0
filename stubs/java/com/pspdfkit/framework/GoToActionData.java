package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a go-to action, filled in by NativeAction.getData. */
public class GoToActionData {

    public long page;

    public long getPage() {
        return page;
    }
}
