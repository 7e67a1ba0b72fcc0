/*
 * Holds shared constants: names of storage tables, a version string and device strings. It also
 * holds the package-visible key and initialisation vector strings that Crypto reads and can
 * overwrite at run time. Those two are neither final nor private, so any change through
 * Crypto.setKey or setIV affects every later encryption in the process. Crypto uses their
 * default-charset bytes directly, so the key must encode to 16, 24 or 32 bytes and the vector to
 * 16.
 */
package com.elvavia.common;

import android.os.Build;

public class ConstantesBase {
	public static final String PUBLICATION_TABLE = "aNautilus_publication";
	public static final String DOCUMENT_TABLE = "aNautilus_document";
	public static final String CONTEXT_SITE_TABLE = "context_site";

	
	public static final String USER_TABLE = "aNautilus_users";
	public static final String USER_DOCUMENT_TABLE = "aNautilus_user_document";
	public static final String USER_PUBLICATION_TABLE = "aNautilus_user_publication";
	public static final String RUBRICS_TABLE = "table_rubrics";
	public static final String DOCRUBRICS_TABLE = "table_rubrics_for_document";
	public static final String USER_LAST_READ_TABLE = "aNautilus_users_last_read";
	public static final String USER_FAVORITES_PAGES = "user_favorites_pages";
	public static final String IN_APP_PURCHASE ="in_app_purchase";
	public static final String DEVICE_ID_KNOWN_AT_SERVER_TABLE = "aNautilus_device_id_known_at_server";
	public static final String DEVICE_ID_FOR_QUERIES_TABLE = "aNautilus_device_id_for_queries_info";
	public static final String DRM_TABLE = "table_drm";
	
	public static final String SGN_VER = "6.0";
	@Deprecated
	public static final String URL_PARTNERS = "http://partners.example/services/mobdrm/gateway.php";
	
	

	/**
	 * Computed once, when the class loads, by prefixing "android " to the device's release string.
	 */
	@Deprecated
	public static final String ANDROID_VERSION = "android "+Build.VERSION.RELEASE;

	/******************************** Parametre CIPHER *************************************/
	//Clé de cryptage
	static String _secretKey 			  = "REPLACE_ME_KEY16";
	//valeur d'initialisation
    static String _initialVectorParamSpec = "REPLACE_ME_IV_16";

	
}
