package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.R;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): holds the main toolbar
 * (pspdf__toolbar_main) and shows or hides it with the rest of the user interface.
 */
public class ToolbarCoordinatorLayout extends FrameLayout {

    public ToolbarCoordinatorLayout(Context context) {
        super(context);
    }

    public ToolbarCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarCoordinatorLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Fades the main toolbar in or out over duration ms, after delay ms. */
    public void toggleMainToolbarVisibility(final boolean visible, long duration, long delay) {
        final View toolbar = findViewById(R.id.pspdf__toolbar_main);
        if (toolbar == null) {
            return;
        }
        toolbar.animate().alpha(visible ? 1f : 0f).setDuration(duration).setStartDelay(delay)
                .withStartAction(() -> toolbar.setVisibility(VISIBLE))
                .withEndAction(() -> toolbar.setVisibility(visible ? VISIBLE : INVISIBLE));
    }
}
