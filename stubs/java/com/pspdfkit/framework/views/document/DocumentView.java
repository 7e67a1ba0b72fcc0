package com.pspdfkit.framework.views.document;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PdfFragment;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): shows the current page (in one PageLayout)
 * and turns gestures into page changes and page clicks: a fling to the left goes to the next
 * page, to the right to the previous one; a tap is a page click.
 */
public class DocumentView extends FrameLayout {

    private final PageLayout pageLayout;
    private final GestureDetector gestures;
    private PdfFragment fragment;

    public DocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageLayout = new PageLayout(context);
        addView(pageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return fragment != null && fragment.onPageTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return fragment != null && Math.abs(velocityX) > Math.abs(velocityY)
                        && fragment.turnPage(velocityX < 0 ? 1 : -1);
            }
        });
    }

    /** For the renderer: the fragment whose document this view shows. */
    public void setFragment(PdfFragment fragment) {
        this.fragment = fragment;
    }

    /** The layout of the page, when it is the one shown, else null. */
    @Nullable
    public PageLayout b(int pageIndex) {
        return fragment != null && fragment.getDocument() != null && fragment.getPageIndex() == pageIndex
                ? pageLayout : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }
}
