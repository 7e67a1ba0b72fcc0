package com.elvavia.reader2016.events;

import android.app.Activity;

/**
 * This interface enables the communication for the host application to react
 * depending on the current main activity displayed.
 */
public interface MainEventsListener {
    /**
     * On call of this method, the host application should prepare resources
     * dedicated to the summary activity.
     *
     * @param activity current context activity
     * @param startingPage the page displayed at the time of the call
     * @param publicationUrl the formatted url to access the current publication
     */
    void onArticleOpen(Activity activity, int startingPage, String publicationUrl);

    /**
     * On call of this method, the host application should prepare resources
     * dedicated to the main activity.<br/>
     *
     * The range will contain only one element, except for the various "minimum
     * tablet" layouts, where can be found two pages of a double page display.
     *
     * @param activity current context activity
     * @param pages the page range currently displayed
     */
    void onPagesOpen(Activity activity, int[] pages);

    /**
     * On call of this method, the host application should release resources
     * specifics to the main activity
     */
    void onReaderClose();
}
