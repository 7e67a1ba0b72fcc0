package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): opens a file. */
public class LaunchAction extends Action {

    private final String path;

    public LaunchAction(String path, List<Action> subActions) {
        super(subActions);
        this.path = path;
    }
}
