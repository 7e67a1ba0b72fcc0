/*
 * Publication built from one row of content values: factory wraps the row in an
 * IMDocumentsBusinessDLY held as the last document, and most getters read through that document,
 * falling back to -1, an empty string or 0 once setLastDoc has cleared it. Title and publication
 * id are copied from the document into the held record on each call, so the record keeps the last
 * value read. Validity and update date live only in the record, with validity stored as a string.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPublication;

class IMPublicationBusinessDLY extends IMPublicationBusiness{
	private IMDPublication _publication;
	public IMPublicationBusinessDLY(ContentValues cv, String userId){
		super(userId);
		// Runs after super has set _userId, which factory passes on to the document.
		factory(cv);
	}
    @Override
    protected void factory(ContentValues cv){
    	_publication = new IMDPublication();
        _publication.lastdoc = new IMDocumentsBusinessDLY(cv, _userId);
    }
    @Override
    public int getPubId(){
    	if(_publication.lastdoc != null)
    		return _publication.lastdoc.getPubId();
    	else
    		return -1;
    }
	@Override
	public String getCoverUrl() {
		if(_publication.lastdoc != null)
			return _publication.lastdoc.getCoverUrl("cover");
		else
			return "";
	}
	@Override
	public String getTitle(){
		if(_publication.lastdoc != null){
			_publication.title = _publication.lastdoc.getPubTitle();
		}
		return _publication.title;
	}
	@Override
	public String getIdPublication() {
		if(_publication.lastdoc != null){
			_publication.publicationId = _publication.lastdoc.getIdPublication();
		}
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
		if(_publication.lastdoc != null){
			// The document id is a string, so a non-numeric id makes parseInt throw
			// NumberFormatException.
			return Integer.parseInt(_publication.lastdoc.getId());
		} else
			return -1;
	}
	@Override
	public IMDocument getLastDoc(){
		return _publication.lastdoc;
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
		// Orders by the publication titles of both last documents; the other object must be an
		// IMPublication whose getLastDoc is non-null, else a ClassCastException or
		// NullPointerException is thrown.
		IMPublication pub = (IMPublication) o;
		return this.getLastDoc().getPubTitle().compareTo(pub.getLastDoc().getPubTitle());
	}

	@Override
	public void setNbDocDownloaded(int nbdocdownloaded) {
		_publication.nb_downloaded = nbdocdownloaded;
	}

	@Override
	public int getNbDocDownloaded() {
		// A count stored through setNbDocDownloaded stays hidden while there is no last document.
		if(_publication.lastdoc == null)
			return 0;
		else
			return _publication.nb_downloaded;
	}

    @Override
    public void setLastDoc(IMDocument lastdoc) {
        _publication.lastdoc = lastdoc;
    }

	@Override
	public int getPubSortPonderation() {
        if(_publication.lastdoc != null)
            return _publication.lastdoc.getPubSortPonderation();
        else
            return 0;
	}

}
