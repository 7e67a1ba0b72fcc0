/*
 * Hosts an XWalkView that shows an article with HTML readers bundled in the app's assets, and
 * answers the view's resource requests from the current DLYProvider or from theme files. A static
 * listener is told when the activity is created, and it can then hand over a provider through
 * setProvider, which picks one of three reader types. onStart calls load, which builds an asset
 * URL for that type. The nested XWalkResourceClient then maps each request the page makes onto
 * provider content, bundled assets or theme files. onDestroy detaches the JavaScript bridge, the
 * toolbar listener and the bonus handler, and reports the teardown to the same listener.
 */
package com.elvavia.reader2016;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.elvavia.layouttheme.GridThemeHandler;
import com.elvavia.layouttheme.ThemeFile;
import com.elvavia.layouttheme.ThemeHandler;
import com.elvavia.reader2016.articles.ArticlesReaderJavascriptInterface;
import com.elvavia.reader2016.articles.listeners.ArticlesReaderActivityListener;
import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusReaderLayout;
import com.elvavia.reader2016.providers.DLYProvider;
import com.elvavia.reader2016.utils.BonusHandlerInterface;

import java.net.Inet4Address;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Displays an article in a web view
 */
public class WebReaderActivity extends AppCompatActivity implements BonusHandlerInterface {

    /**
     * Static, so one listener is shared by every instance and must be registered before onCreate
     * runs for the creation callback to fire; it also receives the page number chosen from the PDF
     * menu action and the destroy notice.
     */
    private static WebReaderActivityListener mSWebReaderActivityListener ;
    private ArticlesReaderJavascriptInterface mJSInterface ;
    WebReaderRequestIntercept mRequestIntercept ;
    private DLYProvider mProvider ;
    /**
     * Set only by setProvider and never cleared, so it is null until a provider arrives; load
     * returns early without a provider, which keeps the switches below from seeing null.
     */
    private ReaderType mReaderType ;

    /**
     * Charset name handed to every WebResourceResponse built by the request intercept.
     */
    private String utf8;

    @Override
    public BonusHandler getBonusHandler() {
        return mBonusHandler ;
    }
    /**
     * Looks up the bonus layout on every call rather than holding it, so both operations do
     * nothing when the inflated layout has no bonus view.
     */
    private BonusHandler mBonusHandler = new BonusHandler() {
        void clearBonus() {
            final BonusReaderLayout lLayout = (BonusReaderLayout) findViewById(R.id.bonusLayout);
            if(lLayout != null) {
                lLayout.clearBonus() ;
            }
        }
        void showBonus(Bonus pBonus, DLYProvider pProvider) {
            final BonusReaderLayout lLayout = (BonusReaderLayout) findViewById(R.id.bonusLayout);
            if(lLayout != null) {
                lLayout.showBonus(pBonus, pProvider) ;
            }
        }
    } ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An inflation failure is logged and shows a dialog whose OK button finishes the activity;
        // setup below still runs, and the view lookups there return null and are skipped.
        try {
            setContentView(R.layout.activity_web_reader);
        } catch(Exception e) {
            ReaderExceptionLogger.logExceptions(this.getClass().getName(), "inflate", e, ReaderExceptionLogger.LOG.ERROR);

            final AlertDialog.Builder builder = new AlertDialog.Builder(WebReaderActivity.this);
            builder.setTitle(getString(R.string.title_error));
            builder.setMessage(getString(R.string.opening_web_reader));
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.show();
        }

        // StandardCharsets is only available from API 19
        this.utf8 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8.name() : "UTF-8";
        // The listener is notified last, after the toolbar and web view are wired, so a listener
        // that calls setProvider or setArticleListener finds the JavaScript interface already in
        // place before onStart calls load.
        mBonusHandler.setActivity(this);
        initToolBar() ;
        initWebView() ;
        if(mSWebReaderActivityListener != null) {
            mSWebReaderActivityListener.onWebReaderActivityCreated(this);
        }
    }

    /**
     * Clears the whole cache, including disk files, so content from a previous article is not
     * reused, then routes every resource request through WebReaderRequestIntercept. The Handler is
     * created on the thread that runs onCreate and is passed to the JavaScript interface. Remote
     * debugging follows the app's debuggable flag.
     */
    private void initWebView() {
        final XWalkView lXWalkWebView = (XWalkView) findViewById(R.id.xWalkWebView);
        if(lXWalkWebView != null) {
            lXWalkWebView.clearCache(true);
            mRequestIntercept = new WebReaderRequestIntercept(lXWalkWebView);
            lXWalkWebView.setResourceClient(mRequestIntercept);
            final Handler lHandler = new Handler() ;
            mJSInterface = new ArticlesReaderJavascriptInterface(lHandler);
            lXWalkWebView.addJavascriptInterface(mJSInterface, "android_interface");
            XWalkPreferences.setValue("remote-debugging",
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            XWalkPreferences.setValue("allow-universal-access-from-file", true);
        }
    }

    /**
     * The navigation icon opens the script-side navigation instead of acting as Up; the toolbar
     * starts visible and load hides it for themed readers.
     */
    private void initToolBar() {
        final Toolbar lToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(lToolBar);
        toolBarVisibility(true) ;
        if ((getSupportFragmentManager() != null) && (getSupportActionBar() != null)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.reader_topbar_picto_menu);
        }
        if (lToolBar != null) {
            lToolBar.setTitle("");
            lToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View icon_spinner) {
                    toogleMenu(true);
                }
            });
        }
    }

    private void toolBarVisibility(boolean pVisibility) {
        final Toolbar lToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (lToolBar != null) {
            lToolBar.setVisibility(pVisibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the V2 reader page is driven by script here; for themed readers, or before a provider
     * is set, the call does nothing. true sends 1 and false sends 0.
     */
    private void toogleMenu(boolean pVisibility) {
        if(mReaderType != ReaderType.V2) return ;

        final XWalkView lXWalkWebView = (XWalkView) findViewById(R.id.xWalkWebView);
        if(lXWalkWebView == null) return ;

        if (pVisibility) {
            lXWalkWebView.evaluateJavascript("G_WREADER.toggleNavigation(1)", null);
        } else {
            lXWalkWebView.evaluateJavascript("G_WREADER.toggleNavigation(0)", null);
        }
    }

    static void setWebReaderActivityListener(WebReaderActivityListener pWeReaderActivityListener) {
        mSWebReaderActivityListener = pWeReaderActivityListener ;
    }

    /**
     * The checks run in priority order: a layout article wins even when a default grid theme also
     * exists, a grid theme wins over plain text, and V2 is the fallback.
     */
    void setProvider(final DLYProvider pProvider) {
        mProvider = pProvider ;
        if(mProvider.articleIsLayout()) {
            mReaderType = ReaderType.LAYOUT ;
        } else if(mProvider.hasDefaultGridTheme()) {
            mReaderType = ReaderType.GRID ;
        } else {
            mReaderType = ReaderType.V2 ;
        }
    }

    /**
     * Re-registering null under the same name drops the bridge object before the view is
     * destroyed; the listener is then told of the teardown, and the bonus handler is released and
     * cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        XWalkView lXWalkWebView = (XWalkView) findViewById(R.id.xWalkWebView);
        if(lXWalkWebView != null) {
            lXWalkWebView.addJavascriptInterface(null, "android_interface");
            lXWalkWebView.onDestroy();
        }
        final Toolbar lToolBar = (Toolbar) findViewById(R.id.toolbar);
        if(lToolBar != null) {
            lToolBar.setNavigationOnClickListener(null);
        }
        removeArticleListener();
        mJSInterface = null ;
        mRequestIntercept = null ;
        mProvider = null ;
        if(mSWebReaderActivityListener != null) {
            mSWebReaderActivityListener.onWebReaderActivityDestroyed(this);
        }
        if(mBonusHandler != null) {
            mBonusHandler.release();
        }
        mBonusHandler = null ;
    }

    /**
     * Every start, including a return from the background, sets the title and reloads the page
     * from scratch.
     */
    @Override
    public void onStart()
    {
        super.onStart() ;
        if(mProvider != null) {
            setTitle(mProvider.getTitle());
        }
        load() ;
    }

    public void load() {
        if(mProvider == null) return ;
        // Themed readers draw their own navigation, so the app toolbar is hidden for them and left
        // as it is for V2.
        if(mReaderType.isThemed()) {
            toolBarVisibility(false) ;
        }

        final XWalkView lXWalkWebView = (XWalkView) findViewById(R.id.xWalkWebView);

        final String lUrl;
        if (mReaderType == ReaderType.LAYOUT) {
            lUrl = createLayoutUrl("file:///android_asset/");
        } else if (mReaderType == ReaderType.GRID) {
            lUrl = createGridUrl("file:///android_asset/");
        } else {
            lUrl = createXMLV2Url("file:///android_asset/");
        }
        // The JavaScript interface may rewrite the URL through setQueryVariablesFromUrl; without
        // an interface the URL built here is loaded as is.
        final String lCompleteUrl = mJSInterface != null ? mJSInterface.setQueryVariablesFromUrl(lUrl) : lUrl ;
        if(lXWalkWebView != null) {
            lXWalkWebView.load(lCompleteUrl, null);
        }
    }

    String createXMLV2Url(final String pRootUrl) {
        final Bundle lBundle = this.getIntent().getExtras();

        int lPages = mProvider.getPageOfFirstArticle() ;
        String lArticleId = mProvider.getIdOfFirstArticle() ;

        if (lBundle.containsKey(ReaderController.Extra.ARTICLE_ID.name())) {
            lArticleId = lBundle.getString(ReaderController.Extra.ARTICLE_ID.name());
        }

        if (lArticleId == null) {
            Log.e(this.getClass().getName(), "Open Aritcle error");
            return "";
        }
        return pRootUrl.concat(mReaderType.getUrlBase()).concat(getV2UrlParams(lArticleId, String.valueOf(lPages))) ;
    }

    /**
     * The dashboard defaults to the provider's first one and can be overridden by an extra, and
     * the entity is optional. Dashboard "5" with entity "7" gives
     * ".../dist-layout/reader-delimobi-android.html#current/5/7", and an empty entity gives
     * "#current/5".
     */
    private String createLayoutUrl(final String pRootUrl) {
        final Bundle lBundle = this.getIntent().getExtras();
        final String lQuery = pRootUrl.concat(mReaderType.getUrlBase());
        String lDashboardNumber = mProvider.getIdOfFirstDashBoard() ;
        if (lBundle.containsKey(ReaderController.Extra.DASHBOARD_NUMBER.name())) {
            lDashboardNumber = lBundle.getString(ReaderController.Extra.DASHBOARD_NUMBER.name());
        }
        String lEntityId = "";
        if (lBundle.containsKey(ReaderController.Extra.ENTITY_ID.name())) {
            lEntityId = lBundle.getString(ReaderController.Extra.ENTITY_ID.name());
        }
        return lQuery.concat(getThemedUrlParams(lDashboardNumber, lEntityId));
    }

    /**
     * The article id extra fills the dashboard slot of the fragment; without it the URL ends in
     * "#current/".
     */
    private String createGridUrl(final String pRootUrl) {
        final Bundle lBundle = this.getIntent().getExtras();
        final String lQuery = pRootUrl.concat(mReaderType.getUrlBase());
        return lQuery.concat(getThemedUrlParams(lBundle.getString(ReaderController.Extra.ARTICLE_ID.name(), ""), null));
    }

    /**
     * Each constant ties the asset page to load, the asset folder for theme files, and the URL
     * segment that marks intercepted content.
     */
    private enum ReaderType {
        V2, GRID, LAYOUT ;

        /**
         * Built once per constant when the enum is initialised. The trailing throws that use it
         * are reached only for a constant a switch does not list.
         */
        final String errorOutputs = "Unknown " + this.getClass().getSimpleName() + " : \"" + this + "\"" ;

        public boolean isThemed() {
            switch (this) {
                case LAYOUT:
                case GRID :
                    return true;
                case V2 :
                    return false;
            }
            throw new IllegalStateException(errorOutputs) ;
        }

        public String getUrlBase() {
            switch (this) {
                case LAYOUT :
                    return "dist-layout/reader-delimobi-android.html";
                case GRID :
                    return "dist-grid/index-delimobi-android.html";
                case V2 :
                    return "dist-xml/index_dly_android.html";
            }
            throw new IllegalStateException(errorOutputs) ;
        }

        /**
         * Asked only for themed readers by getThemedWebResourceResponse; V2 has no theme folder
         * and throws.
         */
        public String getThemeFolder() {
            switch (this) {
                case LAYOUT :
                    return "dist-layout/";
                case GRID :
                    return "dist-grid/";
                case V2 :
                    throw new IllegalStateException(this.getClass().getSimpleName() + " \"" + this + "\" is not theme-friendly") ;
            }
            throw new IllegalStateException(errorOutputs) ;
        }

        /**
         * The marker searched for in requested URLs: whatever follows its last occurrence is taken
         * as the content path.
         */
        public String getContentPrefix() {
            switch (this) {
                case LAYOUT :
                    return "reader-delimobi-android.html/";
                case GRID :
                    return "index-delimobi-android.html/";
                case V2 :
                    return "TextModeContent/";
            }
            throw new IllegalStateException(errorOutputs) ;
        }
    }

    /**
     * The date and log flags are fixed at 1; only the article and page vary.
     */
    String getV2UrlParams(String pArticle, String pPage) {
        return "?title=test&article=".concat(pArticle).concat("&page=").concat(pPage).concat("&date=1").concat("&log=1");
    }
    /**
     * Builds a hash fragment rather than a query. ("12", null) gives "#current/12", and ("12",
     * "3") gives "#current/12/3".
     */
    String getThemedUrlParams(String pDashboard, String pEntity) {
        String lParam = "".concat("#current") ;
        lParam = lParam.concat("/").concat(pDashboard) ;
        if(pEntity != null && !pEntity.isEmpty()) {
            lParam = lParam.concat("/").concat(pEntity) ;
        }
        return lParam ;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu pMenu) {
        getMenuInflater().inflate(R.menu.menu_webreader, pMenu);
        return true;
    }

    /**
     * For the PDF action in the V2 reader, the page asks for its current page, and the listener is
     * told to switch readers at that page. The script result arrives as JSON text, so a plain
     * number such as 12 arrives as "12" and parses to 12. The call always falls through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_pdf){
            final ValueCallback<String> lCallback = new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String pJsonResult) {
                    if(mSWebReaderActivityListener != null) {
                        mSWebReaderActivityListener.onWebReaderActivitySwitchToReader(WebReaderActivity.this, Integer.parseInt(pJsonResult));
                    }
                }
            } ;
            final XWalkView lXWalkWebView = (XWalkView) findViewById(R.id.xWalkWebView);
            if(lXWalkWebView != null && mReaderType == ReaderType.V2) {
                lXWalkWebView.evaluateJavascript("G_WREADER.getCurrentArticlePage();", lCallback);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void setArticleListener(ArticlesReaderActivityListener pArticlesReaderActivityListener) {
        if(mJSInterface != null) {
            mJSInterface.setArticleListener(pArticlesReaderActivityListener);
        }
    }

    private void removeArticleListener() {
        if(mJSInterface != null) {
            mJSInterface.removeArticleListener();
        }
    }

    interface WebReaderActivityListener {
        void onWebReaderActivityCreated(WebReaderActivity pWebReaderActivity) ;
        void onWebReaderActivityStart(WebReaderActivity pWebReaderActivity) ;
        void onWebReaderActivityPause(WebReaderActivity pWebReaderActivity) ;
        void onWebReaderActivitySwitchToReader(WebReaderActivity pWebReaderActivity, int pPage) ;
        void onWebReaderActivityDestroyed(WebReaderActivity pWebReaderActivity) ;
    }


    /**
     * Inner class, so it reads the activity's current reader type, provider and assets at request
     * time rather than when it is created.
     */
    @SuppressWarnings("unused")
    class WebReaderRequestIntercept extends XWalkResourceClient {

        WebReaderRequestIntercept(XWalkView pView) {
            super(pView);
        }

        /**
         * Once a page finishes loading, phones close the script navigation right away; other
         * devices open it after a one-second delay.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
            if(getResources().getBoolean(R.bool.is_smart_phone)) {
                toogleMenu(false) ;
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                       toogleMenu(true);
                    }
                }, 1000);
            }
        }

        /**
         * Returning null lets the view load the URL itself. Any exception while building a
         * response, such as a missing asset, is logged and also yields null.
         */
        public WebResourceResponse shouldInterceptLoadRequest(XWalkView pView, String pUrl) {
            WebResourceResponse lResponse = null ;
            try {
                lResponse = mReaderType.isThemed() ? getThemedWebResourceResponse(pUrl) : getV2WebResourceResponse(pUrl);
            } catch (Exception e) {
                ReaderExceptionLogger.logExceptions(this.getClass().getName(), "getWebResourceResponseFor...", e, ReaderExceptionLogger.LOG.ERROR);
            }
            return lResponse ;
        }
        /**
         * Serves only URLs that contain the V2 content prefix, reading the rest of the path from
         * the provider. For example, ".../TextModeContent/Images/a.png" reads "Images/a.png" as
         * image/png.
         */
        protected WebResourceResponse getV2WebResourceResponse(String pUrl) {
            WebResourceResponse lResponse = null ;
            final String lPrefix = mReaderType.getContentPrefix() ;
            final int lPrefixIndex = pUrl.lastIndexOf(lPrefix);
            if (lPrefixIndex != -1) {
                final String lPathPage = pUrl.substring(lPrefixIndex + lPrefix.length());
                lResponse = new WebResourceResponse(getMimeType(pUrl), utf8, mProvider.getTextModeFileStream(lPathPage));
            }
            return lResponse ;
        }
        protected WebResourceResponse getThemedWebResourceResponse(final String pUrl) throws Exception {
            AssetManager lAssetManager = getAssets();
            WebResourceResponse lResponse = null ;
            String lUrl = pUrl.replace("file://", Inet4Address.getLocalHost().getHostAddress());
            final String lPrefix = mReaderType.getContentPrefix() ;

            int lPrefixIndex = lUrl.lastIndexOf(lPrefix);
            int lCurrentArticleIndex = lUrl.lastIndexOf("api/document/current/");
            int lThemeStartIndex = lUrl.lastIndexOf("api/theme/");

            if (lPrefixIndex != -1) {
                final String lPathPage = mReaderType.getThemeFolder() + lUrl.substring(lPrefixIndex + lPrefix.length());
                lResponse = new WebResourceResponse(getMimeType(lUrl), utf8, lAssetManager.open(lPathPage));
            } else if (lCurrentArticleIndex != -1) {
                final String lPathFile = getPathFileForAPI(lUrl.substring(lCurrentArticleIndex + "api/document/current/".length(), lUrl.length()));
                lResponse = new WebResourceResponse(getMimeType(lUrl), utf8, mProvider.getTextModeFileStream(lPathFile));
            } else if (lThemeStartIndex != -1) {
                // The theme id is the text between "api/theme/" and the last slash;
                // ".../api/theme/rxg-7/style" gives "rxg-7" and the file name "/style". With
                // nothing in between, the id is null.
                int lThemeEndIndex = lUrl.lastIndexOf('/');
                final String lThemeId;
                if ((lThemeStartIndex + "api/theme/".length()) < lThemeEndIndex) {
                    lThemeId = lUrl.substring(lThemeStartIndex + "api/theme/".length(), lThemeEndIndex);
                } else {
                    lThemeId = null;
                }
                String lPathPage = getPathFileForTheme(lUrl.substring(lThemeEndIndex));
                // Only ids starting with "rxg-" are looked up as grid themes. A missing or
                // unavailable grid theme falls back to the provider's layout theme file.
                ThemeFile lFile = lThemeId != null && lThemeId.startsWith("rxg-") ? getGridThemeFile(lThemeId) : null;
                if(lFile == null) {
                    lFile = mProvider.getLayoutThemeFile() ;
                }
                lResponse = new WebResourceResponse(getMimeType(lUrl), utf8, lFile.getFile(lPathPage));
            }

            return lResponse ;
        }
        /**
         * Creates at most one handler per theme id and keeps it in the map; availability is
         * checked on every call rather than cached, and null is returned until it reports
         * AVAILABLE.
         */
        private ThemeFile getGridThemeFile(String pThemeId) {
            GridThemeHandler lThemeHandler = mGridThemesMap.get(pThemeId) ;
            if(lThemeHandler == null) {
                lThemeHandler = new GridThemeHandler(WebReaderActivity.this, pThemeId) ;
                mGridThemesMap.put(pThemeId, lThemeHandler) ;
            }
            return (lThemeHandler.getStatus() == ThemeHandler.Status.AVAILABLE) ? lThemeHandler.getThemeFile() : null ;
        }
        /**
         * Lives as long as this intercept instance, so grid theme handlers are reused across
         * requests within one activity.
         */
        private Map<String, GridThemeHandler> mGridThemesMap = new HashMap<>();

        /**
         * Matching is case-insensitive and ordered, so the image and entity checks run before the
         * bare "xmlv3" check, but the substrings keep the original case. "xmlv3/entity/12" gives
         * "Entities/Entity12.xml", "xmlv3/image/p.jpg" gives "Images/p.jpg", and an unmatched API
         * gives "".
         */
        String getPathFileForAPI(String pApi)
        {
            String lPathFile = "";
            if (pApi.toLowerCase(Locale.getDefault()).contains("xmlv3/image")) {
                lPathFile = "Images/" + pApi.substring("xmlv3/image/".length());
            } else if (pApi.toLowerCase(Locale.getDefault()).contains("xmlv3/entity")){
                lPathFile = "Entities/" + "Entity" + pApi.substring("xmlv3/entity/".length()) + ".xml";
            } else if(pApi.toLowerCase(Locale.getDefault()).contains("xmlv3")) {
                lPathFile = "index.xml";
            } else if(pApi.toLowerCase(Locale.getDefault()).contains("layout")) {
                lPathFile = "layout.json";
            }
            return lPathFile;
        }

        /**
         * Any name containing neither "template" nor "style" falls back to the theme's JSON file.
         */
        String getPathFileForTheme(String pApi)
        {
            if (pApi.toLowerCase(Locale.getDefault()).contains("template")) {
                return "theme-templates.js";
            } else if(pApi.toLowerCase(Locale.getDefault()).contains("style")) {
                return "theme-style.css";
            }
            return "theme.json";
        }

        /**
         * The table is rebuilt on every call. The extension is everything after the last dot of
         * the whole URL and is matched case-sensitively. A URL with no dot maps through the null
         * key to application/octet-stream, while an unknown extension such as "PNG" returns null.
         */
        @SuppressWarnings("serial")
        String getMimeType(String pUri) {
            String lExtension = null ;
            HashMap<String, String> mContentTypes = new HashMap<String, String>() {{
                put("js", "application/javascript");
                put("xhtml", "application/xhtml+xml");
                put("xml", "application/xml");
                put("html", "text/html");
                put("htm", "text/html");
                put("gif", "image/gif");
                put("jpg", "image/jpeg");
                put("jpeg", "image/jpeg");
                put("png", "image/png");
                put("css", "text/css");
                put("woff", "application/font-woff");
                put("ttf", "application/font-ttf");
                put("otf", "application/font-otf");
                put("txt", "text/plain");
                put("svg", "image/svg+xml");
                put("mp4", "video/mp4");
                put("mp3", "audio/mp3");
                put(null,"application/octet-stream");
            }};

            int lDotPosition = pUri.lastIndexOf('.');
            if (lDotPosition != -1) {
                lExtension = pUri.substring(lDotPosition + 1);
            }
            return mContentTypes.get(lExtension);
        }
    }
}
