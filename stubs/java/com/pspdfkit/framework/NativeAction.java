package com.pspdfkit.framework;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): an action of the native layer, with the sub-actions that follow it. */
public interface NativeAction {

    /** The native action type code. */
    int getType();

    int getSubActionsCount();

    NativeAction getSubAction(int index);

    /** Fills the given data object of this action's type and returns it. */
    Object getData(Object data);
}
