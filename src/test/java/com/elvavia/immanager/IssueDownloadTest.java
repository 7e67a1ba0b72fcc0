/*
 * Runs the download manager against a local replacement gateway. Each test adds an issue to
 * GatewayHandler, builds a catalog entry as an LNEDocument with a Heard listener, and asks
 * SingletonManager to download it. It then polls until the manager records the DRM end date or an
 * error arrives. Downloads run on other threads, so everything heard goes into thread-safe lists
 * and the test waits with waitFor. Finished issues are opened through JNICore with this device's
 * signature to prove they are readable, and a last test checks that schema upgrades keep existing
 * user document rows.
 */
package com.elvavia.immanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMStoreManager.DB;
import com.elvavia.IMStoreManager.DRMInfos;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.adeliverycore.OpeningResult;
import com.elvavia.common.deviceutility.IMDevice;
import com.elvavia.listeners.DocNotifications;
import com.elvavia.listeners.ManagerListener;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.GatewayHandler;
import stubs.server.ReplacementServer;

/** An issue of the catalog downloaded from the replacement gateway, as the newspaper screen does it. */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    /**
     * Truncated to whole seconds because the tests compare its toString with the end date string
     * the download records.
     */
    private static final Instant NEXT_YEAR = Instant.now().plus(365, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);

    private Application app;
    /**
     * Filled by the manager listener from download threads and read by the polling test thread.
     */
    private final List<IMMError.Type> managerErrors = new CopyOnWriteArrayList<>();

    /** What the document's listener hears. */
    private static class Heard implements DocNotifications {
        final List<Object> statuses = new CopyOnWriteArrayList<>();
        final List<Float> progress = new CopyOnWriteArrayList<>();
        final List<IMMError.Type> errors = new CopyOnWriteArrayList<>();
        volatile boolean deleted;

        public void DocNotify(Enum<IMDocState.Status> status) { statuses.add(status); }
        public void DownloadDocProgress(float percent) { progress.add(percent); }
        public void downloadError(IMMError.Type type) { errors.add(type); }
        public void deleted() { deleted = true; }
        public void coverDownloadedNotification(String path) { }
        public void DocWillBeCredited(boolean willBeCredited) { }
        public void freeSpaceNotification() { }
        public void notifyStorePrice(String price) { }
    }

    @Before
    public void startManager() throws Exception {
        // Clears the replacement server's data so that issues added by one test do not reach the
        // next.
        ReplacementServer.resetData();
        app = RuntimeEnvironment.getApplication();
        // as the newspaper screen starts it (NewspaperDataSet.initManager)
        SingletonManager.initialize(app, app.getFilesDir().getAbsolutePath(), SingletonManager.TypeManager.DLYMANAGER, 1);
        SingletonManager.instance().setListener(new ManagerListener() {
            public void onError(IMMError.Type error) { managerErrors.add(error); }
            public void loginFinished() { }
            public void logOffFinished() { }
            public void onGetCatalogFinished(IMCatalog catalog, int type, String userId) { }
            public void onGetCatalogStarted(int type) { }
            public void onRequestCatalogFinished(int type) { }
            public void onRequestCatalogStarted(int type) { }
            public void purchaseFinished() { }
        });
        // The network is marked up before any test asks for a download.
        SingletonManager.instance().setNetWorkStatus(true);
    }

    @After
    public void closeManager() {
        // Closing the singleton after each test lets the next startManager initialize a fresh
        // manager.
        SingletonManager.close();
    }

    /** A catalog entry of the newspaper for a subscriber, as the newspaper screen downloads it. */
    private LNEDocument entry(String docId, Heard heard) {
        ContentValues map = new ContentValues();
        map.put("dlysdocid", docId);
        map.put("pubid", "7");
        map.put("docReleaseDate", "2025-03-02 06:00:00");
        // The entry's files go under the app's files dir with a trailing slash, the same root that
        // is given to the manager.
        LNEDocument doc = new LNEDocument(map, new ArrayList<String>(), app.getFilesDir().getAbsolutePath() + "/");
        doc.setListener(heard);
        doc.setExternTransactionId("u1"); // the web service's subscriber
        return doc;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 300 rounds, about 15 seconds, then checks once more so
        // that a late success still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Downloads until the manager has recorded the issue (downloadFinished sets its DRM end). */
    private void download(LNEDocument doc) throws InterruptedException {
        SingletonManager.instance().downloadDocument(doc);
        // Returns only once the end date is non-empty; a download that never records it fails with
        // timed out.
        waitFor(() -> !doc.getDrmEndDate().isEmpty());
    }

    /**
     * Opens the issue file as the reader would, with only this device's signature, closes it at
     * once and returns the open result code.
     */
    private int open(LNEDocument doc) {
        String signature = IMDevice.getOrError(app).getDeviceSignature();
        int archive = JNICore.openArchive(doc.getDocFile().getPath(), new String[]{signature},
                JNICore.flags.alfCATALOGENTRY.getVal() | JNICore.flags.alfDOCINFOS.getVal(), app);
        int result = JNICore.openResult(archive);
        JNICore.closeArchive(archive);
        return result;
    }

    private static File partFile(LNEDocument doc) {
        // The in-progress file sits next to the issue and is named by the file name followed by
        // the part suffix.
        return new File(doc.getFilePath(), doc.getFileName() + doc.getPartFileName());
    }

    @Test
    public void downloadsAnIssueThatTheCoreOpens() throws Exception {
        GatewayHandler.addIssue("3001", "LNE 3001", 40, NEXT_YEAR);
        Heard heard = new Heard();
        LNEDocument doc = entry("3001", heard);

        download(doc);

        assertEquals(IMDocState.Status.Downloaded, doc.getStatus());
        assertTrue(heard.statuses.contains(IMDocState.Status.Downloading));
        // The last progress report is 100 percent, and after the download finishes the part file
        // no longer exists.
        assertEquals(100f, heard.progress.get(heard.progress.size() - 1), 0f);
        assertEquals(OpeningResult.DOCOPEN_OK.getVal(), open(doc));
        assertTrue(doc.getDrmValidity());
        assertEquals(NEXT_YEAR.toString(), doc.getDrmEndDate());
        assertFalse(partFile(doc).exists());
    }

    @Test
    public void aPausedDownloadStopsAndALaterOneEndsIt() throws Exception {
        GatewayHandler.addIssue("3002", "LNE 3002", 400, NEXT_YEAR);
        // The listener is built before the document it pauses, so it reaches the document through
        // this one-slot array, filled below.
        LNEDocument[] paused = new LNEDocument[1];
        Heard heard = new Heard() {
            @Override
            public void DownloadDocProgress(float percent) {
                super.DownloadDocProgress(percent);
                if (progress.size() == 1) {
                    // on the download's thread: pause, and go on once the pause is heard
                    SingletonManager.instance().downloadDocumentPause(paused[0]);
                    try {
                        // Blocking the download's thread until Pause is heard keeps that run from
                        // sending a second progress report, which the count check below relies on.
                        waitFor(() -> statuses.contains(IMDocState.Status.Pause));
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        };
        LNEDocument doc = paused[0] = entry("3002", heard);

        SingletonManager.instance().downloadDocument(doc);
        waitFor(() -> heard.statuses.contains(IMDocState.Status.Pause));
        // The extra 300 ms gives any stray progress report time to arrive before the count is
        // checked.
        Thread.sleep(300);

        assertEquals(IMDocState.Status.Pause, doc.getStatus());
        long held = partFile(doc).length();
        // The paused part file holds some but not all of the expected bytes; the later download
        // continues from it and ends with an issue that opens.
        assertTrue(held > 0 && held < doc.getExpectedSize());
        assertEquals(1, heard.progress.size());

        download(doc);
        assertEquals(IMDocState.Status.Downloaded, doc.getStatus());
        assertEquals(OpeningResult.DOCOPEN_OK.getVal(), open(doc));
    }

    @Test
    public void deleteDocFileRemovesTheIssue() throws Exception {
        GatewayHandler.addIssue("3003", "LNE 3003", 20, NEXT_YEAR);
        Heard heard = new Heard();
        LNEDocument doc = entry("3003", heard);
        download(doc);
        File issue = doc.getDocFile();
        assertTrue(issue.exists());

        SingletonManager.instance().deleteDocFile(doc);

        assertFalse(issue.exists());
        assertTrue(heard.deleted);
        assertEquals(IMDocState.Status.NotDownloaded, doc.getStatus());
    }

    @Test
    public void anIssuePastItsDrmEndIsRecordedAsEnded() throws Exception {
        Instant yesterday = Instant.now().minus(1, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);
        GatewayHandler.addIssue("3004", "LNE 3004", 20, yesterday);
        LNEDocument doc = entry("3004", new Heard());

        // An end date already past does not stop the download: the issue is still recorded, with
        // its validity false.
        download(doc);

        assertEquals(yesterday.toString(), doc.getDrmEndDate());
        assertFalse(doc.getDrmValidity());
        IMDataManager data = SingletonManager.instance().mDataManager;
        // The stored DRM row is polled for, since it may appear after the document's own fields
        // are set.
        waitFor(() -> data.getDrmInfos("3004", doc.getUserId()) != null);
        DRMInfos stored = data.getDrmInfos("3004", doc.getUserId());
        assertEquals(yesterday.toString(), stored.get_endDate());
        assertFalse(stored.is_validity());
    }

    @Test
    public void aServerErrorCodeEndsTheDownloadWithThatError() throws Exception {
        Heard heard = new Heard();
        // Docid 3999 is never added to the gateway, so the download fails with the server-code
        // error, which reaches both the document listener and the manager listener, and the entry
        // stays NotDownloaded.
        LNEDocument doc = entry("3999", heard);

        SingletonManager.instance().downloadDocument(doc);
        waitFor(() -> !heard.errors.isEmpty());

        assertEquals(IMMError.Type.IMMErrorTypeServerElvaviaCode, heard.errors.get(0));
        waitFor(() -> managerErrors.contains(IMMError.Type.IMMErrorTypeServerElvaviaCode));
        assertEquals(IMDocState.Status.NotDownloaded, doc.getStatus());
    }

    @Test
    public void aFileThatFailsItsMd5IsDroppedAndTheNextDownloadStartsOver() throws Exception {
        GatewayHandler.addIssue("3005", "LNE 3005", 20, NEXT_YEAR);
        Heard heard = new Heard();
        LNEDocument doc = entry("3005", heard);
        // a part file left by an earlier download, its first bytes spoilt: the download resumes after them
        partFile(doc).getParentFile().mkdirs();
        Files.write(partFile(doc).toPath(), new byte[64]);

        SingletonManager.instance().downloadDocument(doc);
        waitFor(() -> !heard.errors.isEmpty());

        // The MD5 mismatch is the first error heard, and the part file is deleted, so the next
        // download starts from zero and gives an issue that opens.
        assertEquals(IMMError.Type.IMMErrorDownloadedMD5DontMatch, heard.errors.get(0));
        assertFalse(partFile(doc).exists());

        download(doc);
        assertEquals(OpeningResult.DOCOPEN_OK.getVal(), open(doc));
    }

    @Test
    public void upgradesKeepTheUsersIssueRows() {
        DBDLY upToV14 = new DBDLY();
        // Keeps only the first 13 update lists of DBDLY, the schema the name calls up to V14, and
        // builds it in an in-memory database.
        upToV14.ALL_UPDATES.subList(13, upToV14.ALL_UPDATES.size()).clear();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new IMBDSchema(app, null, upToV14).onCreate(db);
        // This single user document row must survive both upgrades below.
        db.execSQL("insert into " + DB.DB_USER_DOCUMENT_TABLE + " (userId, docId, status) values (1, 3001, 'Downloaded')");

        IMBDSchema current = new IMBDSchema(app, null, new DBDLY());
        current.onUpgrade(db, 14, 21);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, DB.DB_USER_DOCUMENT_TABLE));
        // every update list runs again at the next upgrade
        current.onUpgrade(db, 21, 22);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, DB.DB_USER_DOCUMENT_TABLE));
    }
}
