/*
 * Column-name constants shared by the schema strings in DB and the values built from metadata;
 * ID_KEY matches the '_id' columns those strings create and ALL serves as a select-all projection.
 */
package com.elvavia.IMStoreManager;

public class IMDBColumns {
	public final static String ID_KEY = "_id";
	public final static String ALL = "*";
	public final static String PVUNIQUEID = "pv_unique_id";
	public final static String USERID = "userId";
	public final static String IDPUBLICATION = "idPublication";
	public final static String ISDOWNLOADED = "isDownloaded";
	public final static String PAGE = "page";
	public final static String OFFERED = "is_offered";
	public final static String STATUS = "status";
	public final static String DATE_LAST_READ = "date_last_read";
	public final static String DOCOUTDATED = "docOutDated";
	public final static String STORE_PRODUCT = "storeProduct";
	public final static String UPDATE_DATE = "update_date";
	public final static String DOCPVSAMPLER = "doc_pv_sampler";
	
	/**
	 * DRM_END_DATE names a column in DB's DRM table, whose validity column is written as the same
	 * literal as DRM_VALIDITY.
	 */
	public final static String DRM_END_DATE = "drmEndDate";
	public final static String DRM_VALIDITY = "drmValidity";
	
	public final static String RUBRIK_ID = "rubrikId";
	public final static String RUBRIK_DOCID = "rubrikDocId";
	
	/**
	 * getPubMetaData uses these two as keys in keys2add, and RUBRIKS is also the column of the
	 * rubrics table.
	 */
	public final static String RUBRIKS = "rubriks";
	public final static String FOCUS_LEVEL = "focus_level";
	
	public final static String REF_KEY = "ref_key";
		
	public final static String ISVALIDE = "isValide";
}
