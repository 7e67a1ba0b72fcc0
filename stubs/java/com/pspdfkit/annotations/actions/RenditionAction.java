package com.pspdfkit.annotations.actions;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): plays, stops, pauses or resumes the media of a screen annotation. */
public class RenditionAction extends Action {

    /** What is done to the media, by its native code (the stand-in plays none). */
    public enum RenditionActionType {
        ;

        public static RenditionActionType fromValue(int value) {
            // With no constants here, every value throws ArrayIndexOutOfBoundsException;
            // PSPDFKit's enum has constants to return.
            return values()[value];
        }
    }

    private final RenditionActionType type;
    private final String mimeType;
    private final String filePath;
    private final int screenAnnotationId;

    public RenditionAction(RenditionActionType type, String mimeType, String filePath, int screenAnnotationId) {
        super(null);
        this.type = type;
        this.mimeType = mimeType;
        this.filePath = filePath;
        this.screenAnnotationId = screenAnnotationId;
    }
}
