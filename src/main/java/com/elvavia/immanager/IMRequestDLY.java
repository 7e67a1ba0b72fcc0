/*
 * Builds, sends and decodes JSON requests for login, account creation, catalog sync, store
 * catalogs, in-app purchases and document download against an authentication server and a DRM
 * server. Public entry points such as login, update, requestCatalog and the purchase methods wrap
 * an IMRequestParams and queue it on _handlerRequestJSON; sendJSON turns those params into user
 * and rights JSON objects and hands them to sendJSON2Server. decodeJSON then parses the reply,
 * updates the user, document or the shared _list, and either reports through IMCallback codes or
 * chains the next download step. URL_SLA is learned from the auth reply and is needed before
 * catalog sync and document requests.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequestParams;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.adeliveryappconfig.AppConfig;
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
 * Request implementation for the dly protocol; it reuses the download pipeline of
 * IMRequestDownloader and only overrides command naming, request building and response decoding.
 */
class IMRequestDLY extends IMRequestDownloader implements IMRequestAuthCreate, IMRequestCatalog, IMRequestPurchase {

    /**
     * Read once at construction; every queued login, catalog and purchase request targets this
     * URL.
     */
    protected String urlAuth = AppConfig.getURL_AUTH();

    /**
     * Counts automatic re-logins after a bad-session error; decodeJSON raises it on each retry and
     * resets it to 0 on a successful auth or once an error is reported.
     */
    protected int countRequestLoginForErrorBS = 0;
    /**
     * With a value of 2, at most two bad-session replies in a row trigger a silent re-login before
     * the error reaches the callback.
     */
    protected int maxRequestLoginForErrorBS = 2;

    /**
     * Sets the JSON key names read and written by the rest of the class; the keys from mMd5 onward
     * are assigned after init(context) runs.
     */
    public IMRequestDLY(Context context) {
        super();
        ErrCode = "errcode";
        streamWithMD5 = false;
        init(context);
        mMd5 = "md5";
        mDrmSlaId = "idDrmSla";
        mDocSlaHost = "docslaHost";
        mKeyHost = "keyHost";
        _rid = "rid";
        mLid = "lid";
    }

    /**
     * Maps a server command name to the small request-type code given to callbacks 51 and 58.
     * Example: catalog type 0 for a mode-1 user becomes command 302,
     * "kioskListAvailableDocuments", which maps back to 2 here. Unknown names yield -1.
     */
    @Override
    protected int getRequestTypeFromCommand(String command) {
        switch (command) {
            case "listUserDocuments":
                return 0;
            case "kioskListPublications":
            case "listUserPublications":
                return 1;
            case "KioskListShopDocs":
                return 4;
            case "listUserLastDocuments":
                return 3;
            case "kioskListAvailableDocuments":
            case "listUserAllDocuments":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Assembles the user JSON and the rights JSON for one request, resolves the command name and
     * sends it synchronously; params.clean() runs only after the send returns, so the params must
     * not be reused afterwards.
     */
    @Override
    protected void sendJSON(IMRequestParams params) throws Exception {

        JSONObject userJson = null, rightJson = null;

        String prefix = params.getPrefix();
        if (prefix == null) {
            prefix = "";
        }

        String idPub = params.getIdPub();
        if (idPub == null) {
            idPub = "";
        }

        // Billing requests pass purchase=true, which makes getValueJsonForRequest send an
        // anonymous identity whatever the session state.
        userJson = getValueJsonForRequest(params.getUser(), (params.getType() == IMTypeReq.type.requestBilling));
        // The document is present only for download-style requests; for catalog and purchase
        // requests it is null and the block below is skipped.
        IMDocumentsBusiness doc = (IMDocumentsBusiness) params.getDoc();
        int tmpOffset = (int) params.getOffset();
        int tmpAfterReq = params.getAfterReq();

        if (doc != null) {
            try {
                // A receipt-backed document uses billing rights, but only for commands 2, 3 and 4
                // (reqDoc, reqDocDrm, reqDocMd5); an extern transaction id is the next choice;
                // otherwise the plain user rights are used.
                if (doc.getHasReceipt() &&
                        (params.getCmd() == 2 ||
                                params.getCmd() == 3 ||
                                params.getCmd() == 4)) {

                    rightJson = getJsonBillingRigth(doc, params.getUser(), params.getCmd());

                } else if (!doc.getExternTransactionId().isEmpty()) {

                    rightJson = getJsonTransactionIdRigth(doc, params.getCmd());

                } else {
                    rightJson = getJsonRight(doc, params.getUser());
                }

                // confirmDownload (0) only needs the DRM SLA id; reqDoc (2) also carries the MD5
                // flag and the byte offset, so an interrupted download can resume from tmpOffset.
                if (params.getCmd() == 0) {
                    rightJson.put(mDrmSlaId, doc.getDrmSlaId());

                } else if (params.getCmd() == 2) {
                    rightJson.put("withmd5", streamWithMD5);
                    rightJson.put(mDrmSlaId, doc.getDrmSlaId());
                    rightJson.put("offset", tmpOffset);
                }
                setScramblingVersion(rightJson, doc);
            } catch (Exception e) {
                // Any failure while building the document rights is only logged, so the request is
                // still sent with whatever rightJson holds at that point.
                Log.e(getClass().getName(), "Get download params", e);
            }
        }

        /**************************************/
        /******* Execution des requêtes *******/
        /**************************************/

        String url = params.getURL();
        // For sync, billing and purchase types the rights object built above is replaced by a
        // fresh one, so document rights never leak into those requests.
        IMTypeReq.type type = params.getType();
        IMUser user = params.getUser();
        if (type == IMTypeReq.type.requestSynchro || type == IMTypeReq.type.requestBilling) {

            rightJson = new JSONObject();
            JSONArray filterArray = new JSONArray();
                /* Gestion de l'ordre de reception des documents */
            JSONObject fieldJSONObject = new JSONObject();
            // Commands 301 and 304 (publication lists) are sorted by title ascending; all other
            // catalog lists are sorted by most recent date descending.
            fieldJSONObject.put("field", (params.getCmd() == 301 || params.getCmd() == 304 ? "pubtitle" : "recentdate"));
            fieldJSONObject.put("direction", (params.getCmd() == 301 || params.getCmd() == 304 ? "ASC" : "DESC"));
            filterArray.put(fieldJSONObject);

            // Commands 302 and 307 (kiosk available documents and shop documents) are sent without
            // ordering or paging fields; every other list asks for nbByPage "0" with an empty
            // page.
            if (params.getCmd() != 302 && params.getCmd() != 307) {
                rightJson.put("orderMode", filterArray);
                rightJson.put("nbByPage", "0");
                rightJson.put("page", "");
            }
            // Only the two per-publication document lists, 303 and 302, filter by idPublication;
            // idPub was defaulted to "" above when absent.
            if (params.getCmd() == 303 || params.getCmd() == 302) {
                rightJson.put("idPublication", idPub);
            }
            // Date bounds are added only when non-empty; their presence later switches
            // sendJSON2Server to a non-cleaning, possibly full, sync.
            if (params.getStartDate() != null && !params.getStartDate().equals("")) {
                rightJson.put("sdate", params.getStartDate());
            }
            if (params.getEndDate() != null && !params.getEndDate().equals("")) {
                rightJson.put("edate", params.getEndDate());
            }
        }

        // Purchase preparation carries only the product id and the document ids; the server
        // answers with a commandId.
        if (type == IMTypeReq.type.requestPreparePurchase) {

            rightJson = new JSONObject();
            rightJson.put(mProductId, params.getProduct().productId);
            rightJson.put("docIds", params.getProduct().getDocIdsJSONArray());

        }

        if (type == IMTypeReq.type.requestSynchroPurchase) {

            rightJson = new JSONObject();
            // The full store receipt is parsed from text into a JSON object, so a malformed
            // receipt throws JSONException here and aborts the send.
            rightJson.put(mAndroidToken, new JSONObject(params.getProduct().getFullReceipt()));
            rightJson.put("docIds", params.getProduct().getDocIdsJSONArray());
            if (params.getProduct().getCommandId() != null) {
                rightJson.put("commandId", params.getProduct().getCommandId());
            }
        }

        // The user's mode picks the command spelling, e.g. cmd 2 becomes "ReqDoc" for mode 1 and
        // "reqDoc" otherwise; the params' prefix is prepended as is.
        String command = prefix + getStringCMD(params.getCmd(), params.getUser().getIntMode(),params.getUser().getToken());

        // Arguments are positional and must match the index order unpacked in sendJSON2Server.
        sendJSON2Server(url, user, rightJson, userJson, params.getType(), command, params.getCallback(), doc, tmpOffset, tmpAfterReq, params.getProduct());


        params.clean();

    }

    /**
     * Chooses the identity block: full credentials when no session can be used, "anonymous" for
     * purchases and mode-1 users, otherwise session id plus user id.
     */
    @Override
    protected JSONObject getValueJsonForRequest(IMUser user, boolean purchase) throws JSONException {

        JSONObject value = new JSONObject();

        // Credentials are sent when the session is null, or when it is empty for a user not in
        // mode 1. A mode-1 user with a null session therefore still falls into this branch and
        // takes the plain login/password path.
        if (!purchase && (user.getIdSession() == null || (user.getIdSession().equals("") && user.getIntMode() != 1))) {

            // Mode 4 sends the password through getMD5PWD instead of in plain form.
            if (user.getIntMode() == 4) {
                value.put("login", user.getLogin());
                value.put("mode", user.getMode());
                value.put("password", getMD5PWD(user));
            } else if (user.getIntMode() == 8) {
                // Mode 8 authenticates with the user's token in the login field and sends no
                // password.
                value.put("mode", user.getMode());
                value.put("login", user.getToken());

            } else {
                value.put("login", user.getLogin());
                value.put("mode", user.getMode());
                value.put("password", user.getPassword());

            }

        } else if (purchase || user.getIntMode() == 1) {
            value.put("mode", "anonymous");
        } else {
            // Session mode: the idUser is forced to a string by concatenation with "".
            value.put("mode", IMUserBusiness.MODE_SESSION);
            value.put("idSession", user.getIdSession());
            value.put("idUser", "" + user.getIdUser());
        }
        return value;
    }

    /**
     * Unpacks the positional arguments from sendJSON, sends the request and passes the raw reply
     * straight to decodeJSON; the whole exchange runs on the calling thread.
     */
    @Override
    protected void sendJSON2Server(Object... params) throws Exception {
        JSONObject value = null;
        Object response = null;
        String url = (String) params[0];
        IMUser user = (IMUser) params[1];
        JSONObject rights = (JSONObject) params[2];
        JSONObject userInfos = (JSONObject) params[3];
        IMTypeReq.type req_type = (IMTypeReq.type) params[4];
        String cmd = (String) params[5];
        IMCallback callback = (IMCallback) params[6];
        IMDocumentsBusiness doc = (IMDocumentsBusiness) params[7];
        int tmpOffset = (Integer) params[8];
        int tmpAfterReq = (Integer) params[9];
        IMProduct product = (IMProduct) params[10];
        // Stays "0" for document commands; it only becomes the real user id when the command name
        // contains "user" in any case, e.g. "listUserDocuments". Only the download branch below
        // uses this value.
        String idUser = "0";

        if (cmd.toLowerCase(Locale.getDefault()).contains("user")) {
            idUser = user.getIdUser();
        }

        setJsonSenderForDocument(doc);
        JSONObject postOption = new JSONObject();

        // A "filters" array in the rights, if present, is copied into the post options under the
        // key "filter".
        if (rights != null && rights.has("filters")) {
            postOption.put("filter", rights.getJSONArray("filters"));
        }
        // Non-download requests always go to AppConfig.getURL_AUTH(), ignoring the url argument;
        // only downloads use the url from the params.
        if (req_type != IMTypeReq.type.requestDownload) {
            value = buildJson(user, cmd, userInfos, rights, true,
                    rights != null && (rights.has(mAndroidToken) || rights.has(mProductId)));
            // An end date marks a full sync; any date bound also turns "clean" off, so a
            // date-limited sync does not clear what is already stored.
            boolean isFullSync = rights != null && rights.has("edate");
            postOption.put("clean", true);

            if (rights != null && (rights.has("sdate") || rights.has("edate"))) {
                postOption.put("clean", false);
            }
            // The request details are bundled so decodeJSON can read them back; its later
            // arguments 9 to 11 (save date, clean flag, product) exist only on this path.
            JsonSenderRequestParams infoRequestParams = new JsonSenderRequestParams(AppConfig.getURL_AUTH(), req_type, callback, cmd, doc,
                    user, tmpOffset, tmpAfterReq, isFullSync, postOption);
            response = js.sendJson(value, infoRequestParams);
            decodeJSON(response, infoRequestParams.getType(), infoRequestParams.getCallback(), infoRequestParams.getUser().getIdUser(),
                    infoRequestParams.getCmd(), infoRequestParams.getDoc(), infoRequestParams.getUser(), infoRequestParams.getOffset(), infoRequestParams.getAfterReq(),
                    infoRequestParams.getSaveDate(), infoRequestParams.getCleanRight(), product);
        } else {
            // Downloads read rights without a null check, so a download request needs a non-null
            // rights object from sendJSON.
            JsonSenderRequestParams infoRequestParams = new JsonSenderRequestParams(url, req_type, callback, cmd, doc, user, tmpOffset, tmpAfterReq, false, postOption);
            // The purchase flag for downloads depends on an Android token or an extern transaction
            // id in the rights.
            value = buildJson(user, cmd, userInfos, rights, true,
                    rights.has(mAndroidToken) || rights.has(mTransactionId));
            response = js.sendJsonDownload(value, infoRequestParams);
            decodeJSON(response, req_type, callback, idUser, cmd, doc, user, tmpOffset, tmpAfterReq);
        }

    }

    /**
     * Exact-match mapping of a download command name to its code; anything other than the three
     * listed names, including "getDownloadInfo", gives 1.
     */
    protected int cmd2Int(String cmd) {
        int value = 1;

        switch (cmd) {
            case "reqDoc":
                value = 2;
                break;
            case "confirmDownload":
                value = 0;
                break;
            case "reqDocDrm":
                value = 3;
                break;
            default:
                break;
        }

        return value;
    }

    /**
     * Only reqDoc (2) and reqDocDrm (3) streams are written to disk; other commands leave the
     * stream unread.
     */
    protected void decodeInputStream(IMDocumentsBusiness doc, IMUser user, int cmd, InputStream value, IMCallback callback) throws Exception {
        // Only the plain document download flags the document as in progress and not yet written;
        // the DRM stream keeps the flags as they were.
        if (cmd == 2 || cmd == 3) {
            if (cmd == 2) {
                doc.setWritingIsFinished(false);
                doc.setDownloadIsInProgress(true);
            }

            /***********************************/
            /*** WRITING FILE **********/
            /***********************************/
            if (prepareWriteFile(cmd, doc, value)) {
                // When prepareWriteFile returns true, the error code is reported unless the
                // download was stopped on purpose.
                if (!doc.getStopThread()) {
                    errorMessageByCode(285212673, doc, callback);
                }
            }
        }
    }

    /**
     * Substring mapping of a command name to its code; the DRM check must stay before the reqDoc
     * check because "reqDocDrm" also contains "reqDoc". Names not matched return -1.
     */
    protected int getIntCMD(String cmd) {
        if (cmd.contains("confirmDownload"))
            return 0;
        if (cmd.contains("getDownloadInfo") || cmd.contains("GetDownloadInfo"))
            return 1;
        if (cmd.contains("reqDocDrm") || cmd.contains("ReqDocDrm"))
            return 3;
        if (cmd.contains("reqDoc") || cmd.contains("ReqDoc"))
            return 2;
        if (cmd.contains("kioskListPublications"))
            return 301;
        if (cmd.contains("getContextInfo"))
            return 200;
        if (cmd.contains("listUserAllDocuments"))
            return 300;
        if (cmd.contains("listUserDocuments"))
            return 303;
        if (cmd.contains("listUserPublications"))
            return 305;
        if (cmd.contains("listUserLastDocuments"))
            return 306;
        if (cmd.contains("prepareUserPurchase"))
            return 500;
        if (cmd.contains("AndroidUserPurchase"))
            return 501;

        return -1;
    }

    /**
     * Decodes a reply from sendJSON2Server. A stream reply carries document bytes and drives the
     * MD5/DRM/assembly chain; a JSON reply is validated and dispatched by request type. Argument
     * positions must match the callers exactly.
     */
    @Override
    protected void decodeJSON(Object... params) throws Exception {
        Object jsonResponse = params[0];
        IMTypeReq.type reqType = (IMTypeReq.type) params[1];
        IMCallback callback = (IMCallback) params[2];
        String idUser = params[3].toString();
        String cmd = params[4].toString();
        IMDocumentsBusiness doc = (IMDocumentsBusiness) params[5];
        // Replies for a download whose document is gone or whose thread was asked to stop are
        // dropped before any decoding.
        if (reqType == IMTypeReq.type.requestDownload && (doc == null || doc.getStopThread())) {
            return;
        }

        IMUser user = (IMUser) params[6];
        // Offset and afterReq arrive boxed and are parsed from their text form, so any numeric
        // wrapper type is accepted.
        long offset = Long.parseLong(params[7].toString());
        int afterReq = Integer.parseInt(params[8].toString());
        // A stream reply means the server sent document content rather than a JSON status.
        if (jsonResponse instanceof InputStream) {
            // When requestStatusIsOk returns true, nothing else is done with this stream.
            if (requestStatusIsOk(doc, callback)) {
                return;
            }
            decodeInputStream(doc, user, getIntCMD(cmd), (InputStream) jsonResponse, callback);
            // The connection is closed right after writing; if the download thread is gone,
            // interrupted or stopped, the chain ends here without reporting.
            IMObjectDownload helper = getIMObjectDownload(doc);
            helper.getJSonSender().disConnect();
            Thread myThread = helper.getThread();
            if (myThread == null || myThread.isInterrupted() || helper.getDownloadIsStop()) {
                return;
            }

            /***********************************/
            /*** REQUEST MD5/DRM **********/
            /***********************************/
            if (streamWithMD5 && afterReq == 3) {
                // For an MD5-enabled stream expecting the DRM step (afterReq 3),
                // verifyIMDocumentMD5 returning true reports an error; otherwise the file is
                // renamed and the DRM part is requested.
                if (verifyIMDocumentMD5(doc)) {
                    errorMessageByCode(285212674, doc, callback);
                    return;
                } else {
                    renameFileToNoDrm(doc);
                    reqDocDrm(doc,user, callback);
                }
            } else if (!streamWithMD5 && afterReq == 4) {
                // Without MD5 streaming, afterReq 4 asks for the MD5 from offset 0 and waits for
                // that reply before continuing.
                reqDocMd5(doc, user, 0, callback);
                return;
            }

            // Assembly happens only after the DRM part (command 3) has arrived and its MD5
            // matches; a mismatch also goes to the retry-or-fail path below.
            if (getIntCMD(cmd) == 3) {
                /***********************************/
                /*** VERIFY MD5 **********/
                /***********************************/
                if (verifyDrmMD5(doc)) {/************** SUCCESS **************/

                    // Both Error and Exception are caught so that a failed assembly turns into a
                    // retry or a reported error instead of ending the download thread.
                    boolean ok = false;
                    try {
                        doc.setStatus(IMDocState.Status.Assembling);
                        ok = assembleDoc(doc, callback, user);
                    } catch (Error e) {
                        ok = false;
                        Log.e(getClass().getName(), "Assemble Document error : " + doc.getPubTitle(), e);
                    } catch (Exception er) {
                        ok = false;
                        Log.e(getClass().getName(), "Assemble Document exception : " + doc.getPubTitle(), er);
                        // A missing file gets its own retry-or-fail handling and returns at once,
                        // so it is not handled a second time by the !ok block.
                        if (er instanceof FileNotFoundException) {
                            if (helper.getNBReload() < helper.getNBMaxReload()) {
                                tryToRedownload(doc, 3, user, callback);
                            } else {
                                errorMessageByCode(17825795, doc, callback);
                            }
                            return;
                        }
                    }
                    // Retries restart from the DRM step (3) while the helper's reload count is
                    // below its maximum; once the limit is reached, a copy error is reported.
                    if (!ok) {
                        if (helper.getNBReload() < helper.getNBMaxReload()) {
                            tryToRedownload(doc, 3, user, callback);
                        } else {
                            errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, doc, callback);
                        }
                        return;
                    }
                    // The helper drops its document reference once assembly succeeds.
                    helper.setDoc(null);
                    try {
                        // Theme download failures are only logged; the document still counts as
                        // downloaded.
                        downloadThemeForLayout(doc.getDocFile().getAbsolutePath(), getAvailableDeviceSignature(user));
                    } catch (Exception e) {
                        Log.i(getClass().getName(), "downloadThemeFileForLayout", e);
                    }

                    doc.docNotify();
                    // The document leaves mListDownload only when a callback exists; success is
                    // reported as code 56 with the document and the user id.
                    if (callback != null) {
                        mListDownload.remove(doc);
                        callback.doExecuteWithParam(1, 56, doc, idUser);
                    }
                } else {
                    if (helper.getNBReload() < helper.getNBMaxReload()) {
                        tryToRedownload(doc, 3, user, callback);
                    } else {
                        errorMessageByErrorCode(IMMError.Type.IMMErrorDownloadedFileCannotCopy, doc, callback);
                    }

                }
            }
        } else {
            JSONObject jsonObjectDecode;
            String date = null;
            // validateJSON returns null for an unusable reply, and then nothing at all happens for
            // this request.
            jsonObjectDecode = validateJSON(jsonResponse, callback);
            if (jsonObjectDecode != null) {
                if (responseIsOk(jsonObjectDecode, callback)) {
                    // For auth replies the user state follows errcode: 0 sets it to OK, the other
                    // listed code sets it to "no right"; any other code leaves the state
                    // unchanged.
                    if (reqType == IMTypeReq.type.requestAuth && (Integer.parseInt(jsonObjectDecode.getString(ErrCode))) == 0) {
                        ((IMUserBusiness) user).setState(IMUserBusiness.IMDUserState.IMDUserStateOk);
                    } else if (reqType == IMTypeReq.type.requestAuth && (Integer.parseInt(jsonObjectDecode.getString(ErrCode))) == 83886082) {
                        ((IMUserBusiness) user).setState(IMUserBusiness.IMDUserState.IMDUserStateNoRight);
                    }
                    switch (reqType) {
                        case requestAuth:
                            // A good login clears the bad-session retry count.
                            countRequestLoginForErrorBS = 0;
                            decodeAuth(jsonObjectDecode, user, callback);
                            if (callback != null) {
                                // Without a pending document the login completes with code 51 and
                                // the request type of the command; with one, the interrupted
                                // download is restarted.
                                int cmd2 = getRequestTypeFromCommand(cmd);
                                if (doc == null) {
                                    callback.doExecuteWithParam(1, 51, cmd2);
                                } else {
                                    runRequestForDownload(doc, user, callback);
                                }
                            }
                            break;
                        // Sync and billing replies fill _list; the callback gets code 58 with the
                        // list, the request type, and the server date only when nowDate is present
                        // and the save-date argument is false.
                        case requestSynchro:
                        case requestBilling:
                            decodeSync(jsonObjectDecode, callback);
                            if (callback != null) {
                                if (jsonObjectDecode.has("nowDate") && params[9].equals(false)) {
                                    date = jsonObjectDecode.getString("nowDate");
                                }
                                callback.doExecuteWithParam(1, 58, reqType, getRequestTypeFromCommand(cmd),
                                        idUser, _list, date, params[10]);
                            }
                            break;
                        // The download info reply stores the document's download fields, then
                        // afterReq picks the next step: 4 for MD5, 2 for the document, 3 for the
                        // DRM part; any other value ends the chain.
                        case requestDownload:
                            if (doc.getStopThread()) {
                                return;
                            }
                            decodeDwl(jsonObjectDecode, doc, callback);
                            if (afterReq == 4)
                                reqDocMd5(doc, user, offset, callback);
                            else if (afterReq == 2)
                                reqDoc(doc,user, offset, callback);
                            else if (afterReq == 3)
                                reqDocDrm(doc, user, callback);
                            break;
                        // The server's commandId is passed back with code 80; a reply without it
                        // throws JSONException.
                        case requestPreparePurchase:
                            String commandID = jsonObjectDecode.getString("commandId");
                            if (callback != null) {
                                callback.doExecuteWithParam(1, 80, reqType, commandID);
                            }
                            break;
                        // Only the product items that are IMDocumentsBusiness instances are
                        // matched against the reply's document list; completion is signalled with
                        // code 81.
                        case requestSynchroPurchase:
                            decodeSynchroPurchase(callback,((IMProduct)params[11]).getItemsOfType(IMDocumentsBusiness.class),jsonObjectDecode);
                            if (callback != null) {
                                callback.doExecuteWithParam(1, 81, reqType);
                            }
                            break;
                        default:
                            break;
                    }
                } else {

                    // A bad-session error starts a silent re-login while fewer than
                    // maxRequestLoginForErrorBS retries have been made in a row.
                    if (transformErrorCode(Integer.parseInt(jsonObjectDecode.getString(ErrCode))) == IMMError.Type.IMMErrorTypeServerUserBadSession &&
                            countRequestLoginForErrorBS < maxRequestLoginForErrorBS) {
                        countRequestLoginForErrorBS++;
                        // Downloads do not re-login here; the server message is thrown to the
                        // download caller instead.
                        if (reqType == IMTypeReq.type.requestDownload) {
                            throw new Exception(jsonObjectDecode.getString("errmsg"));
                        }
                        // The session is cleared so the login sends credentials again, not the
                        // rejected session.
                        user.setIdSession("");
                        login(user, callback);
                    } else {
                        // Purchase errors are reported directly with code 54 and a
                        // purchase-specific error type instead of the server code.
                        if (reqType == IMTypeReq.type.requestPreparePurchase) {
                            if (callback != null) {
                                callback.doExecuteDirectWithParam(0, 54, IMMError.Type.IMMErrorTypePreparePurchase);
                            }
                        } else if (reqType == IMTypeReq.type.requestSynchroPurchase) {
                            if (callback != null) {
                                callback.doExecuteDirectWithParam(0, 54, IMMError.Type.IMMErrorTypeSynchronizePurchase);
                            }
                        } else {
                            // Any other error is reported from its server code; a bad session that
                            // remains after the retries, seen during a document request, also
                            // stops every download thread.
                            errorMessageByCode(Integer.parseInt(jsonObjectDecode.getString(ErrCode)), doc, callback);
                            if (transformErrorCode(Integer.parseInt(jsonObjectDecode.getString(ErrCode))) == IMMError.Type.IMMErrorTypeServerUserBadSession
                                    && doc != null) {
                                stopAllDownloadThread();
                            }
                            // Resetting the count lets a later bad session again get its automatic
                            // re-logins.
                            countRequestLoginForErrorBS = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills download details for each purchased document from a purchase-sync reply. The DRM SLA
     * id and both hosts are shared values read once from the top level, so a reply missing any of
     * them throws before any document is updated.
     */
    protected <T extends IMDocumentsBusiness> void decodeSynchroPurchase(IMCallback callback, List<T> docs,JSONObject json) throws Exception {
        // A working copy is used so that each matched document can be removed without changing the
        // caller's list.
        List<IMDocumentsBusiness> docsLeft = new ArrayList<>(docs);
        String drmSlaId = json.getString(mDrmSlaId);
        String keyHost = json.getString(mKeyHost);
        String docSlaHost = json.getString(mDocSlaHost);
        JSONArray docsListFromJson = json.getJSONArray("docsList");
        // Entries whose docId matches no remaining document are skipped; for a repeated docId,
        // only its first entry updates the document.
        for(int i = 0; i<docsListFromJson.length(); i++)
        {
            JSONObject recievedDoc = docsListFromJson.getJSONObject(i);
            int docId = recievedDoc.getInt("docId");
            // Removing from the list inside this for-each loop is possible only because the loop
            // breaks right after the removal.
            for (IMDocumentsBusiness doc:docsLeft)
            {
                if(doc.getDocId() != docId){
                    continue;
                }
                recievedDoc.put(mDrmSlaId,drmSlaId);
                recievedDoc.put(mKeyHost,keyHost);
                recievedDoc.put(mDocSlaHost,docSlaHost);
                decodeDwl(recievedDoc,doc,callback);
                // The removed document cannot match again, and later entries search a shorter
                // list.
                docsLeft.remove(doc);
                break;
            }
        }

    }

    /**
     * Adds the lid, when present, on top of the inherited download decoding.
     */
    @Override
    protected void decodeDwl(JSONObject json, IMDocumentsBusiness doc, IMCallback callback) throws Exception {
        super.decodeDwl(json,doc,callback);
        if(json.has(mLid)) {
            doc.setLid(json.getString(mLid));
        }
    }

    /**
     * Replaces _list with the entries of the reply. Publications are decoded with flag false and
     * documents with flag true; when the value is not an array, the whole reply is decoded as a
     * single entry.
     */
    @Override
    public void decodeSync(JSONObject jsonObject, IMCallback callback) throws Exception {
        ContentValues docReceived;
        // If the reply has neither pubList nor docList, _list keeps the result of the previous
        // sync.
        if (jsonObject.has("pubList")) {
            _list = new ArrayList<>();
            if (jsonObject.get("pubList") instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObject.get("pubList");

                for (int i = 0; i < array.length(); i++) {
                    docReceived = getDocInList(array.getJSONObject(i), false);
                    _list.add(docReceived);
                }
            } else {
                docReceived = getDocInList(jsonObject, false);
                _list.add(docReceived);
            }
        }

        // When both lists are present, this second assignment replaces the publication entries, so
        // only documents remain.
        if (jsonObject.has("docList")) {
            _list = new ArrayList<>();
            if (jsonObject.get("docList") instanceof JSONArray) {
                JSONArray array = (JSONArray) jsonObject.get("docList");

                for (int i = 0; i < array.length(); i++) {
                    docReceived = getDocInList(array.getJSONObject(i), true);
                    _list.add(docReceived);
                }
            } else {
                docReceived = getDocInList(jsonObject, true);
                _list.add(docReceived);
            }
        }

    }


    /**
     * Copies the session id and user id from a login reply and derives URL_SLA from the drmsla
     * host; each key is optional and leaves the old value when absent.
     */
    @Override
    public void decodeAuth(JSONObject jsonObject, IMUser user, IMCallback callback) throws Exception {
        if (jsonObject.has("idSession")) {
            user.setIdSession(jsonObject.getString("idSession"));
        }
        if (jsonObject.has("idUser")) {
            user.setIdUser(jsonObject.getString("idUser"));
        }
        if (jsonObject.has("drmsla")) {
            // URL_SLA is later the target of confirmDownload and document logins, and update
            // checks that it is set before syncing.
            URL_SLA = "http://" + jsonObject.getString("drmsla") + "/services/mobdrm/gateway.php";
        }
    }

    @Override
    public void decodeDeviceInformation(JSONObject jsonObject, IMUser user) throws Exception {

    }

    /**
     * Sends command 0 synchronously to the DRM server with the document as the request object.
     */
    @Override
    protected void confirmDownload(Object obj, IMUser user) throws Exception {
        IMRequestParams params = new IMRequestParams(0, IMTypeReq.type.requestDownload, URL_SLA, user, null, null, null, obj);
        sendJSON(params);
    }

    /**
     * Queues a login (100) or account creation (103) as message 1; removing pending message 1
     * first leaves only the latest login queued.
     */
    @Override
    public void login(IMUser user, IMCallback callback, boolean isCreate) {
        // Clearing the session forces getValueJsonForRequest to send credentials.
        user.setIdSession(null);
        _handlerRequestJSON.removeMessages(1);
        int cmd = isCreate ? 103 : 100;
        IMRequestParams _paramsRequest = new IMRequestParams(cmd, IMTypeReq.type.requestAuth, urlAuth, user, callback);
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 1);
    }

    @Override
    public void login(IMUser user, IMCallback callback) {
        login(user, callback, false);
    }

    /**
     * Re-authenticates synchronously against the DRM server with a document attached; the
     * resulting auth reply then restarts that document's download through runRequestForDownload.
     */
    @Override
    public void login(IMUser user, IMDocument mDocument, IMCallback mCallback) throws Exception {
        Log.d(getClass().getName(), "On re log l'utilisateur pour télécharger le  document ...");
        IMRequestParams _paramsRequest = new IMRequestParams(user, IMTypeReq.type.requestAuth, URL_SLA, mDocument, mCallback, 100, 1);
        sendJSON(_paramsRequest);
    }

    /**
     * Starts a catalog sync, logging in first when the sync user has no session or URL_SLA is not
     * yet known; that login completes with callback 51 and does not request the catalog itself.
     */
    @Override
    public void update(List<IMUser> lu, int type, IMCallback callback, String startDate, String endDate, JSONArray tags) {
        _handlerRequestJSON.removeMessages(4);
        // When no sync user is found, the first user in lu is used, so lu must then be non-empty.
        IMUser u = getUserSynchro(lu);
        if (u != null) {
            if (u.getIdSession() == null || u.getIdSession().isEmpty() || URL_SLA == null || URL_SLA.equals("")) {
                login(u, callback);
            } else {
                requestCatalog(u, type, callback, startDate, endDate, null);
            }
        } else {
            Log.e(getClass().getName(), "dly protocol request anonymous");
            requestCatalog(lu.get(0), type, callback, startDate, endDate, null);
        }
    }

    @Override
    public void requestCatalog(IMUser user, int type, IMCallback callback, String startDate, String endDate, JSONArray tags) {
        // Code 50 tells the caller a catalog request has started, before it is queued.
        if (callback != null) {
            callback.doExecuteWithParam(1, 50, type);
        }
        // Message 4 is shared by all catalog requests, so a new request drops any catalog request
        // still waiting.
        _handlerRequestJSON.removeMessages(4);
        IMRequestParams _paramsRequest = new IMRequestParams(getCmdForTypeCatalog(type, user.getIntMode()), IMTypeReq.type.requestSynchro, urlAuth, user, startDate, endDate, callback, tags);
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 4);
    }

    /**
     * Store catalogs always use the mode-1 command mapping and the billing type, so they go out
     * anonymously whatever the user's mode.
     */
    @Override
    public void requestStoreCatalog(IMUser user, int type, IMCallback callback, String startDate, String endDate, JSONArray tags) {
        if (callback != null) {
            callback.doExecuteWithParam(1, 50, type);
        }
        _handlerRequestJSON.removeMessages(4);
        IMRequestParams _paramsRequest = new IMRequestParams(getCmdForTypeCatalog(type, 1), IMTypeReq.type.requestBilling, urlAuth, user, startDate, endDate, callback, tags);
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 4);
    }

    /**
     * Stops one download and, unless its helper is already marked stopped, cancels all pending
     * requests as well; a missing helper also leads to stopAllRequest.
     */
    @Override
    protected void stopDownloadThread(IMDocument doc) {
        super.stopDownloadThread(doc);
        IMObjectDownload helper = getIMObjectDownload(doc);
        if (helper != null && helper.getDownloadIsStop()) {
            return;
        }
        stopAllRequest();

    }

    /**
     * Requests the documents of one publication; mode-1 users use the billing type and so are sent
     * anonymously.
     */
    @Override
    public void requestCatalogForPublication(IMUser user, int type, String idPub, IMCallback callback, JSONArray tags) {
        if (callback != null) {
            callback.doExecuteWithParam(1, 50, type);
        }
        _handlerRequestJSON.removeMessages(4);
        IMRequestParams _paramsRequest;
        if (user.getIntMode() == 1) {
            _paramsRequest = new IMRequestParams(getCmdForTypeCatalog(type, user.getIntMode()), IMTypeReq.type.requestBilling, urlAuth, user, callback, null, idPub);
        } else {
            _paramsRequest = new IMRequestParams(getCmdForTypeCatalog(type, user.getIntMode()), IMTypeReq.type.requestSynchro, urlAuth, user, callback, null, idPub);
        }
        
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 4);
    }

    /**
     * Queues command 500 as message 78; a pending preparation request is dropped first.
     */
    @Override
    public void requestPreparePurchaseForUser(IMUser user,  IMCallback callback,IMProduct product) {
        _handlerRequestJSON.removeMessages(78);
        IMRequestParams _paramsRequest;
        _paramsRequest = new IMRequestParams(500,
                IMTypeReq.type.requestPreparePurchase, urlAuth, user,product,callback);
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 78);

    }

    /**
     * Queues command 501 with the store receipt as message 79, replacing any pending purchase
     * sync.
     */
    @Override
    public void requestSynchroPurchaseForUser(IMUser user,  IMCallback callback,IMProduct product) {
        _handlerRequestJSON.removeMessages(79);
        IMRequestParams _paramsRequest;
        _paramsRequest = new IMRequestParams(501,
                IMTypeReq.type.requestSynchroPurchase, urlAuth, user,product,callback);
        sendRequestToThread(_handlerRequestJSON, _paramsRequest, 79);

    }

    /**
     * Maps a catalog type and user mode to a command code; mode 1 uses the kiosk commands.
     * Example: type 2 gives 307 for mode 1 and 300 otherwise.
     */
    protected int getCmdForTypeCatalog(int type, int mode) {
        switch (type) {
            case 0:
                if(mode==1)
                    return 302;
                return 303;
            case 1:
                if(mode==1)
                    return 304;
                return 305;
            case 2:
                if(mode==1)
                    return 307;
                return 300;
            case 3:
                if(mode==1)
                    return 302;
                return 306;
            // Type 4 only has a mode-1 command; for other modes it continues into default and
            // returns -1.
            case 4:
                if(mode==1)
                    return 307;
            default:
                return -1;
        }
    }

    /**
     * Turns a command code into the server command name; mode 1 uses the capitalised spellings for
     * download commands, and unknown codes return null.
     */
    @Override
    protected String getStringCMD(int cmd, int mode, String token) {
        // Codes 100 to 102 all send "login"; 301 and 305 both send "listUserPublications".
        switch (cmd) {
            case 0:
                return "confirmDownload";
            case 1:
                return mode == 1 ? "GetDownloadInfo" : "getDownloadInfo";
            case 2:
                return mode == 1 ? "ReqDoc" : "reqDoc";
            case 3:
                return mode == 1 ? "ReqDocDrm" : "reqDocDrm";
            case 4:
                return mode == 1 ? "ReqDocMd5" : "reqDocMd5";
            case 100:
            case 101:
            case 102:
                return "login";
            case 103:
                return "createAccount";
            case 300:
                return "listUserAllDocuments";
            case 301:
                return "listUserPublications";
            case 302:
                return "kioskListAvailableDocuments";
            case 303:
                return "listUserDocuments";
            case 304:
                return "kioskListPublications";
            case 305:
                return "listUserPublications";
            case 306:
                return "listUserLastDocuments";
            case 307:
                return "KioskListShopDocs";
            case 500:
                return "prepareUserPurchase";
            case 501:
                return "AndroidUserPurchase";

        }
        return null;
    }
}
