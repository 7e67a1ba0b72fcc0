/*
 * Sends authentication, catalog and document-download requests to a JSON server and decodes the
 * replies, on top of the inherited downloader. Catalog and login requests are queued as
 * IMRequestParams on _handlerRequestJSON. sendJSON turns each one into a connect block and a data
 * block, and sendJSON2Server posts them through a JSonSender. decodeJSON then dispatches the reply
 * by request type. Auth replies store the session and URL_SLA and may resume a pending download.
 * Sync and billing replies fill _list and report through callback code 58. Download replies chain
 * the next step chosen by afterReq and finally assemble the document. Catalog requests need a
 * session and URL_SLA first, so update logs in when either is missing.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocType;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequestParams;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.JSonSender;
import com.elvavia.common.JsonSenderRequestParams;
import com.elvavia.thread.IMCallback;
import com.elvavia.thread.IMObjectDownload;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the auth and the catalog contracts over the downloader base; the constructor
 * fixes the reply and request key names that the inherited parsing and the code below read.
 */
public class IMRequestDalloz extends IMRequestDownloader implements IMRequestAuth, IMRequestCatalog {

   /**
    * Set to true once update() has queued its two catalog requests.
    */
   protected boolean useUpdateFunction;

    /**
     * Read once when the object is built, so later changes to AppConfig's auth URL don't reach the
     * catalog and login requests queued below.
     */
    protected String urlAuth = AppConfig.getURL_AUTH();

    /**
     * Counts consecutive automatic re-logins triggered by bad-session replies; it is reset to 0 on
     * a successful auth reply and whenever the error is finally reported.
     */
    protected int countRequestLoginForErreurBS = 0;
    /**
     * With 2, two bad-session replies in a row each cause a re-login, and the third is reported to
     * the callback.
     */
    protected int maxRequestLoginForErreurBS = 2;

    public IMRequestDalloz(Context c) {
        ErrCode = "errcode";
        // True selects the decodeJSON path where, after afterReq 3, the stream's MD5 is checked
        // and reqDocDrm follows directly, instead of a separate reqDocMd5 request.
        streamWithMD5 = true;
        init(c);
        mDrmSlaId = "idDrmSla";
        mDocSlaHost = "docslaHost";
        // These names are JSON keys: mDrmSlaId is written into download requests, and mLid is read
        // from download-info replies in decodeDwl.
        mKeyHost = "keyHost";
        _rid = "rid";
        mLid = "lid";
    }

    /**
     * Cancels pending requests, then queues command 100 (sent as "login") to the auth URL on
     * message 1; the reply comes back to decodeJSON as requestAuth.
     */
    @Override
    public void login(IMUser user, IMCallback callback) {
        stopAllRequest();
        sendRequestToThread(_handlerRequestJSON, new IMRequestParams(100, IMTypeReq.type.requestAuth, urlAuth, user, callback), 1);
    }

    @Override
    public void login(IMUser user, IMDocument doc, IMCallback callback) throws Exception {
        stopAllRequest();
        Log.d(getClass().getName(), "On re log l'utilisateur pour télécharger le  document ...");
        sendJSON(new IMRequestParams(user, IMTypeReq.type.requestAuth, URL_SLA, doc, callback, -1, 1));
    }


    /**
     * Missing keys leave the previous values in place, so a reply without drmsla keeps the current
     * URL_SLA.
     */
    @Override
    public void decodeAuth(JSONObject json, IMUser user, IMCallback callback) throws Exception {
        if (json.has("idSession")) user.setIdSession(json.getString("idSession"));
        if (json.has("idUser")) user.setIdUser(json.getString("idUser"));

        // URL_SLA is rebuilt from the returned host; update() treats an empty or null URL_SLA like
        // a missing session and logs in again.
        if (json.has("drmsla")) URL_SLA = "http://" + json.getString("drmsla") + "/services/mobdrm/gateway.php";
    }

    @Override
    protected int getRequestTypeFromCommand(String command) {
        int ret;
        switch (command) {
            case "listUserDocuments":
                ret = 0;
                break;
            case "listUserPublications":
            case "kioskListPublications":
                ret = 1;
                break;
            case "listUserAllDocuments":
            case "kioskListAvailableDocuments":
                ret = 2;
                break;
            case "listUserLastDocuments":
                ret = 3;
                break;
            default:
                ret = -1;
                break;
        }
        return ret;
    }


    @Override
    protected String getStringCMD(int cmd, int intMode, String token) {
        String ret = "";
        switch (cmd) {

            case 100:
                ret += "login";
                break;
            case 101:
                ret += "login";
                break;
            case 102:
                ret += "login";
                break;
            case 300:
                ret += "listUserAllDocuments";
                break;
            case 301:
                ret += "listUserPublications";
                break;
            case 302:
                ret += "kioskListAvailableDocuments";
                break;
            case 303:
                ret += "listUserDocuments";
                break;
            case 304:
                ret += "kioskListPublications";
                break;
            case 305:
                ret += "listUserPublications";
                break;
            case 306:
                ret += "listUserLastDocuments";
                break;
            case 307:
                ret += "KioskListShopDocs";
                break;
            case 0:
                ret += "confirmDownload";
                break;
            case 1:
                ret = (intMode == 1) ? ret + "GetDownloadInfo" : ret + "getDownloadInfo";
                break;

            case 2:
                ret = (intMode == 1) ? ret + "ReqDoc" : ret + "reqDoc";
                break;

            case 3:
                ret = (intMode == 1) ? ret + "ReqDocDrm" : ret + "reqDocDrm";
                break;

            case 4:
                ret = (intMode == 1) ? ret + "ReqDocMd5" : ret + "reqDocMd5";
                break;

            default:
                ret = null;
        }
        return ret;
    }

    @Override
    protected void sendJSON(IMRequestParams p) throws Exception {
        // Null prefix or publication id become empty strings, so the command name and the
        // idPublication value never contain "null".
        String prefix = p.getPrefix() == null ? "" : p.getPrefix();
        String idPub = p.getIdPub() == null ? "" : p.getIdPub();

        // Billing requests always get the anonymous connect block, whatever session the user
        // holds.
        JSONObject connect = getValueJsonForRequest(p.getUser(), (p.getType() == IMTypeReq.type.requestBilling));
        JSONObject data = null;
        // The cast requires the request's document to be an IMDocumentsBusiness or null.
        IMDocumentsBusiness doc = (IMDocumentsBusiness) p.getDoc();
        int offset = (int) p.getOffset();
        int afterReq = p.getAfterReq();

        if (doc != null) {
            // Any exception in this block is printed and swallowed, so the request is still sent
            // with whatever data was built, possibly null.
            try {
                data = getJsonRight(doc, p.getUser());

                // prid is added only for reqDocDrm (cmd 3) and must be a JSON object string; a
                // parse failure just leaves it out.
                if (doc.getPrid() != null && p.getCmd() == 3) {
                    try {
                        data.put("prid", new JSONObject(doc.getPrid()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // For receipt documents the billing rights replace data for reqDoc and reqDocDrm,
                // discarding anything put into it above.
                if (doc.getHasReceipt() && (p.getCmd() == 2 || p.getCmd() == 3)) {
                    data = getJsonBillingRigth(doc, p.getUser(), p.getCmd());
                }

                // confirmDownload (0) needs only the DRM SLA id; reqDoc (2) also asks for an MD5
                // and resumes at the given offset.
                if (p.getCmd() == 0) {
                    data.put(mDrmSlaId, doc.getDrmSlaId());
                } else if (p.getCmd() == 2) {
                    data.put("withmd5", true);
                    data.put(mDrmSlaId, doc.getDrmSlaId());
                    data.put("offset", offset);
                }

                setScramblingVersion(data, doc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String url = p.getURL();
        IMTypeReq.type type = p.getType();
        IMUser user = p.getUser();
        // Sync and billing requests drop any document-derived data and start from an empty object.
        if (type == IMTypeReq.type.requestSynchro || type == IMTypeReq.type.requestBilling) {
            data = new JSONObject();

            JSONArray arraySort = new JSONArray();
            JSONObject orderMode = new JSONObject();
            // Publication lists (301, 304) sort by pubtitle ascending; every other catalog sorts
            // by recentdate descending.
            orderMode.put("field", (p.getCmd() != 301 && p.getCmd() != 304) ? "recentdate" : "pubtitle");
            orderMode.put("direction", (p.getCmd() != 301 && p.getCmd() != 304) ? "DESC" : "ASC");
            arraySort.put(orderMode);
            // 302 and 307 are sent without orderMode or paging fields, so the sort built above
            // goes unused for them.
            if (p.getCmd() != 302 && p.getCmd() != 307) {
                data.put("orderMode", arraySort);
                data.put("nbByPage", "0");
                data.put("page", "");
            }

            // Only 303 and 302 are scoped to one publication; with no id the empty string is sent.
            if (p.getCmd() == 303 || p.getCmd() == 302)
                data.put("idPublication", idPub);

            // Empty or null dates are left out. An edate later marks the reply as dated, and
            // either date turns off the clean option.
            if (p.getStartDate() != null && !p.getStartDate().equals("")) {
                data.put("sdate", p.getStartDate());
            }
            if (p.getEndDate() != null && !p.getEndDate().equals("")) {
                data.put("edate", p.getEndDate());
            }

            // org.json removes the key when the value is null, so null filters mean no filters key
            // and no filter option in sendJSON2Server.
            data.put("filters", p.getFilters());
        }

        String cmd = prefix + getStringCMD(p.getCmd(), (p.getUser()).getIntMode(), (p.getUser()).getToken());
        sendJSON2Server(url, user, data, connect, p.getType(), cmd, p.getCallback(), doc, offset, afterReq);
        p.clean();
    }

    @Override
    protected JSONObject getValueJsonForRequest(IMUser user, boolean billing) throws JSONException {
        JSONObject json = new JSONObject();

        if (!billing && (user.getIdSession() == null || (user.getIdSession().equals("") && user.getIntMode() != 1))) {
            // intMode 4 sends the MD5 form of the password, intMode 8 sends the token as login
            // with no password, and any other mode sends the plain password.
            if (user.getIntMode() == 4) {
                json.put("login", user.getLogin());
                json.put("mode", user.getMode());
                json.put("password", getMD5PWD(user));

            } else if (user.getIntMode() == 8) {
                json.put("mode", user.getMode());
                json.put("login", user.getToken());

            } else {
                json.put("login", user.getLogin());
                json.put("mode", user.getMode());
                json.put("password", user.getPassword());
            }
        } else if (billing || user.getIntMode() == 1) {
            json.put("mode", "anonymous");
        } else {
            json.put("mode", IMUserBusiness.MODE_SESSION);
            json.put("idSession", user.getIdSession());
            // Concatenation turns a null user id into the string "null".
            json.put("idUser", user.getIdUser() + "");
        }

        return json;
    }

    @Override
    protected void sendJSON2Server(Object... params) throws Exception {

        String url = (String) params[0];
        IMUser user = (IMUser) params[1];
        JSONObject data = (JSONObject) params[2];
        JSONObject connectElement = (JSONObject) params[3];
        IMTypeReq.type type = (IMTypeReq.type) params[4];
        String cmd = (String) params[5];
        IMCallback callback = (IMCallback) params[6];
        IMDocumentsBusiness doc = (IMDocumentsBusiness) params[7];
        int offset = (int) params[8];
        int afterReq = (int) params[9];

        String idUser = "user".contains(cmd.toLowerCase(Locale.getDefault())) ? user.getIdUser() : "0";

        IMObjectDownload objectDownload = null;
        if (doc != null) objectDownload = getIMObjectDownload(doc);

        if (objectDownload != null) {
            if (objectDownload.getJSonSender() == null)
                js = new JSonSender(true);
            else
                js = objectDownload.getJSonSender();
            objectDownload.setJSonSender(js);
        } else {
            js = new JSonSender(true);
        }

        // The last flag is false here; only a download whose data carries mAndroidToken is rebuilt
        // with it set to true.
        JSONObject json = buildJson(user, cmd, connectElement, data, true, false);
        JSONObject option = new JSONObject();
        if (data != null && data.has("filters")) {
            option.put("filter", data.getJSONArray("filters"));
        }

        // Non-download requests always go to the current AppConfig auth URL rather than the url
        // argument, and the reply is decoded on this thread with the dated flag and clean option
        // as extra arguments.
        if (type != IMTypeReq.type.requestDownload) {
            boolean isDateInfo = data != null && data.has("edate");
            // Clean stays true only for undated requests; sdate or edate turn it off.
            option.put("clean", true);
            if (data != null && (data.has("sdate") || data.has("edate")))
                option.put("clean", false);

            JsonSenderRequestParams senderRequestParams = new JsonSenderRequestParams(AppConfig.getURL_AUTH(), type, callback, cmd, doc, user, offset, afterReq, isDateInfo, option);
            Object jsonReply = js.sendJson(json, senderRequestParams);

            decodeJSON(jsonReply, senderRequestParams.getType(), senderRequestParams.getCallback(), senderRequestParams.getUser().getIdUser(), senderRequestParams.getCmd(),
                    senderRequestParams.getDoc(), senderRequestParams.getUser(), senderRequestParams.getOffset(), senderRequestParams.getAfterReq(), senderRequestParams.getSaveDate(),
                    senderRequestParams.getCleanRight());
        } else {
            // Download requests never clean, and data must be non-null here because data.has is
            // called on it.
            option.put("clean", false);
            JsonSenderRequestParams senderRequestParams = new JsonSenderRequestParams(url, type, callback, cmd, doc, user, offset, afterReq, false, option);

            if (data.has(mAndroidToken)) {
                json = buildJson(user, cmd, connectElement, data, true, true);
            }

            // The reply may be a stream or JSON; decodeJSON gets only nine arguments here, which
            // is enough because the dated flag and clean option are read only in its sync branch.
            Object resp = js.sendJsonDownload(json, senderRequestParams);
            decodeJSON(resp, type, callback, idUser, cmd, doc, user, offset, afterReq);
        }
    }

    /**
     * Exact, case-sensitive reverse of the lower-case download names; anything else, including
     * "getDownloadInfo" and capitalised names, gives 1.
     */
    protected int cmd2Int(String cmd) {
        int ret;
        switch (cmd) {
            case "reqDoc":
                ret = 2;
                break;
            case "reqDocDrm":
                ret = 3;
                break;
            case "confirmDownload":
                ret = 0;
                break;
            default:
                ret = 1;
                break;
        }
        return ret;
    }

    @Override
    public void decodeSync(JSONObject json, IMCallback callback) throws Exception {
        if (json.has("pubList")) {
            _list = new ArrayList<>();
            JSONArray arr = (JSONArray) json.get("pubList");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jpub;
                try {
                    jpub = arr.getJSONObject(i);

                    // A publication entry carrying lastDoc is replaced by that nested document, so
                    // the row holds the latest issue's fields.
                    if (jpub.has("lastDoc"))
                        jpub = arr.getJSONObject(i).getJSONObject("lastDoc");

                    ContentValues content = new ContentValues();
                    parseData(jpub, content);
                    _list.add(content);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (json.has("docList")) {
            _list = new ArrayList<>();
            JSONArray arr = (JSONArray) json.get("docList");
            for (int i = 0; i < arr.length(); i++) {
                ContentValues content = new ContentValues();
                try {
                    parseData(arr.getJSONObject(i), content);
                    _list.add(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void update(List<IMUser> users, int typeCat, IMCallback callback, String prefix, String sign, JSONArray filters) {
        // Drops queued message-4 catalog requests so this update replaces them.
        _handlerRequestJSON.removeMessages(4);

        IMUser user = getUserSynchro(users);
        if (user != null) {
            // Without a session or URL_SLA only a login is queued; the catalog is not requested in
            // this call.
            if (user.getIdSession() == null || user.getIdSession().isEmpty() || URL_SLA == null || URL_SLA.isEmpty()) {
                login(user, callback);
                return;
            } else {
                // Two requests are queued back to back: one with the caller's filters and one
                // limited to DOCTYPE MAGAZINE. requestCatalog does not clear message 4, so the
                // first survives the second.
                requestCatalog(user, typeCat, callback, prefix, sign, filters);
                JSONArray filter2 = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("key", "DOCTYPE");
                    object.put("values", IMDocType.MAGAZINE.name());
                    filter2.put(0, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestCatalog(user, typeCat, callback, prefix, sign, filter2);
                useUpdateFunction = true;
            }
        } else {
            Log.e(getClass().getName(), "request error : user is null");
        }
        if (user != null && (user.getIdSession() == null || user.getIdSession().isEmpty() || URL_SLA == null || URL_SLA.isEmpty())) {
            login(user, callback);
        }


    }

    @Override
    public void requestCatalog(IMUser user, int catalog, IMCallback callback, String filter, String sign, JSONArray filters) {
        if (callback != null) callback.doExecuteWithParam(1, 50, catalog);
        sendRequestToThread(_handlerRequestJSON, new IMRequestParams(getCmdForTypeCatalog(catalog, user.getIntMode()), IMTypeReq.type.requestSynchro, urlAuth, user, filter, sign, callback, filters), 4);
    }

    @Override
    public void requestStoreCatalog(IMUser user, int catalog, IMCallback callback, String filter, String sign, JSONArray filters) {
        if (callback != null) callback.doExecuteWithParam(1, 50, catalog);
        _handlerRequestJSON.removeMessages(4);
        sendRequestToThread(_handlerRequestJSON, new IMRequestParams(getCmdForTypeCatalog(catalog,
                1), IMTypeReq.type.requestBilling, urlAuth, user, filter, sign, callback, filters), 4);
    }

    @Override
    public void decodeDeviceInformation(JSONObject json, IMUser user) throws Exception {

    }

    @Override
    public void requestCatalogForPublication(IMUser user, int catalog, String idPublication, IMCallback callback, JSONArray filters) {
        if (callback != null) callback.doExecuteWithParam(1, 50, catalog);
        _handlerRequestJSON.removeMessages(4);
        if (user.getIntMode() == 1)
            sendRequestToThread(_handlerRequestJSON, new IMRequestParams(getCmdForTypeCatalog(catalog,
                    user.getIntMode()), IMTypeReq.type.requestBilling, urlAuth, user, callback, null, idPublication), 4);
        else
            sendRequestToThread(_handlerRequestJSON, new IMRequestParams(getCmdForTypeCatalog(catalog,
            user.getIntMode()), IMTypeReq.type.requestSynchro, urlAuth, user, callback, null, idPublication), 4);
    }

    /**
     * Only reqDoc (2) and reqDocDrm (3) streams are written; for reqDoc the document is first
     * marked as downloading and unfinished. A true result from prepareWriteFile is reported with
     * code 285212673 unless the download was stopped.
     */
    protected void decodeInputStream(IMDocumentsBusiness doc, IMUser user, int type, InputStream inStream, IMCallback callback) throws Exception {
        if (type == 2 || type == 3) {
            if (type == 2) {
                doc.setWritingIsFinished(false);

                doc.setDownloadIsInProgress(true);
            }
            boolean returnedError = prepareWriteFile(type, doc, inStream);
            if (returnedError && !doc.getStopThread()) {
                errorMessageByCode(285212673, doc, callback);
            }
        }

    }

    /**
     * Uses substring matching so prefixed names resolve. reqDocDrm is tested before reqDoc because
     * "reqDocDrm" contains "reqDoc". Capitalised names match only with an "android" prefix:
     * "androidReqDocDrm" gives 3, while a bare "ReqDocDrm" gives -1.
     */
    protected int getIntCMD(String cmd) {
        if (cmd.contains("confirmDownload"))
            return 0;
        else if (cmd.contains("getDownloadInfo") || cmd.contains("androidGetDownloadInfo"))
            return 1;
        else if (cmd.contains("reqDocDrm") || cmd.contains("androidReqDocDrm"))
            return 3;
        else if (cmd.contains("reqDoc") || cmd.contains("androidReqDoc"))
            return 2;
        else if (cmd.contains("kioskListPublications"))
            return 301;
        else if (cmd.contains("getContextInfo"))
            return 200;
        else if (cmd.contains("listUserAllDocuments"))
            return 300;
        else if (cmd.contains("listUserDocuments"))
            return 303;
        else if (cmd.contains("listUserPublications"))
            return 305;
        else if (cmd.contains("listUserLastDocuments"))
            return 306;
        else
            return -1;
    }

    @Override
    protected void decodeJSON(Object... params) throws Exception {
        Object resp = params[0];
        IMTypeReq.type type = (IMTypeReq.type) params[1];
        IMCallback callback = (IMCallback) params[2];
        String idUser = params[3].toString();
        String cmd = params[4].toString();
        IMDocumentsBusiness doc = (IMDocumentsBusiness) params[5];
        if (type == IMTypeReq.type.requestDownload && (doc == null || doc.getStopThread())) {
            return;
        }
        IMUser user = (IMUser) params[6];
        // Parsing through toString accepts either an Integer or a Long offset.
        long offset = Long.parseLong(params[7].toString());
        int afterReq = Integer.parseInt(params[8].toString());

        if (resp instanceof InputStream) {
            // A true result ends handling before anything is written.
            if (requestStatusIsOk(doc, callback))
                return;
            decodeInputStream(doc, user, getIntCMD(cmd), (InputStream) resp, callback);

            IMObjectDownload objectDownload = getIMObjectDownload(doc);
            // The connection is closed as soon as the stream is written, before the thread and
            // stop checks.
            objectDownload.getJSonSender().disConnect();

            Thread t = objectDownload.getThread();
            if (t == null || t.isInterrupted() || objectDownload.getDownloadIsStop())
                return;

            // After afterReq 3 with MD5 streaming, a true MD5 check reports 285212674; otherwise
            // the file is renamed to its no-DRM name and the DRM part is requested. Without MD5
            // streaming, a separate MD5 request is made and handling stops.
            if (streamWithMD5 && afterReq == 3) {
                if (verifyIMDocumentMD5(doc)) {
                    errorMessageByCode(285212674, doc, callback);
                    return;
                }

                renameFileToNoDrm(doc);
                reqDocDrm(doc, user, callback);
            } else if (!streamWithMD5 && afterReq == 3) {
                reqDocMd5(doc, user, 0L, callback);
                return;
            }

            // Only a reqDocDrm stream leads to assembly.
            if (getIntCMD(cmd) == 3) {
                if (verifyDrmMD5(doc)) {
                    boolean error = true;
                    try {
                        doc.setStatus(IMDocState.Status.Assembling);
                        // assembleDoc returning false, an Error, or any exception other than
                        // FileNotFoundException all count as failure and retry while NBReload <
                        // NBMaxReload.
                        error = assembleDoc(doc, callback, user);
                    } catch (Error ex) {
                        ex.printStackTrace();
                        error = false;
                    } catch (Exception err) {
                        err.printStackTrace();
                        // A missing file retries the same way but, once retries run out, reports
                        // code 17825795 instead of the copy error.
                        if (err instanceof FileNotFoundException) {
                            if (objectDownload.getNBReload() < objectDownload.getNBMaxReload()) {
                                tryToRedownload(doc, 3, user, callback);
                            } else {
                                errorMessageByCode(17825795, doc, callback);
                            }
                            return;
                        }
                        error = false;
                    }
                    if (!error) {
                        if (objectDownload.getNBReload() < objectDownload.getNBMaxReload()) {
                            tryToRedownload(doc, 3, user, callback);
                        } else {
                            errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, doc, callback);
                        }
                        return;
                    }

                    // The document is detached from its download object before the theme download
                    // and notifications.
                    objectDownload.setDoc(null);

                    try {
                        // A theme download failure is only logged; the document still counts as
                        // complete.
                        downloadThemeForLayout(doc.getDocFile().getAbsolutePath(), getAvailableDeviceSignature(user));
                    } catch (Exception e) {
                        Log.i(getClass().getName(), "downloadThemeFileForLayout", e);
                    }

                    doc.docNotify();
                    // The document leaves mListDownload only when a callback exists, which then
                    // receives code 56 with the user id.
                    if (callback != null) {
                        mListDownload.remove(doc);
                        callback.doExecuteWithParam(1, 56, doc, idUser);
                    }
                } else {
                    // A DRM MD5 mismatch is retried like a failed assembly.
                    if (objectDownload.getNBReload() < objectDownload.getNBMaxReload()) {
                        tryToRedownload(doc, 3, user, callback);
                    } else {
                        errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, doc, callback);
                    }
                }
            }
        } else {
            // A null from validateJSON ends handling with no callback here.
            JSONObject json = validateJSON(resp, callback);
            if (json != null) {
                if (responseIsOk(json, callback)) {
                    // errcode 0 marks the user OK, and 83886082 marks them as having no right;
                    // other codes leave the state unchanged.
                    if (type == IMTypeReq.type.requestAuth && Integer.parseInt(json.getString(ErrCode)) == 0) {
                        ((IMUserBusiness) user).setState(IMUserBusiness.IMDUserState.IMDUserStateOk);
                    } else if (type == IMTypeReq.type.requestAuth && Integer.parseInt(json.getString(ErrCode)) == 83886082) {
                        ((IMUserBusiness) user).setState(IMUserBusiness.IMDUserState.IMDUserStateNoRight);
                    }
                    switch (type) {
                        case requestBilling:
                        case requestSynchro:
                            decodeSync(json, callback);
                            Log.d(getClass().getName(), "Decode Command : " + cmd);
                            String date = null;
                            if (callback != null) {
                                // nowDate is passed only when the reply is not dated; a request
                                // with edate gets a null date.
                                if (json.has("nowDate") && params[9].equals(false))
                                    date = json.getString("nowDate");
                                callback.doExecuteWithParam(1, 58, type,
                                        getRequestTypeFromCommand(cmd), idUser, _list, date, params[10]);
                            }
                            break;
                        case requestAuth:
                            // A good auth reply clears the bad-session retry count.
                            countRequestLoginForErreurBS = 0;
                            decodeAuth(json, user, callback);
                            if (callback != null) {
                                int requestType = getRequestTypeFromCommand(cmd);
                                // An auth reply that carried a document resumes that download;
                                // otherwise callback 51 reports the catalog type.
                                if (doc == null)
                                    callback.doExecuteWithParam(1, 51, requestType);
                                else
                                    runRequestForDownload(doc, user, callback);
                            }
                            break;
                        case requestDownload:
                            if (doc.getStopThread())
                                return;
                            // After download info, afterReq chooses the next step: 4 reqDocMd5, 2
                            // reqDoc, 3 reqDocDrm; any other value stops here.
                            decodeDwl(json, doc, callback);
                            if (afterReq == 4) {
                                reqDocMd5(doc, user, offset, callback);
                            } else if (afterReq == 2) {
                                reqDoc(doc, user, offset, callback);
                            } else if (afterReq == 3) {
                                reqDocDrm(doc, user, callback);
                            }
                            break;
                    }
                } else {
                    // Bad-session replies retry at most maxRequestLoginForErreurBS times.
                    // Downloads throw the server message to the caller, while other requests clear
                    // the session so the next login sends credentials.
                    if (transformErrorCode(Integer.parseInt(json.getString(ErrCode))) == IMMError.Type.IMMErrorTypeServerUserBadSession && countRequestLoginForErreurBS < maxRequestLoginForErreurBS) {
                        countRequestLoginForErreurBS++;
                        if (type == IMTypeReq.type.requestDownload) {
                            throw new Exception(json.getString("errmsg"));
                        } else {
                            user.setIdSession("");
                            login(user, callback);
                        }
                        return;
                    } else {
                        errorMessageByCode(Integer.parseInt(json.getString(ErrCode)), doc, callback);
                        // When retries are exhausted on a download, every download thread is
                        // stopped after the error is reported.
                        if (transformErrorCode(Integer.parseInt(json.getString(ErrCode))) == IMMError.Type.IMMErrorTypeServerUserBadSession && doc != null) {
                            stopAllDownloadThread();
                        }
                        countRequestLoginForErreurBS = 0;
                    }
                }
            }
        }
    }

    @Override
    protected void decodeDwl(JSONObject json, IMDocumentsBusiness doc, IMCallback callback) throws Exception {
        super.decodeDwl(json, doc, callback);
        // Adds the lid value that the base decoding does not read.
        if (json.has(mLid)) doc.setLid(json.getString(mLid));
    }

    @Override
    protected void stopDownloadThread(IMDocument doc) {
        super.stopDownloadThread(doc);

        IMObjectDownload objectDownload = getIMObjectDownload(doc);
        if (objectDownload != null && objectDownload.getDownloadIsStop()) return;

        stopAllRequest();
    }

    /**
     * Maps a catalog type to a command code, using kiosk commands for intMode 1. Catalog 0 or 3 in
     * that mode both give 302. Catalog 4 exists only for intMode 1 and gives 307; for other modes
     * it falls through to -1, which getStringCMD turns into null.
     */
    protected int getCmdForTypeCatalog(int catalog, int userMode) {
        switch (catalog) {
            case 2:
                if (userMode != 1) {
                    return 300;
                } else {
                    return 307; // TODO a verifier !
                }
            case 1:
                if (userMode != 1) {
                    return 305;
                } else {
                    return 304;
                }
            case 0:
                if (userMode != 1) {
                    return 303;
                } else {
                    return 302;
                }
            case 3:
                if (userMode != 1) {
                    return 306;
                } else {
                    return 302;
                }
            case 4:
                if (userMode == 1) {
                    return 307;
                }
        }
        return -1;
    }

}
