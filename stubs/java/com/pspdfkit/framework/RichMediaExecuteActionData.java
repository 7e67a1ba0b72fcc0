package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a rich-media-execute action, filled in by NativeAction.getData. */
public class RichMediaExecuteActionData {

    public final Target target = new Target();

    public static class Target {
        public int annotationId;
        public int configurationIndex;

        public int getAnnotationId() {
            return annotationId;
        }

        public int getConfigurationIndex() {
            return configurationIndex;
        }
    }

    public Target getTarget() {
        return target;
    }
}
