/*
 * Shared helpers for the app's Robolectric tests. freshApp resets process-wide static state, the
 * preferences, the storage permission and the replacement server's data. The other helpers read or
 * edit the server's JSON files, read the last toast, pump the main looper until a condition holds,
 * and tap groups or entries of an expandable list the way a user would. Tests call freshApp first
 * in their setup, then seed data through these helpers, and only then build activities, because
 * the activities read the preferences and the server as they start.
 */
package com.elvavia.lne;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvavia.lne.manager.enums.UserType;
import com.elvavia.lne.manager.models.LNESubscription;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.manager.saves.LNEPreferences;
import com.elvavia.lne.ui.activities.HomeActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/** What the app's tests share: a fresh start, and waiting for the web service's answers. */
public final class LneTests {

    /** The classes whose static state lives as long as the app's process. */
    private static final String[] PROCESS_STATE = {
            "com.elvavia.lne.manager.saves.LNEPreferences",
            "com.elvavia.lne.webservices.classic.LNERequestQueue",
            "com.elvavia.lne.ui.activities.BaseActivity",
            "com.elvavia.lne.ui.activities.ArticlesAndPlusActivity",
            "com.elvavia.lne.ui.activities.NewspaperActivity",
            "com.elvavia.lne.ui.activities.PressActivity",
            "com.elvavia.lne.ui.activities.PressListActivity",
            "com.elvavia.lne.ui.activities.PressReviewActivity",
            "com.elvavia.lne.ui.activities.WebActivity",
            "com.elvavia.lne.ui.activities.WebFavoritesActivity",
            "com.elvavia.lne.ui.activities.WebSiteActivity",
    };

    private LneTests() {
    }

    /**
     * The app as a new process finds it: the test host keeps the classes, and so their static
     * state, from one test to the next. The server's data is put back too.
     */
    public static void freshApp() throws Exception {
        // Only static fields that are neither final nor primitive are set to null, so constants
        // stay and primitive statics keep whatever the previous test left; every listed name must
        // exist, or Class.forName throws and the reset stops partway.
        for (String name : PROCESS_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getType().isPrimitive()) {
                    // Needed because most of these statics are private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // HomeActivity is not in the list, so its navigation state is reset through its own method
        // rather than by reflection.
        HomeActivity.clearNavigation();
        // Runs after the fields were nulled, since the preferences' static state was among them
        // and must be rebuilt before any test reads or saves.
        LNEPreferences.initManager(RuntimeEnvironment.getApplication());
        // Storage writes are granted so that code checking the permission goes on as on a device
        // where it was allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReplacementServer.resetData();
    }

    /** The subscriber of the server's data, saved as a login leaves it. */
    public static LNEUser savedSubscriber() throws Exception {
        return LNEPreferences.saveUser(new LNEUser("u1", UserType.SUBSCRIBED_USER, 0, "Marie", "Durand",
                new ArrayList<>(Arrays.asList(new LNESubscription("2024-01-01", "2030-12-31"))),
                "abonne@example.org", "secret1", false, Arrays.asList(1), Arrays.asList(1, 2)));
    }

    /** A user of the server's data, by mail, or null. */
    public static JSONObject serverUser(String mail) throws Exception {
        // The file is read on every call, so it sees what the app or the helpers wrote since; the
        // first user whose mail matches exactly is returned, else null.
        File file = new File(ReplacementServer.DATA, "ws/users.json");
        JSONArray users = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("mail").equals(mail)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    /** Gives a user of the server's data, by mail, one subscription, from 2020 to that many days ago. */
    public static void subscriptionEnds(String mail, int daysAgo) throws Exception {
        File file = new File(ReplacementServer.DATA, "ws/users.json");
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Every user with that mail is changed, and whatever subscriptions they had are replaced
        // by this single one; with daysAgo 0 it ends today, with 1 it ended yesterday.
        for (int i = 0; i < data.getJSONArray("users").length(); i++) {
            JSONObject user = data.getJSONArray("users").getJSONObject(i);
            if (user.getString("mail").equals(mail)) {
                user.put("subscriptions", new JSONArray().put(new JSONObject().put("startDate", "2020-01-01")
                        .put("endDate", PressEditions.key(PressEditions.daysAgo(daysAgo)))));
            }
        }
        // The whole document is written back, so the server sees the change the next time it reads
        // the file.
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The text of the last toast (the app's toasts show their own text view). */
    public static String lastToast() {
        // Casts the toast's view to a TextView, so a toast built with another kind of view would
        // throw here.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Runs the main thread's work until the condition holds, as the web service answers. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 20 ms pause, about ten seconds plus the looper's own work,
        // before the test fails; the looper is idled before each check so callbacks posted by the
        // web service's answers run first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Taps a group of an expandable list, as the list reports it to its listener. */
    public static void clickGroup(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group's view is built fresh from the adapter, given whether that group is currently
        // expanded.
        View view = adapter.getGroupView(group, list.isGroupExpanded(group), null, list);
        // The flat position turns the packed group position into the list's own index, so the
        // listener gets the same position and id a real tap would give.
        list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)),
                adapter.getGroupId(group));
    }

    /** Taps an entry of an expanded group of an expandable list. */
    public static void clickChild(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group must already be expanded for the child to have a flat position in the list.
        View view = adapter.getChildView(group, child, false, null, list);
        list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)),
                adapter.getChildId(group, child));
    }
}
