package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): goes to a page of an embedded document. */
public class GoToEmbeddedAction extends Action {

    private final int pageIndex;
    private final String pdfPath;
    private final int targetType;

    public GoToEmbeddedAction(int pageIndex, String pdfPath, int targetType, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
        this.targetType = targetType;
    }
}
