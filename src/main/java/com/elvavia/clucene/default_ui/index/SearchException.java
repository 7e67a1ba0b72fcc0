package com.elvavia.clucene.default_ui.index;

/**
 * Checked error from Indexer.search. SearchThread hands it to SearchCallback.onSearchException
 * instead of throwing it.
 */
public class SearchException extends Exception {

    /**
     * A fixed id keeps serialized instances compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = -2241042604843883665L;

    /**
     * Create a new exception without any details.
     */
    public SearchException() {
        super();
    }

    /**
     * Create a new exception with the given detailed message.
     * 
     * @param detailMessage
     */
    public SearchException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Create a new exception with the given detailed message and the cause of
     * the error.
     * 
     * @param detailMessage
     * @param cause
     */
    public SearchException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
