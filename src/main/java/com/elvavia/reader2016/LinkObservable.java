/*
 * Observable whose notifyObservers reaches observers even when nothing marked it changed.
 */
package com.elvavia.reader2016;

import java.util.Observable;

public class LinkObservable extends Observable
{
    @Override
    public void notifyObservers(Object arg)
    {
        /* Forced notification (without link changed) */
        setChanged();
        super.notifyObservers(arg);
    }
}
