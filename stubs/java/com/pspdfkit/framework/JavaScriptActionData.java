package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a script action, filled in by NativeAction.getData. */
public class JavaScriptActionData {

    public String script;

    public String getScript() {
        return script;
    }
}
