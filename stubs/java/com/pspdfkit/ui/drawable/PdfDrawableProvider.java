package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for PSPDFKit (a commercial PDF renderer, not served): gives the drawables of each page; the
 * renderer asks again after notifyDrawablesChanged.
 */
public abstract class PdfDrawableProvider {

    private final List<Runnable> observers = new CopyOnWriteArrayList<>();

    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context,
                                                                    @NonNull PdfDocument document, int pageIndex);

    public void notifyDrawablesChanged() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    /** For the renderer: called back on each notifyDrawablesChanged. */
    public final void addObserver(@NonNull Runnable observer) {
        observers.add(observer);
    }

    public final void removeObserver(@NonNull Runnable observer) {
        observers.remove(observer);
    }
}
