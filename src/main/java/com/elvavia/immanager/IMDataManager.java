/*
 * Keeps four in-memory catalogs (documents and publications, one pair for the anonymous user "0"
 * and one pair for any other user id) and hands persistence to mStoreManager. Database writes such
 * as setting a catalog, saving a user, importing a file or editing an import are packed into a
 * Message and posted to a private HandlerThread made in start(). Its callback unpacks the payload
 * and runs the matching underscore-prefixed worker, so start() must run before those public
 * methods are used. Deleting, cleaning and reloading change the catalog lists directly on the
 * caller's thread. Subclasses decide how each saved row becomes a catalog entry, and static
 * helpers reach the live subclass through mInstance.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPredicate;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMStoreManager.DRMInfos;
import com.elvavia.IMStoreManager.IMStoreMananger;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.adeliverycore.EpubCover;
import com.elvavia.listeners.ImportProgressListener;
import com.elvavia.listeners.ManagerListener;
import com.elvavia.listeners.SuccessListener;
import com.elvavia.thread.IMCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

abstract class IMDataManager {

    protected Context mContext;

    protected IMStoreMananger mStoreManager;

    /**
     * Stored by setDeviceSignature; nothing in this class reads it back.
     */
    protected String mDeviceSignature;

    /**
     * The anonymous catalogs serve user id "0"; the user catalogs below serve every other id, so
     * several non-"0" ids share one pair.
     */
    protected IMCatalogDocuments mAnonymousCatalogDocs;
    protected IMCatalogPublications mAnonymousCatalogPubs;
    protected IMCatalogDocuments mUserCatalogDocs;
    protected IMCatalogPublications mUserCatalogPubs;
    /**
     * Both stay null until start() runs; any method that posts a message depends on
     * mHandlerDataManager.
     */
    protected Handler mHandlerDataManager;
    protected Looper mLooperDataManager;

    protected String mDBName;
    /**
     * Root directory under which "/Docs", "/Docs/common" and "/Docs/covers" are built for imports
     * and covers.
     */
    protected String mPath;
    protected String ID_DOC = "dlysdocid";
    /**
     * Key read from each saved publication row in cleanDocuments to find the publication in the
     * catalog index.
     */
    protected String ID_PUB = "pubid";

    /**
     * Read by the static helpers below; close() sets it back to null.
     */
    protected static IMDataManager mInstance;
    /**
     * Created lazily by setListeners; it is not read anywhere in this class.
     */
    protected ArrayList<ManagerListener> mListlistener;

    /**
     * Written through setFileIsCommon and read statically through getFileIsCommon.
     */
    protected boolean mFileIsCommon;

    /**
     * initDBManager runs on the calling thread before the worker exists; getLooper blocks until
     * the new thread has prepared its looper, and the handler then sends every message to
     * _handlerDataCallback on that thread.
     */
    protected void start() {
        HandlerThread threadDataManager = new HandlerThread("thread Data Manager");
        initDBManager();
        threadDataManager.start();
        mLooperDataManager = threadDataManager.getLooper();
        mHandlerDataManager = new Handler(mLooperDataManager, _handlerDataCallback);
    }

    /**
     * Does nothing here; subclasses can override it to prepare storage before the worker thread
     * starts.
     */
    protected void initDBManager() {
    }

    /**
     * Handler used for specific tasks in this class.
     */
    protected Handler.Callback _handlerDataCallback = new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case IMDataMSG.MSG_SET_CATALOG: {
                    // The array order is fixed by setCatalog: catalog, callback, info, failed
                    // flag, catalog type, user id; the flag arrives as a boxed Boolean and is read
                    // back through its string form.
                    Object objects[] = (Object[]) message.obj;
                    int catalogtype = (Integer) objects[4];
                    String userId = (String) objects[5];
                    _setCatalog(objects[0], catalogtype, userId, (IMCallback) objects[1], (JSONObject) objects[2], Boolean.parseBoolean(objects[3].toString()));
                    break;
                }
                case IMDataMSG.MSG_SAVE_USER: {
                    Pair<IMUser, IMCallback> pair = (Pair<IMUser, IMCallback>) message.obj;
                    _saveUser(pair.first, pair.second);
                    break;
                }
                case IMDataMSG.MSG_SAVE_IMPORT_DOC: {
                    List<Object> data = (List<Object>) message.obj;
                    _importExternalDoc((ContentValues) data.get(0), (File) data.get(1), (ImportProgressListener) data.get(2));
                    break;
                }
                case IMDataMSG.MSG_EDIT_IMPORT_DOC: {
                    List<Object> data = (List<Object>) message.obj;
                    _editImport((ContentValues) data.get(0), (IMDocument) data.get(1), (SuccessListener) data.get(2));
                    break;
                }
            }

            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never reached.
            return true;
        }
    };

    public void stop() {

        // Quitting drops messages still queued, so catalog updates, user saves or imports that
        // have not started yet never run.
        mLooperDataManager.quit();
    }

    public void stopAllMsg() {

        // Drops queued catalog updates that have not begun; one already running on the worker
        // thread finishes normally.
        mHandlerDataManager.removeMessages(IMDataMSG.MSG_SET_CATALOG);
        mHandlerDataManager.removeMessages(IMDataMSG.MSG_SAVE_USER, _handlerDataCallback);
    }

    /**
     * For each row returned by saveOrUpdate, itemType 0 finds the document whose id equals the
     * row's "ref_key", marks it invalid and sets focus level 0. Unless it is Read or Downloaded,
     * the document is also removed and its covers deleted. itemType 1 removes the publication
     * whose id equals the row's ID_PUB value. Any other type, including 2 from _setCatalog,
     * changes nothing. One exception stops all remaining rows and is only printed.
     */
    public void cleanDocuments(int itemType, List<ContentValues> listValues, String userId,
                               String phenixUserId) {

        try {
            // getCatalog maps user "0" to the anonymous catalogs and any other id to the user
            // catalogs.
            IMCatalogDocuments catalogdocuments = (IMCatalogDocuments) getCatalog(0, userId);
            IMCatalogPublications catalogpublications = (IMCatalogPublications) getCatalog(1, userId);

            for (ContentValues values : listValues) {
                switch (itemType) {
                    case 0:
                        for (int i = 0; i < catalogdocuments._listdoc.size(); i++) {
                            IMDocumentsBusiness doc = (IMDocumentsBusiness) catalogdocuments._listdoc
                                    .get(i);
                            // Only the first matching document is handled; the break below skips
                            // any later duplicate.
                            if (doc.getId().equals(values.getAsString("ref_key"))) {
                                doc.setIsValide(false);
                                doc.setFocusLevel(0);
                                // Documents with local state, Read or Downloaded, stay listed and
                                // are only flagged invalid, so their files stay reachable from the
                                // catalog.
                                if (doc.getStatus() != IMDocState.Status.Read
                                        && doc.getStatus() != IMDocState.Status.Downloaded) {
                                    catalogdocuments.remove(doc);

                                    // The cover key is publication id, underscore, then the
                                    // document id; for example publication 12 and document 7 give
                                    // "12_7". Phenix documents use getDocId and others use getId.
                                    if (doc instanceof IMDocumentsBusinessPhenix)
                                        mStoreManager.deleteCoversForDocument(doc.getPubId() + "_"
                                                + doc.getDocId());
                                    else
                                        mStoreManager.deleteCoversForDocument(doc.getPubId() + "_"
                                                + doc.getId());
                                }
                                break;
                            }
                        }
                        break;
                    case 1:
                        // _index runs parallel to _listPub, so position i in one matches position
                        // i in the other; -1 means the publication is not cached.
                        int i = catalogpublications._index.indexOf(values.getAsString(ID_PUB));
                        if (i > -1) {
                            catalogpublications.remove(catalogpublications._listPub.get(i));
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Removes the local file and, for Elvavia documents, its folder, then marks the document
     * NotDownloaded in memory and in the store, notifies its listeners, and finally decides
     * whether the entry leaves the catalog.
     */
    public void deleteDocFile(IMDocument doc) {

        IMDocumentsBusiness ib = (IMDocumentsBusiness) doc;
        IMCatalogDocuments catalogdocuments;
        String userId = ib.getUserId();
        // Both "0" and an empty id select the anonymous catalog, while getCatalog treats only "0"
        // that way.
        if (userId.equals("0") || userId.isEmpty()) {
            catalogdocuments = mAnonymousCatalogDocs;
        } else {
            catalogdocuments = mUserCatalogDocs;
        }

        File file = doc.getDocFile();
        // A failed delete is only logged; the status changes below happen anyway.
        if (file.exists())
            if (!file.delete())
                Log.d(getClass().getName(), "Delete file failed!");

        if (doc.getIsElvaviaDocument()) {
            // delete directory if elvavia document
            File directory = file.getParentFile();
            // Renaming the folder to its path plus the current time frees the original path at
            // once, so a new download can use it even if clearing the renamed folder fails.
            File to = new File(directory.getAbsolutePath() + System.currentTimeMillis());
            directory.renameTo(to);
            File from = to;
            // A folder that still holds files can't be deleted in one call, so if it remains, its
            // direct children are deleted first and the folder is tried again; the clearing goes
            // only one level deep.
            from.delete();
            if (from.exists()) {
                if (from.isDirectory()) {
                    File[] files = from.listFiles();
                    for (File f : files)
                        if (!f.delete())
                            Log.d(getClass().getName(), "Delete file failed!");
                }
                if (!from.delete())
                    Log.d(getClass().getName(), "Delete folder failed!");
            }
        }

        // The in-memory status changes before the notifications below, so listeners already read
        // NotDownloaded.
        setStatusForEachInstanceOfDeletedDocument(doc);

        if (doc.getIsElvaviaDocument()) {
            // When documents are shared, the stored status is reset for every user; otherwise only
            // for the document's own user.
            if (AppConfig.getDocumentsAreCommon()) {
                mStoreManager.setDocumentSatutsAllUser(doc.getId(),
                        IMDocState.enumToString(IMDocState.Status.NotDownloaded));
            } else {
                mStoreManager.setDocumentSatuts(doc.getUserId(), doc.getId(),
                        IMDocState.enumToString(IMDocState.Status.NotDownloaded));
            }
        }
        ib.deletedNotify();
        ib.docNotify();

        boolean elvaviaDeleted = !doc.getIsElvaviaDocument();
        boolean phenixDeletedByAnonymous = doc instanceof IMDocumentsBusinessPhenix
                && doc.getUserId().equals("0") && !doc.getIsValide();
        boolean elvaviaDownloadedButInvalid = !(doc instanceof IMDocumentsBusinessPhenix)
                && !doc.getIsElvaviaDocument() && !doc.getIsValide();
        // The entry leaves the catalog for non-Elvavia documents, or for an invalid Phenix
        // document of user "0". Otherwise it stays listed as NotDownloaded.
        if (elvaviaDeleted || phenixDeletedByAnonymous || elvaviaDownloadedButInvalid) {
            catalogdocuments.remove(doc);
        }
    }

    /**
     * Marks a deleted document as not downloaded.
     *
     * @param document : the document
     */
    public void setStatusForEachInstanceOfDeletedDocument(IMDocument document) {
        document.setStatus(IMDocState.Status.NotDownloaded);
    }

    /**
     * Looks the id up in the catalog index and deletes through deleteDocFile; an id that is not
     * cached does nothing.
     */
    public void deleteDocFileByDocIdForUser(String docId, String userId) {

        IMCatalogDocuments catalogdocuments;
        if (userId.equals("0") || userId.isEmpty()) {

            catalogdocuments = mAnonymousCatalogDocs;
        } else {

            catalogdocuments = mUserCatalogDocs;
        }

        int index = catalogdocuments._index.indexOf(docId);

        if (index > -1) {

            IMDocumentsBusiness doc = (IMDocumentsBusiness) catalogdocuments._listdoc.get(index);

            if (doc != null) {

                deleteDocFile(doc);
            }
        }
    }

    public void setLastRead(IMDocument doc, int pageNumber) {

        IMDocumentsBusiness ib = (IMDocumentsBusiness) doc;
        // Last-read positions are keyed by user id and getDocId, not getId.
        mStoreManager.setLastRead(ib.getUserId(), ib.getDocId(), pageNumber);

    }

    public Pair<String, Integer> getLastRead(IMDocument doc) {

        IMDocumentsBusiness ib = (IMDocumentsBusiness) doc;

        return mStoreManager.getLastRead(ib.getUserId(), ib.getDocId());

    }

    public IMDocument getLastDocRead(final IMUser user) {

        // The store returns a pair whose first value is compared with each cached document's
        // getDocId; null means the user has no last read document.
        Pair<Integer, Integer> result = mStoreManager.getLastDocRead(user.getIdUser());
        if (result != null) {

            IMPredicate<IMDocument> pred = new IMPredicate<IMDocument>() {

                @Override
                public boolean apply(IMDocument type) {

                    return type.getDocId() == result.first;
                }

            };

            Collection<IMDocument> lastDocs;
            // Only the exact id "0" searches the anonymous catalog; the first match in catalog
            // order is returned, or null.
            if ("0".equals(user.getIdUser())) {
                lastDocs = filter(mAnonymousCatalogDocs._listdoc, pred);
            } else {
                lastDocs = filter(mUserCatalogDocs._listdoc, pred);
            }

            return (lastDocs != null && !lastDocs.isEmpty()) ? lastDocs.iterator().next() : null;
        }

        return null;
    }

    /**
     * Builds a new list with the matching elements in their original order; an empty target yields
     * an empty list, never null.
     */
    protected <T> Collection<T> filter(ArrayList<T> target, IMPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element))
                result.add(element);
        }
        return result;
    }

    public void setDocumentSatuts(Object value, String userId) {

        // Persists whatever status the in-memory document holds right now for the given user.
        mStoreManager
                .setDocumentSatuts(userId, ((IMDocumentsBusiness) value).getId(),
                        IMDocState.enumToString(((IMDocumentsBusiness) value).getStatus()));
    }

    public abstract void setDocumentDownloaded(Object object);

    /**
     * Creates only the catalogs that are still missing, so existing catalogs keep their contents
     * and their listeners.
     */
    public void init() {

        if (mAnonymousCatalogDocs == null) {
            mAnonymousCatalogDocs = new IMCatalogDocuments();
        }
        if (mAnonymousCatalogPubs == null) {
            mAnonymousCatalogPubs = new IMCatalogPublications();
        }
        if (mUserCatalogDocs == null) {
            mUserCatalogDocs = new IMCatalogDocuments();
        }
        if (mUserCatalogPubs == null) {
            mUserCatalogPubs = new IMCatalogPublications();
        }
    }



    /**
     * For each user id, type 0 reloads documents, type 1 publications and any other type both. The
     * store gets the current catalog and its result replaces the field. Every non-"0" id writes
     * into the same user catalog, so with several such ids the last reload decides the content.
     */
    public void reloadCatalogFromDB(String[] userId, int typeOfCatalog) {

        init();

        for (String id : userId) {

            switch (typeOfCatalog) {
                case 0:

                    if ("0".equals(id)) {
                        mAnonymousCatalogDocs = (IMCatalogDocuments) mStoreManager
                                .getCatalog(mAnonymousCatalogDocs, 0, id, null);
                    } else {
                        mUserCatalogDocs = (IMCatalogDocuments) mStoreManager.getCatalog(
                                mUserCatalogDocs, 0, id, null);
                    }

                    break;
                case 1:

                    if ("0".equals(id)) {
                        mAnonymousCatalogPubs = (IMCatalogPublications) mStoreManager.getCatalog(
                                mAnonymousCatalogPubs, 1, id, null);
                    } else {
                        mUserCatalogPubs = (IMCatalogPublications) mStoreManager.getCatalog(
                                mUserCatalogPubs, 1, id, null);
                    }

                    break;
                default:

                    if ("0".equals(id)) {
                        mAnonymousCatalogDocs = (IMCatalogDocuments) mStoreManager.getCatalog(
                                mAnonymousCatalogDocs, 0, id, null);
                        mAnonymousCatalogPubs = (IMCatalogPublications) mStoreManager.getCatalog(
                                mAnonymousCatalogPubs, 1, id, null);
                    } else {
                        mUserCatalogDocs = (IMCatalogDocuments) mStoreManager.getCatalog(mUserCatalogDocs,
                                0, id, null);
                        mUserCatalogPubs = (IMCatalogPublications) mStoreManager.getCatalog(mUserCatalogPubs,
                                1, id, null);
                    }

                    break;
            }
        }
    }

    /**
     * Like reloadCatalogFromDB for documents only, with the publication id passed to the store as
     * a filter; it does not call init, so the catalogs must already exist.
     */
    public void reloadCatalogDocumentForPublicationFromDB(String[] userId, String publicationId) {

        for (String id : userId) {

            if ("0".equals(id)) {
                mAnonymousCatalogDocs = (IMCatalogDocuments) mStoreManager.getCatalog(
                        mAnonymousCatalogDocs, 0, id, publicationId);
            } else {
                mUserCatalogDocs = (IMCatalogDocuments) mStoreManager.getCatalog(mUserCatalogDocs,
                        0, id, publicationId);
            }
        }
    }

    /**
     * Any type other than 1 returns the documents catalog, and any id other than "0", null
     * included, selects the user catalogs; for example (2, "0") returns mAnonymousCatalogDocs.
     */
    public IMCatalog getCatalog(int typeCatalog, String userId) {
        if ("0".equals(userId)) {
            switch (typeCatalog) {
                case 0:

                    return mAnonymousCatalogDocs;
                case 1:

                    return mAnonymousCatalogPubs;
                default:

                    return mAnonymousCatalogDocs;
            }
        } else {
            switch (typeCatalog) {
                case 0:

                    return mUserCatalogDocs;
                case 1:

                    return mUserCatalogPubs;
                default:

                    return mUserCatalogDocs;
            }
        }
    }

    /**
     * Returns at once; the save, the cleanup and the callback all run later on the worker thread,
     * in the order the messages were posted.
     */
    public void setCatalog(Object doccatalog, int typeCatalog, String userId, IMCallback callback,
                           JSONObject infoCatalog, boolean failed) {

        Object[] valueToSend = {doccatalog, callback, infoCatalog, failed, typeCatalog, userId};
        Message msg = mHandlerDataManager.obtainMessage(IMDataMSG.MSG_SET_CATALOG, valueToSend);
        mHandlerDataManager.sendMessage(msg);
    }

    /**
     * @see IMDataManager#setCatalog(Object, int, String, IMCallback, JSONObject, boolean)
     */
    protected void _setCatalog(Object doccatalog, final int typeCatalog, final String userId,
                               IMCallback callback, JSONObject infoCatalog, boolean failed) {

        // The store calls onProcess once per saved row: types 0 and 2 feed setlistDoc and type 1
        // feeds setlistPub, and each then refreshes the last document.
        IMCatalogListener catalogListener = new IMCatalogListener() {

            @Override
            public void onProcess(ContentValues values) {

                switch (typeCatalog) {
                    case 0:
                    case 2:

                        try {

                            // A failing setlistDoc is logged and the row still reaches
                            // updateLastDocument.
                            setlistDoc(values, userId);
                        } catch (Exception e) {

                            Log.e(getClass().getName(), "setCatlog", e);
                        }
                        updateLastDocument(values, userId);
                        break;
                    case 1:

                        setlistPub(values, userId);
                        updateLastDocument(values, userId);
                        break;
                }
            }
        };

        try {

            // doccatalog must be a List; the rows the store returns drive cleanDocuments for the
            // same catalog type and user.
            List<ContentValues> listValuesdb = mStoreManager.saveOrUpdate(typeCatalog,
                    (List) doccatalog, userId, infoCatalog, catalogListener);
            cleanDocuments(typeCatalog, listValuesdb, userId, "");
        } catch (Exception e) {

            Log.e(getClass().getName(), "setCatalog ", e);
        }

        // The callback runs even when saving threw, with code 100 and the caller's own failed
        // flag, not the outcome of this save.
        if (callback != null) {

            callback.doExecuteWithParam(typeCatalog, 100, failed, userId);
        }
    }

    /**
     * Called for each document saved while setting a catalog.
     *
     * @param values :        data inserted for this document
     * @param phenixUserId :  the user id
     * @throws Exception
     */
    protected abstract void setlistDoc(ContentValues values, String phenixUserId) throws Exception;

    /**
     * Per-publication counterpart of setlistDoc, called for catalog type 1.
     */
    protected abstract void setlistPub(ContentValues values, String phenixUserId);


    /**
     * Called after every processed row of any catalog type.
     */
    protected abstract void updateLastDocument(ContentValues values, String phenixUserId);

    protected abstract boolean coverIsEquals(ContentValues values2, String coverName);

    /**
     * Duplicates are kept; the same listener added twice appears twice.
     */
    public void setListeners(ManagerListener managerListener) {

        if (mListlistener == null) {
            mListlistener = new ArrayList<ManagerListener>();
        }
        mListlistener.add(managerListener);
    }

    public boolean userIsLogged(IMUser user) {

        return mStoreManager.userIsLogged(user);
    }

    protected boolean doesntHaveToUpdate(int typecatalog, String phenixUserId,
                                         ContentValues listvalues, IMCatalog doccatalog) {

        // Returns the opposite of the store's answer, so true means the row can be skipped.
        boolean hasToUpdate = mStoreManager.hasToUpdate(typecatalog, phenixUserId, listvalues,
                doccatalog);
        return !hasToUpdate;
    }

    /**
     * Posts the save; the store calls and the callback run later on the worker thread.
     */
    public void saveUser(IMUser user, IMCallback callback) {
        Pair<IMUser, IMCallback> message = new Pair<IMUser, IMCallback>(user, callback);
        Message msg = mHandlerDataManager.obtainMessage(IMDataMSG.MSG_SAVE_USER, message);
        mHandlerDataManager.sendMessage(msg);
    }

    /**
     * @see IMDataManager#saveUser(IMUser, IMCallback)
     */
    private void _saveUser(IMUser user, IMCallback callback) {

        // The user record is saved before its device id; the callback then gets (1, 105, user).
        mStoreManager.saveUser(user);
        mStoreManager.saveUserDeviceId(user);

        if (callback != null) {

            callback.doExecuteWithParam(1, 105, user);
        }
    }

    protected boolean existOnServer(String newid, String catalogid) {

        // Plain string equality; a null newid throws NullPointerException.
        return newid.equals(catalogid);
    }

    public abstract JSONObject getRightDocument(IMDocument doc, IMUser iuser)
            throws JSONException;

    /**
     * Clears the user catalogs first, then the anonymous ones, and then asks the VM to collect
     * garbage.
     */
    public void cleanCatalog() {
        cleanUserCatalog();
        cleanAnonymousCatalog();
        System.gc();
    }

    public void cleanUserCatalog() {
        // Listeners are detached before the lists are emptied; all parallel lists are cleared
        // together so no index points at a removed entry, and the sorted lists are cleared only if
        // they were ever built.
        mUserCatalogDocs.cleanAllDocListener();
        mUserCatalogPubs.cleanAllDocListener();
        mUserCatalogDocs._listdoc.clear();
        mUserCatalogDocs._list.clear();
        mUserCatalogDocs._index.clear();
        if (mUserCatalogDocs._sortlistdoc != null)
            mUserCatalogDocs._sortlistdoc.clear();

        mUserCatalogPubs._listPub.clear();
        mUserCatalogPubs._list.clear();
        mUserCatalogPubs._index.clear();
        if (mUserCatalogPubs._sortlistpub != null)
            mUserCatalogPubs._sortlistpub.clear();
    }

    public void cleanAnonymousCatalog() {
        mAnonymousCatalogDocs.cleanAllDocListener();
        mAnonymousCatalogPubs.cleanAllDocListener();
        mAnonymousCatalogDocs._listdoc.clear();
        mAnonymousCatalogDocs._list.clear();
        mAnonymousCatalogDocs._index.clear();
        if (mAnonymousCatalogDocs._sortlistdoc != null)
            mAnonymousCatalogDocs._sortlistdoc.clear();

        mAnonymousCatalogPubs._listPub.clear();
        mAnonymousCatalogPubs._list.clear();
        mAnonymousCatalogPubs._index.clear();
        if (mAnonymousCatalogPubs._sortlistpub != null)
            mAnonymousCatalogPubs._sortlistpub.clear();
    }

    /**
     * Static helpers such as getFreeMemory or docIsAlreadyRead depend on mInstance, so they can't
     * be used after this call until it is set again.
     */
    public void close() {

        if (mStoreManager != null)
            mStoreManager.close();
        mInstance = null;
    }

    /**
     * Return the right of an IMDocument.
     *
     * @param document : the document
     * @return the right
     */
    public static JSONObject getRightForDocument(IMDocument document, IMUser user)
            throws JSONException {
        // Static entry point that forwards to the subclass's getRightDocument.
        JSONObject object = mInstance.getRightDocument(document, user);
        return object;
    }


    /**
     * Return true if the document has already being read.
     *
     * @param docId  : the Document Id
     * @param userId : the User Id
     * @return true if the document has already being read
     */
    public static boolean docIsAlreadyRead(int docId, String userId) {
        // Reads the store of the current instance, so mInstance must be set.
        return mInstance.mStoreManager.getDocIsAlreadyRead(docId, userId);
    }

    /**
     * Assign given device id to all downloaded documents lacking a device id.
     *
     * @param deviceId
     */
    public void assignDeviceIdToAllDownloadedDocuments(String deviceId) {
        mStoreManager.assignDeviceIdToAllDownloadedDocuments(deviceId);
    }

    /**
     * return free storage memory available for application
     *
     * @return free storage memory available for application
     */
    public static long getFreeMemory() {

        return mInstance.memory_free();
    }

    private long memory_free() {

        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        // From API 18 the long getters are used; on older devices both int values are cast to long
        // before multiplying, since for example 4096-byte blocks times 1,000,000 blocks is
        // 4,096,000,000, past the int maximum.
        long bytesAvailable = (Build.VERSION.SDK_INT >= 18) ? stat.getBlockSizeLong() * stat
                .getAvailableBlocksLong() : (long) stat.getBlockSize() * (long) stat
                .getAvailableBlocks();

        return bytesAvailable;
    }

    /**
     * Uses the default time zone and locale; a time of 14:35:12.250 becomes 00:00:00.000 on the
     * same day.
     */
    public static Calendar getDatePart(Date date) {
        Calendar cal = Calendar.getInstance(); // get calendar instance
        cal.setTime(date); // set cal to date
        cal.set(Calendar.HOUR_OF_DAY, 0); // set hour to midnight
        cal.set(Calendar.MINUTE, 0); // set minute in hour
        cal.set(Calendar.SECOND, 0); // set second in minute
        cal.set(Calendar.MILLISECOND, 0); // set millisecond in second

        return cal;
    }

    public void setFileIsCommon(boolean common) {
        mFileIsCommon = common;
    }

    public static boolean getFileIsCommon() {
        return mInstance.mFileIsCommon;
    }

    public String getLastUpdate(String docId) {
        return mStoreManager.getLastUpdate(docId);
    }

    public void setLastUpdate(String newUpdateDate, String docId) {
        mStoreManager.setLastUpdate(newUpdateDate, docId);
    }

    public void setFavoritePages(int[] pageNumbers, String docId, String userId) {
        mStoreManager.setFavoritePages(pageNumbers, docId, userId);
    }

    public int[] getFavoritePages(String docId, String userId) {
        return mStoreManager.getFavoritePages(docId, userId);
    }

    public void saveReceipt(String docId, String receipt) {
        // Always throws; receipts are now recorded through unlockPurchaseForUser.
        throw new RuntimeException(
                "Deprecated. Use unlockPurchaseForUser(List<Object>, String, String, String)"
                        + " instead");
    }

    public void savePrice(String androidId, String price) {
        mStoreManager.savePrice(androidId, price);
    }

    public String getReceipt(String docId) {
        // Always throws; rights are read through getRightForDocument.
        throw new RuntimeException(
                "Deprecated. Use getRightForDocument(IMDocument, IMUser) instead");
    }

    public String getPrice(String androidId) {
        return mStoreManager.getPrice(androidId);
    }

    /**
     * Returns all rubrics from database
     *
     * @return all rubrics from database
     */
    public String[] getAllRubriks() {
        return mStoreManager.getAllRubriks();
    }

    public void saveDrmInfos(String drmCompatibility, String drmKey, String docId, boolean isCommon) {
        mStoreManager.saveDrmInfos(drmCompatibility, drmKey, docId, isCommon);
    }

    public DRMInfos getDrmInfos(String docId, String userId) {
        return mStoreManager.getDrmInfos(docId, userId);
    }


    /**
     * Import a document out of the application and add it to the anonymous user.
     *
     * @param srcPath    path of the file to import
     * @param docTitle
     * @param authors
     * @param language
     * @param listener   Listener notified of copy progress, can be <code>null</code>
     * @param callback   Callbacks run on the dataManager thread, can be <code>null</code>
     * @return 106 if the import has been queued, 107 if the source file doesn't exist,
     * 108 if the file has already been imported.
     */
    public int importExternalDoc(String srcPath, String docTitle, String authors, String language, Calendar releaseDate,
                                 ImportProgressListener listener, IMCallback callback) {
        File src = new File(srcPath);
        File dst = new File(mPath + "/Docs/common/" + src.getName());

        if (!src.exists()) {
            if (callback != null)
                callback.doExecute(0, IMDataMSG.MSG_SAVE_IMPORT_DOC_ERROR);
            return IMDataMSG.MSG_SAVE_IMPORT_DOC_ERROR;
        }

        if (dst.exists()) {
            if (callback != null)
                callback.doExecute(0, IMDataMSG.MSG_SAVE_IMPORT_DOC_ERROR_FILE_EXISTS);
            return IMDataMSG.MSG_SAVE_IMPORT_DOC_ERROR_FILE_EXISTS;
        }

        if (listener != null) {
            // The listener learns the target path before anything is queued, even though the copy
            // may still fail later.
            listener.onImportStarted(dst.getAbsolutePath());
        }

        ContentValues values = new ContentValues();
        values.put("title", docTitle);
        values.put("doctitle", docTitle);
        values.put("name", src.getName());
        values.put("authors", authors);
        // The document id is generated now, on the calling thread, before the worker has copied
        // anything.
        values.put("dlysdocid", mStoreManager.generateIdForImportDoc());
        values.put("idPublication", "0::-1");
        values.put("language", language);
        // releaseDate must not be null; it is formatted with the store's date format.
        values.put("docReleaseDate", mStoreManager.dateFormat.format(releaseDate.getTime()));

        List<Object> args = new ArrayList<Object>();
        args.add(values);
        args.add(src);
        args.add(listener);

        Message msg = mHandlerDataManager.obtainMessage(IMDataMSG.MSG_SAVE_IMPORT_DOC, args);
        mHandlerDataManager.sendMessage(msg);

        return IMDataMSG.MSG_SAVE_IMPORT_DOC;
    }

    /**
     * @see #importExternalDoc(String, String, String, String, Calendar, ImportProgressListener, IMCallback)
     */
    public void _importExternalDoc(ContentValues values, File src, ImportProgressListener listener) {
        try {
            copyExternalFile(src);

            int id = mStoreManager.importExternalDocument(values);
            values.put("_id", id);

            IMDocumentsBusinessImportDoc doc = new IMDocumentsBusinessImportDoc(values);
            // The document's file path is built from the "/Docs" root and "-1".
            doc.setFilePath(mPath + "/Docs", "-1");
            doc.setIsValide(true);
            doc.setIsDownloaded(true);
            doc.setWritingIsFinished(true);
            doc.setStatus(IMDocState.Status.Downloaded);
            doc.setDownloadIsInProgress(false);

            if (mAnonymousCatalogDocs == null) {
                mAnonymousCatalogDocs = new IMCatalogDocuments();
            }

            mAnonymousCatalogDocs.add(doc);

            Log.d(getClass().getSimpleName(), "Getting cover for file :\n" + src.getAbsolutePath());
            Bitmap bmp = null;
            // A cover is looked for only when the full path contains ".epub", which also matches a
            // folder name with that text.
            if (src.getAbsolutePath().contains(".epub"))
                bmp = EpubCover.getUnCryptedEPubCover(src.getAbsolutePath());
            try {
            if (bmp != null) {
                Log.d(getClass().getSimpleName(), "Got cover.\nSaving...");
                File dir = new File(mPath + "/Docs/covers/");
                // mkdirs also returns false when the folder already exists, so this log line
                // appears on every import after the first.
                if (!dir.mkdirs())
                    Log.d(getClass().getName(), "mkdirs failed!");

                File file = new File(mPath + "/Docs/covers/" + doc.getFileCoverName());
                boolean success = file.createNewFile();
                if (!success)
                    Log.d(getClass().getName(), "Create new file failed!");

                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 80 is ignored; the bitmap is recycled once
                // written to free its pixels.
                bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
                if (!bmp.isRecycled())
                    bmp.recycle();
                Log.d(getClass().getSimpleName(), "Saved.");
            } else
                Log.w(getClass().getSimpleName(), "Failed getting cover.");
            } catch (IOException e) {
                Log.w(getClass().getSimpleName(), "Failed saving cover.", e);
            }

            // onImportFinished fires after the cover step, whether or not a cover was saved.
            if (listener != null)
                listener.onImportFinished();
        } catch (IOException e) {
            e.printStackTrace();
            deleteDstIfExists(src);
            if (listener != null)
                listener.onImportFailed(e);
        }
    }

    /**
     * Rebuilds the same target path as copyExternalFile from the source name and removes any
     * partial copy.
     */
    private void deleteDstIfExists(File src) {
        File dst = new File(mPath + "/Docs/common/" + src.getName());
        if (dst.exists()) {
            boolean deleted = dst.delete();
            if (!deleted) {
                Log.d(getClass().getName(), "Delete file failed!");
            }
        }
    }

    /**
     * Method to copy an External file to the application's documents directory.
     *
     * @param src File to copy
     * @return True if the copy succeeded, false otherwise
     * @throws IOException Exception that is eventually thrown on failure
     */
    protected boolean copyExternalFile(File src) throws IOException {
        File dir = new File(mPath + "/Docs/common");
        if (!dir.exists()) {
            if (!dir.mkdirs())
                Log.d(getClass().getName(), "mkdirs failed!");
        }
        File dst = new File(mPath + "/Docs/common/" + src.getName());
        boolean success = dst.createNewFile();
        if (!success)
            Log.d(getClass().getName(), "Create new file failed!");
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, so the loop stops there; a zero-byte read would also
        // end it.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();

        return dst.exists();
    }

    /**
     * Edit an imported document where only properties that do not affect it path can be modified.
     *
     * @param doc         The document that has been modified from outside this class. No need to give it back to the manager.
     * @param docTitle
     * @param authors
     * @param releaseDate
     * @param listener    Listener notified of success or error on editing document.
     *                    <p/>
     *                    If an error is thrown, error codes can be as follows :
     *                    1 if the document id is not a number, 2 if no entry was modified,
     *                    3 if a database error occurred.
     */
    public void editImport(IMDocument doc, String docTitle, String authors, Calendar releaseDate, SuccessListener listener) {
        ContentValues values = new ContentValues();
        values.put("title", docTitle);
        values.put("doctitle", docTitle);
        values.put("authors", authors);
        values.put("docReleaseDate", mStoreManager.dateFormat.format(releaseDate.getTime()));

        List<Object> args = new ArrayList<Object>();
        args.add(values);
        args.add(doc);
        args.add(listener);

        Message msg = mHandlerDataManager.obtainMessage(IMDataMSG.MSG_EDIT_IMPORT_DOC, args);
        mHandlerDataManager.sendMessage(msg);
    }

    /**
     * @see #editImport
     */
    private void _editImport(ContentValues values, IMDocument doc, SuccessListener listener) {
        int docId;
        try {
            // Imported documents use a numeric id; any other id fails with code 1 before the
            // database is touched.
            docId = Integer.valueOf(doc.getId());
        } catch (NumberFormatException e) {
            listener.onFailure(1, e.getMessage());
            return;
        }

        // The store returns the number of changed rows: above 0 is success, 0 gives code 2 and a
        // negative value code 3.
        int collectionsChanged = mStoreManager.editDoc(values, docId);
        if (collectionsChanged > 0) {
            if (collectionsChanged > 1) {
                Log.w(getClass().getSimpleName(), "More than one import has been modified. This should never happen...");
            }
            // The in-memory document is updated only after a successful write, so it never shows
            // edits the database refused.
            doc.updateEditableValues(values);
            listener.onSuccess();
        } else if (collectionsChanged == 0) {
            listener.onFailure(2, "No entry modified");
        } else {
            listener.onFailure(3, "Error occurred in the database");
        }
    }


    public void setDeviceSignature(String signature) {
        mDeviceSignature = signature;
    }

    /**
     * Writes one row for the user with the current time in UTC, for example a time formatted as
     * "…T14:35:12Z", isValide 0 and the document's current status, inside one store transaction.
     * The cast requires mStoreManager to be an IMBDStorePhenix.
     */
    public void saveDownloadedDocumentForPhenixUserSynchro(String userId, IMDocument document) {


        SimpleDateFormat dateAppPhenixFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.getDefault());
        dateAppPhenixFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date();
        String dateApp = dateAppPhenixFormat.format(date);

        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("dlyDocId", document.getDlysDocId());
        values.put("update_date", dateApp);
        values.put("ref_key", document.getId());
        values.put("isValide", 0);
        values.put("status", IMDocState.enumToString(document.getStatus()));
        mStoreManager.beginTransaction();
        ((IMBDStorePhenix) mStoreManager).saveIMDocumentForUser(values);
        mStoreManager.setTransactionSuccessful();
        mStoreManager.endTransaction();
    }

    // ========================================= IAB FEATURES ================================================== //

    /**
     * Get the default product for related document.
     *
     * @param document
     * @return the related IMProduct
     */
    public IMProduct getDefaultProduct(IMDocument document) {
        String androidId = document.getAndroidProductId();
        // Only documents with a non-empty product id get a default product; otherwise null is
        // returned.
        if (androidId != null && !androidId.equals("")) {
            String productTypeStr = mStoreManager.getProductType(androidId);

            // A product id unknown to the store falls back to the "restorable" type.
            if (productTypeStr == null)
                productTypeStr = "restorable";

            List<Object> objects = new ArrayList<Object>();
            objects.add(document);
            // The product wraps just this one document and passes null for its third argument.
            IMProduct defaultProduct = new IMProduct(document.getAndroidProductId(), productTypeStr, null, objects);
            return defaultProduct;
        }

        return null;
    }

    /**
     * Get the product type For a product identifier.
     *
     * @param productId
     * @return the product type
     * @see {@link IMProduct.ProductType}
     */
    public IMProduct.ProductType getProductType(String productId) {
        String productTypeStr = mStoreManager.getProductType(productId);
        // The stored type is uppercased to match an enum constant; a string matching none makes
        // valueOf throw IllegalArgumentException, and an unknown id returns null.
        return (productTypeStr == null) ? null : IMProduct.ProductType.valueOf(productTypeStr.toUpperCase());
    }

    /**
     * Unlocks a group of objects for a user.
     *
     * @param objects   : the objects
     * @param userId    : the user id
     * @param purchase  : the purchase
     * @param signature : the signature
     */
    public void unlockPurchaseForUser(List<Object> objects, String userId, String purchase, String signature, String productType) {
        mStoreManager.unlockPurchaseForUser(objects, userId, purchase, signature, productType);
    }

    /**
     * Check if the given item (Document or Publication) has been purchased, by itself or individually.
     *
     * @param item   : the item
     * @param userId : the userId
     * @return true if the item has been purchased
     */
    public boolean itemHasBeenPurchasedForUser(Object item, String userId) {
        return mStoreManager.itemHasBeenPurchasedForUser(item, userId);
    }

    public void savePurchaseStandby(IMProduct product, String userId) {
        mStoreManager.savePurchaseStandby(product, userId);
    }

    public List<IMProduct> getPurchasesStandbyList(String userId) {
        return mStoreManager.getPurchasesStandbyList(userId);
    }

    public void deletePurchaseStandby(IMProduct product, String userId) {
        mStoreManager.deletePurchaseStandby(product, userId);
    }

    /**
     * Get the offers related to the given document (or Publication) and its children.
     * @param document
     * @param children
     * @return related list of products
     */
    public List<IMProduct> getAllRelatedProducts(IMDocument document, List<IMDocument> children) {
        // The list from the store must accept additions, since the default product, when there is
        // one, is appended last.
        List<IMProduct> relatedProducts = mStoreManager.getAllRelatedOffers(document, children);
        IMProduct defaultProduct = getDefaultProduct(document);
        if (defaultProduct != null)
            relatedProducts.add(defaultProduct);
        return relatedProducts;
    }

    /**
     * Check that the items of an IMProduct are all purchased or unlocked.
     * @param product
     * @return if the IMProduct is fulfill (all items have been unlocked)
     */
    public boolean checkItems(IMProduct product) {
        return mStoreManager.checkItems(product);
    }
}
