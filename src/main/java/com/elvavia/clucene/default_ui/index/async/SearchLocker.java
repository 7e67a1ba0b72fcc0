/*
 * Tracks, under the object's monitor, whether a search is running and whether it has been asked to
 * cancel.
 */
package com.elvavia.clucene.default_ui.index.async;

/**
 * Class which manages the state of the current searching process.
 * 
 */
public class SearchLocker {

    private boolean m_isSearching;
    private boolean m_cancel;

    /**
     * Default constructor.
     */
    public SearchLocker() {
        m_isSearching = false;
        m_cancel = false;
    }

    public synchronized void lock() {
        m_isSearching = true;
        m_cancel = false;
    }

    public synchronized void cancel() {
        if (m_isSearching == true) {
            // Cancel is only recorded while searching; an idle cancel leaves the flag false, and
            // lock clears it anyway, so a stale request cannot abort the next search.
            m_cancel = true;
        } else {
            m_cancel = false;
        }
    }

    public synchronized void unlock() {
        m_isSearching = false;
        m_cancel = false;
    }

    public synchronized boolean mustCancelSearch() {
        return m_cancel;
    }

    public synchronized boolean isSearching() {
        return m_isSearching;
    }
}
