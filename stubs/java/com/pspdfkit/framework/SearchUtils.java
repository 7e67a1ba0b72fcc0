package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import java.util.List;

/** Stand-in for PSPDFKit (a commercial PDF renderer, not served): binary search of a sorted list by an int key. */
public final class SearchUtils {

    private SearchUtils() {
    }

    public interface KeyComparator<T> {
        /** Negative, zero or positive as the element's key is below, at or above key. */
        int compare(@NonNull T element, int key);
    }

    /** The index of the element with the key, or -(insertion point) - 1 when there is none. */
    public static <T> int binarySearch(@NonNull List<T> list, int key, @NonNull KeyComparator<T> comparator) {
        int low = 0;
        int high = list.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = comparator.compare(list.get(mid), key);
            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }
}
