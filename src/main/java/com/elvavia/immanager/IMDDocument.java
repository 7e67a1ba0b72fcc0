/*
 * Plain record of one document's state, with public mutable fields and no behaviour: identifiers,
 * price, download progress and local files, DRM and server data, and display metadata. Most
 * strings default to empty, counters to 0 and status to Undefine, while groupTitle, groupId,
 * docEnrichment, docSlaHost, keyHost, docFile, drmFile, groupType and the md5 arrays start null.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.listeners.DocNotifications;

import java.io.File;

class IMDDocument {
    public long dbId;
    public String id = "";
    public String docid = "";
    public String pubId = "";
    /**
     * Price is held as text, defaulting to "0".
     */
    public String price = "0";
    public String rid = "";

    public DocNotifications callback = null;
    /**
     * Volatile, so a write from one thread is seen by another thread reading the flag.
     */
    public volatile boolean stopThread = false;
    public boolean isDownloaded = false;
    public boolean downloadIsInProgress = false;
    public File docFile;
    public String filePath = "";
    public String partFileName = ".part";
    public String fileName = "";
    public long bytesDownloaded = 0;
    /**
     * Starts true, while isDownloaded, downloadIsInProgress and isAssembled start false.
     */
    public boolean writingIsFinished = true;
    public boolean isAssembled = false;
    public long expectedSize;
    public IMDocument.GroupType groupType;
    public String typeId = "";
    public Enum<IMDocState.Status> status = IMDocState.Status.Undefine;
    /**
     * Validity is held as the text "true", not as a boolean.
     */
    public String isValide = "true";
    public String update_date = "";

    public boolean isElvaviaDocument = true;

    public String docReleaseDate = "";
    public String docDisplayDate = "";
    public String docUpdateDate = "";
	public String language = "";
	public String isbn = "";
	public String groupTitle;
	public String groupId;
	public String imgCoverUrl = "";
    public String pubTitle = "";
    public String authors = "";
    public String category = "";
    public String otherParams = "";
    public String docTitle = "";
    public int isFree = 0;
    public String docType = "";
    public File drmFile;
    public int docDwlAuth = 0;
    public int nbDwl = 0;
    public String productId = "";
    public String ojdUrl = "";
    public int pubShortPonderation = 0;

    public String lId = "";
    public boolean hasReceipt = false;
    public int focusLevel = 0;

    public String rubriks = "";

    public String docEnrichment;

    public int docCredit = 0;
    public boolean isMainDocument = true;

    public String drmEndDate = "";
    public String docSlaHost;
    public String pRid = "";
    public int drmSlaId;
    public boolean drmValidityEnd;
    public int[] drmMd5Resquested;
    public int[] docMd5Resquested;
    public String keyHost;

    public String pvUniqueId = "";

    public boolean docPvSampler = false;

    public boolean willBeCredited = true;
    public String transactionId = "";

    public String staticUrl = "";
    public String staticUrlMD5 = "";

    public int bounceAuth = 0;

    public boolean isOffered;

    public boolean isOutDated = false;
}
