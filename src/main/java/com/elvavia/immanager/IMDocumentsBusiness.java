/*
 * Wraps a document record held in mDocument behind the IMDocument API, reading and writing its
 * fields and forwarding events to the DocNotifications listener stored in that record. Document
 * files are found by joining getFilePath(), the record's file name and a suffix: a part-file name,
 * a known extension, ".drm" or a no-drm extension. Cover images are fetched on AsyncTask's thread
 * pool through at most one IMLoaderFromURL per instance, and the notify methods clear that loader.
 * Most methods dereference mDocument directly, so it has to be assigned before they run; only
 * getDrmEndDate and setStopThread check it for null.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.listeners.DocNotifications;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Classe IMDocumentsBusiness.
 * <p/>
 * Implementation d'un contenu
 */

class IMDocumentsBusiness extends IMDocument implements Comparable<Object> {
    /**
     * Shared record behind almost every getter and setter here, including the listener that
     * receives all notifications.
     */
    protected IMDDocument mDocument;
    /**
     * Cover loader in flight; downloadCover starts a new one only when this is null or cancelled.
     */
    protected IMLoaderFromURL mImgloader;
    /**
     * Concatenated with mCoversDir without a separator, so it must end with one for the covers
     * folder to sit inside it.
     */
    protected String mRootPath;
    /**
     * Static, so one context is shared by every instance; getExtensionType passes it on to
     * IMExtension.
     */
    protected static Context mContext;

    protected String mUserId = "0";
    /**
     * Last percentage sent to the listener, used by downloadPercentNotify to throttle progress
     * events.
     */
    protected float mCurrentSizeDownloaded = 0;
    protected String mExtension = "dly";
    protected String mCompatibleExtension = "dlyp";
    protected String mCoversDir = "covers";

    public static void setContext(Context context) {
        mContext = context;
    }

    public IMDocumentsBusiness(String uId) {
        setUserId(uId);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * Like the other notify methods, drops the event silently when no listener is set on the
     * record.
     */
    @Override
    public void donwloadError(IMMError.Type err) {
        if (mDocument.callback != null)
            mDocument.callback.downloadError(err);
    }

    @Override
    public int getPubSortPonderation() {
        return mDocument.pubShortPonderation;
    }


    @Override
    public String labelForDocument(String label, InfoDisplayMode mode, Locale locale) {
        return null;
    }

    @Override
    public String getId() {
        return mDocument.id;
    }

    @Override
    public String getFileCoverPath() {
        // a voir si drm
        return mRootPath + mCoversDir;
    }

    @Override
    public void setExternTransactionId(String transactionId) {
        // A null id is stored as an empty string, so getExternTransactionId never returns null
        // after this call.
        if (transactionId != null)
            mDocument.transactionId = transactionId;
        else
            mDocument.transactionId = "";
    }

    public String getExternTransactionId() {
        return mDocument.transactionId;
    }

    @Override
    public void downloadCover(int height) {
        // The folder is created before the file name is built; a failed mkdirs is only logged and
        // the download still goes ahead.
        File dir = new File(mRootPath + mCoversDir);
        if (!dir.exists())
            if (!dir.mkdirs())
                Log.d(this.getClass().getName(), "mkdirs failed!");

        String filename = dir.getAbsolutePath() + "/" + getFileCoverName();
        File file = new File(filename);
        // An existing cover skips the network and is reported at once through
        // notifyDownloadedCover.
        if (!file.exists()) {
            String url = getCoverUrl("cover");
            // Cuts the URL at the first "&s=l&h=256", dropping it and everything after it, so the
            // size parameters added below are not doubled.
            if (url.contains("&s=l&h=256")) {
                url = url.substring(0, url.indexOf("&s=l&h=256"));
            }
            try {
                // Only one loader runs per document; while one is active and not cancelled,
                // further calls just log and return.
                if (mImgloader == null || mImgloader.isCancelled()) {//test if a download is in progress
                    mImgloader = new IMLoaderFromURL(file.getPath(), this);
                    // Size choice: above 1024 only "&s=l" is added; Integer.MIN_VALUE asks for
                    // "&s=l&h=256"; any other height, for example 600, gives "&s=l&h=600".
                    if (height > 1024) {
                        URL url1 = new URL(url + "&s=l");
                        mImgloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url1);
                    } else if (height == Integer.MIN_VALUE) {
                        URL url1 = new URL(url + "&s=l&h=256");
                        mImgloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url1);
                    } else {
                        URL url1 = new URL(url + "&s=l" + "&h=" + height);
                        mImgloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url1);
                    }
                } else {
                    Log.d(this.getClass().getName(), "le téléchargement de la couverture est déjà en cours : " + this.getId());
                }
            } catch (MalformedURLException | RejectedExecutionException e) {
                Log.e(this.getClass().getName(), "downloadCover", e);

            }
        } else
            notifyDownloadedCover(file.getPath());
    }
    public void deleteCoverFile() {
        File file = new File(mRootPath + mCoversDir + "/" + getFileCoverName());

        // The cover is kept while getIsValide() is true; only an invalid document loses it.
        if (file.exists() && !getIsValide()) {
            if (!file.delete())
                Log.d(this.getClass().getName(), "delete cover directory failed!");
        }
    }

    public void notifyDownloadedCover(String path) {
        // Clearing the loader lets the next downloadCover call start a fresh download.
        mImgloader = null;
        if (mDocument.callback != null) {
            mDocument.callback.coverDownloadedNotification(path);
        }
    }

    /**
     * Also clears the loader, so a later downloadCover call can retry.
     */
    public void notifyFreeSpace() {
        mImgloader = null;
        if (mDocument.callback != null)
            mDocument.callback.freeSpaceNotification();
    }

    @Override
    protected void setBytesDownloaded(long bytes) {
        

    }

    @Override
    public long getBytesDownloaded() {

        return 0;
    }

    @Override
    public String getCoverUrl(String variante) {

        return null;
    }

    @Override
    protected int getDrmSlaId() {

        return 0;
    }

    @Override
    protected void setDrmSlaId(int drmSlaId) {


    }

    @Override
    protected void setDocMD5Requested(int[] markers) {
        

    }

    @Override
    protected int[] getDocMD5Requested() {

        return new int[0];
    }

    @Override
    protected void setDrmMD5Requested(int[] markers) {
        

    }

    @Override
    protected int[] getDrmMD5Requested() {

        return new int[0];
    }

    @Override
    protected String getKeyHost() {

        return null;
    }

    @Override
    protected void setKeyHost(String keyHost) {


    }

    @Override
    protected String getDocslaHost() {

        return null;
    }

    @Override
    protected void setDocslaHost(String docslaHost) {


    }

    @Override
    protected String getPrid() {

        return null;
    }

    @Override
    protected String getRid() {

        return null;
    }

    @Override
    protected String getOtherParams() {

        return null;
    }

    @Override
    protected void setPrid(String prid) {
        

    }

    @Override
    protected void setRid(String rid) {
        

    }

    @Override
    protected void setISBN(String isbn) {
        

    }

    @Override
    protected void setLanguage(String language) {
        

    }

    @Override
    protected String getUpdateDate() {

        return null;
    }

    @Override
    protected void setFileName(String fileName) {
        

    }

    @Override
    public Enum<IMDocState.Status> getStatus() {

        return null;
    }

    @Override
    public String getType() {

        return null;
    }

    @Override
    protected boolean getStopThread() {

        return false;
    }

    @Override
    protected void setUpdateDate(String updateDate) {


    }

    @Override
    protected void setWritingIsFinished(boolean isfinished) {
        

    }

    @Override
    protected void setIsDownloaded(boolean isDownloaded) {
        

    }

    @Override
    public String getISBN() {

        return null;
    }

    @Override
    public String getDocTitle() {

        return null;
    }

    @Override
    public String getPubTitle() {

        return null;
    }

    public void setPrice(String price) {

    }

    @Override
    public String getDocUpdateDate() {

        return null;
    }

    protected void setDocCredit(int credit) {


    }


    @Override
    public String getFileName() {

        return null;
    }

    @Override
    protected void setFilePath(String rootDir, String filePath) {
        

    }

    @Override
    protected void setAndroidProductId(String productId) {
        

    }

    @Override
    public String getAndroidProductId() {

        return null;
    }

    @Override
    public boolean getIsDownloaded() {

        return false;
    }

    @Override
    public String getFilePath() {

        return null;
    }

    @Override
    public String getPartFileName() {

        return null;
    }

    @Override
    protected void setPartFileName(String partFileName) {


    }

    @Override
    public String getPrice() {

        return null;
    }

    @Override
    public String getReleaseDate() {

        return null;
    }

    @Override
    public String getLogistic() {

        return null;
    }

    @Override
    public String getLanguage() {

        return null;
    }

    @Override
    public String getAuthors() {

        return null;
    }

    @Override
    public String getCategory() {

        return null;
    }

    @Override
    public int getIsFree() {

        return 0;
    }

    @Override
    public long getExpectedSize() {

        return 0;
    }

    @Override
    public long getPartDownloadedSize(boolean fromDoc) {
        long size = 0;

        if (fromDoc && mDocument.bytesDownloaded != 0)
            return mDocument.bytesDownloaded;

        File partFile = new File(getFilePath() + "/" + mDocument.fileName + mDocument.partFileName);
        if (partFile.exists()) {
            size = partFile.length();
        } else {
            // fall back on the complete file without drm
            String extension = hasLid() ? ".dlynodrm" : ".dlypnodrm";
            File noDrmFile = new File(getFilePath() + "/" + mDocument.fileName + extension);
            if (noDrmFile.exists())
                size = noDrmFile.length();
        }
        return size;
    }


    @Override
    public int getPubId() {


        return 0;
    }

    @Override
    public File getDocFile() {
        if (mDocument.status == IMDocState.Status.Read || mDocument.status == IMDocState.Status.Downloaded) {
            // Read or downloaded documents take the first extension, in IMExtension.extensions
            // order, whose file exists; if none exists the part file is used instead.
            for (String extension : IMExtension.extensions) {
                mDocument.docFile = new File(getFilePath() + "/" + mDocument.fileName + extension);
                if (mDocument.docFile.exists())
                    break;
            }
            if (!mDocument.docFile.exists())
                mDocument.docFile = new File(getFilePath() + "/" + mDocument.fileName + getPartFileName());
        } else {
            mDocument.docFile = new File(getFilePath() + "/" + mDocument.fileName + getPartFileName());
        }
        return mDocument.docFile;
    }

    @Override
    public File getDrmFile() {
        if (mDocument.drmFile == null)
            mDocument.drmFile = new File(getFilePath() + "/" + mDocument.fileName + ".drm");
        return mDocument.drmFile;
    }


    public void downloadFinished() {
        SingletonManager.instance().downloadFinished(this);
    }

    @Override
    protected void setByteDownloaded(long bytes) {
        

    }

    public long getByteDownloaded() {

        return 0;
    }


    @Override
    protected boolean getDownloadIsInProgress() {

        return false;
    }

    @Override
    protected void setDownloadIsInProgress(boolean downloadIsInProgress) {
        

    }

    @Override
    protected void setIsAssembled(boolean assembled) {

    }

    @Override
    protected boolean getIsAssembled() {

        return false;
    }

    @Override
    protected boolean getWritingIsFinished() {


        return false;
    }

    @Override
    public boolean getIsValide() {

        return false;
    }

    @Override
    protected void setIsValide(boolean valide) {
        

    }

    public void verifyDlyExist() {
        // Tries each extension in turn; a file found in place, or one moved from the older layout
        // by remaneFileIfIdisLDocid, ends the search.
        File file = null;
        for (String extension : IMExtension.extensions) {
            file = new File(getFilePath() + "/" + getFileName() + extension);
            if (file.exists() || remaneFileIfIdisLDocid(extension))
                break;
        }
        // Downloaded state comes from the last file checked, which exists after a successful move,
        // so a moved file counts as downloaded.
        if (file != null)
            setIsDownloaded(file.exists());
    }

    public boolean verifyDlyNotCompletExist() {
        // Reports only the complete no-drm file with the ".dlynodrm" extension.
        return new File(getFilePath() + "/" + getFileName() + ".dlynodrm").exists();
    }

    @Override
    protected void setStopThread(boolean stop) {
        if (mDocument != null)
            mDocument.stopThread = stop;
    }

    @Override
    public void downloadPercentNotify(long size) {
        // Integer percentage of bytesDownloaded over expectedSize, widened to float: 450 of 1000
        // bytes gives 45.
        float pts = ((mDocument.bytesDownloaded * 100) / mDocument.expectedSize);

        // Fires only when the percentage is at least one point above the last one sent; starting
        // from 0, the first event is at 1, the next at 2 or more.
        if (mCurrentSizeDownloaded + 1 > pts) {
            return;
        }
        mCurrentSizeDownloaded = pts;

        if (mDocument.callback != null)
            mDocument.callback.DownloadDocProgress(pts);
    }

    public void deletedNotify() {
        
        if (mDocument.callback != null)
            mDocument.callback.deleted();
    }

    public void docNotify() {
        if (mDocument.callback != null)
            mDocument.callback.DocNotify(getStatus());
    }

    public void creditNotify() {
        if (mDocument.callback != null)
            mDocument.callback.DocWillBeCredited(mDocument.willBeCredited);
    }

    public void checkWillBeCredited(String userid) {

        // Example: with current user "42", passing "42" gives credited true, so willBeCredited
        // ends up false whatever the status.
        boolean credited = (userid != null && !userid.isEmpty() && getUserId().equals(userid));

        if (!credited && getStatus() != IMDocState.Status.Read && getStatus() != IMDocState.Status.Downloaded)
            mDocument.willBeCredited = true;
        else
            mDocument.willBeCredited = false;
    }

    public boolean getWillBeCredited() {
        return mDocument.willBeCredited;
    }

    @Override
    protected void setLid(String lid) {
        mDocument.lId = lid;
    }

    @Override
    public void setListener(DocNotifications listerner) {
        mDocument.callback = listerner;
    }

    @Override
    public DocNotifications getListener() {
        return mDocument.callback;
    }

    public boolean compare(ContentValues item) {

        return true;
    }

    protected void factory(ContentValues value) {
    }

    @Override
    public void setStatus(IMDocState.Status status) {
        mDocument.status = status;
    }

    public void setExpedSize(long expected) {
        mDocument.expectedSize = expected;
    }

    @Override
    public int compareTo(@NonNull Object docBusiness) {


        return 0;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    /**
     * Affiche l'url du sampler pour le numero. Si pas d'identifiant unique, on provoque une erreur.
     *
     * @return L'url du sampler
     */
    @Override
    public String getSamplerUrl() {

        String url = null;


        if (mDocument.docPvSampler) {

            // An empty unique id is reported through SingletonManager as IMSamplerIdErrorCode and
            // the method returns null.
            if(!mDocument.pvUniqueId.isEmpty())
                url = "http://sampler.example/fr/pvPageH5B.asp?" + "puc=" + mDocument.pvUniqueId + "&nu=" + getNum();
            else
                SingletonManager.instance().onError(IMMError.Type.IMSamplerIdErrorCode);

        }

        return url;
    }

    public void notifyStorePrice(String price) {
        if (mDocument.callback != null)
            mDocument.callback.notifyStorePrice(price);
    }


    @Override
    public String getExtensionType() {
        return IMExtension.getExtension(getDocFile(),mContext);
    }
    
    public void setHasReceipt(boolean found) {
        mDocument.hasReceipt = found;
    }

    public boolean getHasReceipt() {
        return mDocument.hasReceipt;
    }

    @Override
    public int getFocusLevel() {
        return mDocument.focusLevel;
    }

    public void setFocusLevel(int focusLevel) {
        mDocument.focusLevel = focusLevel;
    }

    public void setIsOffered(boolean isOffered) {        mDocument.isOffered = isOffered;    }

    public void setRubriks(String rubriks) {        mDocument.rubriks = rubriks;    }

    @Override
    public String[] getRubriks() {
        // A null or empty value gives an empty array, not null.
        if (mDocument.rubriks == null || ""  .equals(mDocument.rubriks))
            return new String[0];

        // Expects a bracketed, quoted list: ["a","b"] loses its quotes to become [a,b], splitting
        // on the brackets leaves "a,b" at index 1, and the commas then give {"a", "b"}. The value
        // must contain an opening bracket, or index 1 does not exist. An empty list gives no entries.
        String inner = mDocument.rubriks.replace("\"", "").split("[\\[\\]]", -1)[1];
        return inner.isEmpty() ? new String[0] : inner.split(",");
    }


    @Override
    public String getDrmEndDate() {
        // Null-safe, unlike the other getters, which read mDocument directly.
        if (mDocument == null) return null;
        return mDocument.drmEndDate;
    }

    public void setDrmEndDate(String endDate) {        mDocument.drmEndDate = endDate;    }

    public void setDrmValidity(boolean endValidity) {
        // The flag is stored before the status reset, so getDrmValidity already returns false when
        // setStatus runs.
        mDocument.drmValidityEnd = endValidity;
        // An ended drm validity (false) resets the status to Undefine; a valid one leaves it.
        if (!mDocument.drmValidityEnd) setStatus(IMDocState.Status.Undefine);
    }

    @Override
    public boolean getDrmValidity() {
        return mDocument.drmValidityEnd;
    }

    @Override
    public boolean getIsOffered() {        return mDocument.isOffered;    }

    public void setExpectedSize(long size) {        mDocument.expectedSize = size;    }

    @Override
    public boolean getIsElvaviaDocument() {
        return mDocument.isElvaviaDocument;
    }

    @Override
    public String getPvUniqueId() { return mDocument.pvUniqueId;}


    public String getStaticUrl() {
         return mDocument.staticUrl;
    }

    public String getStaticUrlMD5() {
        return mDocument.staticUrlMD5;
    }

    public int getBounceAuth() {
        return mDocument.bounceAuth;
    }

    public void setStaticUrl(String url) {
        // Null is stored as an empty string, the same rule that setStaticUrlMD5 follows.
        if (url == null)
            mDocument.staticUrl = "";
        else
            mDocument.staticUrl = url;
    }

    public void setStaticUrlMD5(String staticUrlMD5) {
        if (staticUrlMD5 == null)
            mDocument.staticUrlMD5 = "";
        else
            mDocument.staticUrlMD5 = staticUrlMD5;
    }

    public void setBounceAuth(int level) { mDocument.bounceAuth = level;}

    @Override
    public String getGroupTitle() {
        return mDocument.groupTitle;
    }

    @Override
    public String getGroupId() {
        return mDocument.groupId;
    }

    @Override
    public GroupType getGroupType() {
        return mDocument.groupType;
    }

    @Override
    public boolean getIsMainDocument() {
        return mDocument.isMainDocument;
    }

    @Override
    public boolean getIsOutDated() {
        return mDocument.isOutDated;
    }

    @Override
    protected void setIsOutDated(boolean outDated) {
        mDocument.isOutDated = outDated;
    }


    /**
     * Moves a file from an older folder layout, named by getLDocId(), to the current path; returns
     * true only when a file was found and renamed.
     */
    private boolean remaneFileIfIdisLDocid(String extension) {
        boolean renameResult = false;

        // Without a file path there is nowhere to move the file to, so nothing is checked.
        if (getFilePath() == null || getFilePath().isEmpty())
            return false;

        // Test old doublon case
        int index = getFilePath().indexOf(getDlysDocId());
        if (index == -1) return  false;
        // Example: path "/root/D1" with id "D1" gives root "/root/", and the old file is looked up
        // as "/root/L9/L9" plus extension when getLDocId() is "L9".
        String parentRootPath = getFilePath().substring(0, index);

        File currentFile = new File(parentRootPath + "/" + getLDocId() + "/" + getLDocId() + extension);
        if (currentFile.exists()) {
            File newFile = new File(getFilePath() + "/" + getFileName() + extension);
            if (newFile.getParentFile() != null) {
                // create the whole parent path before moving the file
                if (!newFile.getParentFile().mkdirs())
                    Log.d(this.getClass().getName(), "mkdirs failed!");
            }
            // renameTo reports failure by returning false, which then counts as no file found for
            // this extension.
            renameResult = currentFile.renameTo(newFile);
        }
        return renameResult;
    }
}
