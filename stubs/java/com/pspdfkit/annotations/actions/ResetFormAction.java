package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): resets form fields. */
public class ResetFormAction extends Action {

    private final List<String> fieldNames;
    private final boolean includeFields;

    public ResetFormAction(List<String> fieldNames, boolean includeFields, List<Action> subActions) {
        super(subActions);
        this.fieldNames = fieldNames;
        this.includeFields = includeFields;
    }
}
