package com.pspdfkit.annotations.actions;

import android.support.annotation.Nullable;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): what a link or form element does, with the actions that follow it. */
public abstract class Action {

    @Nullable private final List<Action> subActions;

    protected Action(@Nullable List<Action> subActions) {
        this.subActions = subActions;
    }
}
