/*
 * Logs an exception at the requested Android log level and, for Exception arguments only, passes
 * it on to the single ErrorEventsListener set through addErrorListener. For an
 * OpenDlyArchiveException that carries a result, the result's name is appended to the message. The
 * Error overload only logs, and INFO, like DEBUG, is written as a debug entry.
 */
package com.elvavia.reader2016;

import android.util.Log;

import com.elvavia.adeliverycore.exceptions.OpenDlyArchiveException;
import com.elvavia.reader2016.events.ErrorEventsListener;

public class ReaderExceptionLogger {
    private static ErrorEventsListener mEEL;

    public static void logExceptions(String tag, String msg, Exception e, LOG type) {
        if (e instanceof OpenDlyArchiveException) {
            OpenDlyArchiveException de = (OpenDlyArchiveException) e;
            if(de.getResult() != null) {
                msg += " result : " + de.getResult().name();
            }
        }

        switch (type) {
            case WARNING:
                Log.w(tag, msg, e);
                break;
            case ERROR:
                Log.e(tag, msg, e);
                break;
            case DEBUG:
            default:
                Log.d(tag, msg, e);
                break;
        }

        // A second addErrorListener call replaces the first, and removeErrorListener stops
        // forwarding.
        if (mEEL != null) {
            mEEL.onError(e);
        }
    }

    public static void logExceptions(String tag, String msg, Error e, LOG type) {
        switch (type) {
            case WARNING:
                Log.w(tag, msg, e);
                break;
            case ERROR:
                Log.e(tag, msg, e);
                break;
            case DEBUG:
            default:
                Log.d(tag, msg, e);
                break;
        }
    }

    public enum LOG {
        WARNING, ERROR, DEBUG, INFO
    }

    public static void addErrorListener(ErrorEventsListener eel) {
        mEEL = eel;
    }

    public static void removeErrorListener() {
        mEEL = null;
    }
}
