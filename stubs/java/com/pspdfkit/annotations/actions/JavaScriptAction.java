package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): runs a script. */
public class JavaScriptAction extends Action {

    private final String script;

    public JavaScriptAction(String script, List<Action> subActions) {
        super(subActions);
        this.script = script;
    }
}
