/*
 * Keeps the anonymous and per-user catalogs of documents and publications in step with incoming
 * ContentValues rows. Every entry point uses the anonymous catalogs when the user id is "0" and
 * the user catalogs otherwise. setlistDoc and setlistPub either build a new business object or
 * refresh an existing one through factory, and udpateDocParams saves the local download and rights
 * state around factory so a refresh keeps it. Downloads and deletions move each publication's
 * downloaded-document count up or down. getRightDocument builds the JSON proving a right to a
 * document, trying a store receipt first, then lid, rid and prid.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMUser;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class IMDataManagerDLY extends IMDataManager{
	/**
	 * Subfolder under mPath handed to setFilePath, together with "-1" when files are shared by all
	 * users or with the user id otherwise.
	 */
	private final static String DOCFOLDERS = "/Docs/";

	public IMDataManagerDLY(String path,Context ctx,String dbName,boolean isReset) {
		mPath = path;
		mInstance=this;
		this.mContext=ctx;
		this.mDBName=dbName;
		start();
		init();
		if(isReset)
		{
			// The wipe is only posted here, so it runs as a later task on mHandlerDataManager,
			// after start and init have been called.
			totalWipeOut();			
		}
	}
	
	/**
	 * Clears the store first, then removes everything under mPath except the database file, all
	 * inside one task posted to the data manager handler rather than on the caller's thread.
	 */
	private void totalWipeOut() {
		mHandlerDataManager.post(new Runnable() {
			@Override
			public void run() {
				mStoreManager.totalWipeOut();
				File file=new File(mPath);
				if(file.exists())
				{
					deleteContent(file);
				}
			}

		});
	}

	/**
	 * Depth-first, so a folder's contents go before the folder itself; File.delete fails on a
	 * non-empty directory. Only the entry whose absolute path equals getDBPath is skipped, so a
	 * folder holding it stays non-empty and its delete silently returns false.
	 */
	private void deleteContent(File folder) {
		/*
         * On recherche les fichiers contenus dans le r√©pertoire jusqu'ici
         */
		for (File child : folder.listFiles()) {
			if (!child.getAbsolutePath().equals(getDBPath())) {
				if (child.isDirectory()) {
					deleteContent(child);
				}
				child.delete();
			}

		}

	}


	@Override
	protected void initDBManager() {
		// The schema opens the database at getDBPath with the DBDLY.instance() definition;
		// totalWipeOut relies on that same path to spare the file.
		mStoreManager=new IMBDStore(mContext,mPath, new IMBDSchema(mContext, getDBPath(), DBDLY.instance()));	
	}
	
	/**
	 * For example mPath "/data/im" and mDBName "im.db" give "/data/im/im.db".
	 */
	private String getDBPath() {
		return mPath+"/"+mDBName;
	}

	@Override
	protected void setlistDoc(ContentValues cv,String userId) throws Exception{
		IMCatalogDocuments docs=mAnonymousCatalogDocs;
		if(!"0".equals(userId))
		{
			docs=mUserCatalogDocs;
		}
		try {
			int index=docs._index.indexOf(cv.getAsString("_id"));
			if(index>-1)
			{
				//We update the document, but we don't modify the current download if necessary
				if(doesntHaveToUpdate(0,userId,cv,docs))
				{
					IMDocumentsBusinessDLY doc=(IMDocumentsBusinessDLY) docs._listdoc.get(index);
					if(doc.getAndroidProductId()!=null)
					{
						// A receipt counts only for the anonymous user "0"; for any other user the
						// flag is false even when the item was bought.
						boolean isCurrent=itemHasBeenPurchasedForUser(doc, userId) && "0".equals(userId);
						doc.setHasReceipt(isCurrent);	
					}
					return;
				}
				else
				{         
					IMDocument doc=docs._listdoc.get(index);
					//We don't modify the current downloading document
					if(mStoreManager.billingDocIsDownloaded(doc))
					{
						return;
					}
				}
				
				udpateDocParams((IMDocumentsBusiness)docs._listdoc.get(index) , userId,cv);
			}
			else
			{
				IMDocument doc=new IMDocumentsBusinessDLY(cv,userId);
				if(doc.getAndroidProductId()!=null)
				{
					boolean isCurrent=itemHasBeenPurchasedForUser(doc, userId) && "0".equals(userId);
					((IMDocumentsBusinessDLY)doc).setHasReceipt(isCurrent);	
				}
				// With shared files every user's documents sit under Docs/-1 instead of
				// Docs/<userId>.
				if(IMDataManager.getFileIsCommon())
				{
					((IMDocumentsBusiness)doc).setFilePath(mPath+DOCFOLDERS,"-1");
				}
				else
				{
					((IMDocumentsBusiness)doc).setFilePath(mPath+DOCFOLDERS,userId);	
				}
				docs.add(doc);
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "setListDoc", e);
			return;
		}
		docs.notifyAdd();
	}
	
    /**
     * factory overwrites fields from the row, so the MD5 requests, DRM data, rid, hosts, static
     * URL, bounce auth, byte counters and status are read first and put back afterwards.
     */
    protected void udpateDocParams(IMDocumentsBusiness doc,String userId, ContentValues cv) 
    {
    	doc.mUserId=userId;
		int[] DocMD5Requested=doc.getDocMD5Requested();

		String drmEndDate=doc.getDrmEndDate();
		String rid=doc.getRid();
		String docslaHost=doc.getDocslaHost();
    	String keyHost=doc.getKeyHost();
		
		boolean hasReceipt=false;
		IMDocState.Status status = (IMDocState.Status) doc.getStatus();
		
		// An anonymous user without a purchase for a billed item has the saved status replaced by
		// Buy.
		if(userId.equals("0") && doc.getAndroidProductId()!=null && !itemHasBeenPurchasedForUser(doc,userId))
		{
			status=IMDocState.Status.Buy;
		}

		boolean drmValidity=doc.getDrmValidity();
		String staticUrl=doc.getStaticUrl();
		String staticUrlMD5=doc.getStaticUrlMD5();
		int bounceAuth=doc.getBounceAuth();
		long byteDownloaded=doc.getByteDownloaded();
		long bytesDownloaded=doc.getBytesDownloaded();
		
		// Runs before factory, while the document still names the old cover file; a changed or
		// missing coverUrl removes that file.
		if(!coverIsEquals(cv,doc.getCoverUrl("cover")))
		{
			String currentCoverName= doc.getFileCoverPath().concat("/").concat(doc.getFileCoverName()) ;
			File cover=new File(currentCoverName);
			if(!cover.delete())
			{
				Log.e(getClass().getName(), "Update cover : delete file error");
			}
		}
		
		doc.factory(cv);
		doc.setDocMD5Requested(DocMD5Requested);
		if(doc.getAndroidProductId()!=null)
		{		
			hasReceipt=itemHasBeenPurchasedForUser(doc,userId) && "0".equals(userId);
			doc.setHasReceipt(hasReceipt);
			// For billed items the status the document holds after setHasReceipt replaces both the
			// saved status and the Buy override.
			status = (com.elvavia.IMObjects.IMDocState.Status) doc.getStatus();
		}
		doc.setStatus(status);
		doc.setRid(rid);
		doc.setDocslaHost(docslaHost);
		doc.setKeyHost(keyHost);		
		doc.setDrmEndDate(drmEndDate);
		doc.setDrmValidity(drmValidity);
		doc.setBounceAuth(bounceAuth);
		doc.setStaticUrlMD5(staticUrlMD5);
		doc.setStaticUrl(staticUrl);
		doc.setByteDownloaded(byteDownloaded);
		doc.setBytesDownloaded(bytesDownloaded);
		if(IMDataManager.getFileIsCommon())
		{
			doc.setFilePath(mPath+DOCFOLDERS,"-1");
		}
		else
		{
			doc.setFilePath(mPath+DOCFOLDERS,userId);	
		}
    }


	@Override
	protected void setlistPub(ContentValues cv,String userId) {
		IMCatalogPublications pubs=mAnonymousCatalogPubs;
		if(!"0".equals(userId))
		{
			pubs=mUserCatalogPubs;
		}			
		try {
			String pubId=cv.getAsString("idPublication");
			int index=pubs._index.indexOf(pubId);
			if(index>-1)
			{			
				IMPublicationBusiness iPub =(IMPublicationBusiness)pubs._listPub.get(index);
				int nbDocDonwloaded =iPub.getNbDocDownloaded();
				iPub._needUpdate=true;
				if(doesntHaveToUpdate(1,userId,cv,pubs))
				{
					return;
				}
				iPub.factory(cv);
				IMDocumentsBusiness doc=(IMDocumentsBusiness)iPub.getLastDoc();
				if(IMDataManager.getFileIsCommon())
				{
					doc.setFilePath(mPath+DOCFOLDERS,"-1");
				}
				else
				{
					doc.setFilePath(mPath+DOCFOLDERS,userId);	
				}
				iPub.setNbDocDownloaded(nbDocDonwloaded);
			}
			else
			{
				IMPublicationBusiness iPub=new IMPublicationBusinessDLY(cv,userId);
				pubs.add(iPub);
				iPub._needUpdate=true;
				IMDocumentsBusiness doc=(IMDocumentsBusiness)iPub.getLastDoc();
				if(IMDataManager.getFileIsCommon())
				{
					doc.setFilePath(mPath+DOCFOLDERS,"-1");
				}
				else
				{
					doc.setFilePath(mPath+DOCFOLDERS,userId);	
				}
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "setlistPub", e);
			return;
		}
		pubs.notifyAdd();		
	}

	@Override
	public void setDocumentDownloaded(Object object) {
		String userId=((IMDocumentsBusiness)object).getUserId();
		IMCatalogPublications pubs=mAnonymousCatalogPubs;
		if(!"0".equals(userId))
		{
			pubs=mUserCatalogPubs;
		}
		mStoreManager.setDocumentDownloaded(((IMDocument)object).getId(),((IMDocument)object).getUserId());
		IMPublicationBusiness objPub=null;
		if(pubs!=null)
		{
			int index=pubs._index.indexOf(((IMDocument)object).getIdPublication());
			if(index>-1)
			{
				objPub=(IMPublicationBusiness)pubs.getObjectAtIndex(index);	
				if(objPub!=null)
				{
					objPub.setNbDocDownloaded(objPub.getNbDocDownloaded()+1);
				}
			}
		}
	}

	@Override
	protected void updateLastDocument(ContentValues cv,String userId) {
		IMCatalogDocuments docs=mAnonymousCatalogDocs;
		IMCatalogPublications pubs=mAnonymousCatalogPubs;
		if(!"0".equals(userId))
		{
			docs=mUserCatalogDocs;
			pubs=mUserCatalogPubs;
		}			
		int index=pubs._index.indexOf(cv.getAsString("idPublication"));
		if(index>-1)
		{
			IMPublicationBusiness iPub=(IMPublicationBusiness)pubs.getObjectAtIndex(index);
			if(iPub!=null && iPub.getLastDoc().getDlysDocId().equals(cv.getAsString("dlysdocid")))
			{
				String id=iPub.getLastDoc().getId();
				index=docs._index.indexOf(id);
				IMDocumentsBusiness doc=null;
				if(index>-1)
				{
					doc=(IMDocumentsBusiness)docs._listdoc.get(index);	
					iPub.setLastDoc(doc);	
				}
				if(doc!=null)
				{
					doc.docNotify();
				}	
			}
		}
	}
	
	@Override
	public JSONObject getRightDocument(IMDocument doc,IMUser user) throws JSONException 
	{
		JSONObject jsonObject = new JSONObject();
		IMDocumentsBusiness docBusiness=(IMDocumentsBusiness)doc;
		if(docBusiness.getHasReceipt())
		{
			JSONObject data=mInstance.mStoreManager.getItemReceiptForUser(doc,user);
			String projectId = data.optString("productId",doc.getAndroidProductId());
				JSONObject androidTokenObject=new JSONObject();
				androidTokenObject.put("docId", doc.getDlysDocId());
				androidTokenObject.put("productId", projectId);
				if(data.has("orderId"))
				{
					androidTokenObject.put("orderId", data.get("orderId"));	
				}
				else
				{
					androidTokenObject.put("orderId", mDeviceSignature+doc.getAndroidProductId());
				}
				
				androidTokenObject.put("packageName", data.get("packageName"));
				androidTokenObject.put("purchaseToken", data.get("purchaseToken"));
	
				jsonObject.put("androidToken", androidTokenObject);
		}
		else if(doc.hasLid()) 
		{					
			jsonObject.put("lid",((IMDocumentsBusinessDLY) doc).getLId());
		}
		else if(doc.hasRid()) 
		{
			jsonObject.put("rid", new JSONObject(docBusiness.getRid()));
		}
		else if(doc.hasPRid())
		{
			jsonObject.put("prid", new JSONObject(docBusiness.getPrid()));
		}
		return jsonObject;
	}


	@Override
	public void deleteDocFile(IMDocument doc) {
		String userId=doc.getUserId();
		IMCatalog dcs=mAnonymousCatalogPubs;
		if(!"0".equals(userId))
		{
			dcs=mUserCatalogPubs;
		}
		
		IMPublicationBusiness objPub=null;
		int index=dcs._index.indexOf(doc.getIdPublication());
		if(index>-1)
		{
			objPub=(IMPublicationBusiness)dcs.getObjectAtIndex(index);
		}
		if(objPub!=null)
		{
			objPub.setNbDocDownloaded(objPub.getNbDocDownloaded()-1);
		}
		super.deleteDocFile(doc);
	}
	
	@Override
	protected boolean coverIsEquals(ContentValues cv,String url)
	{
		try {
			return url.equals(cv.getAsString("coverUrl"));
		} catch (Exception e) {
			Log.e(getClass().getName(), "coverIsEquals", e);
		}
		return false;
	}
}
