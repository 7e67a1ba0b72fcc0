package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): the view of the page shown; the stand-in draws no page content. */
public class PageLayout extends FrameLayout {

    public PageLayout(Context context) {
        super(context);
    }
}
