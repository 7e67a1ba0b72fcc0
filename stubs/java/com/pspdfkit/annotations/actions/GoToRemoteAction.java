package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): goes to a page of another document. */
public class GoToRemoteAction extends Action {

    private final int pageIndex;
    private final String pdfPath;

    public GoToRemoteAction(int pageIndex, String pdfPath, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
    }
}
