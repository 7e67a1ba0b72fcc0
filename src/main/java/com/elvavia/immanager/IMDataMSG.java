/*
 * Integer message codes for data handling: setting the catalog, saving the user, and saving,
 * failing or editing an imported document.
 */
package com.elvavia.immanager;

/**
 * Message codes for data handling
 */
public class IMDataMSG
{
	public static final int MSG_SET_CATALOG = 100;
	
	public static final int MSG_SAVE_USER = 105;
	public static final int MSG_SAVE_IMPORT_DOC = 106;
	public static final int MSG_SAVE_IMPORT_DOC_ERROR = 107;
	public static final int MSG_SAVE_IMPORT_DOC_ERROR_FILE_EXISTS = 108;
	public static final int MSG_EDIT_IMPORT_DOC = 109;
}
