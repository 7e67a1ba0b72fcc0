package com.elvavia.immanager;

import android.content.ContentValues;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class IMDocumentsBusinessPhenix extends IMDocumentsBusiness {

    String mCoverExtension = ".jpg";

    /**
     * @param values: content values from DB.
     * @param rootPath: root path.
     */
    public IMDocumentsBusinessPhenix(ContentValues values, String rootPath) {
        super(rootPath);
        factory(values);
    }

    /**
     * build document from values in table docs.
     *
     * @param values: values coming from db request.
     */
    @Override
    protected void factory(ContentValues values) {
        // Every getter that casts mDocument to IMDDocumentPhenix relies on this instance type.
        mDocument = new IMDDocumentPhenix();
        // Defaults for keys the row may lack. Validity, focus level and offered state are then
        // overwritten only if their keys exist.
        setIsValide(true);
        Iterator<String> iter = values.keySet().iterator();
        setFocusLevel(0);
        setIsOffered(false);
        // Keys arrive in ContentValues order, which is not fixed. Both pubShortPonderation and
        // pubSortPonderation write the same field, so when both are present the later one wins.
        // Numeric keys are parsed with parseInt or valueOf: a null or non-numeric value throws out
        // of the constructor, except for doc_pv_sampler and pubSetMain.
        while (iter.hasNext()) {
            String i = iter.next();
            String s = values.getAsString(i);
            if ("_id".equals(i))
                mDocument.id = s;
            else if ("dlyPubId".equals(i))
                ((IMDDocumentPhenix)mDocument).dlyPubId = Integer.parseInt(s);
            else if ("dlyDocId".equals(i))
                ((IMDDocumentPhenix)mDocument).dlyDocId = Integer.parseInt(s);
            else if ("isFree".equals(i))
                mDocument.isFree = Integer.parseInt(s);
            else if ("nbDwl".equals(i))
                mDocument.nbDwl = Integer.parseInt(s);
            else if ("pubShortPonderation".equals(i))
                mDocument.pubShortPonderation = Integer.parseInt(s);
            else if ("docCredit".equals(i))
                mDocument.docCredit = Integer.parseInt(s);
            else if ("dlyExpectedSize".equals(i))
                ((IMDDocumentPhenix)mDocument).dlyExpectedSize = Long.valueOf(s);
            else if ("docReleaseDate".equals(i))
                mDocument.docReleaseDate = s;
            else if ("docDisplayDate".equals(i))
                mDocument.docDisplayDate = s;
            else if ("pubSortPonderation".equals(i))
                mDocument.pubShortPonderation = Integer.parseInt(s);
            else if ("docEnrichment".equals(i))
                mDocument.docEnrichment = s;
            else if ("language".equals(i))
                mDocument.language = s;
            else if ("docTitle".equals(i))
                mDocument.docTitle = s;
            else if ("pubTitle".equals(i))
                mDocument.pubTitle = s;
            else if ("docType".equals(i))
                mDocument.docType = s;
            else if ("availPictures".equals(i))
                ((IMDDocumentPhenix)mDocument).availPictures = s;
            else if ("appleProductId".equals(i))
                mDocument.productId = s; // !! warning, it's prod id but she's mapped on key productId
            else if ("ojdUrl".equals(i))
                mDocument.ojdUrl = s;
            else if ("authors".equals(i))
                mDocument.authors = s;
            else if ("category".equals(i))
                mDocument.category = s;
            else if ("otherParams".equals(i))
                mDocument.otherParams = s;
            else if ("rid".equals(i))
                mDocument.rid = s;
            else if ("isDownloadable".equals(i))
                ((IMDDocumentPhenix)mDocument).isDownloadable = Integer.parseInt(s);
            else if ("isValide".equals(i)) {
                // Only "0" means invalid. Any other value, including null, stores the string
                // "true", which getIsValide later parses.
                if ("0".equals(s))
                    mDocument.isValide = "false";
                else
                    mDocument.isValide = "true";
            } else if ("update_date".equals(i))
                mDocument.update_date = s;
            else if ("status".equals(i))
                mDocument.status = IMDocState.stringToEnum(s);
            else if ("focus_level".equals(i))
                setFocusLevel(Integer.parseInt(s));
            else if ("is_offered".equals(i))
                setIsOffered(Boolean.valueOf(s));
            else if ("rubriks".equals(i))
                setRubriks(s);
            else if ("docOutDated".equals(i))
                setIsOutDated(Integer.parseInt(s) != 0);
            else if ("doc_pv_sampler".equals(i))
                try {
                    // A non-numeric value leaves docPvSampler at its previous value instead of
                    // failing the whole row.
                    mDocument.docPvSampler = (Integer.parseInt(s)!=0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            else if ("pv_unique_id".equals(i))
                mDocument.pvUniqueId = s;
            else if ("pubSetTitle".equals(i))
                mDocument.groupTitle = s;
            else if ("pubSetId".equals(i))
                mDocument.groupId = s;
            else if ("pubSetType".equals(i))
                mDocument.groupType = IMDocument.GroupType.fromJsonResponse(s);
            else if ("pubSetMain".equals(i))
                try {
                    // A non-numeric value leaves isMainDocument unchanged instead of failing the
                    // row.
                    mDocument.isMainDocument = (Integer.parseInt(s)!=0);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
        }
        // rid holds a JSON object. Its "format" replaces mExtension, which getDocFile appends to
        // completed files. Invalid JSON only logs and keeps the current extension.
        if ((mDocument.rid != null) && !"".equals(mDocument.rid)) {
            try {
                JSONObject jsonRid = new JSONObject(mDocument.rid);
                if (jsonRid.has("format"))
                    mExtension = jsonRid.getString("format");
            } catch (JSONException e) {
                Log.e(getClass().getName(), Arrays.toString(e.getStackTrace()));
            }
        }

        // Must run after the loop so dlyDocId is set. The file name is the doc id as text, or "0"
        // when the row had no dlyDocId.
        setFileName(String.valueOf(getDocId()));
    }

    /**
     * Any value other than "0" is true.
     *
     * @param string : value of boolean
     * @return : boolean value
     */
    private boolean booleanize(String string) {
        // Returns false only for the exact string "0". Any other input, including null and the
        // listed words, gives true, because the first clause already covers them.
        return (!"0".equalsIgnoreCase(string) ||
                "oui".equalsIgnoreCase(string) ||
                "yes".equalsIgnoreCase(string) ||
                "true".equalsIgnoreCase(string) ||
                "vrai".equalsIgnoreCase(string) ||
                "la vie d'ma mère !".equalsIgnoreCase(string));
    }

    /**
     * @return : docId of this Document.
     */
    @Override
    public int getDocId() {
        return ((IMDDocumentPhenix)mDocument).dlyDocId;
    }

    /**
     * @return : docCredit of this Document.
     */
    @Override
    public int getDocCredit() {
        return mDocument.docCredit;
    }

    /**
     * @return : number of downloading of this Document.
     */
    @Override
    public int getNumberOfDownload() {
        return mDocument.nbDwl;
    }

    /**
     * @return : ojdUrl of this Document.
     */
    @Override
    public String getOjdUrl() {
        return mDocument.ojdUrl;
    }

    /**
     * @return : JsonArray of enrichment of this Document.
     */
    public JSONArray getDocEnrichment() {
        // Returns null when docEnrichment is not a valid JSON array.
        JSONArray tmpArray = null;
        try {
            tmpArray = new JSONArray(mDocument.docEnrichment);
        } catch (JSONException e) {
            Log.e(getClass().getName(), Arrays.toString(e.getStackTrace()));
        }
        return tmpArray;
    }

    /**
     * @return : display date of this Document.
     */
    @Override
    public String getDocDisplayDate() {
        return mDocument.docDisplayDate;
    }

    /**
     * @return : date of this Document.
     */
    @Override
    public String getReleaseDate() {
        return mDocument.docReleaseDate;
    }

    /**
     * @return : language of this Document.
     */
    @Override
    public String getLanguage() {
        return mDocument.language;
    }

    @Override
    public String getISBN() {
        return mDocument.isbn;
    }

    @Override
    public String getCoverUrl(String coverType){

        try {
            // availPictures is a JSON array of objects with "type" and "url". The first matching
            // type wins. An entry without "type" or "url", or invalid JSON, ends the search. The
            // result is "" when nothing matches.
            JSONArray avialPics = new JSONArray(((IMDDocumentPhenix)mDocument).availPictures);
            for (int i = 0; i < avialPics.length(); i++) {
                JSONObject pic = new JSONObject(avialPics.get(i).toString());
                if (pic.getString("type").equals(coverType))
                    return pic.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * @return : pub ID of this Document.
     */
    @Override
    public int getPubId() {
        return ((IMDDocumentPhenix)mDocument).dlyPubId;
    }

    /**
     * @return : title ID of this Document.
     */
    @Override
    public String getId() {
        return mDocument.id;
    }

    /**
     * @return : pub title of this Document.
     */
    @Override
    public String getPubTitle() {
        return mDocument.pubTitle;
    }

    /**
     * @return : doc title of this Document.
     */
    @Override
    public String getDocTitle() {
        return mDocument.docTitle;
    }

    /**
     * @return : expected size of this Document.
     */
    @Override
    public long getExpectedSize() {
        return ((IMDDocumentPhenix)mDocument).dlyExpectedSize;
    }

    /**
     * @return : authors of this Document.
     */
    @Override
    public String getAuthors() {
        return mDocument.authors;
    }

    /**
     * @return : category of this Document.
     */
    @Override
    public String getCategory() {
        return mDocument.category;
    }

    /**
     * @return : status isFree of this Document.
     */
    @Override
    public int getIsFree() {
        return mDocument.isFree;
    }

    /**
     * @return : product id(ios) of this Document.
     */
    @Override
    public String getAndroidProductId() {
        return mDocument.productId;
    }

    /**
     * @return : type of this Document.
     */
    @Override
    public String getType() {
        return mDocument.docType;
    }

    /**
     * @return : fileName of this Document.
     */
    @Override
    public String getFileName() {
        return mDocument.fileName;
    }

    /**
     * @return : file path of this Document.
     */
    @Override
    public String getFilePath() {
        return mDocument.filePath;
    }

    /**
     * @return : part fileName of this Document.
     */
    @Override
    public String getPartFileName() {
        return mDocument.partFileName;
    }

    /**
     * @return : isDownloaded of this Document.
     */
    @Override
    public boolean getIsDownloaded() {
        // verifyDlyExist runs before the flag is read, so the returned value is whatever it
        // leaves.
        verifyDlyExist();
        return mDocument.isDownloaded;
    }

    /**
     * @return : bytes Downloaded of this Document.
     */
    @Override
    public long getBytesDownloaded() {
        return mDocument.bytesDownloaded;
    }

    /**
     * @return : part file
     */
    @Override
    public long getPartDownloadedSize(boolean demandeSur) {
        // When asked from the download loop, the in-memory counter is trusted while it is
        // non-zero, which avoids touching the disk. Otherwise the part file length is used, then
        // the .dlynodrm file. The result is 0 when neither exists.
        if (demandeSur) { // vue sur boucle de téléchargement...
            if (mDocument.bytesDownloaded != 0)
                return mDocument.bytesDownloaded;
        }

        long size = 0;
        File tmpFile = new File(mDocument.filePath + "/" + ((IMDDocumentPhenix)mDocument).dlyDocId + mDocument.partFileName);
        if (tmpFile.exists())
            size = tmpFile.length();
        else {
            tmpFile = new File(mDocument.filePath + "/" + ((IMDDocumentPhenix)mDocument).dlyDocId + ".dlynodrm");
            if (tmpFile.exists())
                size = tmpFile.length();
        }
        return size;
    }

    /**
     * @return : Status of this Document.
     */
    @Override
    public Enum<IMDocState.Status> getStatus() {
        // Priority ladder, and the result is written back into mDocument. Read, Buy and Assembling
        // are kept even when the file is downloaded. Otherwise isDownloaded wins over Waiting,
        // Downloading and Pause. A non-downloadable document becomes Undefine, and anything else
        // becomes NotDownloaded. verifyDlyExist runs first, so the ladder sees whatever
        // isDownloaded it leaves.
        verifyDlyExist();
        if (mDocument.status == IMDocState.Status.Read)
            mDocument.status = IMDocState.Status.Read;
        else if (mDocument.status == IMDocState.Status.Buy)
            mDocument.status = IMDocState.Status.Buy;
        else if (mDocument.status == IMDocState.Status.Assembling)
            mDocument.status = IMDocState.Status.Assembling;
        else if (mDocument.isDownloaded)
            mDocument.status = IMDocState.Status.Downloaded;
        else if (mDocument.status == IMDocState.Status.Waiting)
            mDocument.status = IMDocState.Status.Waiting;
        else if (mDocument.status == IMDocState.Status.Downloading)
            mDocument.status = IMDocState.Status.Downloading;
        else if (mDocument.status == IMDocState.Status.Pause)
            mDocument.status = IMDocState.Status.Pause;
        else if (((IMDDocumentPhenix)mDocument).isDownloadable == 0)
            mDocument.status = IMDocState.Status.Undefine;
        else
            mDocument.status = IMDocState.Status.NotDownloaded;
        return mDocument.status;
    }

    /**
     * @return : String of expected size in Mb (5.32 Mo) of this Document.
     */
    @Override
    public String getFileSizeFormat() {
        return fileSizeFormat(getExpectedSize());
    }

    /**
     * @return : formatted string of the Document cover.
     */
    @Override
    public String getFileCoverName() {
        // For example, pub 12 and doc 345 give "cover_12_345.jpg".
        return "cover_" + getPubId() + "_" + getDocId() + mCoverExtension;
    }

    /**
     * Get the document label for a given mode.
     * @param separator: label put before the doc title in long number mode.
     * @param mode: possible for: number or  Date(day/Month/Year or Month/Year) or NumberAndDate...
     * @return : label for this Document.
     */
    @Override
    public String labelForDocument(String separator, IMDocument.InfoDisplayMode mode,Locale locale){
        String tmp;
        switch (mode) {
            case InfoDisplayModePubNum:
                // The title is passed as a format argument, so a "%" inside it is not interpreted.
                tmp = String.format("N°" + " %1$s", getDocTitle());
                break;
            case InfoDisplayModePubNumLong:
                // The separator replaces the "N°" prefix, so "Issue" with title 42 gives "Issue
                // 42".
                tmp = String.format("%1$s" + " %2$s", separator,getDocTitle());
                break;
            case InfoDisplayModeMonthYears:
            case InfoDisplayModeDate:
            case InfoDisplayModeDayMonthYears:
                tmp = String.format("%1$s",kiosqueDateForDocument(getReleaseDate(), mode,locale));
                break;
            case InfoDisplayModePubNumAndShortMonthYears:
            case InfoDisplayModePubNumAndMonthYears:
            case InfoDisplayModePubNumAndDate:
                // With title 42 in date mode, this gives "N° 42 - " followed by the date in
                // dd/MM/yyyy form.
                tmp = String.format("N°"+" %1$s - %2$s",getDocTitle(),kiosqueDateForDocument(getReleaseDate(), mode,locale));
                break;
            default:
                tmp = getDocTitle();
                break;
        }
        return tmp;
    }

    /**
     * @return : rid of this Document.
     */
    @Override
    protected String getRid() {
        return mDocument.rid;
    }

    /**
     * @return : valide information of this Document.
     */
    @Override
    public boolean getIsValide() {
        // Any stored string other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(mDocument.isValide);
    }

    /**
     * @return : docSlaHost of this Document.
     */
    @Override
    protected String getDocslaHost() {
        return mDocument.docSlaHost;
    }


    /**
     * @return : keyHost of this Document.
     */
    @Override
    protected String getKeyHost() {
        return mDocument.keyHost;
    }


    /**
     * @return : drmSlaId of this Document.
     */
    @Override
    protected int getDrmSlaId() {
        return mDocument.drmSlaId;
    }


    /**
     * @return : MD5 document of this Document.
     */
    @Override
    protected int[] getDocMD5Requested() {
        return mDocument.docMd5Resquested;
    }

    /**
     * @return : MD5 DRM of this Document.
     */
    @Override
    protected int[] getDrmMD5Requested() {
        return mDocument.drmMd5Resquested;
    }

    /**
     * @return : update Date of this Document.
     */
    @Override
    protected String getUpdateDate() {
        return mDocument.update_date;
    }

    /**
     * @return : state if thread is to stop, true or not, false.
     */
    @Override
    protected boolean getStopThread() {
        return mDocument.stopThread;
    }
    /**
     * @return : file of this Document.
     */
    @Override
    public File getDocFile() {
        // Reads the stored status directly rather than through getStatus. Read and Downloaded
        // point at the final file, named fileName plus "." and the extension. Every other status
        // points at the part file.
        if((mDocument.status == IMDocState.Status.Read) || (mDocument.status == IMDocState.Status.Downloaded))
            mDocument.docFile = new File(getFilePath() + "/" + mDocument.fileName+ "." + mExtension);
        else
            mDocument.docFile = new File(getFilePath() + "/" + mDocument.fileName + getPartFileName());
        return mDocument.docFile;
    }


    /**
     * @return : otherParams of this Document.
     */
    @Override
    protected String getOtherParams() {
        return mDocument.otherParams;
    }

    /**
     * @return : avialPictures of this Document.
     */
    public String getAvialPictures() {
        return ((IMDDocumentPhenix)mDocument).availPictures;
    }

    /**
     * @return : state if download is in progress.
     */
    @Override
    protected boolean getDownloadIsInProgress() {
        return mDocument.downloadIsInProgress;
    }

    /**
     * @return : value if writing is finish about this Document.
     */
    @Override
    protected boolean getWritingIsFinished() {
        return mDocument.writingIsFinished;
    }

    /**
     * @return : true if this Document is assembled, false else.
     */
    @Override
    protected boolean getIsAssembled() {
        return mDocument.isAssembled;
    }

    /**
     * @return : 0 if the document is not downloadable.
     */
    public int getIsDownloadable(){
        return ((IMDDocumentPhenix)mDocument).isDownloadable;
    }

    /**
     * Start download for this document.
     */
    @Override
    public void download() {
        // Non-downloadable documents are silently ignored. For a 10485760-byte document, the free
        // space must exceed 12582912 bytes, or the user is notified and nothing starts.
        if (((IMDDocumentPhenix)mDocument).isDownloadable == 0)
            return;
        // keep a 2 MB margin on top of the expected size
        if (IMDataManager.getFreeMemory() <= getExpectedSize() + 2097152L) {
            notifyFreeSpace();
            return;
        }
        // Only NotDownloaded and Pause move to Waiting. Other states are kept. docNotify runs
        // before super.download, so listeners see the new state first.
        if ((mDocument.status == IMDocState.Status.NotDownloaded) || (mDocument.status == IMDocState.Status.Pause))
            mDocument.status = IMDocState.Status.Waiting;
        docNotify();
        super.download();
    }

    /**
     * Set download is in progress for this document.
     */
    @Override
    protected void setDownloadIsInProgress(boolean downloadIsInProgress) {
        // Status follows the download flag. While running, a finished write means Waiting,
        // otherwise Downloading. When stopped, a stop request with bytes already received gives
        // Pause, so the download can resume. Otherwise the document becomes Downloaded or
        // NotDownloaded depending on assembly. A Read status is never overwritten on stop.
        // Listeners are notified in every case.
        mDocument.downloadIsInProgress = downloadIsInProgress;
        if (downloadIsInProgress) {
            if (mDocument.writingIsFinished)
                mDocument.status = IMDocState.Status.Waiting;
            else
                mDocument.status = IMDocState.Status.Downloading;
        }
        else if (mDocument.stopThread && (mDocument.bytesDownloaded > 0))
            mDocument.status = IMDocState.Status.Pause;
        else if (mDocument.isAssembled) {
            if (mDocument.status != IMDocState.Status.Read)
                mDocument.status = IMDocState.Status.Downloaded;
        }
        else {
            if (mDocument.status != IMDocState.Status.Read)
                mDocument.status = IMDocState.Status.NotDownloaded;
        }

        docNotify();
    }


    /**
     * @return the byte downloaded of the document.
     */
    @Override
    public long getByteDownloaded() {
        return mDocument.bytesDownloaded;
    }

    /**
     * Set the byte receive when downloading the document.
     *
     * @param bytesDownloaded: Bytes Downloaded
     */
    @Override
    protected void setBytesDownloaded(long bytesDownloaded) {
        // Replaces the counter. See setByteDownloaded for accumulation.
        mDocument.bytesDownloaded = bytesDownloaded;
    }

    /**
     * Set the doc slaHost of the current document.
     *
     * @param docSlaHost: Document Sla Host
     */
    @Override
    protected void setDocslaHost(String docSlaHost) {
        mDocument.docSlaHost = docSlaHost;
    }

    /**
     * Set the key Host of the current document.
     *
     * @param keyHost: Key Host
     */
    @Override
    protected void setKeyHost(String keyHost) {
        mDocument.keyHost = keyHost;
    }

    /**
     * Set the drm Sla Id of the current document.
     *
     * @param drmSlaId: Drm Sla Id
     */
    @Override
    protected void setDrmSlaId(int drmSlaId) {
        mDocument.drmSlaId = drmSlaId;
    }

    /**
     * Set the writing is finished of the current document.
     *
     * @param writingIsFinished: Writing is finish
     */
    @Override
    protected void setWritingIsFinished(boolean writingIsFinished) {
        mDocument.writingIsFinished = writingIsFinished;
    }

    /**
     * Set the document is assembled.
     *
     * @param isAssembled: Is Assembled info
     */
    @Override
    protected void setIsAssembled(boolean isAssembled) {
        // Read is kept in both directions, so assembling never hides that the document was opened.
        // No listener is notified here.
        mDocument.isAssembled = isAssembled;
        if (isAssembled) {
            if (mDocument.status != IMDocState.Status.Read)
                mDocument.status = IMDocState.Status.Downloaded;
        }
        else {
            if (mDocument.status != IMDocState.Status.Read)
                mDocument.status = IMDocState.Status.NotDownloaded;
        }
    }

    /**
     * Set the document notifies download percent.
     *
     * @param size not used, the percent is computed from the bytes downloaded
     */
    @Override
    public void downloadPercentNotify(long size) {
        // Integer percent, multiplied before dividing so small progress is not lost. For example,
        // 2621440 bytes of 10485760 gives 25. The size argument is ignored. An expected size of 0
        // throws ArithmeticException.
        mCurrentSizeDownloaded = mDocument.bytesDownloaded * 100 / ((IMDDocumentPhenix)mDocument).dlyExpectedSize;
        if (mDocument.callback != null)
            mDocument.callback.DownloadDocProgress(mCurrentSizeDownloaded);
    }

    /**
     * Set bytes downloaded.
     *
     * @param nbByteDownloaded number of bytes downloaded
     */
    @Override
    protected void setByteDownloaded(long nbByteDownloaded) {
        // Adds to the running total, unlike setBytesDownloaded, which replaces it. Callers must
        // pick the right one for chunked updates.
        mDocument.bytesDownloaded += nbByteDownloaded;
    }

    /**
     * Set MD5 document requested.
     *
     * @param docMd5Resquested Document MD5 requested
     */
    @Override
    protected void setDocMD5Requested(int[] docMd5Resquested) {
        mDocument.docMd5Resquested = docMd5Resquested;
    }

    /**
     * Set MD5 DRM requested.
     *
     * @param drmMd5Resquested MD5 drm requested
     */
    @Override
    protected void setDrmMD5Requested(int[] drmMd5Resquested) {
        mDocument.drmMd5Resquested = drmMd5Resquested;
    }

    /**
     * Set file Name.
     *
     * @param fileName name of file
     */
    @Override
    protected void setFileName(String fileName) {
        mDocument.fileName = fileName;
    }

    /**
    * Set file path.
    *
    * @param filePath root path
    * @param pub_set_id publication set id, "-1" for the common folder
    */
    @Override
    protected void setFilePath(String filePath,String pub_set_id) {
        // filePath must end with "/". With pub_set_id "-1", pub 12 and doc 345, the result is
        // filePath + "common/12/345/". Otherwise the set id replaces "common". Pub and doc ids
        // must already be loaded.
        mRootPath = filePath;
        if(pub_set_id.equals("-1"))
            mDocument.filePath = (filePath + "common/" + getPubId() + "/" + getDocId()+"/");
        else
            mDocument.filePath = (filePath + pub_set_id + "/" + getPubId() + "/" + getDocId()+"/" );
        verifyDlyExist();
    }

    /**
     * Set rid.
     *
     * @param rid rid
     */
    @Override
    protected void setRid(String rid) {
        mDocument.rid = rid;
    }

    /**
     * Set prid.
     *
     * @param prid prid
     */
    @Override
    protected void setPrid(String prid) {
        ((IMDDocumentPhenix)mDocument).prid = prid;
    }

    @Override
    public String getNum() {
        return mDocument.docTitle;
    }

    @Override
    protected String getPrid() {
        return ((IMDDocumentPhenix)mDocument).prid;
    }

    @Override
    protected void setDocCredit(int dlyDocCredit) {
        mDocument.docCredit = dlyDocCredit;
    }

    @Override
    public String getDlysDocId() {
        return String.valueOf(((IMDDocumentPhenix)mDocument).dlyDocId);
    }


    /**
     * Set is downloaded.
     *
     * @param isDownloaded is downloaded
     */
    @Override
    protected void setIsDownloaded(boolean isDownloaded) {
        // Only a true value changes the status. Setting false leaves the status as it is.
        mDocument.isDownloaded = isDownloaded;
        if (isDownloaded && (mDocument.status != IMDocState.Status.Read))
            mDocument.status = IMDocState.Status.Downloaded;
    }


    /**
     * Set part file Name.
     *
     * @param partFileName partfile name
     */
    @Override
    protected void setPartFileName(String partFileName) {
        mDocument.partFileName = partFileName;
    }

    /**
     * Set language.
     *
     * @param language language
     */
    @Override
    protected void setLanguage(String language) {
        mDocument.language = language;
    }


    /**
     * Set productId.
     *
     * @param productId app product id
     */
    @Override
    protected void setAndroidProductId(String productId) {
        mDocument.productId = productId;
    }

    /**
     * Set isbn.
     *
     * @param isbn isbn
     */
    @Override
    protected void setISBN(String isbn) {
        mDocument.isbn = isbn;
    }

    /**
     * Set is valide.
     *
     * @param isValide isValide
     */
    @Override
    protected void setIsValide(boolean isValide) {
        mDocument.isValide = String.valueOf(isValide);
    }

    /**
     * Set update date.
     *
     * @param updateDate string date
     */
    @Override
    protected void setUpdateDate(String updateDate) {
        mDocument.update_date = updateDate;
    }

    @Override
    protected String getDeviceIdForAttempingToOpenThisDocument() {
        return null;
    }


    // NOUS n'utilisons pas la propriété DB id
    @Override
    protected long getDbId() {
        return 0;
    }

    /**
     * Get the description of the size file.
     *
     * @param size: size of the file.
     * @return : string size in Mb(1.65 Mo)
     */
    protected String fileSizeFormat(long size) {
        // Bytes to mebibytes, rounded to two decimals. For example, 5578424 bytes gives "5.32 Mo".
        return (double) Math.round((size / (float) (1024 * 1024)) * 100.0) / 100.0 + " Mo";
    }

    /**
     * Get date from local level string.
     *
     * @param dateString string date
     */
    private String kiosqueDateForDocument(String dateString, IMDocument.InfoDisplayMode mode,Locale locale) {
        // The release date must look like "yyyy-MM-dd HH:mm:ss". If parsing fails, d keeps the
        // current time, so the label shows today's date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
        Date d = new Date();
        try {
            d = sdf.parse(dateString);
        } catch (ParseException e) {
            Log.e(getClass().getName(), Arrays.toString(e.getStackTrace()));
        }
        // Month names come from the given locale. Modes not listed here return the raw stored
        // string.
        switch (mode) {
            case InfoDisplayModeMonthYears:
            case InfoDisplayModePubNumAndMonthYears:
                sdf = new SimpleDateFormat("MMMM yyyy",locale);
                break;
            case InfoDisplayModeDate:
            case InfoDisplayModePubNumAndDate:
                sdf = new SimpleDateFormat("dd/MM/yyyy",locale);
                break;
            case InfoDisplayModeDayMonthYears:
                sdf = new SimpleDateFormat("dd MMMM yyyy",locale);
                break;
            case InfoDisplayModePubNumAndShortMonthYears:
                sdf = new SimpleDateFormat("MMM yyyy",locale);
                break;
            // Reached only for modes with no date pattern above. The input string is returned as
            // is.
            default:
                return dateString;
        }
        return sdf.format(d);
    }

    @Override
    public boolean hasTextModeEnrichment() {
        // True only when the enrichment array holds the exact string "xml".
        boolean isDocWithTextMode = false;

        // check si le document est txt mode
        if ((mDocument != null) && (mDocument.docEnrichment != null) && !mDocument.docEnrichment.equals("")) {
            JSONArray enrichments;
            try {
                enrichments = getDocEnrichment();
                // check si txt_mode est dans les enrichissements
                for (int m = 0; m < enrichments.length(); m++) {
                    if ("xml".equals(enrichments.getString(m))) {
                        isDocWithTextMode = true;
                        break;
                    }
                }
            } catch (JSONException e) {
                Log.e(getClass().getName(), Arrays.toString(e.getStackTrace()));
            }
        }

        return isDocWithTextMode;
    }

    /**
     * Returns true when every key present in values matches the current field, so absent keys
     * count as matches. The one exception is focus_level: when it is absent, the document must
     * have a focus level of 0 or less. A null rubriks value also counts as a match. A null or
     * missing doc_pv_sampler counts as false. isDownloadable is compared as its decimal string.
     */
    @Override
    public boolean compare(ContentValues values) {
        return
            (!values.containsKey("docReleaseDate") || values.get("docReleaseDate").equals(getReleaseDate()))
            && (!values.containsKey("docDisplayDate") || values.get("docDisplayDate").equals(getDocDisplayDate()))
            && (!values.containsKey("language") || values.get("language").equals(getLanguage()))
            && (!values.containsKey("isbn") || values.get("isbn").equals(getISBN()))
            && (!values.containsKey("dlyDocId") || values.getAsInteger("dlyDocId") == getDocId())
            && (!values.containsKey("pubSortPonderation") || values.getAsInteger("pubSortPonderation") == getPubSortPonderation())
            && (!values.containsKey("dlyPubId") || values.getAsInteger("dlyPubId") == getPubId())
            && (!values.containsKey("nbDwl") || values.getAsInteger("nbDwl") == getNumberOfDownload())
            && (!values.containsKey("isFree") || values.getAsInteger("isFree") == getIsFree())
            && (!values.containsKey("docCredit") || values.getAsInteger("docCredit") == getDocCredit())
            && (!values.containsKey("pubTitle") || values.get("pubTitle").equals(getPubTitle()))
            && (!values.containsKey("docTitle") || values.get("docTitle").equals(getDocTitle()))
            && (!values.containsKey("docEnrichment") || values.get("docEnrichment").equals(mDocument.docEnrichment))
            && (!values.containsKey("ojdUrl") || values.get("ojdUrl").equals(getOjdUrl()))
            && (!values.containsKey("otherParams") || values.get("otherParams").equals(getOtherParams()))
            && (!values.containsKey("availPictures") || values.get("availPictures").equals(getAvialPictures()))
            && (!values.containsKey("dlyExpectedSize") || values.getAsInteger("dlyExpectedSize") == getExpectedSize())
            && (!values.containsKey("docType") || values.get("docType").equals(getType()))
            && (!values.containsKey("authors") || values.get("authors").equals(getAuthors()))
            && (!values.containsKey("category") || values.get("category").equals(getCategory()))
            && (!values.containsKey("appleProductId") || values.get("appleProductId").equals(getAndroidProductId()))
            && (!values.containsKey("rid") || values.get("rid").equals(getRid()))
            && (!values.containsKey("isDownloadable") || values.get("isDownloadable").equals(String.valueOf(getIsDownloadable())))
            && (!values.containsKey("focus_level") || values.getAsInteger("focus_level") == getFocusLevel())
            && (values.containsKey("focus_level") || getFocusLevel()<=0 )
            && (!values.containsKey("rubriks") || (values.get("rubriks")==null) || values.get("rubriks").equals(mDocument.rubriks))
            && (!values.containsKey("is_offered") || values.getAsBoolean("is_offered") == getIsOffered())
            && (!values.containsKey("pv_unique_id") || values.getAsString("pv_unique_id").equals(mDocument.pvUniqueId))
            && (!values.containsKey("doc_pv_sampler") || Boolean.TRUE.equals(values.getAsBoolean("doc_pv_sampler")) == mDocument.docPvSampler)
            && (!values.containsKey("pubSetId") || values.getAsString("pubSetId").equals(mDocument.groupId))
            && (!values.containsKey("pubSetTitle") || values.getAsString("pubSetTitle").equals(mDocument.groupTitle))
            && (!values.containsKey("pubSetType") || (IMDocument.GroupType.fromJsonResponse(values.getAsString("pubSetType"))) == mDocument.groupType)
            && (!values.containsKey("pubSetMain") || values.getAsBoolean("pubSetMain") == mDocument.isMainDocument)
            ;
    }
}
