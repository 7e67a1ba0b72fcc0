/*
 * Bridges script running in a Crosswalk web view to the article reader. Script calls the annotated
 * methods to report events, to read a layout size and to read query parameters. Each event call is
 * wrapped in a Runnable and posted to the handler given at construction, which then calls the
 * listener. The app side supplies state first: setQueryVariablesFromUrl fills the parameter map
 * and setInnerSize sets the size, and script later reads both back.
 */
package com.elvavia.reader2016.articles;

import android.os.Handler;
import android.util.Log;

import com.elvavia.reader2016.articles.listeners.ArticlesReaderActivityListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

public class ArticlesReaderJavascriptInterface {

    public static final String INTERFACE_NAME = "android_interface";
    /**
     * Holds the query parameters from every URL passed to setQueryVariablesFromUrl. Entries
     * accumulate across calls and are never removed by this class.
     */
    private final HashMap<String, String> queryVariables;
    final boolean domStorageEnabled;
    final boolean loadWithOverviewMode;
    final boolean useWideViewPort;
    private final Handler mMainThreadHandler;
    private ArticlesReaderActivityListener mListener;
    /**
     * Declared volatile so that a size written by setInnerSize is visible to bridge calls that
     * read it on another thread.
     */
    private volatile int innerWidth;
    private volatile int innerHeight;

    public ArticlesReaderJavascriptInterface(Handler mainThreadHandler) {
        this.mMainThreadHandler = mainThreadHandler;
        queryVariables = new HashMap<String, String>();
        domStorageEnabled = true;
        loadWithOverviewMode = true;
        useWideViewPort = true;
        // Script reads 500 x 500 until setInnerSize is called.
        this.innerWidth = 500;
        this.innerHeight = 500;
    }

    public void setArticleListener(ArticlesReaderActivityListener articlesListener) {
        this.mListener = articlesListener;
    }

    public void removeArticleListener() {
        this.mListener = null;
    }

    /*
    EXPECTED STRINGFILE URL 
    "./text/8426.html?p=No%20CRM%20Study&num=8426&pgLen=7300&goToPage=11"
	 */
    public String setQueryVariablesFromUrl(String stringURI) {
        // Stores each key=value pair after '?' and returns the part before it. For example
        // "./text/8426.html?num=8426&goToPage=11" returns "./text/8426.html" and stores num=8426
        // and goToPage=11. Values are kept URL-encoded. A parameter without a value stores "". A
        // repeated key keeps the last value, and entries from earlier calls remain.
        int idx = stringURI.indexOf('?');
        if (idx != -1) {
            String stringQueryVariables = stringURI.substring(idx + 1);
            String[] parameters = stringQueryVariables.split("&");
            for (String parameter : parameters) {
                // split drops trailing empty strings, so "k=" yields one element and stores "".
                // When there is more than one '=', only the text up to the second '=' is kept; for
                // example, "a=b=c" stores a=b.
                String[] entry = parameter.split("=");
                this.queryVariables.put(entry[0], entry.length > 1 ? entry[1] : "");
            }
            stringURI = stringURI.substring(0, idx);
        }
        return stringURI;
    }

    public void setInnerSize(int width, int height) {
        this.innerWidth = width;
        this.innerHeight = height;
    }

    /*
        JS Interface
    */

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onArticleOpen(final String entityId, final String title) {
        // The listener is read inside run(), so it is the one current when the Runnable executes,
        // not when script made the call. If removeArticleListener runs before a posted Runnable,
        // that event is dropped.
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onArticleOpen(entityId, title);
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onBonusClicked(final String bonusId) {
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onBonusClicked(bonusId);
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onSeekTime(final int milliseconds) {
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onSeekTime(milliseconds);
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onDefinitionOpen(final String term) {
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onDefinitionOpen(term);
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onDefinitionClose() {
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onDefinitionClose();
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getInnerWidth(int scaleFactor) {
        // Uses integer division: width 1080 with scaleFactor 3 gives 360, and 1000 with 3 gives
        // 333. A scaleFactor of 0 throws ArithmeticException.
        return this.innerWidth / scaleFactor;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public int getInnerHeight(int scaleFactor) {
        return this.innerHeight / scaleFactor;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String getQueryVariable(String key) {
        // A missing key returns "", the same value stored for a parameter given without a value,
        // so script cannot tell the two cases apart.
        return (this.queryVariables.containsKey(key)) ? this.queryVariables.get(key) : "";
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void logNum(int number) {
        // Writes a debug log entry tagged with this class's full name.
        Log.d(this.getClass().getName(), Integer.toString(number));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void logText(String text) {
        Log.d(this.getClass().getName(), text);
    }
	
	/*
	 * This is called by JS onClose, onSwitchReader, onEntityChanged
	 */

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClose(String reason) {
        // The reason argument is not forwarded; the listener only learns that a close happened.
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            mListener.onClose();
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onSwitchReader(String stringJason) {
        this.mMainThreadHandler.post(
                new Runnable() {
                    public void run() {
                        if (null != mListener) {
                            // These defaults reach the listener for any field that could not be
                            // read.
                            int pdfPageNumber = -1;
                            String entityId = null;
                            try {
                                // Parsing runs inside run(), on the handler's thread, and the
                                // listener is called even when parsing fails. For
                                // {"entityId":"42"} with no pdfPage, getString succeeds before
                                // getInt throws, so the listener receives ("42", -1). Malformed
                                // JSON gives (null, -1).
                                JSONObject json = new JSONObject(stringJason);
                                entityId = json.getString("entityId");
                                pdfPageNumber = json.getInt("pdfPage");
                            } catch (JSONException e) {
                                Log.e(this.getClass().getName(), "onSwitchReader", e);
                            }
                            mListener.switchReader(entityId, pdfPageNumber);
                        }
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onEntityChanged(String stringJason) {
        // Unlike onSwitchReader, this parses on the calling thread and reads the keys "id" and
        // "title". Only a complete object reaches the listener, through the Runnable that
        // onArticleOpen posts; a parse failure is only logged.
        try {
            JSONObject json = new JSONObject(stringJason);
            String entityId = json.getString("id");
            String title = json.getString("title");
            this.onArticleOpen(entityId, title);
        } catch (JSONException e) {
            Log.e(this.getClass().getName(), "onEntityChanged", e);
        }

    }

}
