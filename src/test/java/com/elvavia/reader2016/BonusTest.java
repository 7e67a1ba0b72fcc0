/*
 * Builds a sealed issue whose index.xml lists bonuses of seven types, opens it in ReaderActivity
 * through ReaderLaunch, and checks the grid markers, the bonus menu rows and what each row opens.
 * Image, slideshow, video and embedded-link bonuses start BonusReaderActivity, built here from the
 * intent the reader started. Audio plays in place in the reader's bonusLayout. A file is saved
 * after a storage permission request, and a link goes out as a wrapped view intent. Every tap is
 * followed by ReaderLaunch.idle so queued work finishes before the asserts.
 */
package com.elvavia.reader2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvavia.reader2016.bonus.BonusReaderLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.IssueArchives;

/** The bonuses of an issue: listed in the menu, each opened in the bonus reader or in place. */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

    /**
     * Gives each test its own root for the archive files; JUnit deletes it after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds one bonus entry of index.xml. The title is the id plus " bonus" and the picto is the
     * id plus .png, so the tests add a matching picto to the archive. Every zone has the same size
     * and place; only its page changes.
     */
    private static String bonus(String id, String type, String src, int page) {
        return "<bonus><identifier>" + id + "</identifier><title>" + id + " bonus</title><category>c</category>"
                + "<type>" + type + "</type><src>" + src + "</src><picto>" + id + ".png</picto>"
                + "<zone page=\"" + page + "\" pageWidth=\"595\" pageHeight=\"842\" x=\"400\" y=\"50\" width=\"100\" height=\"100\"/>"
                + "</bonus>";
    }

    /**
     * An 8 by 8 PNG encoded through Bitmap.compress, used wherever the archive needs a real image:
     * pictos, slides, the photo and IssueReadingTest's thumbnails.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A tap on the row of the bonus menu. */
    private static void pick(RecyclerView list, int position) {
        // findViewByPosition only finds a row that is laid out and returns null otherwise, so the
        // positions picked must be on screen.
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 5 pixels inside the row, 50 ms apart, are sent to the
        // list itself so they pass through its own touch handling as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
        ReaderLaunch.idle();
    }

    /** The bonus reader that the reader started, shown. */
    private static BonusReaderActivity bonusReader(Activity reader) {
        // Robolectric only records the started intent, so the test builds and sets up the activity
        // from it; each call consumes one started intent.
        BonusReaderActivity activity = Robolectric.buildActivity(BonusReaderActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ReaderLaunch.idle();
        return activity;
    }

    @Test
    public void listsTheBonusesAndOpensEachKind() throws Exception {
        // Bonuses sit on pages 1 and 3 only, leaving page 2 without one. The menu positions 0 to 6
        // used by pick follow this order. The embedded link's src is an escaped iframe.
        String index = "<issue><content/><bonusList>"
                + bonus("image", "displayimage", "photo.png", 1)
                + bonus("slideshow", "displayslideshow", "slides/", 1)
                + bonus("video", "playvideo", "clip.mp4", 3)
                + bonus("web", "displayembeddedlink", "&lt;iframe src=\"https://example.org/embed\"&gt;&lt;/iframe&gt;", 3)
                + bonus("audio", "playaudio", "clip.mp3", 3)
                + bonus("file", "launchmiscfile", "report.pdf", 3)
                + bonus("link", "openlink", "https://example.org/more", 3)
                + "</bonusList></issue>";
        // Resources live under Bonuses/Resources/ by their src name. The slideshow src is a folder
        // with two images, which gives the pager count of 2 below. Media files hold short text
        // since only their bytes are compared.
        IssueArchives.Issue issue = new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(3))
                .contentV3("index.xml", ReaderLaunch.utf8(index))
                .contentV3("Bonuses/Resources/photo.png", png())
                .contentV3("Bonuses/Resources/slides/1.png", png())
                .contentV3("Bonuses/Resources/slides/2.png", png())
                .contentV3("Bonuses/Resources/clip.mp4", ReaderLaunch.utf8("video"))
                .contentV3("Bonuses/Resources/clip.mp3", ReaderLaunch.utf8("audio"))
                .contentV3("Bonuses/Resources/report.pdf", ReaderLaunch.utf8("report"));
        // One picto per bonus id, matching the picto names bonus() writes.
        for (String id : new String[] {"image", "slideshow", "video", "web", "audio", "file", "link"}) {
            issue.contentV3("Bonuses/Pictos/" + id + ".png", png());
        }
        // Sealed for this device until a year from now, so the reader accepts it.
        File file = ReaderLaunch.issue(folder.getRoot(), issue, ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature());
        ReaderActivity reader = ReaderLaunch.open(file).get();

        // the grid marks the pages with a bonus
        reader.findViewById(R.id.grid_btn).performClick();
        ReaderLaunch.idle();
        RecyclerView grid = reader.findViewById(R.id.multiPreviewRecyclerView);
        // Expected ib_bonus visibility for pages 1 to 3: page 2 carries no bonus, so its marker is
        // INVISIBLE, not GONE.
        int[] marked = {View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < marked.length; i++) {
            assertEquals(marked[i], grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.ib_bonus).getVisibility());
        }
        Toolbar toolbar = reader.findViewById(R.id.pspdf__toolbar_main);
        // Closes the grid before the navigation menu is used.
        toolbar.getMenu().performIdentifierAction(R.id.action_preview_close, 0);

        NavigationView navigation = reader.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.nav_bonus, 0);
        ReaderLaunch.idle();
        RecyclerView list = reader.findViewById(R.id.menuRecyclerView);
        assertEquals(7, list.getAdapter().getItemCount());
        View videoRow = list.getLayoutManager().findViewByPosition(2);
        assertEquals("video bonus", ((TextView) videoRow.findViewById(R.id.bonusTitle)).getText().toString());
        // The page label comes from the zone's page attribute, 3 for the video.
        assertEquals("Page 3", ((TextView) videoRow.findViewById(R.id.bonusPage)).getText().toString());

        pick(list, 0);
        ImageView image = bonusReader(reader).findViewById(R.id.mediaView);
        // The image bonus must have decoded photo.png into a bitmap.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        pick(list, 1);
        ViewPager slides = bonusReader(reader).findViewById(R.id.slidePager);
        // One page per image in slides/, so 1.png and 2.png give 2.
        assertEquals(2, slides.getAdapter().getCount());

        pick(list, 2);
        VideoView video = bonusReader(reader).findViewById(R.id.videoView);
        // The video path points to a file on disk holding the bytes of the archive's clip.mp4.
        assertEquals("video", new String(Files.readAllBytes(new File(shadowOf(video).getVideoPath()).toPath())));

        pick(list, 3);
        WebView web = bonusReader(reader).findViewById(R.id.mediaView);
        // After the escaped src is read back, the iframe's address must appear in the HTML the
        // WebView loads.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://example.org/embed"));

        // Reports 65000 ms for any source, so the in-place player shows 01: 05, that is 65 s as 1
        // minute 5 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        pick(list, 4);
        // Audio starts no new activity; it shows in the reader's own bonusLayout.
        BonusReaderLayout inPlace = reader.findViewById(R.id.bonusLayout);
        assertEquals("audio bonus", ((TextView) inPlace.findViewById(R.id.bonusTitle)).getText().toString());
        assertEquals("01: 05", ((TextView) inPlace.findViewById(R.id.durationText)).getText().toString());

        // saved for another app in the documents, once the reader is allowed to write there
        pick(list, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs after the positive button of the dialog shown for the file bonus has been clicked.
        ReaderLaunch.idle();
        // Before saving, the reader asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(reader).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is simulated by calling the reader's handler directly with request code 102
        // and PERMISSION_GRANTED.
        reader.onRequestPermissionsResult(102, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ReaderLaunch.idle();
        Intent picker = shadowOf(reader).getNextStartedActivity();
        // The started intent wraps another in EXTRA_INTENT; the wrapped intent's data is the saved
        // copy, whose bytes must equal report.pdf's.
        Uri saved = picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData();
        assertEquals("report", new String(Files.readAllBytes(new File(saved.getPath()).toPath())));

        // Registers an activity for this view intent so the package manager has something to
        // resolve the link to.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "Browser";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/more"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        pick(list, 6);
        picker = shadowOf(reader).getNextStartedActivity();
        // The wrapped intent views the bonus's link address.
        assertEquals(view.getData(), picker.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData());
    }

    @Test
    public void aPlayingAudioBonusCountsItsTimeInSeconds() throws Exception {
        // A one-page issue with a single audio bonus on page 1, so the menu has one row.
        IssueArchives.Issue issue = new IssueArchives.Issue("uid-1", "Lundi", IssueArchives.pdf(1))
                .contentV3("index.xml", ReaderLaunch.utf8("<issue><content/><bonusList>"
                        + bonus("audio", "playaudio", "clip.mp3", 1) + "</bonusList></issue>"))
                .contentV3("Bonuses/Resources/clip.mp3", ReaderLaunch.utf8("audio"))
                .contentV3("Bonuses/Pictos/audio.png", png());
        File file = ReaderLaunch.issue(folder.getRoot(), issue, ReaderLaunch.NEXT_YEAR, ReaderLaunch.deviceSignature());
        ReaderActivity reader = ReaderLaunch.open(file).get();
        // Same 65 s duration, set before the bonus opens so the in-place player reads it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        ((NavigationView) reader.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_bonus, 0);
        ReaderLaunch.idle();
        pick(reader.findViewById(R.id.menuRecyclerView), 0);
        BonusReaderLayout inPlace = reader.findViewById(R.id.bonusLayout);
        inPlace.findViewById(R.id.playButton).performClick();
        // Playing, then advancing the main looper by 1.5 s; the elapsed time shows whole seconds,
        // so 1500 ms reads 00: 01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("00: 01", ((TextView) inPlace.findViewById(R.id.currentTimeText)).getText().toString());
    }
}
