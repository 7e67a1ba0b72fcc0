package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a go-to-embedded action, filled in by NativeAction.getData. */
public class GoToEmbeddedActionData {

    public long page;
    public String filePath;
    public int targetType;

    public long getPage() {
        return page;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getTargetType() {
        return targetType;
    }
}
