/*
 * Supplies a Volley request queue to processors and takes back a processor reported as done.
 */
package com.elvavia.lne.webservices.classic.providers;

import com.android.volley.RequestQueue;
import com.elvavia.lne.webservices.classic.processors.Processor;

/**
 * Providers
 */

public interface QueueProvider {

    public RequestQueue getQueue();

    public void done(Processor p);

}
