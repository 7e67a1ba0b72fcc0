/*
 * Keeps the anonymous and per-user catalogs in step with incoming rows for the IMBDStorePaw store.
 * setlistDoc creates or refreshes an IMDocumentsBusinessPaw and then passes the same row to
 * setlistPub, which only adds publications not yet indexed. A publication is valid when its folder
 * holds document files: setDocumentSatuts marks it valid once a document is Downloaded or Read,
 * and deleteDocFile clears the flag when the folder empties, in both the catalog and the store.
 * updateDownloadRigth keeps the site that setDocumentDownloaded later passes back to the store.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMSite;
import com.elvavia.IMObjects.IMUser;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONException;
import org.json.JSONObject;

class IMDataManagerPaw extends IMDataManager{
	/**
	 * Null until updateDownloadRigth runs; setDocumentDownloaded passes it to the store as it is.
	 */
	private IMSiteBusiness _site;
	
	public IMDataManagerPaw(String path,Context ctx,String dbName) {
		mPath = path;
		ID_DOC="docId";
		ID_PUB="pubId";
		mInstance=this;
		this.mContext=ctx;
		this.mDBName=dbName;
		start();
		init();
	}

	@Override
	protected void initDBManager() {
		// Every later cast to IMBDStorePaw relies on this store type.
		mStoreManager=new IMBDStorePaw(mContext,mPath, new IMBDSchema(mContext, mPath+"/"+mDBName, DBPAW.instance()));	
	}

	/**
	 * Left empty, so a publication's last document is never swapped here.
	 */
	@Override
	protected void updateLastDocument(ContentValues cv,String userId) {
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
				//We update the document, but we don't modify the current download if  necessary
				if(doesntHaveToUpdate(0,userId,cv,docs))
				{
					return;
				}
				udpateDocParams((IMDocumentsBusiness)docs._listdoc.get(index) , userId,cv);
			}
			else
			{
				IMDocument doc=new IMDocumentsBusinessPaw(cv,userId);
				if(IMDataManager.getFileIsCommon())
				{
					((IMDocumentsBusiness)doc).setFilePath(mPath+"/Docs/","-1");
				}
				else
				{
					((IMDocumentsBusiness)doc).setFilePath(mPath+"/Docs/",userId);	
				}
				docs.add(doc);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		setlistPub(cv,userId);
		docs.notifyAdd();
	}
	
    /**
     * Same save-and-restore around factory as the DLY flow, plus expectedSize; the saved status is
     * always put back, with no purchase check.
     */
    protected void udpateDocParams(IMDocumentsBusiness doc,String userId, ContentValues cv) 
    {
		int[] docMD5Requested=doc.getDocMD5Requested();	
		String drmEndDate=doc.getDrmEndDate();		
		String rid=doc.getRid();
		String docslaHost=doc.getDocslaHost();
    	String keyHost=doc.getKeyHost();
    	long expectedSize=doc.getExpectedSize();
    	IMDocState.Status status = (IMDocState.Status) doc.getStatus();

		boolean drmValidity=doc.getDrmValidity();
		long byteDownloaded=doc.getByteDownloaded();
		long bytesDownloaded=doc.getBytesDownloaded();
		
		if(!coverIsEquals(cv,doc.getCoverUrl("cover")))
		{
			String currentCoverName=doc.getFileCoverPath()+"/"+doc.getFileCoverName();
			File cover=new File(currentCoverName);
			if(!cover.delete())
			{
				Log.e(getClass().getName(), "Update cover : delete file error");
			}
		}
		
		doc.factory(cv);
		doc.setDocMD5Requested(docMD5Requested);
		doc.setStatus(status);
		doc.setRid(rid);
		doc.setDocslaHost(docslaHost);
		doc.setKeyHost(keyHost);	
		doc.setExpectedSize(expectedSize);
		doc.setDrmEndDate(drmEndDate);
		doc.setDrmValidity(drmValidity);
		doc.setByteDownloaded(byteDownloaded);
		doc.setBytesDownloaded(bytesDownloaded);
		if(IMDataManager.getFileIsCommon())
		{
			doc.setFilePath(mPath+"/Docs/","-1");
		}
		else
		{
			doc.setFilePath(mPath+"/Docs/",userId);	
		}
    }


	@Override
	protected void setlistPub(ContentValues cv,String userId) {
		try {
			IMCatalogPublications pubs=mAnonymousCatalogPubs;
			if(!"0".equals(userId))
			{
				pubs=mUserCatalogPubs;
			}			
			int index=pubs._index.indexOf(cv.getAsString("idPublication"));
			if(index==-1)
			{	
				IMPublicationBusiness iPub=new IMPublicationBusinessPaw(cv,userId);
				// A new publication starts invalid. It becomes valid if any subfolder of
				// Docs/<userId or -1 when files are common>/<pubId> holds a file matching docFilter.
				iPub._needUpdate=false;
				iPub.setIsValide(false);
				File dir=new File(mPath+"/Docs/"+(getFileIsCommon()?"-1":userId)+"/"+iPub.getPubId());
				if(dir.exists() && dir.listFiles().length>0)
				{
					for(File f:dir.listFiles())
					{
						if(f.list(docFilter).length>0)
						{
							iPub.setIsValide(true);
							break;
						}
					}
				}
				pubs.add(iPub);
				IMDocumentsBusiness doc=(IMDocumentsBusiness)iPub.getLastDoc();
				if(getFileIsCommon())
				{
					doc.setFilePath(mPath+"/Docs/","-1");
				}
				else
				{
					doc.setFilePath(mPath+"/Docs/",userId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		((IMBDStorePaw)mStoreManager).setDocumentExpectedSize(((IMDocument)object).getId(), ((IMDocument)object).getExpectedSize());
		int index=-1;
		if(pubs!=null)
		{
			index=pubs._index.indexOf(((IMDocument)object).getIdPublication());
		}
		if(index>-1)
		{
			IMPublicationBusiness objPub=(IMPublicationBusiness)pubs.getObjectAtIndex(index);	
			if(objPub!=null)
			{
				objPub.setNbDocDownloaded(objPub.getNbDocDownloaded()+1);
			}
		}
		((IMBDStorePaw)mStoreManager).updateCurrentDownload(_site);
	}

	@Override
	public JSONObject getRightDocument(IMDocument doc,IMUser user) throws JSONException 
	{
		IMDocumentsBusinessPaw docPaw=(IMDocumentsBusinessPaw) doc;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("logistic", docPaw.getLogistic());
		jsonObject.put("lpubid", docPaw.getLPubId());
		jsonObject.put("ldocid", docPaw.getLDocId());
		return jsonObject;
	}
	
	/*
	 * Keeps the site and updates its download rights in the store
	 */
	public void updateDownloadRigth(IMSite site){
		_site=(IMSiteBusiness) site;
		((IMBDStorePaw)mStoreManager).updateDownloadRigth(_site);
	}
	
	@Override
	public void setDocumentSatuts(Object object,String uId) {
		IMCatalogPublications pubs=mAnonymousCatalogPubs;
		if(!"0".equals(uId))
		{
			pubs=mUserCatalogPubs;
		}
		super.setDocumentSatuts(object, uId);
		IMDocument doc=(IMDocument) object;
		if(doc.getStatus()==IMDocState.Status.Downloaded || doc.getStatus()==IMDocState.Status.Read)
		{
			int index=pubs._index.indexOf(doc.getIdPublication());
			if(index>-1)
			{
				pubs.setValidePubAt(index, true);
			}
			((IMBDStorePaw)mStoreManager).validatePublication(doc.getPubId(), uId, 1);
		}
	}
	
	@Override
	public void deleteDocFile(IMDocument doc) {
		// pubDir is the document file's grandparent and is taken before the base class deletes the
		// file. Only when that folder ends up empty is the publication marked invalid in the
		// catalog and with 0 in the store, then re-sorted; the document catalog is filtered and
		// notified after every deletion.
		IMDocumentsBusiness docB=(IMDocumentsBusiness)doc;
		String userId=docB.getUserId();
		IMCatalog dcs=mAnonymousCatalogDocs;
		IMCatalogPublications pcs=mAnonymousCatalogPubs;
		if(!"0".equals(userId))
		{
			dcs=mUserCatalogDocs;
			pcs=mUserCatalogPubs;
		}
		File pubDir=doc.getDocFile().getParentFile().getParentFile();
		int index=pcs._index.indexOf(doc.getIdPublication());
		super.deleteDocFile(doc);
		if(pubDir.listFiles().length==0)
		{
			if(index>-1)
			{
				pcs.setValidePubAt(index, false);	
				((IMBDStorePaw)mStoreManager).validatePublication(doc.getPubId(), docB.getUserId(), 0);
			}
			pcs.sort(8);
			pcs.notifyRemove();
		}
		dcs.filter(2);
		dcs.notifyRemove();
	}
	
	@Override
	protected boolean coverIsEquals(ContentValues cv,String url)
	{
		try {
			return url.equals(cv.getAsString("imgCoverUrl"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Accepts a file name ending with any entry of IMExtension.extensions; an empty array accepts
	 * nothing.
	 */
	FilenameFilter docFilter=new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String filename) {
			String[] extensions=IMExtension.extensions;
			for(String ext:extensions)
			{
				if(filename.endsWith(ext))
				{
					return true;	
				}
			}
			
			return false;
		}
	};
}
