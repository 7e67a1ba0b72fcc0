package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a launch action, filled in by NativeAction.getData. */
public class LaunchActionData {

    public String filePath;

    public String getFilePath() {
        return filePath;
    }
}
