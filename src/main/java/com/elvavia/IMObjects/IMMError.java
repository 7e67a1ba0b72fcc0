package com.elvavia.IMObjects;

public class IMMError
{
	/**
	 * All codes use the 0x11000000 high bits except ER_DRMFAILED, which uses 0x01100003; no code
	 * is 0x11000003.
	 */
	public static final int ER_REQUESTFAILED	= 0x11000001; 		// download request failed
	public static final int ER_MD5FAILED		= 0x11000002; 		// download failed (md5 fail, zip fail)
	public static final int ER_CANT_FIND_DOC	= 0x11000004; 		// for Delivery Status
	public static final int ER_MAXLOADEXCEEDED	= 0x11000005; 		// To many doc are loaded at the same time
	public static final int ER_INTERNALERROR	= 0x11000006; 		// An internal error occured
	public static final int ER_NO_NETWORK		= 0x11000007; 		// no network
	public static final int ER_JSON_FORMAT		= 0x11000008; 		// malformed JSON
	public static final int ER_DRMFAILED		= 0x01100003; 		// download failed (DRM failed)

	/**
	 * Passed to IMDocument.donwloadError; reordering the constants changes their ordinal() values.
	 */
	public enum Type {
		IMMErrorUnKnow,
		IMMErrorCatalogCreation,
		IMRequestNoConnectionErrorCode,
		IMRequestFailErrorCode,
		IMMErrorTypeUserInitialisation,
		IMMErrorTypeUserMissingLoginOrPassword,
		IMMErrorTypeUserNoCurrent,
		IMMErrorTypeUserNoSession,
		IMMErrorTypeServerUserUnknow,
		IMMErrorTypeServerUserBadSession,
		IMMErrorTypeServerElvaviaCode,
		IMMErrorTypeServerMaintenanceCode,
		IMMErrorTypeServerUnknowCode,
		IMMErrorTypeFileNotExistOnServerBounceNotAutorized,
		IMMErrorTypeServerNoCode,
		IMMErrorTypeServerBadFormedJsonCode,
		IMMErrorTypeServerDownloadFileReachQuota,
		IMMErrorDownloadedFileCannotCopy,
		IMErrorTypeDownloadReachMaxSilmutaneous,
		IMMErrorDownloadedMD5DontMatch,
		IMMErrorDRMFailed,
		IMMErrorNotFileDoc,
		IMMErrorTimeOut,
		IMMErrorContext,
		IMMErrorDocExist,
		IMMErrorTypePlayStore,
		IMMErrorTimeMachine,
		IMMErrorTypePlayStoreAlreadyOwned,
		IMImportFileFailErrorCode,
		IMImportFileExistsErrorCode,
		IMSamplerIdErrorCode,
		IMAddRightError,
		IMAddRightErrorBadUser,
		IMMErrorTypeAlreadyPurchasing,
		IMMErrorTypePreparePurchase,
		IMMErrorTypeSynchronizePurchase,
		IMMErrorTypeUserAlreadyExists,
		IMAddRightServerError
	};
}
