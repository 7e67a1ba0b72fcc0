/*
 * Checked exception that carries a numeric error code next to its message, so callers can branch
 * on the code rather than parse text.
 */
package com.elvavia.lne.webservices.classic.exceptions;

public class WebServiceException extends Exception {

    public final static int ERRCODE_USER_ALREADY_EXISTS = 1;
    public final static int ERRCODE_BAD_LOGIN_PARAMS = 2;
    public final static int ERRCODE_USER_UNKNOWN = 3;
    public final static int ERRCODE_REVIEW_NOT_READY = 4;
    public final static int ERRCODE_NO_REVIEW = 5;
    public final static int ERRCODE_NO_ARTICLE_SELECTED = 6;
    public final static int ERRCODE_NO_FAVORITES = 7;
    public final static int ERRCODE_NO_ARTICLE_LINKED = 8;

    /**
     * Negative codes sit outside the positive codes above; getLNEErrCode falls back to
     * ERRCODE_UNKNOWN.
     */
    public static final int ERRCODE_UNKNOWN = -1;
    public static final int ERRCODE_USER_ID_NULL = -2;


    public final int code;

    public WebServiceException(int errCode, String errMessage) {
        super(errMessage);
        code = errCode;
    }

    /**
     * Returns the code of a WebServiceException, or ERRCODE_UNKNOWN (-1) for any other throwable;
     * this includes null, because instanceof is false for null.
     */
    public static int getLNEErrCode(Throwable err) {
        if (err instanceof WebServiceException)
            return ((WebServiceException) err).code;
        return ERRCODE_UNKNOWN;
    }
}
