/*
 * Callback contract handed the reader activity when it starts and pauses.
 */
package com.elvavia.reader2016.events;

import android.app.Activity;

public interface ReaderCycleLifeListener {
    void onStart(Activity activity);

    void onPause(Activity activity);
}
