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

/** The press editions of the server's data, as the tests date them. */
public final class PressEditions {

    /** The seed's edition, whose cards the tests file under other days. */
    private static final String SEED = "2025-06-02";

    private PressEditions() {
    }

    /** The categories as the user graded them before, all indifferent, kept as the app keeps them. */
    public static void gradedCategories() {
        LNEPreferences.savePressCategoriesInterests(Arrays.asList(new LNEPressCategory("1", "Politique", 0, "1"),
                new LNEPressCategory("2", "Économie", 1, "1"), new LNEPressCategory("3", "Sport", 2, "1")));
    }

    /** Keeps the subscriber's selection of a day's edition in the server's data. */
    public static void putSelection(Calendar day, String... ids) throws Exception {
        File file = new File(ReplacementServer.DATA, "ws/users.json");
        JSONObject users = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        users.getJSONArray("users").getJSONObject(0).getJSONObject("selections")
                .put(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), new JSONArray(Arrays.asList(ids)));
        Files.write(file.toPath(), users.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Takes the web service out of reach, or back. */
    public static void offline(boolean offline) throws Exception {
        File marker = new File(ReplacementServer.DATA, "ws/offline");
        if (offline) {
            marker.createNewFile();
        } else {
            marker.delete();
        }
    }

    /** The day that many days before today. */
    public static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }

    /**
     * Moves the seed's cards of these ids to the edition of a day, dated that day, as the
     * publisher puts an edition out.
     */
    public static void putEdition(Calendar day, String... ids) throws Exception {
        File file = new File(ReplacementServer.DATA, "ws/press.json");
        JSONObject press = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONArray seed = press.getJSONObject("editions").getJSONArray(SEED);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        JSONArray edition = new JSONArray();
        for (String id : ids) {
            for (int i = 0; i < seed.length(); i++) {
                JSONObject card = seed.getJSONObject(i);
                if (card.getString("ID").equals(id)) {
                    edition.put(card.put("date", card.getString("date").replace(SEED, date))
                            .put("updateDate", card.getString("updateDate").replace(SEED, date)));
                    seed.remove(i);
                    break;
                }
            }
        }
        press.getJSONObject("editions").put(date, edition);
        Files.write(file.toPath(), press.toString().getBytes(StandardCharsets.UTF_8));
    }
}
