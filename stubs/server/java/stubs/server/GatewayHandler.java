package stubs.server;

import com.elvavia.common.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the DRM gateway, /services/mobdrm/gateway.php: the commands that download an
 * issue. A request is a form field "request" holding JSON: cmd, auth (the device, AES-encrypted
 * as hex when crypted is "jdly", as com.elvavia.common.Crypto does) and the command's parameters,
 * either plain (params) or encrypted the same way (cparams). Answers are JSON with success "OK"
 * or "KO" and errcode (16: no such issue or no right to it), or the bytes asked for:
 * <ul>
 * <li>GetDownloadInfo: the download's ids (idDrmSla, keyHost, docslaHost) and expectedsize;</li>
 * <li>ReqDoc: the issue file from offset, after its MD5 (16 bytes) when withmd5 is set;</li>
 * <li>ReqDocMd5: the issue file's MD5 (md5, hex);</li>
 * <li>ReqDocDrm: the DRM block for the device's signature, after its MD5 (16 bytes);</li>
 * <li>ConfirmDownload: the download is done;</li>
 * <li>KioskListShopDocs: the kiosk's issues, newest first (docList: their ids, publication, title, release
 * date and cover, a page of the issue that IssuePages draws).</li>
 * </ul>
 * The issue (its uid) is the parameters' docId, given with a right (a transactionId, the id of an account
 * of WebServiceHandler's data that holds a running subscription, or the catalog's lid, rid or prid). Issues come from input files, data/gateway/input/DOCID.json
 * ({"title", "pages", "end": the DRM end, an ISO-8601 instant, "date": the release date, yyyy-MM-dd HH:mm:ss,
 * by default the day the file was put in}); each is built with IssueArchives, its pages' thumbnails
 * (IssuePages draws them) included, into data/gateway/issues/DOCID.dly when first asked for. Commands are matched ignoring case.
 */
public final class GatewayHandler implements HttpHandler {

    static final File FOLDER = new File(ReplacementServer.DATA, "gateway");
    /**
     * The keys and IVs that the app shares with the gateway: the manager's (com.elvavia.common.ConstantesBase)
     * and the kiosk screen's (com.elvavia.lne.utils.data.AppInfoUtils).
     */
    private static final String[][] KEYS = {{"REPLACE_ME_KEY16", "REPLACE_ME_IV_16"}, {"1234567890123456", "6543210987654321"}};

    /** A command: its answer to the request's parameters and device. */
    interface Command {
        void answer(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception;
    }

    /** The kiosk's one publication. */
    private static final String PUBLICATION_ID = "7";
    private static final String PUBLICATION_TITLE = "LNE";
    /** The height of a served issue's page thumbnails, as of its cover in the catalogue. */
    private static final int THUMBNAIL_HEIGHT = 256;
    private static final DateTimeFormatter RELEASE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    private final Map<String, Command> commands = new HashMap<>();

    GatewayHandler() {
        commands.put("getdownloadinfo", this::getDownloadInfo);
        commands.put("reqdoc", this::reqDoc);
        commands.put("reqdocmd5", this::reqDocMd5);
        commands.put("reqdocdrm", this::reqDocDrm);
        commands.put("confirmdownload", this::confirmDownload);
        commands.put("kiosklistshopdocs", this::kioskListShopDocs);
    }

    /** Gives the gateway an issue to serve, as its input file. */
    public static void addIssue(String docId, String title, int pages, Instant end) throws IOException {
        try {
            String input = new JSONObject().put("title", title).put("pages", pages).put("end", end.toString()).toString();
            File file = new File(FOLDER, "input/" + docId + ".json");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), input.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(ReplacementServer.form(new String(ReplacementServer.body(exchange), StandardCharsets.UTF_8))
                    .getOrDefault("request", "{}"));
            Command command = commands.get(request.optString("cmd").toLowerCase(Locale.ROOT));
            if (command == null) {
                error(exchange, 1, "unknown command");
                return;
            }
            JSONObject params = request.has("cparams") ? decrypt(request.get("cparams")) : new JSONObject();
            JSONObject plain = request.optJSONObject("params");
            for (Iterator<String> keys = plain == null ? null : plain.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, plain.get(key));
            }
            JSONObject auth = request.optJSONObject("auth");
            JSONObject device = auth == null ? null : decrypt(auth).optJSONObject("device");
            command.answer(exchange, params, device == null ? new JSONObject() : device);
        } catch (Exception e) {
            error(exchange, 2, "bad request: " + e);
        }
    }

    private void getDownloadInfo(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        File issue = issue(params);
        if (issue == null) {
            error(exchange, 16, "no such issue");
            return;
        }
        ok(exchange, new JSONObject().put("idDrmSla", 1).put("keyHost", "gateway.example")
                .put("docslaHost", "gateway.example").put("expectedsize", issue.length()));
    }

    private void reqDoc(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        File issue = issue(params);
        long offset = params.optLong("offset");
        if (issue == null || offset < 0 || offset > issue.length()) {
            error(exchange, 16, "no such issue or offset");
            return;
        }
        byte[] file = Files.readAllBytes(issue.toPath());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (params.optBoolean("withmd5")) {
            stream.write(md5(file));
        }
        stream.write(file, (int) offset, file.length - (int) offset);
        ReplacementServer.send(exchange, 200, "application/octet-stream", stream.toByteArray());
    }

    private void reqDocMd5(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        File issue = issue(params);
        if (issue == null) {
            error(exchange, 16, "no such issue");
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(Files.readAllBytes(issue.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        ok(exchange, new JSONObject().put("md5", hex.toString()));
    }

    private void reqDocDrm(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        File issue = issue(params);
        String signature = device.optString("sgn");
        if (issue == null || signature.isEmpty()) {
            error(exchange, 16, "no such issue or device");
            return;
        }
        Instant end = Instant.parse(input(params.getString("docId")).getString("end"));
        byte[] block = IssueArchives.drmBlock(params.getString("docId"), end, signature);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(md5(block));
        stream.write(block);
        ReplacementServer.send(exchange, 200, "application/octet-stream", stream.toByteArray());
    }

    private void confirmDownload(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        if (issue(params) == null) {
            error(exchange, 16, "no such issue");
            return;
        }
        ok(exchange, new JSONObject());
    }

    private void kioskListShopDocs(HttpExchange exchange, JSONObject params, JSONObject device) throws Exception {
        List<JSONObject> docs = new ArrayList<>();
        File[] inputs = new File(FOLDER, "input").listFiles((folder, name) -> name.endsWith(".json"));
        for (File file : inputs == null ? new File[0] : inputs) {
            String docId = file.getName().substring(0, file.getName().length() - ".json".length());
            JSONObject input = input(docId);
            String date = input.optString("date", RELEASE_DATE.format(Instant.ofEpochMilli(file.lastModified())));
            docs.add(new JSONObject().put("_id", docId).put("dlysdocid", docId).put("docnum", docId)
                    .put("pubid", PUBLICATION_ID).put("pubtitle", PUBLICATION_TITLE).put("doctitle", input.getString("title"))
                    .put("docReleaseDate", date).put("coverUrl", IssuePages.pageUrl(docId, 1, 256)));
        }
        docs.sort(Comparator.comparing((JSONObject doc) -> doc.optString("docReleaseDate")).reversed());
        ok(exchange, new JSONObject().put("docList", new JSONArray(docs)));
    }

    /** The issue file that the parameters name, built from its input if need be; null when none or without a right. */
    private static synchronized File issue(JSONObject params) throws Exception {
        String docId = params.optString("docId");
        boolean right = WebServiceHandler.subscribed(params.optString("transactionId")) || params.has("lid") || params.has("rid") || params.has("prid");
        JSONObject input = right && docId.matches("[\\w-]+") ? input(docId) : null;
        if (input == null) {
            return null;
        }
        File issue = new File(FOLDER, "issues/" + docId + ".dly");
        if (!issue.exists()) {
            byte[] pdf = IssueArchives.pdf(input.getInt("pages"));
            IssueArchives.Issue built = new IssueArchives.Issue(docId, input.getString("title"), pdf);
            List<byte[]> thumbnails = IssuePages.thumbnails(pdf, THUMBNAIL_HEIGHT);
            for (int i = 0; i < thumbnails.size(); i++) {
                built.thumbnail(i, thumbnails.get(i));
            }
            built.write(issue);
        }
        return issue;
    }

    static JSONObject input(String docId) throws Exception {
        File file = new File(FOLDER, "input/" + docId + ".json");
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
    }

    /** A part of the request, plain (an object) or encrypted ({"crypted": "jdly", "value": hex}). */
    private static JSONObject decrypt(Object part) throws JSONException {
        JSONObject object = (JSONObject) part;
        Object value = object.opt("value");
        if (!"jdly".equals(object.optString("crypted"))) {
            return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
        }
        for (String[] key : KEYS) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0].getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(key[1].getBytes(StandardCharsets.UTF_8)));
                byte[] plain = cipher.doFinal(Crypto.hexToBytes((String) value));
                // the app pads the text with spaces to the block size
                return new JSONObject(new String(plain, StandardCharsets.UTF_8).trim());
            } catch (GeneralSecurityException | JSONException e) {
                // not this key: the next one
            }
        }
        throw new JSONException("not encrypted with the app's keys");
    }

    private static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static void ok(HttpExchange exchange, JSONObject answer) throws IOException, JSONException {
        answer.put("success", "OK").put("errcode", "0");
        ReplacementServer.send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        try {
            String answer = new JSONObject().put("success", "KO").put("errcode", String.valueOf(code)).put("errmsg", message).toString();
            ReplacementServer.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
