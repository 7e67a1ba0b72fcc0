package com.elvavia.lne.ui.activities;

import static com.elvavia.lne.LneTests.lastToast;
import static com.elvavia.lne.LneTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.immanager.LNEDocument;
import com.elvavia.listeners.DocNotifications;
import com.elvavia.lne.LneTests;
import com.elvavia.lne.R;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.enums.NavigationDestination;
import com.elvavia.reader2016.ReaderActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The newspaper kiosk on the issues of the replacement gateway (its data: 1001 of 2 March 2025,
 * 1002 of 23 February 2025, 1003 of 29 December 2024): catalogue, filters, downloads, reading,
 * deletion and preview, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public class NewspaperActivityTest {

    private static final List<String> ALL = Arrays.asList("2 March 2025", "23 February 2025", "29 December 2024");

    private final ProxySelector direct = ProxySelector.getDefault();
    private NewspaperActivity kiosk;

    @Before
    public void setUp() throws Exception {
        LneTests.freshApp();
    }

    @After
    public void online() {
        ProxySelector.setDefault(direct);
    }

    /** The kiosk as the home screen opens it, its catalogue shown once the user is known. */
    private NewspaperActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewspaperActivity.class)
                .putExtra(NavigationDestination.EXTRA_TAG, NavigationDestination.Newspaper_KIOSK);
        kiosk = Robolectric.buildActivity(NewspaperActivity.class, intent).setup().visible().get();
        return kiosk;
    }

    private NewspaperActivity openAsSubscriber() throws Exception {
        LneTests.savedSubscriber();
        open();
        waitFor(() -> list().getAdapter() != null);
        return kiosk;
    }

    private RecyclerView list() {
        return kiosk.findViewById(R.id.documentsHorizontalList);
    }

    /** The issue at that place of the list, as the list shows it. */
    private View item(int position) {
        RecyclerView.Adapter<?> adapter = list().getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The dates of the issues that the list shows. */
    private List<String> shown() {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            dates.add(((TextView) item(i).findViewById(R.id.docTitle)).getText().toString());
        }
        return dates;
    }

    private String selected() {
        return ((TextView) kiosk.findViewById(R.id.selectedDocTitle)).getText().toString();
    }

    private TextView action() {
        return kiosk.findViewById(R.id.selectedDocActionButton);
    }

    /** The icon of the selected issue's button: download, pause or read. */
    private int actionIcon() {
        return shadowOf(action().getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Downloads the selected issue, until its button offers to read it and the download is over. */
    private void downloadSelected() throws Exception {
        action().performClick();
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_play && !NewspaperActivity.isDownloadingDoc());
    }

    /** Whether the selected issue shows its cover, drawn three article images high, and not the placeholder. */
    private boolean showsItsCover() {
        Drawable cover = ((ImageView) kiosk.findViewById(R.id.selectedDocCover)).getDrawable();
        int height = kiosk.getResources().getDimensionPixelSize(R.dimen.articleItemImageHeight) * 3;
        return cover instanceof BitmapDrawable && ((BitmapDrawable) cover).getBitmap().getHeight() == height;
    }

    @Test
    public void showsTheCatalogueWithCoversDatesAndTitles() throws Exception {
        open();
        // A new user logs in where the kiosk asks.
        ((EditText) kiosk.findViewById(R.id.loginEmail)).setText("abonne@example.org");
        ((EditText) kiosk.findViewById(R.id.loginPassword)).setText("secret1");
        kiosk.findViewById(R.id.validateButton).performClick();
        waitFor(() -> list().getAdapter() != null);

        assertEquals(ALL, shown());
        assertEquals("2 March 2025", selected());
        waitFor(this::showsItsCover);

        item(2).performClick();
        assertEquals("29 December 2024", selected());
        assertEquals(R.drawable.combo_kiosk_download, actionIcon());
    }

    @Test
    public void showsTheCatalogueOnADeviceWhoseModelNameHasAnAccent() throws Exception {
        ShadowBuild.setModel("T\u00e9l\u00e9phone");
        openAsSubscriber();
        assertEquals(ALL, shown());
    }

    @Test
    public void offlineShowsTheSavedIssues() throws Exception {
        openAsSubscriber();
        item(1).performClick();
        downloadSelected();

        // The gateway can't be reached any more.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<java.net.Proxy> select(URI uri) {
                return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        shadowOf(kiosk).clickMenuItem(R.id.refresh);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kiosk.getString(R.string.getCatalogFailure), shadowOf(failure).getMessage().toString());
        failure.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);

        assertEquals(Collections.singletonList("23 February 2025"), shown());
        Switch downloadedOnly = kiosk.findViewById(R.id.filterSwitch);
        assertTrue(downloadedOnly.isChecked());
        assertFalse(downloadedOnly.isEnabled());
    }

    /** Chooses in the filter's dialog the spinners' entries at these places, then a button. */
    private void filter(int year, int month, int button) throws Exception {
        shadowOf(kiosk).clickMenuItem(R.id.filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.yearSpinner)).setSelection(year, false);
        ((Spinner) dialog.findViewById(R.id.monthSpinner)).setSelection(month, false);
        waitFor(() -> true);
        dialog.findViewById(button).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openedAgainShowsTheSavedCovers() throws Exception {
        for (int opening = 0; opening < 2; opening++) {
            openAsSubscriber();
            waitFor(this::showsItsCover);
        }
    }

    @Test
    public void filtersByYearByMonthAndDownloadedIssues() throws Exception {
        openAsSubscriber();
        filter(0, 3, R.id.validateButton); // every year, March
        assertEquals(Collections.singletonList("2 March 2025"), shown());
        filter(0, 3, R.id.resetButton);
        assertEquals(ALL, shown());

        item(1).performClick();
        downloadSelected();
        Switch downloadedOnly = kiosk.findViewById(R.id.filterSwitch);
        downloadedOnly.setChecked(true);
        assertEquals(Collections.singletonList("23 February 2025"), shown());
        downloadedOnly.setChecked(false);

        filter(2, 0, R.id.validateButton); // 2024, every month
        assertEquals(Collections.singletonList("29 December 2024"), shown());
    }

    @Test
    public void downloadsAfterCheckingTheNetworkPausesAndDownloadsAgain() throws Exception {
        openAsSubscriber();
        ConnectivityManager network = (ConnectivityManager) kiosk.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        action().performClick();
        waitFor(() -> kiosk.getString(R.string.noInternet).equals(lastToast()));
        assertEquals(R.drawable.combo_kiosk_download, actionIcon());
        shadowOf(network).setActiveNetworkInfo(connected);

        // A slow network: the download waits after its first part until it is paused.
        action().performClick();
        holdDownloadAfter("DownloadDocProgress", null);
        waitFor(() -> action().getText().toString().endsWith("%"));
        assertEquals(R.drawable.combo_kiosk_pause, actionIcon());
        action().performClick();
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_download);
        assertTrue(LNEPreferences.loadDocuments().isEmpty());

        downloadSelected();
        assertEquals(1, LNEPreferences.loadDocuments().size());
    }

    /** The download just started waits after that notice (with that argument, if any) until its slot is free. */
    private void holdDownloadAfter(String notice, Object argument) throws Exception {
        Field downloading = NewspaperActivity.class.getDeclaredField("s_downloadingDoc");
        downloading.setAccessible(true);
        LNEDocument issue = (LNEDocument) downloading.get(null);
        issue.setListener((DocNotifications) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DocNotifications.class}, (proxy, method, args) -> {
                    Object result = method.invoke(kiosk, args);
                    boolean hold = method.getName().equals(notice) && (argument == null || argument.equals(args[0]));
                    for (int i = 0; i < 500 && hold && downloading.get(null) != null; i++) {
                        Thread.sleep(10);
                    }
                    return result;
                }));
    }

    @Test
    public void anIssuePausedBeforeItsFirstByteLetsAnotherDownload() throws Exception {
        openAsSubscriber();
        action().performClick();
        holdDownloadAfter("DocNotify", IMDocState.Status.Downloading);
        waitFor(() -> kiosk.findViewById(R.id.indeterminateProgress).getVisibility() == View.GONE);
        action().performClick();
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_download);

        item(1).performClick();
        downloadSelected();
        assertEquals(1, LNEPreferences.loadDocuments().size());
    }

    @Test
    public void aDownloadGoingOnShowsInTheKioskOpenedAgain() throws Exception {
        openAsSubscriber();
        action().performClick();
        kiosk.finish();
        open();
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_play && !NewspaperActivity.isDownloadingDoc());
        assertEquals(1, LNEPreferences.loadDocuments().size());
    }

    @Test
    public void aFailedDownloadShowsItsError() throws Exception {
        openAsSubscriber();
        // The subscription ended yesterday: the gateway gives no issue.
        LneTests.subscriptionEnds("abonne@example.org", 1);
        action().performClick();
        waitFor(() -> IMMError.Type.IMMErrorTypeServerElvaviaCode.toString().equals(lastToast()));
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_download);
        assertEquals(View.GONE, kiosk.findViewById(R.id.indeterminateProgress).getVisibility());
    }

    @Test
    public void opensADownloadedIssueInTheReader() throws Exception {
        openAsSubscriber();
        downloadSelected();
        action().performClick();

        Intent reading = shadowOf(kiosk).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reading.getComponent().getClassName());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, reading).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, reader.getDocument().getPageCount());

        // The page grid and the bookmarks show the pages' images, which the gateway put in the issue.
        reader.findViewById(R.id.grid_btn).performClick();
        RecyclerView grid = reader.findViewById(R.id.multiPreviewRecyclerView);
        waitFor(() -> showImages(grid, R.id.ivPreview));
        Toolbar toolbar = reader.findViewById(R.id.pspdf__toolbar_main);
        toolbar.getMenu().performIdentifierAction(R.id.action_preview_close, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int page : new int[] {1, 3}) {
            reader.setPageIndex(page);
            toolbar.getMenu().performIdentifierAction(R.id.action_bookmark, 0);
        }
        ((NavigationView) reader.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bookmark, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView bookmarks = reader.findViewById(R.id.menuRecyclerView);
        waitFor(() -> bookmarks.getChildCount() == 2 && showImages(bookmarks, R.id.bookmarkIcon));
    }

    /** Whether each row that the list shows has a page's image in that view, and not an empty one. */
    private static boolean showImages(RecyclerView list, int image) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Drawable drawable = ((ImageView) list.getChildAt(i).findViewById(image)).getDrawable();
            if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
                return false;
            }
        }
        return list.getChildCount() > 0;
    }

    @Test
    public void deletesADownloadedIssueOnALongPress() throws Exception {
        openAsSubscriber();
        downloadSelected();

        action().performLongClick();
        AlertDialog deletion = ShadowAlertDialog.getLatestAlertDialog();
        deletion.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> actionIcon() == R.drawable.combo_kiosk_download);
        assertTrue(LNEPreferences.loadDocuments().isEmpty());
        ((Switch) kiosk.findViewById(R.id.filterSwitch)).setChecked(true);
        assertTrue(shown().isEmpty());
    }

    @Test
    public void previewsAnIssuesPages() throws Exception {
        openAsSubscriber();
        item(1).performClick();
        kiosk.findViewById(R.id.selectedDocOverviewButton).performClick();

        Intent previewing = shadowOf(kiosk).getNextStartedActivity();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewing).setup().get();
        String url = shadowOf((WebView) preview.findViewById(R.id.xwalkView)).getLastLoadedUrl();
        assertEquals("http://preview.example/fr/pvPageH5B.asp?puc=006970&pa=1&nu=1002", url);

        // What the web view loads: the issue's eight pages.
        Matcher images = Pattern.compile("<img src=\"([^\"]+)\"").matcher(read(url));
        List<String> pages = new ArrayList<>();
        while (images.find()) {
            pages.add(images.group(1));
        }
        assertEquals(8, pages.size());
        try (InputStream in = new URL(pages.get(0)).openStream()) {
            assertTrue(BitmapFactory.decodeStream(in).getHeight() > 0);
        }
    }

    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
