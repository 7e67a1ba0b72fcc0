package com.elvavia.reader2016.help;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvavia.reader2016.R;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class HelpActivity extends AppCompatActivity {
    private View mContentView;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);
        // This is the same XWalkView used below; fullscreen() applies the system UI flags to it,
        // so it must be assigned first.
        mContentView = findViewById(R.id.xWalkWebView);

        fullscreen();
        initWebView();
    }

    /**
     * Initialises the webview used for displaying the helper.
     */
    private void initWebView() {
        XWalkView webview = ((XWalkView) findViewById(R.id.xWalkWebView));
        if (webview != null) {
            // Only methods marked @JavascriptInterface, closeHelp and translateForId, can be
            // called by the page script through this name.
            webview.addJavascriptInterface(this, "android_interface");
            XWalkPreferences.setValue("remote-debugging",
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            XWalkPreferences.setValue(
                    XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, false
            );
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        super.onStart();

        XWalkView webview = ((XWalkView) findViewById(R.id.xWalkWebView));
        if (webview != null) {
            // The page loads on every onStart, so coming back to the activity reloads the help.
            webview.load(
                    "file:///android_asset/web-help/iframe_navigation.html",
                    null);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        XWalkView webview = ((XWalkView) findViewById(R.id.xWalkWebView));
        if (webview != null) {
            // The script bridge is detached before the view is destroyed.
            webview.addJavascriptInterface(null, "android_interface");
            webview.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Hides the various parts of the UI when this activity is fullscreen.
     */
    private void fullscreen() {
        // Below KitKat the action bar and system bars stay visible, because IMMERSIVE_STICKY needs
        // API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hide the action bar
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            // Keep the layout stable when the system bars hide and show.
            mContentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE       // dim the bars
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN        // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Closes the help.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void closeHelp() {
        finish();
    }

    /**
     * Translates the strings in the XML that match the provided id.
     *
     * @param id    The name of the string resource.
     * @return      The translated string, or null if none matches.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public String translateForId(final String id) {
        // getIdentifier returns 0 when no string resource has this name, which is why null is
        // returned in that case.
        int resID = getResources().getIdentifier(
                id, "string", getPackageName());

        String reply = null;
        if (resID > 0) {
            reply = getString(resID);
        }
        return reply;
    }
}
