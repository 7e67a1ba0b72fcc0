package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): submits form fields. */
public class SubmitFormAction extends Action {

    private final int flags;
    private final List<String> fieldNames;
    private final int version;

    public SubmitFormAction(int flags, List<String> fieldNames, int version, List<Action> subActions) {
        super(subActions);
        this.flags = flags;
        this.fieldNames = fieldNames;
        this.version = version;
    }
}
