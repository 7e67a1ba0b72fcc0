/*
 * Keeps the in-memory document and publication catalogs in step with database rows, with one
 * catalog pair for the anonymous user (id "0") and one for the logged-in user. The constructor
 * sets the path, context and store name, then calls start() and init(); initDBManager builds the
 * store over a schema file under that path. setlistDoc and setlistPub add a new business object
 * for an unseen "_id" or refresh an existing one, and a document refresh keeps its download, DRM
 * and status fields across the reload from the row. Status changes are written back through
 * mStoreManager.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMStoreManager.IMStoreMananger;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.thread.IMCallback;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMDataManagerPhenix extends IMDataManager {

	/**
	 * All fields are assigned before start() and init() are called, so they are already set when
	 * those inherited calls run.
	 */
	public IMDataManagerPhenix(String aPath, Context aContext, String aStoreName) {
		mPath = aPath;
		ID_PUB = "dlyPubId";
		ID_DOC = "dlyDocId";
		
		mInstance = this;
		mContext = aContext;
		mDBName = aStoreName;
		
		start();
		
		init();
	}

	@Override
	protected void initDBManager() {
		// The schema file sits at mPath + "/" + mDBName, so a path "/data/app" with store
		// "store.db" gives "/data/app/store.db".
		mStoreManager = new IMBDStorePhenix(mContext, mPath, new IMBDSchema(mContext, mPath+"/"+mDBName, DBPhenix.instance()));
	}
	
	@Override
	protected void setlistDoc(ContentValues row, String userId) throws Exception {
		
		IMDocument businessItem;
	
		// A user id of "0" selects the anonymous catalog, and any other id selects the user
		// catalog.
		IMCatalogDocuments catalog = mAnonymousCatalogDocs;
		if(!"0".equals(userId)) catalog = mUserCatalogDocs;
		
		// The code reads _listdoc at the same position it finds the "_id" in _index.
		int pos = catalog._index.indexOf(row.getAsString("_id"));
	
		if (pos > -1) {
			// Kind 0 marks a document row; the method returns early when the row needs no update.
			if(doesntHaveToUpdate(0,userId,row,catalog))
				return;
			
			businessItem = catalog._listdoc.get(pos);

			if (businessItem == null) {
				Log.d(getClass().getName(), "doc non trouvé................................");
				return;
			}
			
			udpateDocParams((IMDocumentsBusiness)businessItem, userId, row);
				
		} else {	
			// The files of a new document go under mPath + "/Docs/", in folder "-1" when files are
			// common and otherwise in the user id folder.
			businessItem = new IMDocumentsBusinessPhenix(row, userId);
			((IMDocumentsBusiness)businessItem).setFilePath(mPath.concat("/Docs/"), (mFileIsCommon)?"-1":userId);
			((IMDocumentsBusiness)businessItem).verifyDlyExist();
			catalog.add(businessItem);
		}
	}
	
	/**
	 * Saves the local download, DRM, host and status fields, lets factory(row) reload the document
	 * from the row, then restores the saved values so the reload keeps them. A changed cover URL
	 * deletes the cached cover file first.
	 */
	protected void udpateDocParams(IMDocumentsBusiness doc, String userId, ContentValues row) {
		IMDocState.Status status 	= (IMDocState.Status)doc.getStatus();
		int[] 	md5Code 			= doc.getDocMD5Requested();
		String 	rid 				= doc.getRid();
		String	docSLAHost 			= doc.getDocslaHost();
		String	keyHost 			= doc.getKeyHost();
		String	drmEndDate 			= doc.getDrmEndDate();
		String	staticUrl 			= doc.getStaticUrl();
		String	staticUrlMD5 		= doc.getStaticUrlMD5();
		int		bounceAuth			= doc.getBounceAuth();
		boolean	drmValidity			= doc.getDrmValidity();
		long	byteDownloaded		= doc.getByteDownloaded();
		long	bytesDownloaded		= doc.getBytesDownloaded();
		
		String user = doc.getUserId();
		String cover = doc.getCoverUrl("cover");
		
		/* Mise a jour de la Cover si besoin */
		if(!coverIsEquals(row,cover)){
			File mFile = new File(doc.getFileCoverPath() + "/" + doc.getFileCoverName());
			if(!mFile.delete())
				Log.e(getClass().getName(),"Update cover : delete file error");
		}
		
		doc.factory(row);
		
		doc.setDocMD5Requested(md5Code);
		doc.setStatus(status);
		doc.setRid(rid);
		doc.setDocslaHost(docSLAHost);
		doc.setKeyHost(keyHost);
		doc.setDrmEndDate(drmEndDate);
		doc.setDrmValidity(drmValidity);
		doc.setByteDownloaded(byteDownloaded);
		doc.setBytesDownloaded(bytesDownloaded);
		doc.setByteDownloaded(byteDownloaded);
		doc.setBytesDownloaded(bytesDownloaded);
		doc.setBounceAuth(bounceAuth);
		doc.setStaticUrlMD5(staticUrlMD5);
		doc.setStaticUrl(staticUrl);
		
		// The folder uses the document's earlier user id, read before factory(row), not the userId
		// argument.
		if(getFileIsCommon())
			doc.setFilePath(mPath.concat("/Docs/"), "-1");
		else
			doc.setFilePath(mPath.concat("/Docs/"), user);
	
		doc.setUserId(user);
		
		if(userId.equals("0"))
			doc.setIsValide(true);
		
		/* Si le document etait lu ou telecharge alors mettre a jour son etat */
		if(doc.getStatus() == IMDocState.Status.Read || doc.getStatus() == IMDocState.Status.Downloaded){
			setDocumentSatuts(doc, doc.getUserId());
		}
	}

	@Override
	protected void _setCatalog(Object listDoc, final int nb_items, String userId, IMCallback callback, JSONObject jobj, boolean isLoged) {
		
		/* on recupere les documents dans la DB */
		reloadCatalogFromDB(new String[]{userId},nb_items);
		
		super._setCatalog(listDoc, nb_items, userId, callback, jobj, isLoged);
		
		/* Le Catalogue recupere est vide */
		if(listDoc == null || ((List) listDoc).isEmpty()){
			if("0".equals(userId)){

				/* reset anonymous Catalog Objects */
				cleanAnonymousCatalog();
				
			}else{
				
				/* reset identified Catalog Objects */
				cleanUserCatalog();
					
			}
		}
	}
		
	@Override
	protected void setlistPub(ContentValues row, String userId) {
		
		try {
			IMCatalogDocuments catalogDoc = mAnonymousCatalogDocs;
			IMCatalogPublications catalog = mAnonymousCatalogPubs;
			if (!"0".equals(userId)) {
				catalog = mUserCatalogPubs;
				catalogDoc = mUserCatalogDocs;
			}
			// Publications are indexed by their Integer "_id".
			int pos = catalog._index.indexOf(row.getAsInteger("_id"));
			if(pos>-1) {
				if(doesntHaveToUpdate(1,userId,row,catalog))
					return;
					
				// An existing publication is replaced, not updated: the entry found by "dlyPubId"
				// is removed and a newly built object is added.
				int pos1=catalog._index.indexOf(Integer.parseInt(row.getAsString("dlyPubId")));
				if (pos1>-1){
					catalog.remove((IMPublicationBusiness) catalog.getObjectAtIndex(pos1));
				}
				
				IMPublicationBusiness pub = new IMPublicationBusinessPhenix(row, userId);
				catalog.add(pub);
			}else{
				IMPublicationBusiness pub = new IMPublicationBusinessPhenix(row, userId);
				catalog.add(pub);
			}
		} catch (Exception e) {
			// Failures are only logged, so one bad row does not stop the caller.
			Log.e(getClass().getName(),Arrays.toString(e.getStackTrace()));
		}
	}
	
	@Override
	public void setDocumentSatuts(Object document, final String userID) {
		// The status is stored as the string from IMDocState.enumToString.
		mStoreManager.setDocumentSatuts(userID,
				((IMDocumentsBusiness) document).getId(),
				IMDocState.enumToString(((IMDocumentsBusinessPhenix)document).getStatus()));
	}
	
	@Override
	public void setDocumentDownloaded(Object arg) {
		mStoreManager.setDocumentDownloaded(((IMDocument)arg).getId(),((IMDocument)arg).getUserId());
	}

	@Override
	public JSONObject getRightDocument(IMDocument doc, IMUser user) throws JSONException{
		JSONObject paramsJson = new JSONObject();
		
		if(((IMDocumentsBusiness)doc).getPrid() != null 
				&& !"".equals(((IMDocumentsBusiness)doc).getPrid()))
			paramsJson.put("prid", ((IMDocumentsBusiness)doc).getPrid());
		else
			if(((IMDocumentsBusiness)doc).getRid() != null 
					&& !"".equals(((IMDocumentsBusiness)doc).getRid()))
				paramsJson.put("rid", new JSONObject(((IMDocumentsBusiness)doc).getRid()));
			else
				paramsJson.put("dlyDocId", ((IMDocumentsBusiness)doc).getDocId());
			
		return paramsJson;
	}

	@Override
	protected boolean coverIsEquals(ContentValues row, String url2) {
		
		try {
			JSONArray availPicture = new JSONArray(row.getAsString("availPictures"));
		
			for (int i = 0; i < availPicture.length(); i++) {
				
				JSONObject availPictureObject = new JSONObject(availPicture.get(i).toString());
			
				if(availPictureObject.getString("type")
						.equals("cover")){
					
					return url2.equals(availPictureObject.getString("url"));
				}
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return false;
	}

	@Override
	public void setStatusForEachInstanceOfDeletedDocument(IMDocument doc) {
		
		super.setStatusForEachInstanceOfDeletedDocument(doc);
		// When documents are common, the entry with the same id in the other catalog is also set
		// to NotDownloaded.
		if(AppConfig.getDocumentsAreCommon()){
			
			if(mAnonymousCatalogDocs._listdoc.contains(doc)){
				int pos = mUserCatalogDocs._index.indexOf(doc.getId());
				if (pos > -1)
					mUserCatalogDocs._listdoc.get(pos).setStatus(IMDocState.Status.NotDownloaded);
			}
			if(mUserCatalogDocs._listdoc.contains(doc)){
				int pos = mAnonymousCatalogDocs._index.indexOf(doc.getId());
				if (pos > -1)
					mAnonymousCatalogDocs._listdoc.get(pos).setStatus(IMDocState.Status.NotDownloaded);
			}
		}
	}


	//----------------DLY-APK div-------------------
	
	@Override
	protected void updateLastDocument(ContentValues theDocument, String aUserId) { }//to pass on the super method

	//----------------------------------------------
}
