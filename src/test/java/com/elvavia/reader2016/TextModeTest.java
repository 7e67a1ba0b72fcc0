/*
 * Opens issue files built with IssueArchives, switches page 2 to the text mode, and checks the
 * WebReaderActivity started from it. It checks the asset page that activity loads and what its
 * WebViewClient serves for the page's requests. After the JavaScript interface asks to switch
 * back, it checks the PDF page the reader returns to. While the web activity runs, the reader's
 * controller is paused and stopped; after the web activity is destroyed, the reader is restarted
 * and resumed, as a device would do it. The V2 index form is covered, then the V3 form in the
 * default grid theme and in a layout theme.
 */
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

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import stubs.server.IssueArchives;
import stubs.server.ReplacementServer;

/** The text mode of an issue with an XML index: the article of the page, then back to the PDF. */
@RunWith(RobolectricTestRunner.class)
public class TextModeTest {

    /**
     * Holds the issue file of each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** What the web view answers when the page asks for url. */
    private static String load(WebView view, String url) throws Exception {
        // Calls the view's WebViewClient as a request from the page would. The anonymous request
        // gives only the URL and GET, with no headers. A request that gets no response fails the
        // test with a NullPointerException on the next line.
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
        // Unit 12 is on page 2 and has a zone there; unit 13 is on page 3 with no zone. Page
        // numbers here are 1-based, so page 2 is index 1 in the reader.
        String index = "<index>"
                + "<unit id=\"12\"><property pageNumber=\"2\"/><page num=\"2\" width=\"595\" height=\"842\">"
                + "<zone origx=\"50\" origy=\"50\" width=\"300\" height=\"300\"/></page></unit>"
                + "<unit id=\"13\"><property pageNumber=\"3\"/></unit></index>";
        String article = "<article><title>Twelve</title><p>The text of article twelve.</p></article>";
        // A four-page PDF with the V2 index and the XML of article 12 as entries of the issue.
        IssueArchives.Issue issue = new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4))
                .file("XMLContent/index.xml", ReaderLaunch.utf8(index))
                .file("XMLContent/Articles/12.xml", ReaderLaunch.utf8(article));
        // The issue is made for this device's signature with an end a year ahead, so the reader
        // opens it.
        ActivityController<ReaderActivity> readerController = ReaderLaunch.open(
                ReaderLaunch.issue(folder.getRoot(), issue, ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature()));
        ReaderActivity reader = readerController.get();
        // Index 1 is page 2, unit 12's page, where the text mode button is expected to be visible.
        reader.setPageIndex(1);
        View textMode = reader.findViewById(R.id.text_mode_btn);
        assertEquals(View.VISIBLE, textMode.getVisibility());
        textMode.performClick();
        // The reader goes to the background before the web activity is built from the intent it
        // started.
        readerController.pause().stop();

        ActivityController<WebReaderActivity> webController = Robolectric.buildActivity(WebReaderActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        WebView web = webController.get().findViewById(R.id.xWalkWebView);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/dist-xml/index_dly_android.html", page.getLastLoadedUrl());
        ArticlesReaderJavascriptInterface script =
                (ArticlesReaderJavascriptInterface) page.getJavascriptInterface(ArticlesReaderJavascriptInterface.INTERFACE_NAME);
        // The page's article query variable is the unit of page 2.
        assertEquals("12", script.getQueryVariable("article"));
        // The article's XML is served unchanged under the text mode content path.
        assertEquals(article, load(web, "file:///android_asset/dist-xml/TextModeContent/XMLContent/Articles/12.xml"));

        // the reader moved on to the next article, on page 3, and goes back to the PDF
        script.onSwitchReader("{\"entityId\":\"13\",\"pdfPage\":3}");
        ReaderLaunch.idle();
        // Switching back finishes the web activity.
        assertTrue(webController.get().isFinishing());
        webController.pause().stop().destroy();
        readerController.restart().resume();
        // pdfPage 3 is 1-based, so the reader lands on index 2.
        assertEquals(2, reader.getPageIndex());
    }

    /**
     * Entity 12's content; it names photo.png so the image request can be checked too.
     */
    private static final String ENTITY = "<entity><title>Twelve</title><img src=\"photo.png\"/></entity>";

    /** A V3 index (xmlcontentv3.dat) of entities 12, on page 2, and 13, on page 3. */
    private static IssueArchives.Issue issueV3() {
        // No layout.json is included here; the layout test adds one.
        String index = "<issue><content>"
                + "<entity><entityMetadata><identifier>12</identifier></entityMetadata><item><identifier>z12</identifier>"
                + "<zone page=\"2\" pageWidth=\"595\" pageHeight=\"842\" width=\"300\" height=\"300\"/></item></entity>"
                + "<entity><entityMetadata><identifier>13</identifier></entityMetadata><item><identifier>z13</identifier>"
                + "<zone page=\"3\"/></item></entity></content></issue>";
        // The image's bytes are the text "png", which the tests look for in its answer.
        return new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(4))
                .contentV3("index.xml", ReaderLaunch.utf8(index))
                .contentV3("Entities/Entity12.xml", ReaderLaunch.utf8(ENTITY))
                .contentV3("Images/photo.png", ReaderLaunch.utf8("png"));
    }

    /**
     * The text mode of page 2 at url, where each path (then what its answer holds) is read as the
     * page asks for it, then, from it, the PDF at page 3 (entity 13).
     */
    private static void readPageThenSwitchBack(ActivityController<ReaderActivity> readerController, String url,
            String... answers) throws Exception {
        ReaderActivity reader = readerController.get();
        reader.setPageIndex(1);
        reader.findViewById(R.id.text_mode_btn).performClick();
        readerController.pause().stop();
        ActivityController<WebReaderActivity> webController = Robolectric.buildActivity(WebReaderActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup();
        WebView web = webController.get().findViewById(R.id.xWalkWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // answers must come in pairs of a path and a text its answer has to contain. The base is
        // cut at the url's last slash, which sits inside the fragment before the entity or board
        // id, so each path is appended right after "#current/".
        for (int i = 0; i < answers.length; i += 2) {
            String answer = load(web, url.substring(0, url.lastIndexOf('/') + 1) + answers[i]);
            // The failure message holds the path and the whole answer.
            assertTrue(answers[i] + ": " + answer, answer.contains(answers[i + 1]));
        }

        ((ArticlesReaderJavascriptInterface) shadowOf(web).getJavascriptInterface(ArticlesReaderJavascriptInterface.INTERFACE_NAME))
                .onSwitchReader("{\"entityId\":\"13\",\"pdfPage\":3}");
        ReaderLaunch.idle();
        webController.pause().stop().destroy();
        readerController.restart().resume();
        assertEquals(2, reader.getPageIndex());
    }

    @Test
    public void showsTheEntityOfThePageInTheDefaultGridTheme() throws Exception {
        ActivityController<ReaderActivity> reader = ReaderLaunch.open(
                ReaderLaunch.issue(folder.getRoot(), issueV3(), ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature()));
        // The grid url ends with entity 12, the entity of page 2. The theme json must name its
        // theme, the entity comes back unchanged, and the image gives its bytes.
        readPageThenSwitchBack(reader, "file:///android_asset/dist-grid/index-delimobi-android.html#current/12",
                "api/theme/rxg-default/theme.json", "\"rxg-default\"",
                "api/document/current/xmlv3/entity/12", ENTITY,
                "api/document/current/xmlv3/image/photo.png", "png");
    }

    @Test
    public void showsTheBoardPageOfThePageInTheLayoutThemeOfTheIssue() throws Exception {
        // Board 0 holds entity 13 and board 1 holds entity 12. Page 2's entity 12 is therefore on
        // board 1, which the layout url ends with.
        String layout = "{\"themeId\":\"rxl-default\",\"boardPages\":[{\"entities\":[\"13\"]},{\"entities\":[\"12\"]}]}";
        File issue = ReaderLaunch.issue(folder.getRoot(), issueV3().contentV3("layout.json", ReaderLaunch.utf8(layout)),
                ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature());
        // the first opening asks the theme repository for the layout theme, and meanwhile reads in the default
        // grid theme; the next one reads in the layout theme
        ActivityController<ReaderActivity> first = ReaderLaunch.open(issue);
        readPageThenSwitchBack(first, "file:///android_asset/dist-grid/index-delimobi-android.html#current/12",
                "api/theme/rxg-default/theme.json", "\"rxg-default\"");
        // The first reader is destroyed before the issue is opened again.
        first.pause().stop().destroy();
        // Waits at most 100 × 50 ms, 5 s, until the theme zip in the files folder is as long as
        // the server's copy. A missing file has length 0, so the loop keeps waiting until the file
        // is there. After the limit the test goes on anyway.
        File theme = new File(RuntimeEnvironment.getApplication().getFilesDir(), "theme-layout/rxl-default.zip");
        for (int i = 0; i < 100 && theme.length() < new File(ReplacementServer.SEED, "themes/rxl-default.zip").length(); i++) {
            Thread.sleep(50);
        }
        // The second opening reads the layout theme: the layout json comes back unchanged, then
        // the layout theme's json, entity 12 and its image.
        readPageThenSwitchBack(ReaderLaunch.open(issue), "file:///android_asset/dist-layout/reader-delimobi-android.html#current/1",
                "api/document/current/layout", layout,
                "api/theme/rxl-default/theme.json", "\"rxl-default\"",
                "api/document/current/xmlv3/entity/12", ENTITY,
                "api/document/current/xmlv3/image/photo.png", "png");
    }
}
