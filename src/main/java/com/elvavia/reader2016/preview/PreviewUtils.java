package com.elvavia.reader2016.preview;

import android.content.res.Configuration;

public class PreviewUtils {

    private PreviewUtils() {
    }

    /**
     * In portrait mode, index are 1/1
     * Otherwise, we display 2 pages per index, except for the first one that is 0 (vertical page) 1 (then 2 3) 2 (then 4 5) etc...
     *
     * @param orientation the device orientation
     * @param recyclerViewPosition the index to consider
     * @return the index to use for page manipulation
     */
    public static int getIndexForRecyclerViewPositionToPage(int orientation, int recyclerViewPosition) {
        // Any orientation other than portrait, including undefined, maps as landscape.
        boolean isLandscape = (orientation != Configuration.ORIENTATION_PORTRAIT);

        int index = recyclerViewPosition;
        if (isLandscape) {
            // Position p maps to page 2p-1, clamped at 0: 0 to 0, 1 to 1, 2 to 3, 3 to 5. That is
            // the first page of each spread.
            index = (recyclerViewPosition << 1) - 1;
            if (index < 0) {
                index = 0;
            }
        }

        return index;
    }

    /**
     * In portrait mode, index are 1/1
     * Otherwise, we display 2 pages per index, except for the first one that is 0
     *
     * @param orientation the device orientation
     * @param journalIndex the index to consider
     * @return the index to display on screen
     */
    public static int getPageToIndexForRecyclerViewPosition(int orientation, int journalIndex) {
        boolean isLandscape = (orientation != Configuration.ORIENTATION_PORTRAIT);

        int recyclerViewIndex = journalIndex;
        if (isLandscape) {
            // Inverse mapping: page (p+1)/2, so 0 to 0, pages 1 and 2 to 1, and 3 and 4 to 2.
            recyclerViewIndex = (journalIndex + 1) >> 1;
        }

        return recyclerViewIndex;
    }

}
