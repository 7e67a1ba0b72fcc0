package com.elvavia.reader2016.events;

import android.app.Activity;

/**
 * This interface enables the communication for interaction from the menu to the
 * host application
 */
public interface MenuEventsListener {

    /**
     * Opens the Help screen
     *
     * @param activity current reader activity
     */
    void clickHelp(Activity activity);

    /**
     * Opens the Summary screen
     *
     * @param activity current reader activity
     */
    void clickSummary(Activity activity);

    /**
     * Cycles among bookmarks automatically depending on the page currently
     * displayed by the reader<ul>
     * <li><tt>gotoPage == 0</tt> calls for showing the first bookmark</li>
     * <li><tt>gotopage == -1</tt> calls for showing the previous bookmark</li>
     * <li>any other value calls for showing automatically next bookmark</li>
     * </ul>
     *
     * @param activity current reader activity
     * @param gotoPage page for cycling among bookmarks
     */
    void clickBookmarkGotoPage(Activity activity, int gotoPage);
}
