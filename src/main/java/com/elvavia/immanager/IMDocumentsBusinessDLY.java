/*
 * Turns one ContentValues row into a downloadable publication issue and tracks it through
 * purchase, download and display. factory copies each recognised key into a new IMDDocumentDLY
 * held in mDocument, then sets a starting status from the user id and the document's ids. Getters
 * read those fields back. Setters and download move the status among Waiting, Downloading, Pause,
 * Downloaded and NotDownloaded, several of them keeping Read, and report changes through
 * docNotify. getStatus recomputes the status on each call with a fixed precedence,
 * labelForDocument and fileSizeFormat build display text, and compare tells whether a fresh row
 * differs from the held fields.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocState.Status;
import com.elvavia.IMObjects.IMDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

/**
 * Specialises IMDocumentsBusiness for IMDDocumentDLY records, so many accessors cast mDocument to
 * that subtype.
 */
class IMDocumentsBusinessDLY extends IMDocumentsBusiness{

	public IMDocumentsBusinessDLY(ContentValues list, String userId)
	{
		super(userId);

		// factory runs after super(userId), and its final status step reads mUserId.
		factory(list);
	}

	@Override
	protected void factory(ContentValues params)
	{
		// A fresh IMDDocumentDLY replaces any earlier document, so a second call to factory
		// discards every previous field; the casts across this class rely on mDocument being this
		// subtype.
		mDocument = new IMDDocumentDLY();

		// isValide starts as "true" and changes only through an "isValide" key, where "0" gives
		// "false" and any other value gives "true".
		setIsValide(true);
		
		Set<String> keySet = params.keySet();
		for (String key : keySet) {
			String value = params.getAsString(key);
			// Null values are skipped, so a key that is present but null leaves the field at its
			// default rather than clearing it.
			if(value == null) continue;
			
			if(key.compareTo("docUpdateDate") == 0) mDocument.docUpdateDate  = value;
			if(key.compareTo("docReleaseDate") == 0) ((IMDDocumentDLY) mDocument).releaseDate = value;
			if(key.compareTo("docDisplayDate") == 0) mDocument.docDisplayDate = value;
			if(key.compareTo("language") == 0) mDocument.language = value;
			// The key is lower-cased before the test, so "isbn", "ISBN" or "Isbn" all fill the
			// same field; the "prid" test below works the same way.
			if(key.toLowerCase(Locale.getDefault()).compareTo("isbn") == 0) mDocument.isbn = value;
			if(key.compareTo("imgCoverUrl") == 0) mDocument.imgCoverUrl = value;
			
			if(key.compareTo("pubtitle") == 0) mDocument.pubTitle = value;
			// This and the Integer.parseInt lines below have no catch, so a non-numeric value
			// throws NumberFormatException out of factory and the constructor; only doc_pv_sampler
			// catches it.
			if(key.compareTo("expectedsize") == 0) mDocument.expectedSize = Long.valueOf(value);
			if(key.compareTo("authors") == 0) mDocument.authors = value;
			if(key.compareTo("category") == 0) mDocument.category = value;
			if(key.compareTo("otherParams") == 0) mDocument.otherParams = value;
			if(key.compareTo("doctitle") == 0) mDocument.docTitle = value;
			if(key.compareTo("isFree") == 0) mDocument.isFree = Integer.parseInt(value);
			if(key.compareTo("doctype") == 0) mDocument.docType = value;
			if(key.compareTo("nbDwl") == 0) mDocument.nbDwl = Integer.parseInt(value);
			// Both "appleProductId" and "productId" fill productId, and the key set's iteration
			// order is not guaranteed, so when both are present either value may win.
			if(key.compareTo("appleProductId") == 0) mDocument.productId = value;
			if(key.compareTo("productId") == 0)	 mDocument.productId = value;
			if(key.compareTo("ojdUrl") == 0)  mDocument.ojdUrl = value;
			if(key.compareTo("pubShortPonderation") == 0) mDocument.pubShortPonderation = Integer.parseInt(value);
			// Both spellings, "pubShortPonderation" and "pubSortPonderation", write the same
			// pubShortPonderation field.
			if(key.compareTo("pubSortPonderation") == 0) mDocument.pubShortPonderation = Integer.parseInt(value);
			if(key.compareTo("docEnrichment") == 0) mDocument.docEnrichment = null;
			
			if(key.compareTo("docId") == 0) mDocument.docid = value;
			if(key.compareTo("docCredit") == 0) mDocument.docCredit = Integer.parseInt(value);
			
			if(key.compareTo("lid") == 0) mDocument.lId = value;
			
			if(key.toLowerCase(Locale.getDefault()).compareTo("prid") == 0) mDocument.pRid = value;
			if(key.compareTo("_id") == 0) mDocument.id = value;
			if(key.compareTo("date") == 0) ((IMDDocumentDLY) mDocument).date = value;
			if(key.compareTo("docKioskStartDate") == 0) ((IMDDocumentDLY) mDocument).kioskStartDate = value;
			if(key.compareTo("dlysdocid") == 0) ((IMDDocumentDLY) mDocument).dlysDocId = value;
			if(key.compareTo("acquisitionDate") == 0) ((IMDDocumentDLY) mDocument).acquisitionDate = value;
			if(key.compareTo("lastRightDate") == 0) ((IMDDocumentDLY) mDocument).lastRightDate = value;
			if(key.compareTo("periodicityCode") == 0) ((IMDDocumentDLY) mDocument).periodicityCode = value;
			if(key.compareTo("coverUrl") == 0) ((IMDDocumentDLY) mDocument).coverUrl   = value;
			if(key.compareTo("dlysdocid") == 0)	((IMDDocumentDLY) mDocument).dlysDocId  = value;
			if(key.compareTo("ldocid") == 0) ((IMDDocumentDLY) mDocument).lDocId = value;
			if(key.compareTo("pubid") == 0)	mDocument.pubId = value;
			if(key.compareTo("lpubid") == 0) ((IMDDocumentDLY) mDocument).lPubId = value;
			if(key.compareTo("idPublication") == 0)	((IMDDocumentDLY) mDocument).idPublication = value;
			if(key.compareTo("pubtitle") == 0) mDocument.pubTitle = value;
			if(key.compareTo("name") == 0) ((IMDDocumentDLY) mDocument).name = value;
			if(key.compareTo("title") == 0) ((IMDDocumentDLY) mDocument).title = value;
			if(key.compareTo("num") == 0) ((IMDDocumentDLY) mDocument).num = value;
			if(key.compareTo("docnum") == 0) ((IMDDocumentDLY) mDocument).docNum = value;
			if(key.compareTo("logisticid") == 0) ((IMDDocumentDLY) mDocument).logisticId = value;
			if(key.compareTo("logistic") == 0) ((IMDDocumentDLY) mDocument).logistic = value;
			if(key.compareTo("imgSummaryURL") == 0)	((IMDDocumentDLY) mDocument).imgSummaryURL = value;
			if(key.compareTo("imgHightLightURL") == 0) ((IMDDocumentDLY) mDocument).imgHightLightURL = value;
			if(key.compareTo("doctype") == 0) mDocument.docType = value;
			if(key.compareTo("rid") == 0) mDocument.rid = value;
			if(key.compareTo("format") == 0) ((IMDDocumentDLY) mDocument).format = value;
			if(key.compareTo("isValide") == 0)
				if(value.equals("0"))
					mDocument.isValide = "false";
				else
					mDocument.isValide = "true";
			if(key.compareTo("update_date") == 0)  mDocument.update_date = value;
			if(key.compareTo("status") == 0) mDocument.status = IMDocState.stringToEnum(value);
			if(key.compareTo("docDwlAuth") == 0) mDocument.docDwlAuth = Integer.parseInt(value);
			if(key.compareTo("rubriks") == 0) setRubriks(value);
			// Any integer other than 0 becomes true; a non-numeric value is logged and
			// docPvSampler keeps its previous value.
			if(key.compareTo("doc_pv_sampler") == 0) try { mDocument.docPvSampler = (Integer.parseInt(value) == 0)?false:true; } catch (NumberFormatException e) { e.printStackTrace(); }
			if(key.compareTo("pv_unique_id") == 0) mDocument.pvUniqueId = value;
		}
		
		// The file name is the dlysdocid string as given, so it is null when that key was absent.
		setFileName(getDlysDocId());
		
		// For the anonymous user, a paid document (non-empty productId and isFree 0) becomes Buy
		// unless the file is common or a receipt exists, in which case it keeps the status from
		// the "status" key. A document with no productId, or with isFree non-zero, becomes
		// Undefine.
		if(mUserId.equals("0"))
		{
			if(mDocument.productId !=null && !mDocument.productId.equals("") && mDocument.isFree == 0)
			{
				if(!IMDataManager.getFileIsCommon() && !mDocument.hasReceipt)
				{
					mDocument.status=IMDocState.Status.Buy;
				}
			}
			else
			{
				mDocument.status=IMDocState.Status.Undefine;
			}
		}
		else
		{
			// For a signed-in user, the parsed status is kept only if at least one of lid, prid or
			// rid is non-empty; with none of them the document is Undefine.
			if(!(hasLid() || hasPRid() || hasRid())){
				mDocument.status = IMDocState.Status.Undefine;
			}
		}
	}

	// MARK: Getter
	@Override
	public String getIdPublication()
	{
		return ((IMDDocumentDLY)mDocument).idPublication;
	}

	@Override
	public String getName()
	{
		return ((IMDDocumentDLY)mDocument).name;
	}

	@Override
	public String getCoverUrl(String params)
	{
		return ((IMDDocumentDLY)mDocument).coverUrl;
	}

	@Override
	public String getReleaseDate()
	{
		return ((IMDDocumentDLY)mDocument).releaseDate;
	}

	@Override
	public String getDocUpdateDate()
	{
		return ((IMDDocumentDLY)mDocument).docUpdateDate;
	}

	@Override
	public String getDate()
	{
		return ((IMDDocumentDLY)mDocument).date;
	}

	@Override
	public String getKioskStartDate()
	{
		return ((IMDDocumentDLY)mDocument).kioskStartDate;
	}

	@Override
	public String getAcquisitionDate()
	{
		return ((IMDDocumentDLY)mDocument).acquisitionDate;
	}

	@Override
	public String getLastRightDate()
	{
		return ((IMDDocumentDLY)mDocument).lastRightDate;
	}

	@Override
	public String getPeriodicityCode()
	{
		return ((IMDDocumentDLY)mDocument).periodicityCode;
	}

	@Override
	public String getImgCoverUrl()
	{
		return ((IMDDocumentDLY)mDocument).imgCoverUrl;
	}

	@Override
	public String getDlysDocId()
	{
		return ((IMDDocumentDLY)mDocument).dlysDocId;
	}

	@Override
	public String getId()
	{
		return ((IMDDocumentDLY)mDocument).id;
	}

	@Override
	public String getLDocId()
	{
		return ((IMDDocumentDLY)mDocument).lDocId;
	}

	@Override
	public int getPubId()
	{
		// Returns -1 when pubid is absent or empty, and that -1 then appears in file paths and
		// cover names; a non-numeric pubid throws NumberFormatException.
		if(mDocument.pubId != null && !mDocument.pubId.equals(""))
			return Integer.valueOf(mDocument.pubId);
		else
			return -1;
	}

	@Override
	public String getLPubId()
	{
		return ((IMDDocumentDLY)mDocument).lPubId;
	}

	@Override
	public String getPubTitle()
	{
		return mDocument.pubTitle;
	}

	@Override
	public long getExpectedSize()
	{
		return mDocument.expectedSize;
	}

	@Override
	public String getAuthors()
	{
		return mDocument.authors;
	}

	@Override
	public String getCategory()
	{
		return mDocument.category;
	}

	@Override
	public String getTitle()
	{
		return ((IMDDocumentDLY)mDocument).title;
	}

	@Override
	public String getDocTitle()
	{
		return mDocument.docTitle;
	}

	@Override
	public String getNum()
	{
		return ((IMDDocumentDLY)mDocument).num;
	}

	@Override
	public String getDocNum()
	{
		return ((IMDDocumentDLY)mDocument).docNum;
	}

	@Override
	public String getLogisticId()
	{
		return ((IMDDocumentDLY)mDocument).logisticId;
	}

	@Override
	public String getLogistic()
	{
		return ((IMDDocumentDLY)mDocument).logistic;
	}

	@Override
	public String getImgSummaryURL()
	{
		return ((IMDDocumentDLY)mDocument).imgSummaryURL;
	}

	@Override
	public String getImgHightLightURL()
	{
		return ((IMDDocumentDLY)mDocument).imgHightLightURL;
	}

	@Override
	public String getType()
	{
		return mDocument.docType;
	}

	@Override
	public int getIsFree()
	{
		return mDocument.isFree;
	}

	@Override
	public String getLId()
	{
		return mDocument.lId;
	}

	@Override
	public String getRid()
	{
		return mDocument.rid;
	}

	@Override
	public String getPrid()
	{
		return mDocument.pRid;
	}
	
	@Override
	public String getFileName()
	{
		return mDocument.fileName;
	}

	@Override
	public String getFilePath()
	{
		return mDocument.filePath;
	}

	@Override
	public String getPartFileName()
	{
		return mDocument.partFileName;
	}
	
	@Override
	public String getTypeId()
	{
		return mDocument.typeId;
	}
	
	@Override
	public String getLanguage()
	{
		return mDocument.language;
	}

	@Override
	public String getAndroidProductId()
	{
		return mDocument.productId;
	}
	
	@Override
	public String getISBN()
	{
		return mDocument.isbn;
	}
	
	@Override
	public String getKeyHost()
	{
		return mDocument.keyHost;
	}
	
	@Override
	public String getDocslaHost()
	{
		return mDocument.docSlaHost;
	}
	
	@Override
	public long getBytesDownloaded()
	{
		return mDocument.bytesDownloaded;
	}

	@Override
	public int getDrmSlaId()
	{
		return mDocument.drmSlaId;
	}

	@Override
	public int[] getDocMD5Requested()
	{
		return mDocument.docMd5Resquested;
	}
	
	@Override
	public int[] getDrmMD5Requested()
	{
		return mDocument.drmMd5Resquested;
	}
	
	@Override
	public String getOtherParams()
	{
		return mDocument.otherParams;
	}
	
	@Override
	public boolean getIsBuy()
	{
		return ((IMDDocumentDLY)mDocument).buy;
	}
	
	@Override
	public boolean getIsDownloaded()
	{
		// verifyDlyExist runs before the flag is read, so any change it makes to isDownloaded is
		// seen by this call.
		verifyDlyExist();
		return mDocument.isDownloaded;
	}
	
	@Override
	public boolean getDownloadIsInProgress()
	{
		return mDocument.downloadIsInProgress;
	}
	
	@Override
	public String getFormat()
	{
		return ((IMDDocumentDLY)mDocument).format;
	}
	
	@Override
	public boolean getWritingIsFinished()
	{
		return mDocument.writingIsFinished;
	}
	
	@Override
	public boolean getIsAssembled()
	{
		return  mDocument.isAssembled;
	}
	
	@Override
	public long getDbId()
	{
		return mDocument.dbId;
	}

	@Override
	public boolean getIsValide()
	{
		// Boolean.parseBoolean returns true only for "true" in any case, so a null isValide reads
		// as false.
		return Boolean.parseBoolean(mDocument.isValide);
	}
	
	@Override
	protected String getUpdateDate()
	{
		return mDocument.update_date;
	}

	// MARK: Setter
	@Override
	public void setDownloadIsInProgress(boolean state)
	{
		mDocument.downloadIsInProgress = state;
		// When a download starts, the status is Downloading while bytes are still being written
		// and Waiting once writing has finished; this branch overrides even Read.
		if(state)
		{
			if(!mDocument.writingIsFinished) {
				mDocument.status = Status.Downloading;
			}
			else mDocument.status = Status.Waiting;
		}
		else
		{
			// When a download stops, a stopped thread with some bytes on hand gives Pause.
			// Otherwise the assembled flag picks Downloaded or NotDownloaded, and Read is kept
			// unless the Pause branch was taken first.
			if(mDocument.stopThread && mDocument.bytesDownloaded > 0L) mDocument.status = Status.Pause;
			else if( !mDocument.isAssembled && mDocument.status != Status.Read) mDocument.status = Status.NotDownloaded;
			else if(mDocument.isAssembled && mDocument.status != Status.Read) mDocument.status = Status.Downloaded;
		}
		
		// Observers are notified on every call, whether or not the status actually changed.
		docNotify();
	}
	
	@Override
	public void setFilePath(String rootPath, String buildPath)
	{
		mRootPath = rootPath;
		
		String pubFileName = "";
		// With rootPath "/data/", pubId 12 and dlysdocid "345": buildPath "-1" gives
		// "/data/common/12/345/", and buildPath "u7" gives "/data/u7/12/345/". The common branch
		// goes through getDocId, which parses the id as an int, so "0345" becomes "345" there and
		// a non-numeric id throws.
		if (buildPath.equals("-1")) // COMMON
		{
			pubFileName = "common/" + this.getPubId() + "/" + this.getDocId()+"/";
			mDocument.filePath = rootPath + pubFileName;
		}
		else
		{
			pubFileName = buildPath
					+ "/"
					+ this.getPubId()
					+ "/"
					+ this.getDlysDocId()
					+ "/";
			mDocument.filePath = rootPath + pubFileName;
		}
		verifyDlyExist();
	}

	@Override
	public void setFileName(String fileName)
	{
		mDocument.fileName = fileName;
	}
	
	@Override
	public void setBytesDownloaded(long bytesDownloaded)
	{
		mDocument.bytesDownloaded = bytesDownloaded;
	}

	@Override
	public void setKeyHost(String keyHost)
	{
		mDocument.keyHost = keyHost;
	}
	@Override
	public void setDocslaHost(String docslaHost)
	{
		mDocument.docSlaHost = docslaHost;
	}
	@Override
	public void setDrmSlaId(int drmSlaId)
	{
		mDocument.drmSlaId = drmSlaId;
	}
	
	@Override
	public void setWritingIsFinished(boolean state) {
		mDocument.writingIsFinished = state;
	}
	
	@Override
	public void setIsAssembled(boolean state) {
		// True moves any status except Read to Downloaded. False moves to NotDownloaded unless the
		// document is Read or Pause, so a paused partial download keeps its Pause state.
		if(state)
		{
			if(mDocument.status != Status.Read) {
				mDocument.status = Status.Downloaded;
			}
		}
		else 
		{
			if(mDocument.status != Status.Read && mDocument.status != Status.Pause) 
				mDocument.status = Status.NotDownloaded;
		}
	}
	
	@Override
	public void setRid(String rid)
	{
		mDocument.rid = rid;
	}
	
	@Override
	public void setLid(String lid)
	{
		mDocument.lId = lid;
	}
	
	@Override
	public void setTypeId(String typeId)
	{
		mDocument.typeId = typeId;
	}
	
	@Override
	public void setByteDownloaded(long byteDownloaded)
	{
		// setBytesDownloaded replaces the count, but this method adds each chunk to the running
		// total; for example, 1000 then 500 leaves 1500.
		mDocument.bytesDownloaded += byteDownloaded;
	}

	@Override
	public long getByteDownloaded()
	{
		return mDocument.bytesDownloaded;
	}
	
	@Override
	public void setDocMD5Requested(int[] md5)
	{
		mDocument.docMd5Resquested = md5;
	}
	@Override
	public void setDrmMD5Requested(int[] md5)
	{
		mDocument.drmMd5Resquested = md5;
	}
	
	@Override
	public void setIsDownloaded(boolean state)
	{
		mDocument.isDownloaded = state;
		if(state)
		{
			// Passing false leaves the status unchanged; only true promotes a non-Read document to
			// Downloaded.
			if(mDocument.status != Status.Read) mDocument.status = Status.Downloaded;
		}
	}
		
	@Override
	public void setPartFileName(String fileName)
	{
		mDocument.partFileName = fileName;
	}
		
	@Override
	public void setDbId(long dbId)
	{
		mDocument.dbId = dbId;
	}
	
	@Override
	public void setLanguage(String language)
	{
		mDocument.language = language;
	}
	
	@Override
	public void setAndroidProductId(String androidProductId)
	{
		mDocument.productId = androidProductId;
	}
	
	@Override
	public void setISBN(String ISBN)
	{
		mDocument.isbn = ISBN;
	}
	
	@Override
	protected boolean getStopThread()
	{
		return mDocument.stopThread;
	}
	
	@Override
	protected void setIsValide(boolean state)
	{
		mDocument.isValide = String.valueOf(state);
	}
	@Override
	protected void setUpdateDate(String pDate)
	{
		mDocument.update_date = pDate;
	}

	@Override
	public boolean hasRid()
	{
		return (mDocument.rid != null && !mDocument.rid.equals(""));
	}

	@Override
	public boolean hasPRid()
	{
		return (mDocument.pRid != null && !mDocument.pRid.equals(""));
	}

	@Override
	public boolean hasLid()
	{
		return (mDocument.lId != null && !mDocument.lId.equals(""));
	}

	@Override
	public Enum<Status> getStatus() {
		
		// verifyDlyExist runs before the precedence chain, so any flag it updates feeds the
		// decision below.
		verifyDlyExist();

			// The first matching test wins. Read, an anonymous Buy without receipt, and Assembling
			// are kept as they are. Next, isDownloaded forces Downloaded. Then Waiting,
			// Downloading and Pause are kept. Anything else becomes NotDownloaded if there is a
			// receipt, a transaction id or any of lid, rid or prid, and Undefine otherwise.
			// Example: a signed-in user, status Buy, not downloaded, no receipt, an empty
			// transaction id and lid "9" gives NotDownloaded.
			if(mDocument.status == Status.Read)
			{
				mDocument.status = Status.Read;
			}
			else if( mUserId.equals("0") && mDocument.status == Status.Buy && !mDocument.hasReceipt) // utilisateur anonyme
			{
				mDocument.status = Status.Buy;
			}
			else if(mDocument.status == Status.Assembling)
			{
				mDocument.status = Status.Assembling;
			}
			else if(mDocument.isDownloaded)
			{
				mDocument.status = Status.Downloaded;
			}
			else if(mDocument.status == Status.Waiting)
			{
				mDocument.status =Status.Waiting;
			}
			else if(mDocument.status == Status.Downloading) {
				mDocument.status = Status.Downloading;
			}
			else if(mDocument.status == Status.Pause) {
				mDocument.status = Status.Pause;
			}
			else if(mDocument.hasReceipt){
				mDocument.status = Status.NotDownloaded;
			}
			else if(!mDocument.transactionId.isEmpty()) {
				mDocument.status = Status.NotDownloaded;
			}
			else if( hasLid() || hasRid() || hasPRid()) { // document valide pour tout utilisateur
				mDocument.status = Status.NotDownloaded;
			}
			else
			{
				mDocument.status = Status.Undefine;
			}

		return mDocument.status;
	}
	
	@Override
	public void download()
	{
		// The progress counter is reset even when the space check below fails.
		mCurrentSizeDownloaded = 0;
		// Free memory must exceed the expected size plus 2 MiB. For example, a 50 MiB document
		// needs more than 54,525,952 bytes free; otherwise notifyFreeSpace is called and nothing
		// is queued.
		if(IMDataManager.getFreeMemory() > getExpectedSize() + 1024L * 1024L * 2L)
		{
			// Only NotDownloaded and Pause become Waiting; other statuses stay, yet observers are
			// still notified before the superclass starts the download.
			if(mDocument.status == Status.NotDownloaded || mDocument.status == Status.Pause)
				mDocument.status = Status.Waiting;
			docNotify();
			super.download();
		}
		else
		{
			notifyFreeSpace();
		}
	}

	@Override
	public String labelForDocument(String pubTitle, IMDocument.InfoDisplayMode infoMode, Locale locale)
	{
		String text;

		// With docnum "42" and pubTitle "Mag": PubNum gives "N° 42", PubNumLong gives "Mag 42",
		// and the three PubNumAnd modes give "N° 42 - " followed by the formatted release date.
		// DocTitle gives the title, and any other mode gives "42".
		switch(infoMode)
		{
			case InfoDisplayModePubNum:
			{
				text = String.format(
						"N\u00b0" + " %1$s",
						this.getDocNum());
				break;
			}

			case InfoDisplayModePubNumLong:
			{

				text = String.format(
						"%1$s %2$s", pubTitle,
						this.getDocNum());
				break;
			}

			// These three modes show only the release date, formatted by kiosqueDateForDocument
			// with the same mode.
			case InfoDisplayModeMonthYears:
			case InfoDisplayModeDate:
			case InfoDisplayModeDayMonthYears:
			{
				text = String.format("%1$s",
						this.kiosqueDateForDocument(this.getReleaseDate(), infoMode, locale));
				break;
			}

			case InfoDisplayModePubNumAndShortMonthYears:
			case InfoDisplayModePubNumAndMonthYears:
			case InfoDisplayModePubNumAndDate:
			{
				text = String.format(
						"N\u00b0" + " %1$s - %2$s",
						this.getDocNum(),
						this.kiosqueDateForDocument(this.getReleaseDate(), infoMode, locale));
				break;
			}

			case InfoDisplayModeDocTitle:
				text = getTitle();
				break;
			default:
			{
				text = this.getDocNum();
				break;
			}
		}

		return text;
	}

	private String kiosqueDateForDocument(String docReleaseDate, IMDocument.InfoDisplayMode infoMode, Locale locale)
	{
		String ret;

		// The release date must match "yyyy-MM-dd HH:mm:ss". When parsing fails, the exception is
		// logged and the current time is formatted instead, so the label shows the present date.
		SimpleDateFormat dateFormatSrc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
		SimpleDateFormat dateFormatDest;

		Date date = new Date();
		try {
			date = dateFormatSrc.parse(docReleaseDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		// Month names follow the given locale: "MMMM" yields the full month name and "MMM" the
		// abbreviated one.
		switch(infoMode)
		{
			case InfoDisplayModeMonthYears:
			case InfoDisplayModePubNumAndMonthYears:
			{
				dateFormatDest = new SimpleDateFormat("MMMM yyyy", locale);
				break;
			}

			case InfoDisplayModePubNumAndShortMonthYears:
			{
				dateFormatDest = new SimpleDateFormat("MMM yyyy", locale);
				break;
			}

			case InfoDisplayModeDayMonthYears:
			{
				dateFormatDest = new SimpleDateFormat("dd MMMM yyyy", locale);
				break;
			}

			case InfoDisplayModeDate:
			case InfoDisplayModePubNumAndDate:
			{
				dateFormatDest = new SimpleDateFormat("dd/MM/yyyy", locale);
				break;
			}

			// A mode without a pattern returns the release string unformatted.
			default:
				return docReleaseDate;
		}

		ret = dateFormatDest.format(date);

		return ret;
	}

	@Override
	public String getFileSizeFormat()
	{
		return fileSizeFormat(getExpectedSize());
	}

	protected String fileSizeFormat(long size)
	{
		final long c_1Mo = 1024L * 1024L;
		// Converts bytes to mebibytes in float precision, then rounds to two decimals. For
		// example, 1,500,000 bytes is 1.4305… MiB, times 100 rounds to 143, giving "1.43 Mo".
		// 5,242,880 bytes gives "5.0 Mo", because the double is concatenated as is.
		double size_MO = (float)size / (float)c_1Mo;

		// round to two decimals
		size_MO = Math.round( size_MO * 100 );
		size_MO = size_MO / 100;

		return size_MO + " Mo";
	}

	@Override
	public String getFileCoverName()
	{
		// For example, pubId 12 and _id "abc" give "cover_12_abc.png"; a missing pubid yields a
		// name starting "cover_-1_".
		return "cover_" +getPubId()+ "_" + getId() + ".png";
	}

	public int getDocDwlAuth() {
		return mDocument.docDwlAuth;
	}

	public void setDocDwlAuth(int docDwlAuth) {
		mDocument.docDwlAuth = docDwlAuth;
	}

	@Override
	public int getDocId() {
		// Parses dlysdocid, so a null or non-numeric value throws NumberFormatException.
		return Integer.parseInt(( (IMDDocumentDLY) mDocument).dlysDocId );
	}

	@Override
	public String getPrice() {
		return mDocument.price;
	}

	@Override
	public void setPrice(String price){
		mDocument.price = price;
	}

	@Override
	public boolean compare(ContentValues params) {
		// Every key is checked with no early exit. Keys absent from params are ignored, except
		// focus_level: its absence counts as a difference when the held focus level is above 0.
		boolean equal = true;
		// Values are compared with equals between the object stored in params and the getter's
		// result, so their types matter. A numeric pubid or expectedsize never equals the String
		// form it is tested against, while dlysdocid and docId pass through toString first and
		// match either way.
		if(params.containsKey("name") && !params.get("name").equals(getName())) {
			equal = false;
		}
		if(params.containsKey("docReleaseDate") && !params.get("docReleaseDate").equals(getReleaseDate())) {
			equal = false;
		}
		if(params.containsKey("date") && !params.get("date").equals(getDate())) {
			equal = false;
		}
		if(params.containsKey("docKioskStartDate") && !params.get("docKioskStartDate").equals(getKioskStartDate())) {
			equal = false;
		}
		if(params.containsKey("language") && !params.get("language").equals(getLanguage())) {
			equal = false;
		}
		// factory accepts any casing of isbn, but only the lower-case "isbn" key is compared here;
		// prid is checked under both "Prid" and "prid".
		if(params.containsKey("isbn") && !params.get("isbn").equals(getISBN())) {
			equal = false;
		}
		if(params.containsKey("acquisitionDate") && !params.get("acquisitionDate").equals(getAcquisitionDate())) {
			equal = false;
		}
		if(params.containsKey("lastRightDate") && !params.get("lastRightDate").equals(getLastRightDate())) {
			equal = false;
		}
		if(params.containsKey("imgCoverUrl") && !params.get("imgCoverUrl").equals(getImgCoverUrl())) {
			equal = false;
		}
		if(params.containsKey("dlysdocid") && !params.get("dlysdocid").toString().equals(getDlysDocId())) {
			equal = false;
		}
		if(params.containsKey("docId") && !params.get("docId").toString().equals(mDocument.docid)) {
			equal = false;
		}
		if(params.containsKey("ldocid") && !params.get("ldocid").equals(getLDocId())) {
			equal = false;
		}
		if(params.containsKey("pubid") && !params.get("pubid").equals(String.valueOf(getPubId()))) {
			equal = false;
		}
		if(params.containsKey("lpubid") && !params.get("lpubid").equals(getLPubId())) {
			equal = false;
		}
		if(params.containsKey("idPublication") && !params.get("idPublication").equals(getIdPublication())) {
			equal = false;
		}
		if(params.containsKey("pubtitle") && !params.get("pubtitle").equals(getPubTitle())) {
			equal = false;
		}
		if(params.containsKey("expectedsize") && !params.get("expectedsize").equals(String.valueOf(getExpectedSize()))) {
			equal = false;
		}
		if(params.containsKey("title") && !params.get("title").equals(getTitle())) {
			equal = false;
		}
		if(params.containsKey("num") && !params.get("num").equals(getNum())) {
			equal = false;
		}
		if(params.containsKey("docnum") && !params.get("docnum").equals(getDocNum())) {
			equal = false;
		}
		if(params.containsKey("logisticid") && !params.get("logisticid").equals(getLogisticId())) {
			equal = false;
		}
		if(params.containsKey("logistic") && !params.get("logistic").equals(getLogistic())) {
			equal = false;
		}
		if(params.containsKey("imgSummaryURL") && !params.get("imgSummaryURL").equals(getImgSummaryURL())) {
			equal = false;
		}
		if(params.containsKey("doctype") && !params.get("doctype").equals(getType())) {
			equal = false;
		}
		if(params.containsKey("periodicityCode") && !params.get("periodicityCode").equals(getPeriodicityCode())) {
			equal = false;
		}
		if(params.containsKey("authors") && !params.get("authors").equals(getAuthors())) {
			equal = false;
		}
		if(params.containsKey("category") && !params.get("category").equals(getCategory())) {
			equal = false;
		}
		if(params.containsKey("imgHightLightURL") && !params.get("imgHightLightURL").equals(getImgHightLightURL())) {
			equal = false;
		}
		// getAsInteger results are unboxed for the != test, so isFree, focus_level and
		// pubSortPonderation must hold values ContentValues can convert to an Integer, or unboxing
		// a null throws.
		if(params.containsKey("isFree") && params.getAsInteger("isFree") != getIsFree()) {
			equal = false;
		}
		if(params.containsKey("appleProductId") && !params.get("appleProductId").equals(getAndroidProductId())) {
			equal = false;
		}
		if(params.containsKey("lid") && !params.get("lid").equals(getLId())) {
			equal = false;
		}
		if(params.containsKey("rid") && !params.get("rid").equals(getRid())) {
			equal = false;
		}
		if(params.containsKey("Prid") && !params.get("Prid").equals(getPrid())) {
			equal = false;
		}
		if(params.containsKey("prid") && !params.get("prid").equals(getPrid())) {
			equal = false;
		}
		if(params.containsKey("docUpdateDate") && !params.get("docUpdateDate").equals(getDocUpdateDate())) {
			equal = false;
		}
		// A null rubriks value in params counts as matching, whatever is stored.
		if(params.containsKey("rubriks") && params.get("rubriks") != null && !params.get("rubriks").equals(mDocument.rubriks)) {
			equal = false;
		}
		if(params.containsKey("focus_level") && params.getAsInteger("focus_level") != getFocusLevel()) {
			equal = false;
		}
		if(!params.containsKey("focus_level") && getFocusLevel() > 0) {
			equal = false;
		}
		if(params.containsKey("rubriks") && params.get("rubriks") != null && !params.get("rubriks").equals(mDocument.rubriks)) {
			equal = false;
		}
		if(params.containsKey("pubSortPonderation") && params.getAsInteger("pubSortPonderation") != getPubSortPonderation()) {
			equal = false;
		}
		if(params.containsKey("pv_unique_id") && !params.getAsString("pv_unique_id").equals(mDocument.pvUniqueId)) {
			equal = false;
		}
		// getAsBoolean is unboxed the same way, so doc_pv_sampler must hold a value convertible to
		// Boolean.
		if(params.containsKey("doc_pv_sampler") && params.getAsBoolean("doc_pv_sampler") != mDocument.docPvSampler) {
			equal = false;
		}

		return equal;
	}

	@Override
	public String getDeviceIdForAttempingToOpenThisDocument() {
		return "";
	}

}
