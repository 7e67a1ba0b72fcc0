package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): hides or shows annotations and form fields. */
public class HideAction extends Action {

    private final boolean hide;
    private final List<Integer> annotationIds;
    private final List<String> fieldNames;

    public HideAction(boolean hide, List<Integer> annotationIds, List<String> fieldNames, List<Action> subActions) {
        super(subActions);
        this.hide = hide;
        this.annotationIds = annotationIds;
        this.fieldNames = fieldNames;
    }
}
