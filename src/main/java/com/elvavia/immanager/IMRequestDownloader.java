package com.elvavia.immanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMMError;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMRequest.IMRequest;
import com.elvavia.IMRequest.IMRequestMSG;
import com.elvavia.IMRequest.IMRequestParams;
import com.elvavia.IMRequest.IMTypeReq;
import com.elvavia.adeliverycore.JNICore;
import com.elvavia.adeliverycore.OpeningResult;
import com.elvavia.common.Crypto;
import com.elvavia.common.JSonSender;
import com.elvavia.layouttheme.LayoutThemeHandler;
import com.elvavia.thread.IMCallback;
import com.elvavia.thread.IMObjectDownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The download part that every protocol shares. Each document downloads on its own thread
 * (an IMObjectDownload), in steps that follow one another:
 * <ol>
 * <li>getDownloadInfo (1): the download's DRM ids, then the step that the local files call for;</li>
 * <li>reqDoc (2): the issue file from the offset already held, appended to the part file (when
 * streamWithMD5 is set, the stream starts with the file's 16-byte MD5);</li>
 * <li>reqDocMd5 (4): the file's MD5, in the answer's md5 field (hex);</li>
 * <li>reqDocDrm (3): once the file matches its MD5 and is renamed to .dlynodrm / .dlypnodrm,
 * the device's DRM block, whose stream starts with the block's 16-byte MD5; the block is then
 * applied (JNICore.applyDRMblock), which gives the issue file, and confirmDownload (0) ends it.</li>
 * </ol>
 * Each step's answer is read by the protocol's decodeJSON, which calls the next step.
 */
abstract class IMRequestDownloader extends IMRequest {

	/** Length of the MD5 that starts a stream. */
	private static final int MD5_LENGTH = 16;

	/** The reqDoc stream starts with the file's MD5 (the protocol's "withmd5"). */
	protected boolean streamWithMD5;

	// Names of the answers' and requests' keys; each protocol sets its own.
	protected String mMd5 = "md5";
	protected String mDrmSlaId = "idDrmSla";
	protected String mKeyHost = "keyHost";
	protected String mDocSlaHost = "docslaHost";
	protected String mLid = "lid";
	protected String mDocCredit = "docCredit";
	protected String mProductId = "productId";
	protected String mAndroidToken = "androidToken";
	protected String mTransactionId = "transactionId";

	/** The kiosk site (PAW protocol), set by its authentication. */
	protected IMSiteBusiness mSite;

	/** Documents whose download runs. */
	protected final List<IMDocument> mListDownload = Collections.synchronizedList(new ArrayList<IMDocument>());
	private final Map<IMDocument, IMObjectDownload> mDownloads = new HashMap<>();

	private final Handler.Callback mDownloadCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			IMRequestParams params = (IMRequestParams) msg.obj;
			IMDocumentsBusiness doc = (IMDocumentsBusiness) params.getDoc();
			IMCallback callback = params.getCallback();
			try {
				sendJSON(params);
			} catch (Exception e) {
				if (doc != null && !doc.getStopThread()) {
					errorMessageByException(e, doc, callback);
				}
			}
			return true;
		}
	};

	// ------------------------------------------------------------------ start, pause, stop

	@Override
	public void downloadDocument(Object pObj, IMUser user, IMCallback pIMReq) {
		IMDocumentsBusiness doc = (IMDocumentsBusiness) pObj;
		if (prepareDownload(doc, pIMReq)) {
			getIMObjectDownload(doc).setNBReload(0);
			runRequestForDownload(doc, user, pIMReq);
		}
	}

	/**
	 * Starts the download again at the given step (2 file, 4 MD5, 3 DRM), as tryToRedownload asks
	 * the manager to.
	 */
	@Override
	public void downloadDocument(Object pObj, IMUser user, IMCallback pIMReq, int contentToDownload) {
		IMDocumentsBusiness doc = (IMDocumentsBusiness) pObj;
		if (prepareDownload(doc, pIMReq)) {
			sendDownloadStep(1, doc, user, pIMReq, contentToDownload == 2 ? partFile(doc).length() : 0, contentToDownload);
		}
	}

	/** Gives the document its thread and takes it in the list; false when too many run already. */
	private boolean prepareDownload(IMDocumentsBusiness doc, IMCallback callback) {
		if (!mListDownload.contains(doc) && mListDownload.size() >= mMaxSimultDownload) {
			errorMessageByErrorCode(IMMError.Type.IMErrorTypeDownloadReachMaxSilmutaneous, null, callback);
			return false;
		}
		IMObjectDownload helper;
		synchronized (mDownloads) {
			helper = mDownloads.get(doc);
			if (helper == null) {
				HandlerThread thread = new HandlerThread("download " + doc.getFileName());
				thread.start();
				helper = new IMObjectDownload(thread.getLooper(), new Handler(thread.getLooper(), mDownloadCallback));
				mDownloads.put(doc, helper);
			}
		}
		helper.setDoc(doc);
		helper.setDownloadIsStop(false);
		doc.setStopThread(false);
		if (!mListDownload.contains(doc)) {
			mListDownload.add(doc);
		}
		return true;
	}

	/**
	 * Asks for the download's information, then for what the local files lack: the DRM block when
	 * the checked file is there, else the file from the length already held.
	 */
	protected void runRequestForDownload(IMDocumentsBusiness doc, IMUser user, IMCallback callback) {
		if (noDrmFile(doc).exists()) {
			sendDownloadStep(1, doc, user, callback, 0, 3);
		} else {
			sendDownloadStep(1, doc, user, callback, partFile(doc).length(), 2);
		}
	}

	@Override
	public void downloadDocumentPause(Object pObj, IMUser user) {
		IMDocumentsBusiness doc = (IMDocumentsBusiness) pObj;
		stopDownloadThread(doc);
		doc.setDownloadIsInProgress(false);
	}

	/** Stops the document's download: its thread drops what is queued and its writing stops. */
	protected void stopDownloadThread(IMDocument doc) {
		((IMDocumentsBusiness) doc).setStopThread(true);
		IMObjectDownload helper = getIMObjectDownload(doc);
		if (helper != null) {
			helper.setDownloadIsStop(true);
			helper.getHandler().removeMessages(IMRequestMSG.MSG_CALLDOWNLOADMETHOD);
		}
		mListDownload.remove(doc);
	}

	protected void stopAllDownloadThread() {
		for (IMDocument doc : new ArrayList<>(mListDownload)) {
			stopDownloadThread(doc);
		}
	}

	@Override
	public void stopAllRequest() {
		_handlerRequestJSON.removeMessages(1);
		_handlerRequestJSON.removeMessages(4);
	}

	/** Also ends the documents' threads. */
	@Override
	public void stop() {
		super.stop();
		synchronized (mDownloads) {
			for (IMObjectDownload helper : mDownloads.values()) {
				helper.getLooper().quit();
			}
			mDownloads.clear();
		}
	}

	protected IMObjectDownload getIMObjectDownload(IMDocument doc) {
		synchronized (mDownloads) {
			return mDownloads.get(doc);
		}
	}

	@Override
	protected int getNbDownloading() {
		return mListDownload.size();
	}

	/** Counts one more try and has the manager start the download again at the given step. */
	protected void tryToRedownload(IMDocumentsBusiness doc, int cmd, IMUser user, IMCallback callback) {
		IMObjectDownload helper = getIMObjectDownload(doc);
		helper.setNBReload(helper.getNBReload() + 1);
		if (callback != null) {
			callback.doExecuteWithParam(1, IMRequestMSG.MSG_CALLRETRYDOWNLOADMETHOD, doc, cmd);
		}
	}

	// ------------------------------------------------------------------ the steps

	protected void reqDoc(IMDocumentsBusiness doc, IMUser user, long offset, IMCallback callback) {
		sendDownloadStep(2, doc, user, callback, offset, streamWithMD5 ? 3 : 4);
	}

	protected void reqDocMd5(IMDocumentsBusiness doc, IMUser user, long offset, IMCallback callback) {
		sendDownloadStep(4, doc, user, callback, offset, 3);
	}

	/** Checks the file against its MD5 if that is still to do, then asks for the DRM block. */
	protected void reqDocDrm(IMDocumentsBusiness doc, IMUser user, IMCallback callback) {
		if (partFile(doc).exists() && !doc.getStopThread()) {
			if (verifyIMDocumentMD5(doc)) {
				errorMessageByCode(285212674, doc, callback);
				return;
			}
			renameFileToNoDrm(doc);
		}
		sendDownloadStep(3, doc, user, callback, 0, -1);
	}

	protected void confirmDownload(Object obj, IMUser user) throws Exception {
		sendJSON(new IMRequestParams(0, IMTypeReq.type.requestDownload, URL_SLA, user, null, null, null, obj));
	}

	private void sendDownloadStep(int cmd, IMDocumentsBusiness doc, IMUser user, IMCallback callback, long offset, int afterReq) {
		IMObjectDownload helper = getIMObjectDownload(doc);
		if (helper == null || doc.getStopThread()) {
			return;
		}
		IMRequestParams params = new IMRequestParams(cmd, IMTypeReq.type.requestDownload, URL_SLA, user, callback,
				getPrefix(doc, user.getIntMode()), null, doc, offset, afterReq);
		helper.setParams(params);
		helper.getHandler().obtainMessage(IMRequestMSG.MSG_CALLDOWNLOADMETHOD, params).sendToTarget();
	}

	/** Commands for a document bought through the store start with "android". */
	protected String getPrefix(IMDocumentsBusiness doc, int userMode) {
		return doc != null && doc.getHasReceipt() ? "android" : "";
	}

	// ------------------------------------------------------------------ answers

	@Override
	protected JSONObject validateJSON(Object JSONData, IMCallback pIMReq) throws JSONException {
		return JSONData instanceof String ? new JSONObject((String) JSONData) : null;
	}

	/**
	 * Tells whether a streamed answer came with an HTTP error, and reports it; true stops the
	 * step.
	 */
	protected boolean requestStatusIsOk(IMDocumentsBusiness doc, IMCallback callback) {
		JSonSender sender = getIMObjectDownload(doc).getJSonSender();
		if (sender != null && sender.status != 200 && sender.status != 206) {
			errorMessageByCode(285212673, doc, callback);
			return true;
		}
		return false;
	}

	/** Keeps what a download answer gives: DRM ids, hosts, credit, size and the file's MD5. */
	protected void decodeDwl(JSONObject json, IMDocumentsBusiness doc, IMCallback callback) throws Exception {
		if (json.has(mDrmSlaId)) {
			doc.setDrmSlaId(json.getInt(mDrmSlaId));
		}
		if (json.has(mKeyHost)) {
			doc.setKeyHost(json.getString(mKeyHost));
		}
		if (json.has(mDocSlaHost)) {
			doc.setDocslaHost(json.getString(mDocSlaHost));
		}
		if (json.has(mDocCredit)) {
			doc.setDocCredit(json.getInt(mDocCredit));
		}
		if (json.has("expectedsize")) {
			doc.setExpectedSize(json.getLong("expectedsize"));
		}
		if (json.has(mMd5)) {
			doc.setDocMD5Requested(toMarkers(Crypto.hexToBytes(json.getString(mMd5))));
		}
	}

	/**
	 * Writes a streamed answer: the file (cmd 2, appended to the part file) or the DRM block
	 * (cmd 3). True when the writing failed; a stopped download ends without error.
	 */
	protected boolean prepareWriteFile(int cmd, IMDocumentsBusiness doc, InputStream stream) {
		boolean drm = cmd == 3;
		File file = drm ? doc.getDrmFile() : partFile(doc);
		try (InputStream in = stream) {
			file.getParentFile().mkdirs();
			if (drm || streamWithMD5) {
				byte[] md5 = new byte[MD5_LENGTH];
				int read = 0;
				for (int n = 0; n >= 0 && read < MD5_LENGTH; read += n) {
					n = in.read(md5, read, MD5_LENGTH - read);
				}
				if (read < MD5_LENGTH) {
					return true;
				}
				if (drm) {
					doc.setDrmMD5Requested(toMarkers(md5));
				} else {
					doc.setDocMD5Requested(toMarkers(md5));
				}
			}
			if (!drm) {
				doc.setBytesDownloaded(file.length());
			}
			try (OutputStream out = new FileOutputStream(file, !drm)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					if (doc.getStopThread()) {
						return false;
					}
					out.write(buffer, 0, n);
					if (!drm) {
						doc.setByteDownloaded(n);
						if (doc.getExpectedSize() > 0) {
							doc.downloadPercentNotify(doc.getBytesDownloaded());
						}
					}
				}
			}
			if (!drm) {
				doc.setWritingIsFinished(true);
			}
			return false;
		} catch (IOException e) {
			Log.e(getClass().getName(), "prepareWriteFile", e);
			return true;
		}
	}

	/**
	 * True when the downloaded file does not match its MD5; such a file is dropped, so that the
	 * next download starts over.
	 */
	protected boolean verifyIMDocumentMD5(IMDocumentsBusiness doc) {
		File file = partFile(doc);
		int[] md5 = toMarkers(md5Of(file));
		boolean mismatch = md5 == null || !Arrays.equals(md5, doc.getDocMD5Requested());
		if (mismatch) {
			file.delete();
			doc.setBytesDownloaded(0);
		}
		return mismatch;
	}

	/** True when the DRM block matches its MD5. */
	protected boolean verifyDrmMD5(IMDocumentsBusiness doc) {
		int[] md5 = toMarkers(md5Of(doc.getDrmFile()));
		return md5 != null && Arrays.equals(md5, doc.getDrmMD5Requested());
	}

	/** The document's file (the part file, or the issue file once downloaded) becomes the file that waits for its DRM. */
	protected void renameFileToNoDrm(IMDocument doc) {
		File file = doc.getDocFile();
		if (file.exists() && !file.renameTo(noDrmFile((IMDocumentsBusiness) doc))) {
			Log.e(getClass().getName(), "renameFileToNoDrm failed: " + file);
		}
	}

	/**
	 * Applies the DRM block to the checked file, which gives the issue file, then confirms the
	 * download.
	 */
	protected boolean assembleDoc(IMDocumentsBusiness doc, IMCallback callback, IMUser user) throws Exception {
		File noDrm = noDrmFile(doc);
		File drm = doc.getDrmFile();
		if (!noDrm.exists() || !drm.exists()) {
			throw new FileNotFoundException(noDrm + " or " + drm);
		}
		byte[] block = readFile(drm);
		String path = noDrm.getAbsolutePath();
		String target = path.substring(0, path.length() - "nodrm".length());
		if (!JNICore.applyDRMblock(path, block, block.length, new String[]{target}, doc.getDlysDocId(), _context)) {
			return false;
		}
		noDrm.delete();
		drm.delete();
		// the document is Downloaded; the protocol tells its listener once the download is confirmed
		doc.setIsAssembled(true);
		confirmDownload(doc, user);
		return true;
	}

	// ------------------------------------------------------------------ request parameters

	protected JSONObject getJsonRight(IMDocumentsBusiness doc, IMUser user) throws JSONException {
		return IMDataManager.getRightForDocument(doc, user);
	}

	/** The right of a document that the store sold: the data manager sends its receipt. */
	protected JSONObject getJsonBillingRigth(IMDocumentsBusiness doc, IMUser user, int cmd) throws JSONException {
		return getJsonRight(doc, user);
	}

	/** The right that an outside transaction (a subscription) gives to a document. */
	protected JSONObject getJsonTransactionIdRigth(IMDocumentsBusiness doc, int cmd) throws JSONException {
		JSONObject right = new JSONObject();
		right.put(mTransactionId, doc.getExternTransactionId());
		right.put("docId", doc.getDlysDocId());
		return right;
	}

	protected void setScramblingVersion(JSONObject json, IMDocumentsBusiness doc) throws JSONException {
		json.put("scramblingVersion", JNICore.getScramblingVersion(doc.getDlysDocId()));
	}

	/** Requests for a document go through its own sender, which its thread may disconnect. */
	protected void setJsonSenderForDocument(IMDocumentsBusiness doc) {
		IMObjectDownload helper = doc != null ? getIMObjectDownload(doc) : null;
		if (helper == null) {
			js = new JSonSender();
			return;
		}
		if (helper.getJSonSender() == null) {
			helper.setJSonSender(new JSonSender());
		}
		js = helper.getJSonSender();
	}

	protected String[] getAvailableDeviceSignature(IMUser user) {
		return new String[]{user.getDevice().getDeviceSignature()};
	}

	/** Fetches the layout theme that the layout.json names, for the reader. */
	protected void downloadThemeForLayout(String path, String[] signatures) throws Exception {
		int archive = JNICore.openArchive(path, signatures,
				JNICore.flags.alfCATALOGENTRY.getVal() | JNICore.flags.alfXMLDESC.getVal(), _context);
		try {
			if (JNICore.openResult(archive) != OpeningResult.DOCOPEN_OK.getVal()) {
				return;
			}
			int content = JNICore.getZipSubFile(archive, "xmlcontentv3.dat");
			if (content == 0) {
				return;
			}
			JNICore.zipSubFileOpen(content);
			int index = JNICore.zipSubFileGetFileIndex(content, "layout.json");
			byte[] layout = index >= 0 ? JNICore.zipSubFileReadFile(content, index) : null;
			JNICore.zipSubFileClose(content);
			JNICore.releaseZipSubFile(content);
			if (layout != null && layout.length > 0) {
				String themeId = new JSONObject(new String(layout, "UTF-8")).optString("themeId");
				if (!themeId.isEmpty()) {
					new LayoutThemeHandler(_context, themeId);
				}
			}
		} finally {
			JNICore.closeArchive(archive);
		}
	}

	/** Saves the kiosk's skin archive (PAW protocol). */
	protected void getZipFile(String url) throws Exception {
		Object answer = new JSonSender().sendDownload(url, 0);
		if (answer instanceof InputStream) {
			try (InputStream in = (InputStream) answer;
				 OutputStream out = new FileOutputStream(new File(_context.getFilesDir(), "skin.zip"))) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			}
		}
	}

	@Override
	public void addRightForDocuments(List<IMDocument> mListDocuments, IMUser user, IMCallback pIMReq) {
		sendRequestToThread(_handlerRequestJSON,
				new IMRequestParams(user, IMTypeReq.type.requestAddRights, URL_SLA, mListDocuments, pIMReq, 401), 4);
	}

	// ------------------------------------------------------------------ audience count (OJD)

	/** Counts the document's opening where its catalog gives an OJD address. */
	@Override
	public void sendOjd(IMDocument document) {
		String url = document.getOjdUrl();
		if (url != null && !url.isEmpty()) {
			_handlerRequestJSON.obtainMessage(IMRequestMSG.MSG_CALLOJD, document).sendToTarget();
		}
	}

	@Override
	protected void _sendOjd(IMDocument document) {
		try {
			new OkHttpClient().newCall(new Request.Builder().url(document.getOjdUrl()).build()).execute().close();
		} catch (Exception e) {
			Log.e(getClass().getName(), "sendOjd", e);
		}
	}

	// ------------------------------------------------------------------ errors

	/** A download error also ends the document's download and tells its listener. */
	@Override
	protected void errorMessageByErrorCode(IMMError.Type code, IMDocument pIMDoc, IMCallback pIMReq) {
		downloadFailed(pIMDoc, code);
		super.errorMessageByErrorCode(code, pIMDoc, pIMReq);
	}

	@Override
	protected void errorMessageByException(Exception E, IMDocument pIMDoc, IMCallback pIMReq) {
		downloadFailed(pIMDoc, transformExecptionCode(E));
		super.errorMessageByException(E, pIMDoc, pIMReq);
	}

	private void downloadFailed(IMDocument doc, IMMError.Type code) {
		if (doc != null && getIMObjectDownload(doc) != null) {
			stopDownloadThread(doc);
			((IMDocumentsBusiness) doc).setDownloadIsInProgress(false);
			doc.donwloadError(code);
		}
	}

	// ------------------------------------------------------------------ files

	private static File partFile(IMDocumentsBusiness doc) {
		return new File(doc.getFilePath() + "/" + doc.getFileName() + doc.getPartFileName());
	}

	/** The checked file that waits for its DRM block, named as getPartDownloadedSize reads it. */
	private static File noDrmFile(IMDocumentsBusiness doc) {
		return new File(doc.getFilePath() + "/" + doc.getFileName() + (doc.hasLid() ? ".dlynodrm" : ".dlypnodrm"));
	}

	private static byte[] readFile(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			for (int n = 0; n >= 0 && read < data.length; read += n) {
				n = in.read(data, read, data.length - read);
			}
			return data;
		}
	}

	private static byte[] md5Of(File file) {
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				digest.update(buffer, 0, n);
			}
			return digest.digest();
		} catch (Exception e) {
			Log.e(IMRequestDownloader.class.getName(), "md5", e);
			return null;
		}
	}

	/** An MD5 as the documents keep it: one int (0 to 255) per byte. */
	private static int[] toMarkers(byte[] md5) {
		if (md5 == null) {
			return null;
		}
		int[] markers = new int[md5.length];
		for (int i = 0; i < md5.length; i++) {
			markers[i] = md5[i] & 0xff;
		}
		return markers;
	}
}
