/*
 * Edits the replacement server's press and user JSON files so tests can stage editions, the
 * subscriber's selections and favourites, and a web service out of reach. Its date helpers give
 * the yyyy-MM-dd keys that the server files editions under. Every edit reads the whole file,
 * changes it and writes it back, so edits pile up until the server's data is reset. The subscriber
 * is always taken as the first user in users.json.
 */
package com.elvavia.lne;

import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.server.ReplacementServer;

/** The press review's data: editions and the subscriber's press data on the server, the day's dates. */
public final class PressEditions {

    /** The seed's edition, whose cards the tests file under other days. */
    private static final String SEED = "2025-06-02";

    private PressEditions() {
    }

    /** The day that many days before today. */
    public static Calendar daysAgo(int days) {
        // Subtracting from the day of year rolls back into the previous year when needed, so any
        // count of days works.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    /** A day as the web service keys its editions. */
    public static String key(Calendar day) {
        // A new formatter on each call, in the default locale and time zone, matching the Calendar
        // that daysAgo gives.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** The categories as the user graded them before, all indifferent, kept as the app keeps them. */
    public static void gradedCategories() {
        LNEPreferences.savePressCategoriesInterests(Arrays.asList(new LNEPressCategory("1", "Politique", 0, "1"),
                new LNEPressCategory("2", "Économie", 1, "1"), new LNEPressCategory("3", "Sport", 2, "1")));
    }

    /**
     * Moves the seed's cards of these ids to the edition of a day, dated that day, as the
     * publisher puts an edition out.
     */
    public static void putEdition(Calendar day, String... ids) throws Exception {
        JSONObject press = read("press.json");
        // Cards are taken out of the seed edition, so an id can be moved only once; a later call
        // for the same id no longer finds it and leaves it out.
        JSONArray seed = press.getJSONObject("editions").getJSONArray(SEED);
        JSONArray edition = new JSONArray();
        for (String id : ids) {
            for (int i = 0; i < seed.length(); i++) {
                JSONObject card = seed.getJSONObject(i);
                if (card.getString("ID").equals(id)) {
                    // Only the seed's date text inside date and updateDate is replaced, so any
                    // time part after the date stays as it was.
                    edition.put(card.put("date", card.getString("date").replace(SEED, key(day)))
                            .put("updateDate", card.getString("updateDate").replace(SEED, key(day))));
                    // The card leaves the seed, and the break ends the scan at once, so indices
                    // shifted by the removal are never read.
                    seed.remove(i);
                    break;
                }
            }
        }
        // An edition already keyed under that day is replaced, not merged.
        press.getJSONObject("editions").put(key(day), edition);
        write("press.json", press);
    }

    /** Keeps the subscriber's selection of a day's edition in the server's data. */
    public static void putSelection(Calendar day, String... ids) throws Exception {
        JSONObject users = read("users.json");
        // The subscriber must already have a selections object, or getJSONObject throws.
        subscriber(users).getJSONObject("selections").put(key(day), new JSONArray(Arrays.asList(ids)));
        write("users.json", users);
    }

    /** Keeps the subscriber's favourites in the server's data. */
    public static void putFavorites(String... ids) throws Exception {
        JSONObject users = read("users.json");
        subscriber(users).put("favorites", new JSONArray(Arrays.asList(ids)));
        write("users.json", users);
    }

    /** Takes the web service out of reach (its data out of its place), or back. */
    public static void offline(boolean offline) {
        // Renaming the ws folder away makes every web service file missing at once; renaming it
        // back restores them, and the rename results are not checked.
        File ws = new File(ReplacementServer.DATA, "ws");
        File away = new File(ReplacementServer.DATA, "ws-offline");
        if (offline) {
            ws.renameTo(away);
        } else {
            away.renameTo(ws);
        }
    }

    private static JSONObject subscriber(JSONObject users) throws Exception {
        return users.getJSONArray("users").getJSONObject(0);
    }

    private static JSONObject read(String name) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(ReplacementServer.DATA, "ws/" + name).toPath()),
                StandardCharsets.UTF_8));
    }

    private static void write(String name, JSONObject data) throws Exception {
        Files.write(new File(ReplacementServer.DATA, "ws/" + name).toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }
}
