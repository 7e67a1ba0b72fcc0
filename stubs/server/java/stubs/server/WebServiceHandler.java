package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher's web service, /ws/ws.php on ws.example, api.example and api.publisher.example:
 * the command is the body's "cmd". It answers from the data it keeps under ws/ in the server's data
 * folder and updates it: users.json (accounts with their password, names, subscriptions, settings,
 * press grades, selections by edition date and favourites; an account's loginType is 2 while a
 * subscription covers today, else 1), press.json (press categories and the
 * editions' cards by date), website.json (the site's categories and cards, a card belonging to the
 * categories its sections name) and comments.json (comments by article). A refused command answers
 * success false with the errcode the app knows.
 */
public final class WebServiceHandler implements HttpHandler {

    static final int USER_ALREADY_EXISTS = 1;
    static final int BAD_LOGIN_PARAMS = 2;
    static final int USER_UNKNOWN = 3;
    static final int NO_REVIEW = 5;
    static final int NO_ARTICLE_SELECTED = 6;
    static final int NO_FAVORITES = 7;
    static final int NO_ARTICLE_LINKED = 8;

    /** Cards kept in the last selected list */
    private static final int LAST_SELECTED = 50;

    /** A refused command, answered with its errcode. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new JSONObject(new String(ReplacementServer.body(exchange), StandardCharsets.UTF_8)));
        } catch (Refusal refusal) {
            answer = error(refusal.code, refusal.getMessage());
        } catch (JSONException e) {
            answer = error(-1, "bad request: " + e.getMessage());
        }
        ReplacementServer.send(exchange, 200, "application/json; charset=utf-8",
                answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("success", false).put("errcode", code).put("errmessage", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject answer(JSONObject request) throws JSONException, IOException, Refusal {
        String cmd = request.optString("cmd");
        JSONObject users = read("users.json");
        switch (cmd) {
            case "loginUser":
                return login(users, request);
            case "registerUser":
                return register(users, request);
            case "updateUserParams":
                return updateUser(users, request);
            default:
                break;
        }
        JSONObject user = user(users, request.optString("userID"));
        JSONObject answer = ok();
        switch (cmd) {
            case "getPressCategories":
                return answer.put("categories", pressCategories(user));
            case "updatePressCategories":
                JSONArray grades = request.getJSONArray("categories");
                for (int i = 0; i < grades.length(); i++) {
                    JSONObject grade = grades.getJSONObject(i);
                    child(user, "grades").put(grade.getString("categoryID"), grade.getString("categoryValues"));
                }
                write("users.json", users);
                return answer;
            case "getPressCards":
                return answer.put("cards", edition(user, request.getString("editionDate").substring(0, 10)));
            case "updatePressCards":
                updateSelection(user, request);
                write("users.json", users);
                return answer;
            case "getLastSelectedCards":
                return answer.put("cards", lastSelected(user));
            case "getFavoriteCards":
                return answer.put("cards", favorites(user));
            case "addToFavorite":
            case "removeFavorite":
                setFavorite(user, request.getString("cardID"), cmd.equals("addToFavorite"));
                write("users.json", users);
                return answer;
            case "getWebSiteCategories":
                return answer.put("categories", webCategories());
            case "getWebSiteDetailsForCategory":
                List<JSONObject> cards = categoryCards(request.getString("categoryID"));
                return answer.put("totalArticles", cards.size()).put("cards", range(cards,
                        request.getInt("startArticleIndex"), request.getInt("endArticleIndex") - 1));
            case "searchWebSiteCards":
            case "searchPressCards":
                List<JSONObject> found = search(cmd.equals("searchPressCards"), request.getString("searchField"));
                return answer.put("totalResults", found.size()).put("cards", range(found,
                        request.getInt("startCardIndex"), request.getInt("endCardIndex")));
            case "getWebSiteArticleComments":
                List<JSONObject> comments = objects(read("comments.json").optJSONArray(request.getString("articleID")));
                return answer.put("comments", range(comments,
                        request.getInt("startCommentIndex"), request.getInt("endCommentIndex")));
            case "commentWebSiteArticle":
                addComment(request);
                return answer;
            case "getWebSiteRelatedArticles":
                return answer.put("cards", related(request.getString("articleID"), request.optString("categoryID")));
            default:
                throw new Refusal(-1, "unknown command " + cmd);
        }
    }

    // Users

    private static JSONObject login(JSONObject users, JSONObject request) throws JSONException, Refusal {
        if (!request.has("mail") || !request.has("password")) {
            throw new Refusal(BAD_LOGIN_PARAMS, "mail and password are needed");
        }
        JSONObject user = userByMail(users, request.getString("mail"));
        if (user == null) {
            throw new Refusal(USER_UNKNOWN, "no account for this mail");
        }
        if (!user.getString("password").equals(request.getString("password"))) {
            throw new Refusal(BAD_LOGIN_PARAMS, "wrong password");
        }
        return account(user);
    }

    private static JSONObject register(JSONObject users, JSONObject request) throws JSONException, IOException, Refusal {
        String mail = request.getString("mail");
        if (userByMail(users, mail) != null) {
            throw new Refusal(USER_ALREADY_EXISTS, "an account exists for this mail");
        }
        JSONArray all = users.getJSONArray("users");
        JSONObject user = new JSONObject()
                .put("userID", "u" + (all.length() + 1))
                .put("mail", mail)
                .put("password", request.getString("password"))
                .put("firstName", request.getString("firstName"))
                .put("lastName", request.getString("lastName"))
                .put("allowEnglish", 0)
                .put("newsletters", new JSONArray())
                .put("notifications", new JSONArray().put(1).put(2));
        all.put(user);
        write("users.json", users);
        return account(user);
    }

    private static JSONObject updateUser(JSONObject users, JSONObject request) throws JSONException, IOException, Refusal {
        JSONObject user = user(users, request.optString("userID"));
        if (request.has("mail")) {
            JSONObject owner = userByMail(users, request.getString("mail"));
            if (owner != null && owner != user) {
                throw new Refusal(USER_ALREADY_EXISTS, "an account exists for this mail");
            }
        }
        String[][] fields = {{"lastName", "lastName"}, {"firstName", "firstName"}, {"mail", "mail"},
                {"newPassword", "password"}, {"allowEnglish", "allowEnglish"},
                {"newsletters", "newsletters"}, {"notifications", "notifications"}};
        for (String[] field : fields) {
            if (request.has(field[0])) {
                user.put(field[1], request.get(field[0]));
            }
        }
        write("users.json", users);
        return ok();
    }

    /** What a login answers: the account without its password and the data kept for it. */
    private static JSONObject account(JSONObject user) throws JSONException {
        JSONObject account = ok().put("loginType", subscribed(user) ? 2 : 1);
        for (String key : new String[] {"userID", "credits", "firstName", "lastName",
                "subscriptions", "allowEnglish", "newsletters", "notifications"}) {
            if (user.has(key)) {
                account.put(key, user.get(key));
            }
        }
        return account;
    }

    /** Whether the account of that id holds a running subscription: the gateway's right to an issue. */
    static synchronized boolean subscribed(String userId) throws JSONException, IOException {
        for (JSONObject user : objects(read("users.json").getJSONArray("users"))) {
            if (user.getString("userID").equals(userId)) {
                return subscribed(user);
            }
        }
        return false;
    }

    /** Whether an account holds a subscription that covers today's date. */
    private static boolean subscribed(JSONObject user) throws JSONException {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JSONObject subscription : objects(user.optJSONArray("subscriptions"))) {
            if (subscription.getString("startDate").compareTo(today) <= 0 && today.compareTo(subscription.getString("endDate")) <= 0) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject user(JSONObject users, String userId) throws JSONException, Refusal {
        for (JSONObject user : objects(users.getJSONArray("users"))) {
            if (user.getString("userID").equals(userId)) {
                return user;
            }
        }
        throw new Refusal(USER_UNKNOWN, "unknown user " + userId);
    }

    private static JSONObject userByMail(JSONObject users, String mail) throws JSONException {
        for (JSONObject user : objects(users.getJSONArray("users"))) {
            if (user.getString("mail").equalsIgnoreCase(mail)) {
                return user;
            }
        }
        return null;
    }

    // Press review

    /** The press categories with the user's grades; an ungraded category is indifferent ("1"). */
    private static JSONArray pressCategories(JSONObject user) throws JSONException, IOException {
        JSONObject grades = child(user, "grades");
        JSONArray categories = new JSONArray();
        for (JSONObject category : objects(read("press.json").getJSONArray("categories"))) {
            String id = category.getString("categoryID");
            categories.put(new JSONObject(category.toString()).put("categoryValues", grades.optString(id, "1")));
        }
        return categories;
    }

    /**
     * The edition of a day as the user sees it: the categories graded 0 are left out, and so are
     * the English cards unless the user allows them. Each card tells whether the user selected it.
     */
    private static JSONArray edition(JSONObject user, String date) throws JSONException, IOException, Refusal {
        JSONArray cards = read("press.json").getJSONObject("editions").optJSONArray(date);
        if (cards == null) {
            throw new Refusal(NO_REVIEW, "no edition on " + date);
        }
        JSONObject grades = child(user, "grades");
        List<String> ignored = new ArrayList<>();
        for (JSONObject category : objects(read("press.json").getJSONArray("categories"))) {
            if (grades.optString(category.getString("categoryID"), "1").equals("0")) {
                ignored.add(category.getString("categoryTitle"));
            }
        }
        List<String> selected = strings(child(user, "selections").optJSONArray(date));
        JSONArray edition = new JSONArray();
        for (JSONObject card : objects(cards)) {
            List<String> sections = strings(card.optJSONArray("sections"));
            boolean english = "en".equals(card.optString("language"));
            if (!sections.isEmpty() && ignored.containsAll(sections) || english && user.optInt("allowEnglish") != 1) {
                continue;
            }
            edition.put(userCard(user, card).put("selected", selected.contains(card.getString("ID"))));
        }
        return edition;
    }

    /** Keeps the edition's selected cards, and each card's favourite flag. */
    private static void updateSelection(JSONObject user, JSONObject request) throws JSONException {
        JSONArray selection = new JSONArray();
        for (JSONObject card : objects(request.getJSONArray("cards"))) {
            if (card.getBoolean("cardSelected")) {
                selection.put(card.getString("cardID"));
            }
            setFavorite(user, card.getString("cardID"), card.getBoolean("cardFavorite"));
        }
        child(user, "selections").put(request.getString("editionDate").substring(0, 10), selection);
    }

    /** The last selected cards, the newest editions first. */
    private static JSONArray lastSelected(JSONObject user) throws JSONException, IOException, Refusal {
        JSONObject selections = child(user, "selections");
        List<String> dates = strings(selections.names());
        dates.sort(Comparator.reverseOrder());
        JSONObject editions = read("press.json").getJSONObject("editions");
        JSONArray cards = new JSONArray();
        for (String date : dates) {
            List<String> ids = strings(selections.getJSONArray(date));
            for (JSONObject card : objects(editions.optJSONArray(date))) {
                if (ids.contains(card.getString("ID")) && cards.length() < LAST_SELECTED) {
                    cards.put(userCard(user, card).put("selected", true));
                }
            }
        }
        if (cards.length() == 0) {
            throw new Refusal(NO_ARTICLE_SELECTED, "no card selected");
        }
        return cards;
    }

    // Favourites

    private static JSONArray favorites(JSONObject user) throws JSONException, IOException, Refusal {
        List<String> ids = strings(user.optJSONArray("favorites"));
        JSONArray cards = new JSONArray();
        for (JSONObject card : allCards()) {
            if (ids.contains(card.getString("ID"))) {
                cards.put(card);
            }
        }
        if (cards.length() == 0) {
            throw new Refusal(NO_FAVORITES, "no favourite");
        }
        return cards;
    }

    private static void setFavorite(JSONObject user, String cardId, boolean favorite) throws JSONException {
        List<String> ids = strings(user.optJSONArray("favorites"));
        ids.remove(cardId);
        if (favorite) {
            ids.add(cardId);
        }
        user.put("favorites", new JSONArray(ids));
    }

    /** A copy of a card as a user gets it, with its favourite flag. */
    private static JSONObject userCard(JSONObject user, JSONObject card) throws JSONException {
        return new JSONObject(card.toString())
                .put("favorite", strings(user.optJSONArray("favorites")).contains(card.getString("ID")));
    }

    // Web site

    private static JSONArray webCategories() throws JSONException, IOException {
        JSONArray categories = new JSONArray();
        for (JSONObject category : objects(read("website.json").getJSONArray("categories"))) {
            categories.put(new JSONObject(category.toString())
                    .put("totalArticles", categoryCards(category.getString("categoryID")).size()));
        }
        return categories;
    }

    /** A category's cards, the newest first; category "0", the home page, has them all. */
    private static List<JSONObject> categoryCards(String categoryId) throws JSONException, IOException {
        JSONObject site = read("website.json");
        String title = null;
        for (JSONObject category : objects(site.getJSONArray("categories"))) {
            if (category.getString("categoryID").equals(categoryId)) {
                title = category.getString("categoryTitle");
            }
        }
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject card : objects(site.getJSONArray("cards"))) {
            if (categoryId.equals("0") || strings(card.optJSONArray("sections")).contains(title)) {
                cards.add(card);
            }
        }
        cards.sort(Comparator.comparing((JSONObject card) -> card.optString("date")).reversed());
        return cards;
    }

    /** The other cards of the category that the app gives for the article. */
    private static JSONArray related(String articleId, String categoryId) throws JSONException, IOException, Refusal {
        JSONObject article = null;
        for (JSONObject card : objects(read("website.json").getJSONArray("cards"))) {
            if (card.getString("ID").equals(articleId)) {
                article = card;
            }
        }
        JSONArray related = new JSONArray();
        if (article != null && !categoryId.isEmpty()) {
            for (JSONObject card : categoryCards(categoryId)) {
                if (!card.getString("ID").equals(articleId)) {
                    related.put(card);
                }
            }
        }
        if (related.length() == 0) {
            throw new Refusal(NO_ARTICLE_LINKED, "no related article");
        }
        return related;
    }

    private static void addComment(JSONObject request) throws JSONException, IOException {
        JSONObject comments = read("comments.json");
        String articleId = request.getString("articleID");
        JSONArray list = comments.optJSONArray(articleId);
        if (list == null) {
            list = new JSONArray();
            comments.put(articleId, list);
        }
        list.put(new JSONObject()
                .put("commentID", articleId + "-" + (list.length() + 1))
                .put("commentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("userName", request.getString("userName"))
                .put("userComment", request.getString("userComment"))
                .put("userThumbnail", ""));
        write("comments.json", comments);
    }

    // Search

    /** The press or site cards whose title, subtitle, header or content holds the query. */
    private static List<JSONObject> search(boolean press, String query) throws JSONException, IOException {
        String needle = query.toLowerCase();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject card : press ? pressCards() : objects(read("website.json").getJSONArray("cards"))) {
            String text = (card.optString("title") + " " + card.optString("subtitle") + " "
                    + card.optString("header") + " " + card.optString("HTMLContent")).toLowerCase();
            if (text.contains(needle)) {
                found.add(card);
            }
        }
        return found;
    }

    // Data

    private static List<JSONObject> pressCards() throws JSONException, IOException {
        JSONObject editions = read("press.json").getJSONObject("editions");
        List<JSONObject> cards = new ArrayList<>();
        for (String date : strings(editions.names())) {
            cards.addAll(objects(editions.getJSONArray(date)));
        }
        return cards;
    }

    private static List<JSONObject> allCards() throws JSONException, IOException {
        List<JSONObject> cards = pressCards();
        cards.addAll(objects(read("website.json").getJSONArray("cards")));
        return cards;
    }

    /** Items start to end (0-based, both included) of a list. */
    private static JSONArray range(List<JSONObject> items, int start, int end) {
        JSONArray range = new JSONArray();
        for (int i = Math.max(start, 0); i <= end && i < items.size(); i++) {
            range.put(items.get(i));
        }
        return range;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    /** The object under a key of a user, made when missing. */
    private static JSONObject child(JSONObject parent, String key) throws JSONException {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            parent.put(key, child);
        }
        return child;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static List<String> strings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    private static File file(String name) {
        return new File(ReplacementServer.DATA, "ws/" + name);
    }

    private static JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8));
    }

    /** Writes a copy beside the file and moves it in, so that a reader never sees a half-written file. */
    private static void write(String name, JSONObject data) throws IOException, JSONException {
        File copy = file(name + ".new");
        Files.write(copy.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
        Files.move(copy.toPath(), file(name).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
