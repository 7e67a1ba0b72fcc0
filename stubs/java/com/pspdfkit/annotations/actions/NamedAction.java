package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): a predefined action (next page, print, ...) named by its type. */
public class NamedAction extends Action {

    /** The predefined actions, in the order of the native codes (the stand-in runs none). */
    public enum NamedActionType {
    }

    private final NamedActionType type;
    private final String name;

    public NamedAction(NamedActionType type, String name, List<Action> subActions) {
        super(subActions);
        this.type = type;
        this.name = name;
    }
}
