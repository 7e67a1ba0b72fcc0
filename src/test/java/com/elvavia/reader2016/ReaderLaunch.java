package com.elvavia.reader2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvavia.adeliveryappconfig.AppConfig;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens documents in the reader as the app does (BaseActivity.launchReader). */
final class ReaderLaunch {

    private ReaderLaunch() {
    }

    /** A PDF of the given number of A4 pages. */
    static File pdf(File folder, String name, int pages) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage(PDRectangle.A4));
            }
            document.save(file);
        }
        return file;
    }

    /** The reader's activity, started by Reader2016Factory.launchReader with the app's parameters. */
    static ActivityController<ReaderActivity> open(File document) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Reader2016Factory.ReaderParams readerParams = new Reader2016Factory.ReaderParams();
        readerParams.title = "Publication Issue";
        readerParams.enabledSearch = AppConfig.getIMMSearchEnabled();
        readerParams.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION;
        Reader2016Factory.launchReader(caller, Uri.fromFile(document), readerParams);
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, started).setup();
        idle();
        return reader;
    }

    /** Runs what the main thread has to do in the next second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
