/*
 * Integer message codes exchanged with the engine manager, split into notifications the engine
 * manager receives (mostly 50 to 83, each *_FINISHED code paired with the call it reports) and
 * commands sent to the manager (1 to 9). Every listed value is distinct, so each code names
 * exactly one message and a new code must avoid all of them.
 */
package com.elvavia.IMRequest;

public class IMRequestMSG {
	// incoming message to engine manager
	public final static int MSG_REQUESTCATALOGSTART = 50;
	public final static int MSG_SUCCESSLOGIN_STRING = 52;
	public final static int MSG_SUCCESSLOGIN_INT = 53;
	public final static int MSG_ERRORBYCODE = 54;
	public final static int MSG_ERRORBYEXCEPTION = 55;
	public final static int MSG_CALLGETCATALOGMETHOD_FINISHED = 60;
	/**
	 * Declared out of numeric order: 51 sits between 50 and 52, and 56 to 59 appear further down,
	 * so read the values rather than the position when looking for a free code.
	 */
	public final static int MSG_CALLLOGINMETHOD_FINISHED = 51;
	public final static int MSG_CALLDELETEDOCFILEMETHOD_FINISHED = 61;
	public final static int MSG_CALLSETLASTDOCREADMETHOD_FINISHED = 62;
	public final static int MSG_CALLSETLASTPAGEREADMETHOD_FINISHED = 63;
	public final static int MSG_CALLGETCATALOGMETHOD_STARTED = 59;
	public final static int MSG_CLEANCATALOG = 64;

	public final static int MSG_RELOADCATALOGFROMDB = 65;
	public final static int MSG_RELOAD_ANONYMOUS_CATALOG_DOCUMENT_FROM_DB = 66;
	public final static int MSG_DOWNLOAD_PAUSE = 67;
	public final static int MSG_CALLUPDATEMETHOD_LASTDOC = 68;
	public final static int MSG_CALLUPDATEMETHOD_DOCFROMDATE = 69;
	public final static int MSG_CALLUPDATEMETHOD_DOC2DATE = 70;
	public final static int MSG_CALLUPDATEMETHOD_STORE = 71;
	public final static int MSG_CALLOJD = 72;
	
	public final static int MSG_CALLDOWNLOADDOCMETHOD_FINISHED = 56;
	public final static int MSG_CALLLOGOFFMETHOD_FINISHED = 57;
	public final static int MSG_CALLUPDATEMETHOD_FINISHED = 58;
	/**
	 * Although placed among the incoming codes, this value 3 lies in the same low range as the
	 * manager commands below and fills the gap between logoff (2) and get catalog (4).
	 */
	public final static int MSG_CALLUPDATEMETHOD = 3;
	public final static int MSG_STOREPURCHASE_FINISHED = 73;
	public final static int MSG_PRODUCT_PRICE = 74;
	public final static int MSG_ADDRIGHT = 75;
	public final static int MSG_ADDRIGHT_FINISHED = 76;
	public final static int MSG_CALLCREATEACCOUNTMETHOD = 77;
	public final static int MSG_CALLPREPAREPURCHASEMETHOD = 78;
	public final static int MSG_CALLSYNCHROPURCHASEMETHOD = 79;
	public final static int MSG_CALLPREPAREPURCHASEMETHOD_FINISHED = 80;
	public final static int MSG_CALLSYNCHROPURCHASEMETHOD_FINISHED = 81;
	public final static int MSG_CALLRESYNCHROPURCHASEMETHOD = 82;
	public final static int MSG_CALLRESYNCHROPURCHASEMETHOD_FINISHED = 83;
	
	// message to manager
	public final static int MSG_CALLGETCATALOGMETHOD = 4;
	/**
	 * The manager commands use the values 1 to 9, one each, with no overlap with the 50 to 83
	 * notification range.
	 */
	public final static int MSG_CALLLOGINMETHOD = 1;
	public final static int MSG_CALLDELETEDOCFILEMETHOD = 5;
	public final static int MSG_CALLSETLASTDOCREADMETHOD = 6;
	public final static int MSG_CALLSETLASTPAGEREADMETHOD = 7;
	public final static int MSG_CALLRETRYDOWNLOADMETHOD = 9;
	public final static int MSG_CALLLOGOFFMETHOD = 2;
	public final static int MSG_CALLDOWNLOADMETHOD = 8;
}
