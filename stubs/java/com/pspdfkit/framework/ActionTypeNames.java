package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): names of the native action type codes, for the log. */
public final class ActionTypeNames {

    private ActionTypeNames() {
    }

    public static String getName(int type) {
        return "action type " + type;
    }
}
