/*
 * Supplies PSPDFKit page overlays: link annotations become LinkDrawables, and annotations whose
 * contents are "xml" or "bonus" become XMLDrawable or BonusDrawable when the document's data
 * provider is a DLYProvider. Unless finishSynchronisation is true, the constructor starts a
 * background task that turns the DLYProvider's zones into annotations on the document, then calls
 * notifyDrawablesChanged so pages request their drawables again. Each page's drawables are cached
 * by page index and registered as observers of one shared LinkObservable. Touch dispatch searches
 * that cache for the touched page and updates the best match. release cancels the task and drops
 * the observers and the cache.
 */
package com.elvavia.reader2016.providers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.elvavia.reader2016.LinkObservable;
import com.elvavia.reader2016.R;
import com.elvavia.reader2016.ReaderActivity;
import com.elvavia.reader2016.annotations.BonusAnnotation;
import com.elvavia.reader2016.annotations.XMLAnnotation;
import com.elvavia.reader2016.articles.Zone;
import com.elvavia.reader2016.drawables.AnnotationDrawableTouchComparator;
import com.elvavia.reader2016.drawables.AnnotationTouchPredicate;
import com.elvavia.reader2016.drawables.AnnotationsDrawable;
import com.elvavia.reader2016.drawables.BonusDrawable;
import com.elvavia.reader2016.drawables.LinkDrawable;
import com.elvavia.reader2016.drawables.TouchParams;
import com.elvavia.reader2016.drawables.XMLDrawable;
import com.elvavia.reader2016.utils.Predicate;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfBox;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AnnotationsDrawableProvider extends PdfDrawableProvider {

    /**
     * List built by the most recent getDrawablesForPage call, for whichever page that was.
     */
    List<AnnotationsDrawable> drawables = new ArrayList<>();
    /**
     * Page index to the drawables last built for it; touch dispatch reads only this cache, so a
     * page never built cannot be hit.
     */
    private SparseArray<List<AnnotationsDrawable>> sparseArray = new SparseArray<>();
    /**
     * Every drawable created is added here, so one notification reaches drawables on all cached
     * pages; release sets it to null and getDrawablesForPage creates it again.
     */
    private LinkObservable observable = new LinkObservable();

    Predicate<AnnotationsDrawable> touchPredicate;

    /**
     * Volatile because the background loop reads it while release may null it from another thread;
     * once null, the loop skips all remaining zones.
     */
    private volatile AsyncTask task;
    int count;

    public AnnotationsDrawableProvider(ReaderActivity context, boolean finishSynchronisation) {
        // With finishSynchronisation true no task is started, task stays null and no zones are
        // turned into annotations.
        if (!finishSynchronisation) {
            task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    initImmAnnotations(context, -1);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    // Runs on the main thread after the annotations are added, so pages rebuild
                    // their drawables and include the new ones.
                    notifyDrawablesChanged();
                }
            };
            task.execute();
        }
    }

    /**
     * Retrieves the {@link PdfDrawable}s that should be displayed on the specified page.
     *
     * @param context       A reference to the Android context.
     * @param document      A reference to the current document.
     * @param pageIndex     The index of the page for which drawables should be retrieved.
     * @return The list of drawables that should be overlaid on the page.
     */
    @Nullable
    @Override
    public List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document, int pageIndex) {
        AnnotationProvider annotationProvider = document.getAnnotationProvider();
        // Observers from an earlier build of this page are removed first, so rebuilding the same
        // page leaves no stale drawables receiving notifications.
        List<AnnotationsDrawable> previous = sparseArray.get(pageIndex);
        if (previous != null && observable != null) {
            for (AnnotationsDrawable old : previous) {
                observable.deleteObserver(old);
            }
        }
        drawables = new ArrayList<>();
        // The early returns do not touch sparseArray, so the page keeps its old cached list even
        // though its observers were just removed.
        if (annotationProvider == null)
            return drawables;
        List<Annotation> annotations = null;
        try {
            annotations = annotationProvider.getAnnotations(pageIndex);
        } catch(Exception e){
            Log.e(getClass().getName(), "getDrawablesForPage", e);
        }

        if (annotations == null)
            return drawables;

        for (Annotation a : annotations) {
            AnnotationsDrawable annotationsDrawable;

            if (a.getType() == AnnotationType.LINK) {

                annotationsDrawable = new LinkDrawable(a.getBoundingBox(), getColor(context), a.getPageIndex(), a.getObjectNumber());

            } else {
                annotationsDrawable = createImmDrawableAnnotations(document, a, context);
            }

            if (annotationsDrawable != null) {
                if (observable == null){
                    observable = new LinkObservable();
                }
                observable.addObserver(annotationsDrawable);
                drawables.add(annotationsDrawable);
            }
        }

        // Replaces this page's cached list; lists for other pages are left as they are.
        sparseArray.put(pageIndex, drawables);
        return drawables;
    }

    /**
     * Broadcasts a null argument to every registered drawable.
     */
    public void dispatchEventForAnnimation() {
        if (observable != null)
            observable.notifyObservers(null);
    }

    /**
     * With params, replaces the previous predicate, filters the touched page's cached drawables,
     * and updates and returns the first match after sorting. It returns null when nothing matches
     * or the page has no cache. With null params, it only broadcasts null to all observers.
     */
    public AnnotationsDrawable dispatchTouchEventForAnnimation(TouchParams params){
        Log.d(getClass().getName(), "dispatchTouchEventForAnnimation : " + params);
        if (params != null) {

            if (touchPredicate != null){
                ((AnnotationTouchPredicate) touchPredicate).release();
            }

            touchPredicate =  new AnnotationTouchPredicate(params);

            final Collection<AnnotationsDrawable> filtered;

            // The cast holds because getDrawablesForPage stores only ArrayLists.
            ArrayList<AnnotationsDrawable> list = (ArrayList) sparseArray.get(params.getPageIndex());
            if (list != null) {
                filtered = filter(list, touchPredicate);
            } else {
                filtered = null;
            }

            if (filtered == null || filtered.isEmpty()) {
                Log.d(getClass().getName(), "dawable not found");
            } else {

                if (filtered.size() > 1) {
                    // The comparator decides which overlapping drawable wins; for example, if two
                    // zones contain the touch, whichever sorts first is the one updated.
                    Collections.sort((List) filtered, new AnnotationDrawableTouchComparator());
                }

                Log.d(getClass().getName(), "existAnnotation update");
                AnnotationsDrawable drawable = ((List<AnnotationsDrawable>) filtered).get(0);

                drawable.update(observable, params);
                return drawable;
            }

        } else if (observable != null) {
            observable.notifyObservers(null);
        }
        return null;
    }

    /**
     * Keeps the elements the predicate accepts, in their original order, in a new list.
     */
    private Collection<AnnotationsDrawable> filter(@NonNull ArrayList<AnnotationsDrawable> target, @NonNull Predicate<AnnotationsDrawable> predicate) {
        final Collection<AnnotationsDrawable> result = new ArrayList<>();
        for (final AnnotationsDrawable element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * Runs on the background thread from the constructor. It returns early when the document has
     * no data provider or there are no zones, and otherwise casts the provider to DLYProvider.
     */
    protected void initImmAnnotations(ReaderActivity context, int pageIndex) {

        PdfDocument document = context.getPdfFragment().getDocument();

        if (document.getDocumentSource().getDataProvider() == null)
            return;

        DLYProvider dataProvider = (DLYProvider) document.getDocumentSource().getDataProvider();

        List<Zone> list = dataProvider.getZones(pageIndex);
        if (list.isEmpty())
            return;

        count = 0;
        for (Zone zone : list) {
            // Zone pages are 1-based. With 10 pages, a zone on page 11 is skipped, and a zone on
            // page 3 goes to page index 2.
            if (zone.getPage1based() > document.getPageCount() || task == null)
                continue;

            // The activity maps the zone's rectangle onto the page using the page's crop box.
            RectF rectf = context.computeBoundingZone(document.getPageBox(zone.getPage1based() - 1, PdfBox.CROP_BOX),
                    zone.getRectF());

            Annotation annotation;
            if (zone.isBonusZone()) {
                annotation = new BonusAnnotation(zone.getPage1based() - 1, rectf, dataProvider.getZoneIdForZone(zone));
            } else {
                annotation = new XMLAnnotation(zone.getPage1based() - 1, rectf, dataProvider.getZoneIdForZone(zone));
            }
            annotation.setBoundingBox(rectf);

            try {
                document.getAnnotationProvider().addAnnotationToPage(annotation);
            } catch (Error e) {
                Log.e(getClass().getName(), "initImmAnnotations", e);
            }
        }
    }

    /**
     * API 23 and later use the theme-aware overload; older versions use the one without a theme.
     */
    private int getColor(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColor(R.color.reader_annotation_bg, context.getTheme());
        } else {
            return context.getResources().getColor(R.color.reader_annotation_bg);
        }
    }

    /**
     * Leaves the provider reusable: a later getDrawablesForPage creates a new observable and
     * refills the cache.
     */
    public void release() {
        if (task != null)
            task.cancel(true);
        task = null;

        if (observable != null)
            observable.deleteObservers();
        observable = null;

        if (sparseArray != null) {
            sparseArray.clear();
        }

        if (touchPredicate != null) {
            ((AnnotationTouchPredicate) touchPredicate).release();
        }
    }

    /**
     * The contents string picks the kind. Anything other than "xml" or "bonus", or a provider that
     * is not a DLYProvider, gives null, and getDrawablesForPage then skips that annotation.
     */
    protected AnnotationsDrawable createImmDrawableAnnotations(@NonNull PdfDocument document, Annotation a, Context context) {
        AnnotationsDrawable annotationsDrawable = null;

        DataProvider dataProvider = null;
        if (document.getDocumentSource() != null && document.getDocumentSource().getDataProvider() != null) {
            dataProvider = document.getDocumentSource().getDataProvider();
        }

        if ("xml".equals(a.getContents()) && dataProvider != null && dataProvider instanceof DLYProvider) {
            annotationsDrawable = new XMLDrawable(a.getBoundingBox(), getColor(context), a.getPageIndex(), a.getObjectNumber());

        } else if ("bonus".equals(a.getContents()) && dataProvider != null && dataProvider instanceof DLYProvider) {
            // Bonus zones use a fixed light gray and a picture looked up with the annotation's
            // name.
            annotationsDrawable = new BonusDrawable(a.getBoundingBox(), Color.LTGRAY, a.getPageIndex(), a.getObjectNumber(), ((DLYProvider) dataProvider).getBonusPictoById(a.getName()));
        }

        return annotationsDrawable;
    }
}
