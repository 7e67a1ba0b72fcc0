package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.Pair;

import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.framework.AssetUtils;
import com.pspdfkit.framework.DataProviderShim;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.Licensing;
import com.pspdfkit.framework.ListenerCollection;
import com.pspdfkit.framework.SearchUtils;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeAnnotationMapping;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeResourceManager;
import com.pspdfkit.utils.Optional;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Provides low-level access to handling annotations of a PDF document.
 */
public final class AnnotationProvider {

    /** Set of all available annotation types. */
    public static final EnumSet<AnnotationType> ALL_ANNOTATION_TYPES = EnumSet.allOf(AnnotationType.class);

    /** Set of annotation types which are listed to the user by default. */
    public static final EnumSet<AnnotationType> DEFAULT_LISTED_ANNOTATION_TYPES = EnumSet.allOf(AnnotationType.class);
    static {
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.LINK);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.CARET);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.RICHMEDIA);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.SCREEN);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.WIDGET);

        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.FILE);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.SOUND);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.POPUP);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.WATERMARK);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.TRAPNET);

        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.TYPE3D);
        DEFAULT_LISTED_ANNOTATION_TYPES.remove(AnnotationType.REDACT);
    }

    private static final Comparator<Annotation> objectNumberComparator = new Comparator<Annotation>() {
        @Override
        public int compare(Annotation lhs, Annotation rhs) {
            return lhs.getObjectNumber() - rhs.getObjectNumber();
        }
    };

    /**
     * Binary search key comparison. It only works on lists sorted with objectNumberComparator, and
     * getAnnotations(int) always sorts before caching.
     */
    private static final SearchUtils.KeyComparator<Annotation> searchComparator = new SearchUtils.KeyComparator<Annotation>() {
        @Override
        public int compare(@NonNull Annotation annotation, int objectNumber) {
            return annotation.getObjectNumber() - objectNumber;
        }
    };

    @NonNull private final InternalDocument document;

    @NonNull private final NativeAnnotationManager annotationManager;
    @NonNull private final NativeResourceManager resourceManager;
    @VisibleForTesting SparseArrayCompat<List<Annotation>> cachedAnnotations;
    private boolean dirty = false;
    private boolean synchronizeToBackend;

    ListenerCollection<OnAnnotationProviderUpdatedListener> listeners = new ListenerCollection<>();

    public AnnotationProvider(@NonNull InternalDocument document) {
        cachedAnnotations = new SparseArrayCompat<>();

        this.document = document;
        NativeDocument nativeDocument = document.nativeDocument;
        AssetDataProvider provider = new AssetDataProvider(AssetUtils.getAssetPath("annotations.bfbs"));

        annotationManager = NativeAnnotationManager.create(nativeDocument, new DataProviderShim(provider));
        resourceManager = NativeResourceManager.create(nativeDocument);
    }

    /**
     * Returns a list of annotations for the given page.
     * <p>
     * The returned list is a copy of the cached list. To add or remove annotations use
     * {@link #addAnnotationToPage(Annotation)} and {@link #removeAnnotationFromPage(Annotation)}.
     *
     * @param pageIndex index of the page to return annotations from
     * @throws IllegalArgumentException if <code>pageIndex</code> is out of document bounds
     */
    public final List<Annotation> getAnnotations(@IntRange(from = 0) int pageIndex) {
        // Page bounds are checked here, before the lock, so getAnnotation and the other callers
        // inherit the IllegalArgumentException.
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        synchronized (this) {
            // A cache hit is copied, so callers can mutate the result without changing the cache.
            List<Annotation> cachedAnnotations = getCachedAnnotations(pageIndex);
            if (cachedAnnotations != null) {
                return new ArrayList<>(cachedAnnotations);
            }

            List<Pair<NativeAnnotation, NativeAnnotationType>> nativeAnnotations =
                    Converters.deserializeFlatbufferAnnotations(annotationManager.getAnnotations(pageIndex), pageIndex);

            List<Annotation> annotations = new ArrayList<>(nativeAnnotations.size());
            for (Pair<NativeAnnotation, NativeAnnotationType> annotationPair : nativeAnnotations) {
                Annotation annotation = Converters.mapNativeAnnotationToAnnotation(annotationPair.first,
                        annotationPair.second, annotationManager, resourceManager);
                // Annotations the converter cannot map are left out of both the returned list and
                // the cache.
                if (annotation == null) {
                    continue;
                }

                annotation.attachToDocument(document, (int) annotationPair.first.getAnnotationID(), false);
                annotations.add(annotation);
            }
            // Sorting by object number is required; getAnnotation and getAnnotations(Collection)
            // binary-search this list.
            Collections.sort(annotations, objectNumberComparator);
            this.cachedAnnotations.put(pageIndex, annotations);

            return new ArrayList<>(annotations);
        }
    }

    /**
     * Asynchronously returns a list of annotations for the given page.
     *
     * @param pageIndex index of the page to return annotations from
     */
    @NonNull
    public final Observable<List<Annotation>> getAnnotationsAsync(final @IntRange(from = 0) int pageIndex) {
        // Deferred so the lookup runs at subscription time on the document scheduler, not when
        // this method is called.
        return Observable.defer(new Callable<ObservableSource<? extends List<Annotation>>>() {
            @Override
            public ObservableSource<? extends List<Annotation>> call() throws Exception {
                return Observable.just(getAnnotations(pageIndex));
            }
        }).subscribeOn(document.getScheduler(5));
    }

    /**
     * Returns a single annotation based on the given page number and the object number of the annotation.
     *
     * @param pageIndex index of the page to return annotations from
     * @param objectNumber object number of the requested annotation
     * @throws IllegalArgumentException if <code>pageIndex</code> is out of document bounds
     */
    @NonNull
    public final Optional<Annotation> getAnnotation(@IntRange(from = 0) int pageIndex, int objectNumber) {
        // The lock is reentrant, so the nested lock in getAnnotations(int) does not deadlock.
        // Holding it across load and search keeps the list from being replaced in between.
        synchronized (this) {
            List<Annotation> annotations = getAnnotations(pageIndex);
            int pos = SearchUtils.binarySearch(annotations, objectNumber, searchComparator);
            if (pos >= 0) {
                return Optional.of(annotations.get(pos));
            } else {
                return Optional.empty();
            }
        }
    }

    /**
     * Asynchronously returns a single annotation based on the given page number and the object number of the annotation.
     *
     * @param pageIndex index of the page to return annotations from
     * @param objectNumber object number of the requested annotation
     */
    @NonNull
    public final Observable<Optional<Annotation>> getAnnotationAsync(final @IntRange(from = 0) int pageIndex, final int objectNumber) {
        return Observable.defer(new Callable<ObservableSource<? extends Optional<Annotation>>>() {
            @Override
            public ObservableSource<? extends Optional<Annotation>> call() throws Exception {
                return Observable.just(getAnnotation(pageIndex, objectNumber));
            }
        }).subscribeOn(document.getScheduler(5));
    }

    /**
     * Returns list of annotations with given <code>objectNumbers</code> in the document.
     *
     * @param objectNumbers object numbers of the requested annotations
     */
    @NonNull
    public final List<Annotation> getAnnotations(@NonNull Collection<Integer> objectNumbers) {
        synchronized (this) {
            // An empty input returns at once and loads no pages.
            if (objectNumbers.isEmpty()) {
                return Collections.emptyList();
            }
            final List<Annotation> annotations = new ArrayList<>(objectNumbers.size());
            // Duplicate object numbers collapse here, so each annotation is returned at most once.
            final Set<Integer> objNums = new HashSet<>(objectNumbers.size());
            objNums.addAll(objectNumbers);

            // Pages are loaded, and cached, in order until every number is found. Numbers that are
            // never found are simply absent from the result. Result order follows pages, not the
            // input order.
            for (int page = 0; page < document.getPageCount(); page++) {
                final List<Annotation> annotationList = getAnnotations(page);
                if (annotationList.isEmpty()) continue;

                final Iterator<Integer> iterator = objNums.iterator();
                while (iterator.hasNext()) {
                    final int pos = SearchUtils.binarySearch(annotationList, iterator.next(), searchComparator);

                    if (pos >= 0) {
                        annotations.add(annotationList.get(pos));
                        // A found number is dropped so later pages do not search for it again.
                        iterator.remove();
                    }
                }
                if (objNums.isEmpty()) {
                    return annotations;
                }
            }
            return annotations;
        }
    }

    /**
     * Asynchronously returns list of annotations with given <code>objectNumbers</code> in the document.
     *
     * @param objectNumbers object numbers of the requested annotations
     */
    public final Observable<List<Annotation>> getAnnotationsAsync(final @NonNull Collection<Integer> objectNumbers) {
        return Observable.defer(new Callable<ObservableSource<? extends List<Annotation>>>() {
            @Override
            public ObservableSource<? extends List<Annotation>> call() throws Exception {
                return Observable.just(getAnnotations(objectNumbers));
            }
        }).subscribeOn(document.getScheduler(5));
    }

    /**
     * Get all annotations of the given types that the document has.
     *
     * @param desiredTypes {@link EnumSet} of annotations of the desired types to search
     */
    @NonNull
    public final Observable<Annotation> getAllAnnotationsOfType(@NonNull EnumSet<AnnotationType> desiredTypes) {
        return getAllAnnotationsOfType(desiredTypes, 0, document.getPageCount());
    }

    /**
     * Get all annotations of the given types that the document has.
     *
     * @param desiredTypes {@link EnumSet} of annotations of the desired types to search
     * @param startPage Page to start fetching annotations from.
     * @param endPage Number of pages to fetch annotations from, counted from <code>startPage</code>.
     */
    @NonNull
    public final Observable<Annotation> getAllAnnotationsOfType(@NonNull final EnumSet<AnnotationType> desiredTypes, int startPage, int endPage) {
        if (desiredTypes == null) {
            throw new IllegalArgumentException("Desired types must be passed into this method!");
        }

        // Observable.range takes a start and a count, so endPage is a number of pages: range(2, 3)
        // visits pages 2, 3 and 4.
        return Observable.range(startPage, endPage)
                .flatMap(new Function<Integer, ObservableSource<? extends Annotation>>() {
                    @Override public ObservableSource<? extends Annotation> apply(@io.reactivex.annotations.NonNull Integer pageIndex) throws Exception {
                        List<Annotation> entries = getAnnotations(pageIndex);
                        return Observable.fromIterable(entries);
                    }
                })
                .filter(new Predicate<Annotation>() {
                    @Override public boolean test(@io.reactivex.annotations.NonNull Annotation annotation) throws Exception {
                        return desiredTypes.contains(annotation.getType());
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Adds an annotation to the document.
     *
     * @param annotation Annotation to be added
     */
    public final void addAnnotationToPage(@NonNull Annotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        // Check whether the license allows annotation editing.
        if (!Licensing.getLicense().canEditAnnotations()) {
            throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
        }

        synchronized (this) {
            // Make sure cache for this page exists.
            List<Annotation> annotations = getAnnotations(annotation.getPageIndex());
            NativeAnnotation createdAnnotation = annotationManager.createAnnotation(annotation.getPageIndex(),
                    Converters.annotationTypeToNativeAnnotationType(annotation.getType()));

            // The native object is created first, because its ID is what the Java annotation is
            // attached under.
            annotation.attachToDocument(document, (int) createdAnnotation.getAnnotationID(), true);
            annotation.loadFromNative();

            annotations.add(annotation);
            // Appending breaks the ordering, so the list is sorted again before it replaces the
            // cache entry.
            Collections.sort(annotations, objectNumberComparator);
            cachedAnnotations.put(annotation.getPageIndex(), annotations);
            dirty = true;

            Object[] args = {annotation.getType(), annotation.getObjectNumber(), annotation.getPageIndex()};
        }
        // Listeners run after the lock is released, so their callbacks never execute while this
        // provider is locked.
        for (OnAnnotationProviderUpdatedListener l : listeners) {
            l.onAnnotationCreated(annotation);
        }
    }

    /**
     * Asynchronously adds an annotation to the document.
     *
     * @param annotation Annotation to be added
     */
    @NonNull
    public final Completable addAnnotationToPageAsync(final @NonNull Annotation annotation) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                addAnnotationToPage(annotation);
            }
        }).subscribeOn(document.getScheduler(5));
    }

    /**
     * Removes an annotation from the document.
     *
     * @param annotation Annotation to be removed
     */
    public final void removeAnnotationFromPage(@NonNull Annotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        if (!Licensing.getLicense().canEditAnnotations()) {
            throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
        }

        // Page index and object number are captured before detaching. Native removal, the cache
        // update and the listener call all use these values.
        final int pageIndex = annotation.getPageIndex();
        final int objectNumber = annotation.getObjectNumber();

        annotation.detachFromDocument();

        NativeAnnotation createdAnnotation = new NativeAnnotation(objectNumber, pageIndex);
        annotationManager.removeAnnotation(createdAnnotation);

        synchronized (this) {
            List<Annotation> pageAnnotations = getAnnotations(pageIndex);
            // The annotation is removed from a copy, and that copy then replaces the cache entry.
            pageAnnotations.remove(annotation);
            cachedAnnotations.put(pageIndex, pageAnnotations);
            dirty = true;

            Object[] args = {annotation.getType(), objectNumber, pageIndex};
        }
        for (OnAnnotationProviderUpdatedListener l : listeners) {
            l.onAnnotationDeleted(annotation);
        }
    }

    /**
     * Asynchronously removes an annotation from the document.
     *
     * @param annotation Annotation to be removed
     */
    @NonNull
    public final Completable removeAnnotationFromPageAsync(final @NonNull Annotation annotation) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                removeAnnotationFromPage(annotation);
            }
        }).subscribeOn(document.getScheduler(5));
    }

    /**
     * Updates the properties of the native annotation. Returns {@code null} if the update failed.
     *
     * @hide
     */
    @Nullable
    public final RectF setProperties(@NonNull NativeAnnotation nativeAnnotation,
                                     byte[] messagePack) {
        // A RuntimeException from the native update turns into a null result instead of
        // propagating.
        RectF bbox;
        synchronized (this) {
            try {
                bbox = annotationManager.updateProperties(nativeAnnotation, messagePack);
            } catch (RuntimeException e) {
                Object[] args = {nativeAnnotation};
                bbox = null;
            }
            // Backend sync runs even when the update failed, as long as automatic synchronization
            // is on.
            if (synchronizeToBackend) {
                annotationManager.synchronizeToBackend();
            }
        }
        return bbox;
    }

    /**
     * Sets whether changes made through {@link #setProperties(NativeAnnotation, byte[])}
     * are synchronized to the backend right away.
     *
     * @hide
     */
    public final void setSynchronizeToBackendAutomatically(boolean synchronize) {
        synchronizeToBackend = synchronize;
    }

    /** @hide */
    @NonNull
    public final NativeAnnotationManager getNativeAnnotationManager() {
        return annotationManager;
    }

    /** @hide */
    @NonNull
    public final NativeResourceManager getNativeResourceManager() {
        return resourceManager;
    }

    /**
     * This returns the cached list itself, not a copy, so callers must copy it before handing it
     * out.
     */
    @Nullable
    private List<Annotation> getCachedAnnotations(@IntRange(from = 0) int pageIndex) {
        synchronized (this) {
            List<Annotation> annotations = cachedAnnotations.get(pageIndex);
            if (annotations == null) {
                return null;
            }
            return annotations;
        }
    }

    /**
     * Only modified annotations are prepared, and all of them before the native backend sync, so
     * their pending changes are part of it.
     */
    public final void prepareForSave() {
        synchronized (this) {
            for (int i = 0; i < cachedAnnotations.size(); i++) {
                for (Annotation a : cachedAnnotations.valueAt(i)) {
                    if (a.isModified()) {
                        a.prepareForSave();
                    }
                }
            }
            annotationManager.synchronizeToBackend();
        }
    }

    /**
     * Both the add/remove flag and every cached annotation's modified flag are reset, so isDirty
     * reports false until the next change.
     */
    public final void clearDirty() {
        synchronized (this) {
            dirty = false;
            for (int i = 0; i < cachedAnnotations.size(); i++) {
                for (Annotation a : cachedAnnotations.valueAt(i)) {
                    a.clearModified();
                }
            }
        }
    }

    /**
     * Checks whether annotations were added, removed or modified and need to be saved
     *
     * @return {@code true} if annotations were added, removed or modified, {@code false} otherwise
     * @hide
     */
    public final boolean isDirty() {
        synchronized (this) {
            // The flag covers additions and removals; edits to single annotations are found
            // through their modified state below. Only pages already in the cache are checked.
            if (dirty) {
                return true;
            }

            for (int i = 0; i < cachedAnnotations.size(); i++) {
                for (Annotation a : cachedAnnotations.valueAt(i)) {
                    if (a.isModified()) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public final void renderAnnotation(NativeAnnotation annotation, Bitmap bitmap, int pageX, int pageY, int width,
                                 int height) {
        annotationManager.draw(annotation, bitmap, pageX, pageY, width, height);
    }

    /**
     * Later reads map pages again from native state. Annotation objects already handed out are not
     * detached.
     */
    public final void clearCache() {
        synchronized (this) {
            cachedAnnotations.clear();
        }
    }

    /**
     * Refreshes the cached annotations of the given pages.
     *
     * @hide
     */
    @NonNull
    public final Single<List<Annotation>> refreshCachedAnnotationsForPagesAsync(final @NonNull Set<Integer> pages) {
        // The refresh runs when subscribed, on the document scheduler, and emits the refreshed and
        // left-over annotations.
        return Single.fromCallable(new Callable<List<Annotation>>() {
            @Override
            public List<Annotation> call() throws Exception {
                return refreshCachedAnnotationsForPages(pages);
            }
        }).subscribeOn(document.getScheduler(15));
    }

    @NonNull
    private List<Annotation> refreshCachedAnnotationsForPages(final @NonNull Set<Integer> pages) {
        final List<Annotation> allAnnotations = new ArrayList<>();
        synchronized (this) {
            for (Integer pageIndex : pages) {
                // This is a copy, so removing rebound entries from it further down never touches
                // the cache.
                final List<Annotation> originalAnnotations = getAnnotations(pageIndex);
                // Make sure to clear cache so that new annotations are re-mapped
                // and don't wrongly rely on previous state.
                cachedAnnotations.remove(pageIndex);

                final ArrayList<NativeAnnotationMapping> annotationMappings =
                        annotationManager.refreshCacheForPage(pageIndex);
                // With the cache entry gone, this maps the page again from native state into fresh
                // Annotation objects.
                final List<Annotation> annotations = getAnnotations(pageIndex);

                for (final NativeAnnotationMapping mapping : annotationMappings) {
                    if (mapping.getFirst() == null) continue;

                    // A null second entry means the annotation no longer exists natively, so the
                    // old Java object is detached and no replacement is added.
                    if (mapping.getSecond() == null) {//this one got deleted
                        final Annotation destroyedAnnotation = findAnnotationByObjectNumber(
                                originalAnnotations, mapping.getFirst().getAnnotationID());
                        if (destroyedAnnotation != null) {
                            destroyedAnnotation.detachFromDocument();
                        }
                        continue;
                    }

                    //rebinding time...
                    final Annotation originalAnnotation = findAnnotationByObjectNumber(
                            originalAnnotations, mapping.getFirst().getAnnotationID());

                    final Annotation rebindedAnnotation = findAnnotationByObjectNumber(
                            annotations, mapping.getSecond().getAnnotationID());

                    if (rebindedAnnotation == null) continue;

                    annotations.remove(rebindedAnnotation);

                    if (originalAnnotation != null) {
                        originalAnnotations.remove(originalAnnotation);
                        originalAnnotation.rebind(rebindedAnnotation.binding);
                        annotations.add(originalAnnotation);
                    } else {
                        annotations.add(rebindedAnnotation);
                    }
                }
                // Old annotations with no matching mapping stay in the returned list, after the
                // refreshed ones. The returned list is not sorted; only the cached list is.
                allAnnotations.addAll(originalAnnotations);
                allAnnotations.addAll(annotations);
                // Swapped-in annotations were appended at the end, so the list is sorted again to
                // keep binary search in getAnnotation valid.
                Collections.sort(annotations, objectNumberComparator);
                cachedAnnotations.put(pageIndex, annotations);
            }
        }
        return allAnnotations;
    }

    /**
     * This is a linear scan, so it does not depend on the list being sorted. The long ID is
     * compared against the int object number.
     */
    @Nullable
    private static Annotation findAnnotationByObjectNumber(@NonNull List<Annotation> annotations, long objectNumber) {
        for (Annotation a : annotations) {
            if (a.getObjectNumber() == objectNumber) {
                return a;
            }
        }
        return null;
    }

    /** @hide */
    public final void registerOnAnnotationProviderUpdatedListener(@NonNull final OnAnnotationProviderUpdatedListener listener) {
        listeners.add(listener);
    }

    /** @hide */
    public final void unregisterOnAnnotationProviderUpdatedListener(@NonNull final OnAnnotationProviderUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Used to listen to changes performed through AnnotationProvider.
     * @hide
     */
    public interface OnAnnotationProviderUpdatedListener {
        void onAnnotationCreated(@NonNull Annotation annotation);
        void onAnnotationUpdated(@NonNull Annotation annotation);
        void onAnnotationDeleted(@NonNull Annotation annotation);
    }
}
