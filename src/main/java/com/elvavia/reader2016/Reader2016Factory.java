/*
 * Static entry point for the reader: launchReader starts it through ReaderController with a
 * document URI and a ReaderParams options bundle. The listener setters and the last-document
 * lookup all forward to the same controller, so listeners set here apply to whatever reader it
 * runs. The private constructor keeps the class from being instantiated.
 */
package com.elvavia.reader2016;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.elvavia.reader2016.events.MainEventsListener;
import com.elvavia.reader2016.events.MenuEventsListener;
import com.elvavia.reader2016.events.ReaderCycleLifeListener;
import com.elvavia.reader2016.events.SecondaryEventsListener;

import java.util.List;

public class Reader2016Factory
{
    /* Constructor */
    private Reader2016Factory() {}

    /* Reader parameters */
    public static class ReaderParams
    {
        /**
         * Plain mutable options handed to ReaderController.init; the defaults give grid view on,
         * search and web reader off, and no title or provider authority.
         */
        public boolean openOnWebReader = false;
        public boolean restartPreviousActivityOnFinish = false;
        public boolean allowGrid = true;
        public boolean enabledSearch = false;
        @Deprecated
        public int openPage = -1;
        public int flags = 0x00010000;
        public String providerAuthority = null;
        public String title = null;
    }

    /**
     * Returns false without touching the controller when docUri is null; otherwise returns
     * whatever ReaderController.init reports.
     */
    public static boolean launchReader(Activity parentActivity, Uri docUri, ReaderParams params)
    {
        if (null != docUri)
            return ReaderController.init(parentActivity, docUri, params);

        return false;
    }

    /* Events Listeners */
    public static void setMainEventsListener(MainEventsListener listener)
    {
        ReaderController.setMainEventsListener(listener);
    }

    public static void setMenuEventsListener(MenuEventsListener listener)
    {
        ReaderController.setMenuEventsListener(listener);
    }

    public static void setReaderCycleLifeListener(ReaderCycleLifeListener listener)
    {
        ReaderController.setReaderCycleLifeListener(listener);
    }

    public static void setSecondaryEventsListener(SecondaryEventsListener listener)
    {
        ReaderController.setSecondaryEventsListener(listener);
    }

    /* Last doc. opened */
    public static List<String> getLastDocReadPath(@NonNull String providerAuthority)
    {
        return ReaderController.getLastDocReadPath(providerAuthority);
    }
}
