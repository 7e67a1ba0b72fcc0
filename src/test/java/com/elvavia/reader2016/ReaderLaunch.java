/*
 * Test helpers that build documents and start ReaderActivity the way the app's launch path does.
 * pdf writes a blank PDF, and issue writes an archive and applies a DRM block tied to a device
 * signature and an end time. launch calls Reader2016Factory.launchReader from a bare activity and
 * returns the intent it started; open builds ReaderActivity from that intent. Background
 * AsyncTasks go to a paused executor that only idle runs, so tests call idle after each action
 * that starts work.
 */
package com.elvavia.reader2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.common.deviceutility.IMDevice;
import com.elvavia.common.deviceutility.InfoForSignature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.IssueArchives;

/** Opens documents in the reader as the app does (BaseActivity.launchReader). */
final class ReaderLaunch {

    private ReaderLaunch() {
    }

    /** A PDF of the given number of A4 pages. */
    static File pdf(File folder, String name, int pages) throws IOException {
        File file = new File(folder, name);
        // Creates the parent folders for nested names such as Docs/lne/issue.pdf.
        file.getParentFile().mkdirs();
        // try-with-resources closes the document once it is saved.
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(PDRectangle.A4));
            }
            document.save(file);
        }
        return file;
    }

    /**
     * Computed once, when the class loads: 365 days after then.
     */
    static final Instant NEXT_YEAR = Instant.now().plus(365, ChronoUnit.DAYS);

    /** This device's signature, as the reader gives it to the archive (DLYProvider). */
    static String deviceSignature() {
        // Built from the app's AppConfig values so it matches what the reader computes on this
        // device.
        InfoForSignature info = new InfoForSignature(AppConfig.isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent(),
                AppConfig.getIMMAPP_WITH_BDD(), AppConfig.getDRM_SPECIAL_KEY(), AppConfig.getDRM_KEY_TO_BE_COMPUTED());
        return IMDevice.getOrInit(RuntimeEnvironment.getApplication(), info).getDeviceSignature();
    }

    /** A sealed issue of the given pages, with its DRM block for the device until end. */
    static File issue(File folder, IssueArchives.Issue issue, Instant end, String device) throws Exception {
        // Always written to Docs/lne/issue.dly under the folder, so a second issue in the same
        // folder replaces the first.
        File file = issue.write(new File(folder, "Docs/lne/issue.dly"));
        // The uid is fixed at uid-1, the same uid every test gives its Issue.
        byte[] block = IssueArchives.drmBlock("uid-1", end, device);
        // Takes the file path, the block and its length; the block ties the archive to the device
        // string and the end instant.
        JNICore.applyDRMblock(file.getPath(), block, block.length, null, "uid-1", RuntimeEnvironment.getApplication());
        return file;
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The intent that Reader2016Factory.launchReader starts with the app's parameters, if any. */
    static Intent launch(File document) {
        // Set before the caller is built so the reader's AsyncTasks queue on the paused executor
        // instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A bare activity whose only role is to be the caller; Robolectric records what it starts.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Reader2016Factory.ReaderParams readerParams = new Reader2016Factory.ReaderParams();
        readerParams.title = "Publication Issue";
        readerParams.enabledSearch = AppConfig.getIMMSearchEnabled();
        readerParams.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        Reader2016Factory.launchReader(caller, Uri.fromFile(document), readerParams);
        // Null when launchReader started nothing, which is what IssueReadingTest expects for a
        // refused issue.
        return shadowOf(caller).getNextStartedActivity();
    }

    /** The reader's activity, started by Reader2016Factory.launchReader with the app's parameters. */
    static ActivityController<ReaderActivity> open(File document) {
        // setup takes the activity through create, start and resume; idle then runs the work they
        // queued.
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, launch(document)).setup();
        idle();
        return reader;
    }

    /** The reader's background tasks (annotations, thumbnails, bonus caching), run by idle(). */
    private static final PausedExecutorService background = new PausedExecutorService();

    /** Runs what the background tasks and the main thread have to do in the next second. */
    static void idle() {
        // Five rounds of draining background tasks and advancing the main looper 200 ms, 1 s in
        // all; alternating lets results posted by one side start further work on the other.
        for (int i = 0; i < 5; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
