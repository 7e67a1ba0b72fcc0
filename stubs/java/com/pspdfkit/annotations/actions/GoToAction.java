package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): goes to a page of the document. */
public class GoToAction extends Action {

    private final int pageIndex;

    public GoToAction(int pageIndex, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
    }
}
