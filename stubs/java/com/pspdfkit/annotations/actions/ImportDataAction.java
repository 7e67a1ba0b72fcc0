package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): imports form data. */
public class ImportDataAction extends Action {

    public ImportDataAction(List<Action> subActions) {
        super(subActions);
    }
}
