package com.elvavia.reader2016.events;

/**
 * This interface enables the communication for errors and warnings from Reader
 * to the host application.
 */
public interface ErrorEventsListener {
    /**
     * The Reader facade uses this method to send to the host application an
     * exception happened during reader launching.
     *
     * @param e the exception happened.
     */
    void onError(Exception e);

    /**
     * The Reader facade uses this method to send to the host application an
     * warning happened during reader launching.
     *
     * @param err the warning happened.
     */
    void onError(Error err);
}
