/*
 * Shows a single page, taken from the "previewurl" intent extra, in a Crosswalk view and closes
 * itself when the page navigates anywhere else. Loading waits for two events, the Crosswalk
 * runtime becoming ready and onStart, each of which sets a flag and calls tryLoadUrl, so the load
 * happens once both hold, whichever arrives last. onStop clears the started flag, so a later
 * onStart loads the page again. The back key or a back press simply finishes the activity.
 */
package com.elvavia.lne.ui.activities;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elvavia.lne.R;

import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class PreviewActivity extends XWalkActivity {

    private boolean m_started;
    private boolean m_xwalkReady;

    public static final String URL = "previewurl";
    /**
     * Empty by default and stays so when the intent carries no extras.
     */
    protected String _url = "";


    @Override
    protected void onXWalkReady() {

        m_xwalkReady = true;
        tryLoadUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);

        // allow local debug only if api level 19 or more and app in debug mode
        if (Build.VERSION.SDK_INT >= 19) {
            if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            _url = extras.getString(URL);
    }

    @Override
    protected void onStart() {
        super.onStart();

        m_started = true;
        tryLoadUrl();
    }

    private void tryLoadUrl() {
        if (m_xwalkReady && m_started) {
            XWalkView xWalkView = (XWalkView) findViewById(R.id.xwalkView);
            if (xWalkView != null) {
                // The cache is cleared before each load so the preview is fetched anew.
                xWalkView.clearCache(true);

                xWalkView.setResourceClient(new XWalkResourceClient(xWalkView) {

                    @Override
                    public boolean shouldOverrideUrlLoading(XWalkView view,
                                                            String url) {
                        // Any URL other than the preview one finishes the activity and returns
                        // true to stop that load; the preview URL itself loads normally.
                        if (!url.equals(_url)) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });

                // Remote debugging follows the debuggable flag, and pages loaded from files get no
                // universal access.
                boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                XWalkPreferences.setValue("remote-debugging", debuggable);
                XWalkPreferences.setValue("allow-universal-access-from-file", false);
            }
            xWalkView.loadUrl(_url);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        m_started = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back calls onBackPressed, which finishes, and the event is still passed on to the
        // parent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
