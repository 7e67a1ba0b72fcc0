/*
 * Column name constants for another publication and document schema, extending IMDBColumns.
 * Several values repeat names from Tables with different capitalization, such as "pubId", "docNum"
 * and "lpubId". Code reading these columns must use this class's strings.
 */
package com.elvavia.immanager;

import com.elvavia.IMStoreManager.IMDBColumns;

class TablesPaw extends IMDBColumns{
	
	public static final String PUBID = "pubId";
	public static final String DLYPUBID = "dlyPubId";
	public static final String IDPUBLICATION = "idPublication";
	public static final String PUBTITLE = "pubTitle";
	public static final String LASTDOCID = "lastDocId";
	public static final String LPUBID = "lpubId";
	public static final String LDOCID = "ldocId";
	public static final String DOCTITLE = "doctitle";
	public static final String DOCID = "docId";
	public static final String DOCNUM = "docNum";
	public static final String IMGURL = "imgUrl";
	public static final String LOGISTIC = "logistic";
	public static final String LCODE = "lcode";
	public static final String END_DATE = "endDate";
	public static final String IMGCOVERURL = "imgCoverUrl";
	public static final String DOCVER = "docVer";
	public static final String DOCRELEASEDATE = "docReleaseDate";
	public static final String OJDURL = "ojdUrl";
	public static final String EXPECTEDSIZE = "expectedsize";
	public static final String DOCFORMATS = "docFormats";
	public static final String DOCDWLAUTH = "docDwlAuth";
	/**
	 * Snake case here, unlike its neighbours, and the same text as TablesPhenix.FOCUS_LEVEL.
	 */
	public static final String FOCUS_LEVEL = "focus_level";
	public static final String MAX_DOWNLOAD = "maxDownload";
	public static final String CURRENT_DOWNLOAD = "currentDownload";

	public static final String SITE_ID = "siteId";

	// store if the document is downloaded or not
	public static final String DOCUMENT_TABLE_IS_DOWNLOADED_COLUMN = "isDownloaded";

}
