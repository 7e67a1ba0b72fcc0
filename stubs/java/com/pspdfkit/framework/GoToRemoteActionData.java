package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a go-to-remote action, filled in by NativeAction.getData. */
public class GoToRemoteActionData {

    public long page;
    public String filePath;

    public long getPage() {
        return page;
    }

    public String getFilePath() {
        return filePath;
    }
}
