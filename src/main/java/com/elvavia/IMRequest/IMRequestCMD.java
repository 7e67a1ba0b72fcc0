/*
 * Constants shared by the request layer: mode strings, integer command codes grouped by range, and
 * the command names sent to the server. Plain names and capitalised PHENIX names exist side by
 * side for the same commands.
 */
package com.elvavia.IMRequest;

public class IMRequestCMD {

	public static final String	mode_anonymous						= "anonymous";
	public static final String	mode_full_anonymous					= "kiosk";
	public static final String	mode_user							= "user";
	public static final String	mode_session						= "session";
	/**
	 * Same value as mode_anonymous, so the two cannot be told apart from the string.
	 */
	public static final String mode_anonymous_token = "anonymous";

	/**
	 * Download commands take codes 0 to 4.
	 */
	public static final int		cmd_confirmDownload					= 0x00000000;
	public static final int		cmd_getDownloadInfo					= 0x00000001;
	public static final int		cmd_reqDoc							= 0x00000002;
	public static final int		cmd_reqDocDrm						= 0x00000003;
	public static final int		cmd_reqDocMd5						= 0x00000004;


	/**
	 * Login and account commands are 100 to 103 in decimal.
	 */
	public static final int		cmd_login							= 0x00000064;
	public static final int		cmd_loginMD5						= 0x00000065;
	public static final int		cmd_loginToken						= 0x00000066;
	public static final int		cmd_createAccount					= 0x00000067;

	/**
	 * Rights commands are 400 and 401.
	 */
	public static final int cmd_addRight = 0x00000190;
	public static final int cmd_addMultiRights = 0x00000191;

	/**
	 * Decimal 200.
	 */
	public static final int		cmd_getContextInfo					= 0x000000c8;

	/**
	 * Listing commands run from 300 (0x12c) to 307 (0x133); cmd_kioskListShopDoc is declared
	 * before the lower cmd_listUserLastDocuments.
	 */
	public static final int		cmd_listAllDocuments				= 0x0000012c;
	public static final int cmd_listAllPublications = 0x0000012d;
	public static final int		cmd_kioskListAvailableDocuments		= 0x0000012e;


	public static final int cmd_listUserDocuments = 0x0000012F;
	public static final int cmd_kioskListPublications = 0x00000130;
	public static final int		cmd_listUserPublications			= 0x00000131;
	public static final int		cmd_kioskListShopDoc				= 0x00000133;
	public static final int		cmd_listUserLastDocuments			= 0x00000132;

	/**
	 * Purchase commands are 500 and 501.
	 */
	public static final int		cmd_preparePurchaseForUser			= 0x000001F4;
	public static final int		cmd_synchroPurchaseForUser			= 0x000001F5;
	
	

	public static final String	string_cmd_createAccount			= "createAccount";
	public static final String	string_cmd_confirmDownload			= "confirmDownload";
	public static final String	string_cmd_login					= "login";
	/**
	 * All three login variants share one name, so a command string alone cannot tell plain, MD5
	 * and token login apart.
	 */
	public static final String	string_cmd_loginMD5					= "login";
	public static final String	string_cmd_loginToken				= "login";
	public static final String	string_cmd_getContextInfo			= "getContextInfo";
	public static final String	string_cmd_getDownloadInfo			= "getDownloadInfo";
	public static final String	string_cmd_reqDoc					= "reqDoc";
	public static final String	string_cmd_reqDocDrm				= "reqDocDrm";
	public static final String	string_cmd_reqDocMd5				= "reqDocMd5";
	/**
	 * The wire name differs from the constant's name: listAllDocuments is sent as
	 * listUserAllDocuments.
	 */
	public static final String	string_cmd_listAllDocuments			= "listUserAllDocuments";
	public static final String	string_cmd_kioskListAvailableDocuments	= "kioskListAvailableDocuments";
	public static final String string_cmd_listUserDocuments = "listUserDocuments";
	public static final String string_cmd_kioskListPublications = "kioskListPublications";
	public static final String string_cmd_listUserPublications = "listUserPublications";
	public static final String string_cmd_listUserLastDocuments = "listUserLastDocuments";
	
	/**
	 * Starts with a capital K, unlike the other kiosk names.
	 */
	public static final String	string_cmd_kioskListShopDoc			= "KioskListShopDocs";

	// PHENIX
	public static final String	phenix_string_cmd_login				= "Login";
	public static final String	phenix_string_cmd_loginMD5			= "Login";
	public static final String	phenix_string_cmd_loginToken		= "Login";
	public static final String	phenix_string_cmd_getDownloadInfo	= "GetDownloadInfo";
	public static final String	phenix_string_cmd_confirmDownload	= "ConfirmDownload";
	public static final String	phenix_string_cmd_reqDoc			= "ReqDoc";
	public static final String	phenix_string_cmd_reqDocDrm			= "ReqDocDrm";
	public static final String	phenix_string_cmd_reqDocMd5			= "ReqDocMd5";
	public static final String	phenix_string_cmd_listAllDocuments	= "ListAllDocuments";
	public static final String	phenix_string_cmd_listAllPublications = "ListAllPublications";

	public static final String	phenix_string_cmd_addRight			= "AddRight";
	public static final String	phenix_string_cmd_addMultiRights		= "AddMultiRights";
	
	public static final String	string_cmd_preparePurchaseForUser = "prepareUserPurchase";
	/**
	 * Sent as AndroidUserPurchase, which differs from the constant's name.
	 */
	public static final String	string_cmd_synchroPurchaseForUser = "AndroidUserPurchase";

}
