package com.elvavia.reader2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elvavia.reader2016.articles.ArticlesReaderJavascriptInterface;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.IssueArchives;

/** The text mode of an issue with an XML index: the article of the page, then back to the PDF. */
@RunWith(RobolectricTestRunner.class)
public class TextModeTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** What the web view answers when the page asks for url. */
    private static String load(WebView view, String url) throws Exception {
        WebResourceResponse response = shadowOf(view).getWebViewClient().shouldInterceptRequest(view,
                new WebResourceRequest() {
                    public Uri getUrl() { return Uri.parse(url); }
                    public boolean isForMainFrame() { return false; }
                    public boolean isRedirect() { return false; }
                    public boolean hasGesture() { return false; }
                    public String getMethod() { return "GET"; }
                    public Map<String, String> getRequestHeaders() { return null; }
                });
        return new String(response.getData().readAllBytes(), "UTF-8");
    }

    @Test
    public void showsTheArticleOfThePageAndGoesBackToThePageOfTheArticleRead() throws Exception {
        String index = "<index>"
                + "<unit id=\"12\"><property pageNumber=\"2\"/><page num=\"2\" width=\"595\" height=\"842\">"
                + "<zone origx=\"50\" origy=\"50\" width=\"300\" height=\"300\"/></page></unit>"
                + "<unit id=\"13\"><property pageNumber=\"3\"/></unit></index>";
        String article = "<article><title>Twelve</title><p>The text of article twelve.</p></article>";
        IssueArchives.Issue issue = new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4))
                .file("XMLContent/index.xml", ReaderLaunch.utf8(index))
                .file("XMLContent/Articles/12.xml", ReaderLaunch.utf8(article));
        ActivityController<ReaderActivity> readerController = ReaderLaunch.open(
                ReaderLaunch.issue(folder.getRoot(), issue, ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature()));
        ReaderActivity reader = readerController.get();
        reader.setPageIndex(1);
        View textMode = reader.findViewById(R.id.text_mode_btn);
        assertEquals(View.VISIBLE, textMode.getVisibility());
        textMode.performClick();
        readerController.pause().stop();

        ActivityController<WebReaderActivity> webController = Robolectric.buildActivity(WebReaderActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        WebView web = webController.get().findViewById(R.id.xWalkWebView);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/dist-xml/index_dly_android.html", page.getLastLoadedUrl());
        ArticlesReaderJavascriptInterface script =
                (ArticlesReaderJavascriptInterface) page.getJavascriptInterface(ArticlesReaderJavascriptInterface.INTERFACE_NAME);
        assertEquals("12", script.getQueryVariable("article"));
        assertEquals(article, load(web, "file:///android_asset/dist-xml/TextModeContent/XMLContent/Articles/12.xml"));

        // the reader moved on to the next article, on page 3, and goes back to the PDF
        script.onSwitchReader("{\"entityId\":\"13\",\"pdfPage\":3}");
        ReaderLaunch.idle();
        assertTrue(webController.get().isFinishing());
        webController.pause().stop().destroy();
        readerController.restart().resume();
        assertEquals(2, reader.getPageIndex());
    }
}
