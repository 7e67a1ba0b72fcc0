package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a rendition action, filled in by NativeAction.getData. */
public class RenditionActionData {

    public int actionType;
    public int screenAnnotationId;
    public final Rendition rendition = new Rendition();

    public static class Rendition {
        public String mimeType;
        public String filePath;

        public String getMimeType() {
            return mimeType;
        }

        public String getFilePath() {
            return filePath;
        }
    }

    public int getActionType() {
        return actionType;
    }

    public int getScreenAnnotationId() {
        return screenAnnotationId;
    }

    public Rendition getRendition() {
        return rendition;
    }
}
