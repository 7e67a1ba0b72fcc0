/*
 * Publication record filled either from explicit fields or from one row of content values, after
 * which each getter returns the stored copy rather than reading a document. The content-values
 * path derives publication id, numeric id, title and last document id from an
 * IMDocumentsBusinessPaw and keeps that document, but leaves the cover url and sort weight unset;
 * the field constructor sets those and leaves the document and publication id unset.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPublication;

class IMPublicationBusinessPaw extends IMPublicationBusiness{
	private IMDPublicationPaw _publication;
	public IMPublicationBusinessPaw(int id
									, String pub_title
									, String img_url
									, int last_doc_id
                                    , int pub_shortponderation
                                    , String userId){
		super(userId);
        _publication = new IMDPublicationPaw();
		_publication.pubId = id;
		_publication.pubTitle = pub_title;
		_publication.imgUrl = img_url;
		_publication.lastDocId = last_doc_id;
		_publication.pubShortPonderation = pub_shortponderation;
	}
	public IMPublicationBusinessPaw(ContentValues cv, String userId){
		super(userId);
		// Calls the private two-argument factory, not the inherited one-argument factory, which
		// does nothing.
		factory(cv, _userId);
	}
	private void factory(ContentValues cv, String userId){
		_publication = new IMDPublicationPaw();
		IMDocument doc = new IMDocumentsBusinessPaw(cv, userId);
		_publication.publicationId = doc.getIdPublication();
		_publication.pubId = doc.getPubId();
		_publication.pubTitle = doc.getPubTitle();
		_publication.lastDocId = doc.getDocId();
		_publication.lastdoc = doc;
	}
	@Override
	public IMDocument getLastDoc() {
		return _publication.lastdoc;
	}
	@Override
	public int getPubId() {
		return _publication.pubId;
	}
	@Override
	public String getCoverUrl() {
		return _publication.imgUrl;
	}

	@Override
	public int getPubSortPonderation() {
		return _publication.pubShortPonderation;
	}

	@Override
	public String getTitle() {
		return _publication.pubTitle;
	}
	@Override
	public String getIdPublication() {
		return _publication.publicationId;
	}
	@Override
	protected boolean getIsValide() {
		return Boolean.parseBoolean(_publication.isValide);
	}
	@Override
	protected String getUpdateDate() {
		return _publication.update_date;
	}
	@Override
	public int getLastDocId() {
		return _publication.lastDocId;
	}
	@Override
	protected void setIsValide(boolean isvalide) {
		_publication.isValide = String.valueOf(isvalide);
	}
	@Override
	protected void setUpdateDate(String updatedate) {
		_publication.update_date = updatedate;

	}
	@Override
	public int compareTo(@NonNull Object o) {
		IMPublication pub = (IMPublication) o;
		// Compares this title with the other's getTitle, so a null title on this side throws
		// NullPointerException; the other object only needs to be an IMPublication.
		return _publication.pubTitle.compareTo(pub.getTitle());
	}
	
}
