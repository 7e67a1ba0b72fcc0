package com.elvavia.IMObjects;

import android.app.Activity;
import android.content.ContentValues;

import com.elvavia.immanager.SingletonManager;
import com.elvavia.listeners.DocNotifications;

import java.io.File;
import java.util.Locale;

/**
 * Base for all documents; download and purchase actions go through SingletonManager.instance(),
 * and optional fields default to "", 0, false or null until a subclass overrides them.
 */
public abstract class IMDocument {
	public static final String IMAGE_COVER = "cover";
	
	public static enum InfoDisplayMode
	{
		InfoDisplayModeUndefined,
		InfoDisplayModePubNum,
		InfoDisplayModePubNumLong,
		InfoDisplayModeMonthYears,
		InfoDisplayModeDayMonthYears,
		InfoDisplayModeDate,
		InfoDisplayModePubNumAndShortMonthYears,
		InfoDisplayModePubNumAndMonthYears,
		InfoDisplayModePubNumAndDate,
		InfoDisplayModePubName,
		InfoDisplayModePubNumAndSize,
		InfoDisplayModeSize,
		InfoDisplayModeDocTitle
	}
	
	public static enum GroupType
	{
		GROUP,
		EDITION;
		
		/**
		 * Parse the group type sent by the server
		 * @param value		"Group", "Edition", "null" or null
		 * @return			GroupType, null if value is null or "null"
		 */
		public static GroupType fromJsonResponse(String value)
		{
			// Only the lowercase text "null" maps to null; the type names match ignoring case, so
			// "GROUP" gives GROUP.
			if (value == null || "null".equals(value))
				return null;
			if ("Group".equalsIgnoreCase(value))
				return GROUP;
			if ("Edition".equalsIgnoreCase(value))
				return EDITION;
			// Any other text, including an empty string, throws instead of returning null.
			throw new IllegalArgumentException("Argument \"" + value + "\" is not a group type");
		}
	}
	
	
	/**
	 * DLYSPress doc Id
	 * @return			String
	 */
	abstract public String getId();
	abstract public String getExtensionType();
	
	/**
	 * DLYSPress pub id
	 * <p> This id is unique accross publication
	 * @return			String
	 */
	abstract public int getPubId();
	
	/**
	 * Document release date
	 * @return			String
	 */
	abstract public String getReleaseDate();
	
	/**
	 * Document uniq ID
	 * @return			String
	 */
 	abstract public String getPvUniqueId();
	
	/**
	 * Document current status, ex: downloading, pause
	 * @return			IMDocState
	 */
	abstract public Enum<IMDocState.Status> getStatus();
	
	/**
	 * Document is downloaded
	 * @return			boolean
	 */
	abstract public boolean getIsDownloaded();
	
	/**
	 * Get the document format
	 * @return			String
	 */
	public String getFormat(){ return ""; }
	
	abstract public boolean getIsValide();
	abstract public boolean getIsOutDated();
	
	/**
	 * Get the part download size of the document
	 * @param child	include last child's level in the size calculation
	 * @return		long
	 */
	abstract public long getPartDownloadedSize(boolean child);
	
	abstract public long getExpectedSize();
	
	abstract public long getBytesDownloaded();
	
	/**
	 * Returns 0 unless a subclass overrides it.
	 */
	public int getDocId(){return 0;}
	
	/**
	 * Get url cover without download.
	 * @param  pathCacheUrl : path of url cover.
	 * @return			String
	 */
	abstract public String getCoverUrl(String pathCacheUrl);

	/**
	 * Get url highlight without download.
	 * @return			String
	 */
	public String getImgHightLightURL(){return "";}

	/**
	 * Get url summary without download.
	 * @return			String
	 */
	public String getImgSummaryURL(){ return ""; }


    abstract public File getDocFile();
    
    abstract protected File getDrmFile();

	abstract public String getISBN();
	
	/**
	 * Stays false by default, since the default setLid keeps nothing.
	 */
	public boolean hasLid()
	{
		return false;
	}

	/**
	 * Download the document preview
	 * @return None
	 */
	abstract public void downloadCover(int sizeMax);
	
	
	/**
	 * Download the document
	 * @return None
	 */
	public void download()
	{
		// Delegates to the shared manager, which receives this document; the same holds for the
		// pause, cancel and update methods below.
		SingletonManager.instance().downloadDocument(this);
	}
	
	/**
	 * Download the document
	 * @return None
	 */
	public void downloadWithExternalUser()
	{
		SingletonManager.instance().downloadWithExternalUser(this);
	}
	
	/**
	 * Pause document download
	 * @return None
	 */
	public void downloadPause()
	{
		SingletonManager.instance().downloadDocumentPause(this);
	}
	
	/**
	 * Cancel document download
	 * @return None
	 */
	public void downloadCancel()
	{
		SingletonManager.instance().downloadDocumentCancel(this);
	}
	
	/**
	 * Update the document
	 * @return None
	 */
	public void updateDocument()
	{
		SingletonManager.instance().updateDocument(this);
	}
	
	
	abstract public void setExternTransactionId(String transactionId);

	
	/**
	 * Set a listener for notification
	 * @param listener
	 * @return None
	 */
	abstract public void setListener(DocNotifications listener);
	
	/**
	 * Get document listener
	 * @return DocNotifications
	 */
	public DocNotifications getListener()
	{
		// The default returns null even after setListener; a subclass must override both to keep a
		// listener.
		return null;
	}
	

	/**
	 * Set the status of the document
	 * @param status
	 * @return None
	 */
	abstract public void setStatus(IMDocState.Status status);
	
	/**
	 * Check if the document is free
	 * @return IsFree
	 */
	abstract public int getIsFree();
	
	abstract public boolean getIsElvaviaDocument();
	
	/**
	 * Get the location of the local document
	 * @return			String
	 */
	abstract public String getFilePath();
	
	/**
	 * Get file format
	 * @return			String
	 */
	abstract public String getType();
	
	/**
	 * Get the title
	 * @return			String
	 */
	public String getTitle(){ return "";}

	/**
	 * Get the type id
	 * @return			String
	 */
	public String getTypeId(){return "";}
	
	/**
	 * Get the title...
	 * @return			String
	 */
	abstract  public String getDocTitle();
	
	abstract public String getAuthors();
	
	/**
	 * Get the id...
	 * @return			String
	 */
	public String getIdPublication(){return "";}
	
	public String getNum(){return "";}
	public String getName(){return "";}

	abstract public String labelForDocument(String pubNumberDisplayed , InfoDisplayMode mode , Locale loc);
	
	/**
	 * Get document price 
	 * @return			String
	 */
	abstract public String getPrice();
	
	/**
	 * Get document language
	 * @return			String
	 */
	abstract public String getLanguage();
	
	/**
	 * Get document category name
	 * @return			String
	 */
	abstract public String getCategory();
	
	/**
	 * Get document rubriks
	 * @return			String[]
	 */
	abstract public String[] getRubriks();
	
	/**
	 * Get the drm end date
	 * @return			String
	 */
	abstract public String getDrmEndDate();

	/**
	 * Number of time the file has been downloaded
	 * @return 			int
	 */
	public int getNumberOfDownload() {return 0;}

	/**
	 * Check if the drm is valid, i.e. endDrmDate not expired 
	 * @return			boolean
	 */
	abstract public boolean getDrmValidity();
	
	/**
	 * Check if a document can be bought
	 * @return	boolean
	 */
	public abstract boolean getIsOffered();
	
	/**
	 * Set the download path
	 * @param path
	 * @param subFolder
	 * @return			None
	 */
	abstract protected void setFilePath(String path, String subFolder);
	
	/**
	 * Get the file name
	 * @return			String
	 */
	abstract public String getFileName();
	
	/**
	 * return DlysDocId
	 * @return String
	 */
	public String getDlysDocId(){ return ""; }
	
	/**
	 * set the document update date
	 * @param String date
	 * @return None
	 */
	abstract protected void setUpdateDate(String date);
	
	/**
	 * get the document update date
	 * @return String
	 */
	abstract protected String getUpdateDate();
	
	/**
	 * Get the last valid update date
	 * @return String
	 */
	abstract public String getDocUpdateDate();
	
	/**
	 * Get the last right date
	 * @return String
	 */
	public	String getLastRightDate(){return "";}
	
	/**
	 * return true if this is the main document
	 * @return boolean
	 */
    abstract public boolean getIsMainDocument();

    abstract protected boolean getDownloadIsInProgress();
	abstract protected boolean getWritingIsFinished();
	
	/**
	 * get document's group id
	 * @return String
	 */
	abstract public String getGroupId();
	
	/**
	 * get document's group title
	 * @return String
	 */
	abstract public String getGroupTitle();
	
	abstract public GroupType getGroupType();
    
    /**
	 * get the document date
	 * @return String
	 */
	public	String getDate() {return "";}
	
	
	/**
	 * get date of acquisition
	 * @return String
	 */
	public	String getAcquisitionDate() {return "";}
	
    public	int getDocCredit(){return 0;}

	
	/**
	 * get the focus level of this document
	 * 
	 */
	abstract public int getFocusLevel();
	
	/**
	 * Return publication sort ponderation, 0 by default
	 * @return int
	 */
	public int getPubSortPonderation(){return 0;}
    
    /**
	 * Return pub title
	 * */
    abstract public String getPubTitle();
	
	/**
	 * get display date
	 * @return String
	 */
    public	String getDocDisplayDate(){return "";}
	

	
	
	/**
	 * get a string formatted size of the doc file
	 * @return
	 */
	public String getFileSizeFormat(){return "";}
	
	public String getDocNum(){return "";}
	/**
	 * Returns an ojd url build from doc infos
	 * @return
	 */
	public String getOjdUrl(){return "";}
	
	/**
	 * get the path of the file cover
	 * @return String
	 */
	public String getFileCoverPath() {return "";}
	
	/**
	 * get the name of the file cover
	 * @return String
	 */
	public String getFileCoverName() {return "";}
	
	/**
	 * get the IMG url of the file cover
	 * @return String
	 */
	public String getImgCoverUrl() {return "";}
	
	abstract protected String getOtherParams();
	
	/**
	 * get LDocId
	 * @return String
	 */
	public String getLDocId() {return "";}
	
	public String getLPubId() {return "";}
	/**
	 * get LId
	 * @return String
	 */
	protected String getLId() {return "";}
	
	public String getPeriodicityCode(){return "";}
	
	/**
	 * Tag the doc as content enriched
	 * @return boolean
	 */
	public boolean hasTextModeEnrichment() {return false;}

	/**
	 * get the string representing the date of the begin of the kiosk subscription
	 * @return String
	 */
    public String getKioskStartDate() { return ""; }
    
	// PLAYSTORE
	
	protected boolean getIsBuy() { return false; }
	public abstract String getAndroidProductId();
	// base
	protected abstract void setKeyHost(String keyHost);
	protected abstract String getKeyHost();
	protected abstract void setDrmSlaId(int drmSlaId);
	protected abstract int getDrmSlaId();
	/**
	 * The MD5 values are held as int arrays, one set for the DRM file and one for the document
	 * file.
	 */
	protected abstract void setDrmMD5Requested(int[] drmMD5Requested);
	protected abstract int[] getDrmMD5Requested();
	protected abstract void setDocslaHost(String docslaHost);
	protected abstract String getDocslaHost();
	protected abstract void setDocMD5Requested(int[] docMD5Requested);
	protected abstract int[] getDocMD5Requested();
	protected abstract void setFileName(String fileName);
	protected abstract void setDownloadIsInProgress(boolean b);
	protected abstract boolean getStopThread();
	protected abstract void setStopThread(boolean b);
	
	protected abstract void setBytesDownloaded(long value);
	
	protected String getDeviceIdForAttempingToOpenThisDocument() { return ""; }
	// fields
	protected abstract void setIsDownloaded(boolean b);
	
	protected abstract void setPartFileName(String partFileName);
	public abstract String getPartFileName();
	protected abstract void setAndroidProductId(String id);
	/**
	 * The default ignores the id, and getDbId returns 0; a subclass must override both to keep it.
	 */
	protected void setDbId(long id) { }
	protected long getDbId() { return 0; }
	protected abstract void setPrid(String prid);
	protected abstract String getPrid();
	protected abstract void setRid(String rid);
	protected abstract String getRid();
	/**
	 * Both default to false; subclasses holding a prid or rid override them.
	 */
	public boolean hasPRid() { return false; }
	public boolean hasRid() { return false; }
	/**
	 * setByteDownloaded and setBytesDownloaded are separate abstract methods; a subclass
	 * implements both.
	 */
	protected abstract void setByteDownloaded(long b);
	protected abstract void setLanguage(String language);
	
	/**
	 * The defaults ignore the value; only a subclass that overrides them keeps the lid or type id.
	 */
	protected void setLid(String lid) {}
	protected void setTypeId(String typeId) {}
	protected abstract void setWritingIsFinished(boolean writingIsFinished);
	protected abstract boolean getIsAssembled();
	protected abstract void setIsAssembled(boolean b);
	protected abstract void setIsOutDated(boolean isOutDated);
	protected abstract void setIsValide(boolean b);
	
	public abstract String getUserId();
	
	/**
	 * Return the sampler url
	 * */
    abstract public String getSamplerUrl();
	/**
	 * No-op by default.
	 */
	public void updateEditableValues(ContentValues values) { }
	public void buy(Activity activity)
	{
		// The purchase runs through the manager with the caller's Activity.
		SingletonManager.instance().buyDocument(this, activity);
	}
	/**
	 * Takes the byte count downloaded so far, not a percentage.
	 */
	protected abstract void downloadPercentNotify(long bytesDownloaded);
	/**
	 * Spelled donwloadError; overrides must use this exact name.
	 */
	public abstract void donwloadError(IMMError.Type type);
	/**
	 * Both defaults return the shared empty string declared below.
	 */
	protected String getLogistic() { return empty; }
	protected String getLogisticId() { return empty; }
	protected abstract void setISBN(String isbn);
	/**
	 * Package-private; it is the default value for getLogistic and getLogisticId.
	 */
	static final String empty = "";
}
