/*
 * Publication record filled from explicit fields or from one row of content values through an
 * IMDocumentsBusinessPhenix. The content-values path copies numeric id, title, the "cover" url and
 * last document id out of that document once, so later getters return these stored values and
 * never re-read the document. Sort weight is set only by the field constructor, and validity and
 * update date only by their setters, with validity kept as a string.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import com.elvavia.IMObjects.IMPublication;

class IMPublicationBusinessPhenix extends IMPublicationBusiness {
    private IMDPublicationPhenix _publication;

    public IMPublicationBusinessPhenix(int id, String pub_title, String img_url, int last_doc_id, int pub_shortpoderation, String userId) {
        super(userId);
        _publication = new IMDPublicationPhenix();
        _publication.pubId = id;
        _publication.pubTitle = pub_title;
        _publication.imgUrl = img_url;
        _publication.lastDocId = last_doc_id;
        _publication.pubShortPonderation = pub_shortpoderation;
    }

    public IMPublicationBusinessPhenix(ContentValues cv, String userId) {
        super(userId);
        // Uses _userId, already set by super, which the private two-argument factory hands to the
        // document.
        factory(cv, _userId);
    }

    private void factory(ContentValues cv, String userId) {
        _publication = new IMDPublicationPhenix();
        _publication.lastdoc = new IMDocumentsBusinessPhenix(cv, userId);
        _publication.pubId = _publication.lastdoc.getPubId();
        _publication.pubTitle = _publication.lastdoc.getPubTitle();
        _publication.imgUrl = _publication.lastdoc.getCoverUrl("cover");
        _publication.lastDocId = _publication.lastdoc.getDocId();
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
        // Sorts by title through String.compareTo, which is case sensitive; a null title on this
        // side throws NullPointerException.
        return _publication.pubTitle.compareTo(pub.getTitle());
    }

}
