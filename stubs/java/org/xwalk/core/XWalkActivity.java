package org.xwalk.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Crosswalk (org.xwalk.core, a web runtime, not served), handing on to Android's WebView: an activity told when the runtime is
 * ready. Android's WebView is always there, so that is as soon as the activity is created.
 */
public abstract class XWalkActivity extends Activity {

    protected abstract void onXWalkReady();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onXWalkReady();
    }
}
