package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the data of a named action, filled in by NativeAction.getData. */
public class NamedActionData {

    public int namedActionType;
    public String name;

    public int getNamedActionType() {
        return namedActionType;
    }

    public String getName() {
        return name;
    }
}
