/*
 * Wraps one document record built from a ContentValues row and derives its download status from
 * the record's flags. The constructor hands the path to the superclass, then factory fills a fresh
 * IMDDocumentPaw from known keys, names the file after docId and forces Undefine when download
 * rights are zero. Getters and setters all read and write the shared mDocument.
 * setDownloadIsInProgress, setIsAssembled, setIsDownloaded and getStatus recompute
 * mDocument.status from downloadIsInProgress, writingIsFinished, stopThread, bytesDownloaded,
 * isAssembled and isDownloaded, and they never overwrite Read. download checks free space before
 * delegating to the superclass, and compare tells whether a new row matches the stored values.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class IMDocumentsBusinessPaw extends IMDocumentsBusiness {

    /**
     * The path goes to the superclass, and factory then builds the record from the row's values.
     */
    public IMDocumentsBusinessPaw(final ContentValues contentsValues, final String thePath) {
        super(thePath);
        factory(contentsValues);
    }

    //region Document update
    @Override
    protected void factory(final ContentValues contentsValues) {
        // Each call starts from a new record, so any field whose key is missing from the row keeps
        // its default; setIsValide must follow because it writes into this new mDocument.
        mDocument = new IMDDocumentPaw();
        setIsValide(true);
        // Every key is tested against each known name and unknown keys are ignored; values are
        // read as strings and parsed only where a field needs a number.
        for(final String key : contentsValues.keySet()){
            final String v = contentsValues.getAsString(key);
            // Document
            if(key.compareTo("imgCoverUrl") == 0) {
                mDocument.imgCoverUrl = v;
            }
            if(key.compareTo("docNum") == 0) {
                ((IMDDocumentPaw)mDocument).docNum = v;
            }
            if(key.compareTo("docKioskStartDate") == 0) {
                ((IMDDocumentPaw)mDocument).docKioskStartDate = v;
            }
            if (key.compareTo("docTitle") == 0) {
                mDocument.docTitle = v;
            }
            if (key.compareTo("pubTitle") == 0) {
                mDocument.pubTitle = v;
            }
            if (key.compareTo("docReleaseDate") == 0) {
                mDocument.docReleaseDate = v;
            }
            if (key.compareTo("ldocId") == 0) {
                ((IMDDocumentPaw)mDocument).lDocId = v;
            }
            if(key.compareTo("_id") == 0) {
                mDocument.id = v;
            }
            if(key.compareTo("docId") == 0) {
                mDocument.docid = v;
            }
            if(key.compareTo("pubId") == 0) {
                mDocument.pubId = v;
            }
            if(key.compareTo("lpubId") == 0) {
                ((IMDDocumentPaw)mDocument).lPubId = v;
            }
            if(key.compareTo("logistic") == 0) {
                ((IMDDocumentPaw)mDocument).logistic = v;
            }
            if(key.compareTo("idPublication") == 0) {
                ((IMDDocumentPaw)mDocument).idPublication = v;
            }
            // Both integer fields share one try, so a non-numeric value leaves that field
            // unchanged, logs the stack trace and lets the loop continue with the next key.
            try{
                if(key.compareTo("docDwlAuth") == 0) {
                    mDocument.docDwlAuth = Integer.parseInt(v);
                }
                if(key.compareTo("docVer") == 0) {
                    ((IMDDocumentPaw)mDocument).docVer = Integer.parseInt(v);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if(key.compareTo("lcode") == 0) {
                ((IMDDocumentPaw)mDocument).lcode = v;
            }
            // The value is split on commas, e.g. "pdf,epub" becomes the array ["pdf", "epub"].
            if(key.compareTo("docFormats") == 0) {
                ((IMDDocumentPaw)mDocument).docFormats = v.split(",");
            }
            // A null value gives 0, while a non-numeric one is not caught here and its
            // NumberFormatException leaves factory.
            if(key.compareTo("expectedsize") == 0) {
                mDocument.expectedSize = v == null ? 0 : Long.valueOf(v);
            }
            if(key.compareTo("rid") == 0) {
                mDocument.rid = v;
            }
            // Only the exact string "0" marks the record invalid; any other value, null included,
            // stores "true".
            if(key.compareTo("isValide") == 0) {
                if(v != null && v.equals("0"))
                    mDocument.isValide = "false";
                else
                    mDocument.isValide = "true";
            }
            if(key.compareTo("update_date") == 0) {
                mDocument.update_date = v;
            }
            if(key.compareTo("status") == 0) {
                mDocument.status = IMDocState.stringToEnum(v);
            }
            if(key.compareTo("rubriks") == 0) {
                setRubriks(v);
            }
            // Any non-zero integer means true, e.g. "2" gives true and "0" gives false; an
            // unparseable value leaves the previous flag.
            if(key.compareTo("doc_pv_sampler") == 0) {
                try{
                    mDocument.docPvSampler=  Integer.parseInt(v) != 0;
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }
            if(key.compareTo("pv_unique_id") == 0) {
                mDocument.pvUniqueId =  v;
            }
        }

        // Runs after the loop, so the file name uses the final docId whatever order the keys
        // arrived in.
        setFileName(getDlysDocId());


        // Placed after the loop so it overrides any status read from the row.
        if(mDocument.docDwlAuth == 0){//aucun droit on arrete le status d'office
            mDocument.status = IMDocState.Status.Undefine;
        }


    }

    //endregion

    //region getter
    @Override
    public String getIdPublication() { return ((IMDDocumentPaw)mDocument).idPublication;}
    
    /**
     * The size argument is ignored, so every size gets the same URL.
     */
    @Override
    public String getCoverUrl(String size)
    {
        return mDocument.imgCoverUrl;
    }

    @Override
    public String getReleaseDate()
    {
        return mDocument.docReleaseDate;
    }

    public String getKioskStartDate()
    {
        return ((IMDDocumentPaw)mDocument).docKioskStartDate;
    }

    public String getImgCoverUrl()
    {
        return mDocument.imgCoverUrl;
    }

    public String getDlysDocId()
    {
        return mDocument.docid;
    }

    public String getId()
    {
        return mDocument.id;
    }

    public String getLDocId() {  return ((IMDDocumentPaw)mDocument).lDocId; }

    public int getPubId()
    {
        // A null or empty pubId yields -1; otherwise the string is parsed, e.g. "42" gives 42, and
        // a non-numeric value throws NumberFormatException.
        return mDocument.pubId != null && !mDocument.pubId.equals("") ? Integer.valueOf(mDocument.pubId): -1;
    }

    public String getLPubId() {  return ((IMDDocumentPaw)mDocument).lPubId; }

    public String getPubTitle()
    {
        return mDocument.pubTitle;
    }

    public long getExpectedSize()
    {
        return mDocument.expectedSize;
    }

    public String getAuthors()
    {
        return mDocument.authors;
    }

    public String getCategory()
    {
        return mDocument.category;
    }

    public String getTitle()
    {
        return mDocument.docTitle;
    }

    public String getDocTitle() {return mDocument.docTitle;}

    public String getDocNum() {return ((IMDDocumentPaw)mDocument).docNum;}

    public String getLogistic() {return ((IMDDocumentPaw)mDocument).logistic;}

    public int getIsFree() {return mDocument.isFree;}

    public String getLId()
    {
        return mDocument.lId;
    }

    public String getRid() {return mDocument.rid;}

    public String getPrid()
    {
        return mDocument.pRid;
    }

    public String getFileName()
    {
        return mDocument.fileName;
    }

    public String getFilePath()
    {
        return mDocument.filePath;
    }

    public String getPartFileName()
    {
        return mDocument.partFileName;
    }

    public String getTypeId()
    {
        return mDocument.typeId;
    }

    public String getLanguage()
    {
        return mDocument.language;
    }

    public String getISBN()
    {
        return mDocument.isbn;
    }

    public String getKeyHost()
    {
        return mDocument.keyHost;
    }

    public String getDocslaHost()
    {
        return mDocument.docSlaHost;
    }

    public long getBytesDownloaded()
    {
        return mDocument.bytesDownloaded;
    }

    public int getDrmSlaId()
    {
        return mDocument.drmSlaId;
    }

    public int[] getDocMD5Requested()
    {
        return mDocument.docMd5Resquested;
    }

    public int[] getDrmMD5Requested()
    {
        return mDocument.drmMd5Resquested;
    }

    public String getOtherParams()
    {
        return mDocument.otherParams;
    }

    public boolean getIsDownloaded()
    {
        verifyDlyExist();//ask to process to check if file available
        // The flag is read only after verifyDlyExist has had the chance to update it.
        return mDocument.isDownloaded;
    }

    public boolean getDownloadIsInProgress()
    {
        return mDocument.downloadIsInProgress;
    }

    public boolean getWritingIsFinished()
    {
        return mDocument.writingIsFinished;
    }

    public boolean getIsAssembled()
    {
        return mDocument.isAssembled;
    }

    public long getDbId()
    {
        return mDocument.dbId;
    }

    public boolean getIsValide()
    {
        // isValide is stored as a string, so only "true" (any case) gives true.
        return Boolean.parseBoolean(mDocument.isValide);
    }

    @Override
    protected String getUpdateDate() {
        return mDocument.update_date;
    }

    @Override
    protected boolean getStopThread() {
        return mDocument.stopThread;
    }
    // endregion

    // region setter
    public void setDownloadIsInProgress(boolean downloadIsInProgress)
    {
        // Status trace: while in progress it is Downloading until writing finishes, then Waiting.
        // When stopped, a stopThread with bytes already received gives Pause. An assembled file
        // gives Downloaded. Otherwise it gives NotDownloaded, or Pause if bytes were received, and
        // Read is kept in both of those cases. docNotify always runs last so listeners see the
        // final status.
        mDocument.downloadIsInProgress = downloadIsInProgress;

        if(downloadIsInProgress){
            if(!mDocument.writingIsFinished) {
                mDocument.status = IMDocState.Status.Downloading;
            }else {
                mDocument.status = IMDocState.Status.Waiting;
            }
        }else {
            if(mDocument.stopThread && mDocument.bytesDownloaded > 0){
                mDocument.status = IMDocState.Status.Pause;
            }else if(mDocument.isAssembled){
                if(mDocument.status != IMDocState.Status.Read) {
                    mDocument.status = IMDocState.Status.Downloaded;
                }
            }else {
                if(mDocument.status != IMDocState.Status.Read) {
                    mDocument.status = IMDocState.Status.NotDownloaded;
                    if(mDocument.bytesDownloaded > 0){
                        mDocument.status = IMDocState.Status.Pause;
                    }
                }
            }
        }

        docNotify();
    }

    public void setFilePath(final String rootPath, String storagePath) {
        mRootPath = rootPath;

        // No separator is added between rootPath and storagePath, e.g. "/data/", "docs", pubId 12
        // and docId "345" give "/data/docs/12/345/"; a missing pubId puts -1 in the path.
        mDocument.filePath = rootPath + storagePath + "/" + getPubId() + "/" + getDlysDocId() + "/";

        // Runs only after mRootPath and filePath are assigned.
        verifyDlyExist();
    }

    public void setFileName(final String fileName)
    {
        mDocument.fileName = fileName;
    }

    public void setBytesDownloaded(final long byteDownloaded)
    {
        // Replaces the byte count, unlike setByteDownloaded, which adds to it.
        mDocument.bytesDownloaded = byteDownloaded;
    }

    public void setKeyHost(final String keyHost)
    {
        mDocument.keyHost = keyHost;
    }

    public void setDocslaHost(final String docslaHost)
    {
        mDocument.docSlaHost = docslaHost;
    }

    public void setDrmSlaId(final int drmSlaId)
    {
        mDocument.drmSlaId = drmSlaId;
    }

    public void setWritingIsFinished(final boolean writingIsFinished)
    {
        mDocument.writingIsFinished = writingIsFinished;
    }

    public void setIsAssembled(boolean isFinished)
    {

        // Only the status changes here. true gives Downloaded unless Read; false gives
        // NotDownloaded unless the status is Read or Pause, so a paused partial download stays
        // Pause.
        if(isFinished){
            if(mDocument.status != IMDocState.Status.Read) {
                mDocument.status = IMDocState.Status.Downloaded;
            }
        }else {
            if(mDocument.status != IMDocState.Status.Read && mDocument.status != IMDocState.Status.Pause) {
                mDocument.status = IMDocState.Status.NotDownloaded;
            }
        }
    }

    public void setRid(final String rid)
    {
        mDocument.rid = rid;
    }

    public void setLid(final String lid)
    {
        mDocument.lId = lid;
    }

    public void setTypeId(final String typeId)
    {
        mDocument.typeId = typeId;
    }

    public void setByteDownloaded(final long value) {
        // Accumulates instead of replacing, e.g. 1000 followed by a call with 500 leaves 1500.
        mDocument.bytesDownloaded += value;
    }

    public long getByteDownloaded() { return mDocument.bytesDownloaded; }
    // endregion

    public void setDocMD5Requested(final int[] md5)
    {
        mDocument.docMd5Resquested = md5;
    }

    public void setDrmMD5Requested(final int[] md5)
    {
        mDocument.drmMd5Resquested = md5;
    }

    public void setIsDownloaded(boolean isDownloaded)
    {
        mDocument.isDownloaded = isDownloaded;
        // Read is kept, and false leaves the status untouched.
        if(isDownloaded && mDocument.status != IMDocState.Status.Read) {
            mDocument.status = IMDocState.Status.Downloaded;
        }

    }

    public void setPartFileName(final String partFileName)
    {
        mDocument.partFileName = partFileName;
    }

    public void setDbId(long value)
    {
        mDocument.dbId = value;
    }

    public void setLanguage(String language)
    {
        mDocument.language = language;
    }

    public void setISBN(String isbn) { mDocument.isbn = isbn;    }

    protected void setIsValide(boolean value){
        mDocument.isValide = String.valueOf(value);
    }

    protected void setUpdateDate(String value){
        mDocument.update_date = value;
    }



    // region extra get helper
    public boolean hasRid() {
        // True only for a non-null, non-empty value; hasPRid and hasLid apply the same rule to
        // their fields.
        if(mDocument.rid != null && !"".equals(mDocument.rid))
            return true;

        return false;
    }

    public boolean hasPRid() {
        if(mDocument.pRid != null && !"".equals(mDocument.pRid))
            return true;

        return false;
    }

    public boolean hasLid() {
        if(mDocument.lId != null && !"".equals(mDocument.lId))
            return true;

        return false;
    }

    public Enum<IMDocState.Status> getStatus() {
        // verifyDlyExist runs first so isDownloaded is current. Precedence is then: Read, Buy and
        // Assembling are kept as they are; isDownloaded gives Downloaded; Waiting and Downloading
        // are kept. Pause is kept, or set when verifyDlyNotCompletExist reports a partial file,
        // which is only checked when the status is not already Pause. Otherwise the result is
        // Undefine without download rights, or NotDownloaded.
        verifyDlyExist();

        if( mDocument.status  == IMDocState.Status.Read){
            mDocument.status = IMDocState.Status.Read;
        }else if( mDocument.status  == IMDocState.Status.Buy){
            mDocument.status = IMDocState.Status.Buy;
        }else if( mDocument.status  == IMDocState.Status.Assembling){
            mDocument.status = IMDocState.Status.Assembling;
        }else if(mDocument.isDownloaded){
            mDocument.status = IMDocState.Status.Downloaded;
        }else if(mDocument.status == IMDocState.Status.Waiting){
            mDocument.status = IMDocState.Status.Waiting;
        }else if(mDocument.status == IMDocState.Status.Downloading){
            mDocument.status = IMDocState.Status.Downloading;
        }else if(mDocument.status == IMDocState.Status.Pause || verifyDlyNotCompletExist()){
            mDocument.status = IMDocState.Status.Pause;
        }else {
            if(mDocument.isDownloaded){
                mDocument.status = IMDocState.Status.Downloaded;
            }else {
                if(mDocument.docDwlAuth == 0){
                    mDocument.status = IMDocState.Status.Undefine;
                }else {
                    mDocument.status = IMDocState.Status.NotDownloaded;
                }
            }
        }

        return mDocument.status;
    }

    public void download() {
        // The running count is reset before the space check, even when no download starts.
        mCurrentSizeDownloaded = 0;

        // keep a 2 MB margin above the expected size
        if(IMDataManager.getFreeMemory() <= getExpectedSize() + 2097152L){
            // Nothing is started here, e.g. an expected size of 10,000,000 bytes needs more than
            // 12,097,152 bytes free.
            notifyFreeSpace();
       }else {
            if(mDocument.status == IMDocState.Status.NotDownloaded || mDocument.status == IMDocState.Status.Pause){
                // Moving to Waiting before docNotify lets listeners show the queued state before
                // super.download runs.
                mDocument.status = IMDocState.Status.Waiting;
            }
            docNotify();
            super.download();
        }
    }

    @Override
    public String labelForDocument(String title, IMDocument.InfoDisplayMode infoDisplayMode, Locale l) {
        // E.g. with docNum "12": PubNum gives "N° 12", PubNumLong with title "Mag" gives "Mag 12",
        // and the combined modes give "N°12 - " followed by the formatted date. Any other mode
        // returns the bare number.
        String info = "";
        switch(infoDisplayMode) {
            case InfoDisplayModePubNum:
                info = String.format("N°"+" %1$s", getDocNum());
                break;
            case InfoDisplayModePubNumLong:
                info = String.format("%1$s %2$s", title, getDocNum());
                break;
            case InfoDisplayModeMonthYears:
            case InfoDisplayModeDate:
            case InfoDisplayModeDayMonthYears:
                info = String.format("%1$s", kiosqueDateForDocument(getReleaseDate(), infoDisplayMode, l));
                break;
            case InfoDisplayModePubNumAndShortMonthYears:
            case InfoDisplayModePubNumAndMonthYears:
            case InfoDisplayModePubNumAndDate:
                info = String.format("%1$s - %2$s", "N°" + getDocNum(), kiosqueDateForDocument(getReleaseDate(), infoDisplayMode, l));
                break;
            default:
                info =  getDocNum();
                break;
        }
        return info;
    }


    /**
     * @param infoDisplayMode Display mode for releaseDate
     */
    private String kiosqueDateForDocument(String releaseDate, IMDocument.InfoDisplayMode infoDisplayMode, Locale l) {
        // The release date is expected as "yyyy-MM-dd HH:mm:ss"; if parsing fails, date stays at
        // the current time, so the label shows today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", l);

        Date date = new Date();
        try {
            date = dateFormat.parse(releaseDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The output pattern follows the mode, and month names come from locale l; modes without a
        // pattern return the raw release string unchanged.
        switch(infoDisplayMode) {
            case InfoDisplayModePubNumAndDate:
            case InfoDisplayModeDate:
                dateFormat = new SimpleDateFormat("dd/MM/yyyy", l);
                break;
            case InfoDisplayModePubNumAndMonthYears:
            case InfoDisplayModeMonthYears:
                dateFormat = new SimpleDateFormat("MMMM yyyy", l);
                break;
            case InfoDisplayModePubNumAndShortMonthYears:
                dateFormat = new SimpleDateFormat("MMM yyyy", l);
                break;
            case InfoDisplayModeDayMonthYears:
                dateFormat = new SimpleDateFormat("dd MMMM yyyy", l);
                break;
            default:
                return releaseDate;
        }


        return dateFormat.format(date);
    }

    public String getFileSizeFormat() {
        return fileSizeFormat(getExpectedSize());
    }

    protected String fileSizeFormat(long m_size){

        // Converts bytes to mebibytes rounded to two decimals, e.g. 1,572,864 gives 1.5 and
        // 5,242,880 gives 5.0, which prints as "5.0 Mo".
        double size = Math.round((m_size / (1024F * 1024F)) * 100.0) / 100.0;

        return size + " Mo";
    }

    public String getFileCoverName() {
        // E.g. pubId 12 and id "7" give "cover_12_7.png".
        return "cover_" + getPubId() + "_" + getId() + ".png";
    }
    // endregion

    public int getDocDwlAuth() { return  mDocument.docDwlAuth;}

    public void setDocDwlAuth(int value) {
        mDocument.docDwlAuth = value;
    }

    public int getDocId()
    {
        // A null or non-numeric docid throws NumberFormatException.
        return Integer.parseInt(mDocument.docid);
    }

    public void setExpedSize(long value) {
        mDocument.expectedSize = value;
    }

    @Override
    public boolean compare(ContentValues perf) {

        // Returns true only when every listed key present in perf matches the current value;
        // absent keys are not checked, except focus_level, whose absence counts as a mismatch when
        // the current focus level is above 0. Values are compared with equals against strings, so
        // perf must hold them as Strings: pubId "12" matches getPubId() 12, but an Integer 12
        // would not.
        return       (!perf.containsKey("docReleaseDate")       || perf.get("docReleaseDate").equals(getReleaseDate()))
                && ! (perf.containsKey("imgCoverUrl")         && !perf.get("imgCoverUrl").equals(getImgCoverUrl()))
                && ! (perf.containsKey("docId")               && !perf.get("docId").equals(getDlysDocId()))
                && ! (perf.containsKey("ldocId")              && !perf.get("ldocId").equals(getLDocId()))
                && ! (perf.containsKey("pubId")               && !perf.get("pubId").equals(String.valueOf(getPubId())))
                && ! (perf.containsKey("lpubId")              && !perf.get("lpubId").equals(getLPubId()))
                && ! (perf.containsKey("idPublication")       && !perf.get("idPublication").equals(getIdPublication()))
                && ! (perf.containsKey("ojdUrl")              && !perf.get("ojdUrl").equals(getOjdUrl()))
                && ! (perf.containsKey("pubTitle")            && !perf.get("pubTitle").equals(getPubTitle()))
                && ! (perf.containsKey("docNum")              && !perf.get("docNum").equals(getDocNum()))
                && ! (perf.containsKey("logistic")            && !perf.get("logistic").equals(getLogistic()))
                && ! (perf.containsKey("rubriks")             && (perf.get("rubriks") != null) && !perf.get("rubriks").equals(mDocument.rubriks))
                && ! (perf.containsKey("focus_level")         && perf.getAsInteger("focus_level") != getFocusLevel())
                && ! (!perf.containsKey("focus_level")        && getFocusLevel() > 0)
                && ! (perf.containsKey("rubriks")             && (perf.get("rubriks") != null) && !perf.get("rubriks").equals(mDocument.rubriks))
                && ! (perf.containsKey("pv_unique_id")        && !perf.get("pv_unique_id").equals(mDocument.pvUniqueId))
                && ! (perf.containsKey("doc_pv_sampler")      && perf.getAsBoolean("doc_pv_sampler") != mDocument.docPvSampler);
    }

    /**
     * These accessors return null, an empty string or false, and the two setters below do nothing,
     * for this document type.
     */
    @Override
    public String getAcquisitionDate() {
        return null;
    }

    @Override
    public String getAndroidProductId() {
        return null;
    }

    public Bitmap getCover(String size) {
        return null;
    }

    public String getDate() {
        return null;
    }

    @Override
    public String getDeviceIdForAttempingToOpenThisDocument() {
        return "";
    }

    public String getFormat() {
        return null;
    }

    @Override
    public String getImgHightLightURL() {
        return null;
    }

    @Override
    public String getImgSummaryURL() {
        return null;
    }

    @Override
    public boolean getIsBuy() {
        return false;
    }

    public String getLastRightDate() {
        return null;
    }

    public String getLogisticId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getNum() {
        return null;
    }

    @Override
    public String getPeriodicityCode() {
        return null;
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public void setAndroidProductId(String value) {

    }

    @Override
    public void setPrice(String value) {

    }

    public String getType() {
        return null;
    }
}
