package com.pspdfkit.annotations.actions;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): opens a URI. */
public class UriAction extends Action {

    private final String uri;

    public UriAction(String uri, List<Action> subActions) {
        super(subActions);
        this.uri = uri;
    }
}
