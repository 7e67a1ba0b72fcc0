/*
 * Base for publication wrappers that keeps the owning user id and a need-update flag, answers
 * whether stored content values differ from the last document, and supplies default getters
 * returning null, 0 or false that each subclass replaces with its own data.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPublication;

class IMPublicationBusiness extends IMPublication  implements Comparable{
	/**
	 * Defaults to "0", but the only constructor overwrites it, so a null argument leaves it null.
	 */
	protected String _userId = "0";
	public boolean _needUpdate;
	public IMPublicationBusiness(String userId){
		_userId = userId;
	}
	@Override
	public void setNeedUpdate(boolean value){
		_needUpdate = value;
	}
	@Override
	public boolean hasNeedUpdate(){
		return _needUpdate;
	}
	public String getUserId(){
		return _userId;
	}
	/*
	 * returns true if publication need update
	 */
	public boolean compare(ContentValues cv){
		// The cast needs getLastDoc to yield an IMDocumentsBusiness, else a ClassCastException is
		// thrown; with no last document the publication is reported as not needing an update.
		IMDocumentsBusiness doc = (IMDocumentsBusiness) getLastDoc();
		if(doc != null){
			return !doc.compare(cv);
		}
		return false;
	}

	@Override
	public String getCoverUrl() {
		return null;
	}

	@Override
	public int getPubId() {
		return 0;
	}

	@Override
	public String getTitle() {
		return null;
	}

	public int getNbDocDownloaded() {
		return 0;
	}

	@Override
	protected boolean getIsValide() {
		return false;
	}

	@Override
	protected String getUpdateDate() {
		return null;
	}

	@Override
	public int getLastDocId() {
		return 0;
	}

	@Override
	protected void setIsValide(boolean isvalide) {

	}

	@Override
	protected void setUpdateDate(String updatedate) {

	}

	public void setNbDocDownloaded(int nbdocdownloaded) {

	}

    protected void factory(ContentValues cv){

    }

	@Override
	public int getPubSortPonderation() {
		return 0;
	}

    public void setLastDoc(IMDocument lastdoc) {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        return 0;
    }
}
