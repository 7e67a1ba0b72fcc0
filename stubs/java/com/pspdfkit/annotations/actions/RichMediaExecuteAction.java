package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): runs a command of a rich media annotation. */
public class RichMediaExecuteAction extends Action {

    private final int annotationId;
    private final int configurationIndex;

    public RichMediaExecuteAction(int annotationId, int configurationIndex) {
        super(null);
        this.annotationId = annotationId;
        this.configurationIndex = configurationIndex;
    }
}
