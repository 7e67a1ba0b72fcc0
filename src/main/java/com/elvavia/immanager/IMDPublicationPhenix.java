/*
 * Same publication fields as the Paw record except the text publicationId, with validity held as
 * text defaulting to "true".
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;

class IMDPublicationPhenix {

    public IMDocument lastdoc;
    public int lastDocId;
    public int pubId;
    public String pubTitle = "";
    public String isValide = "true";
    public String update_date = "";
    public int pubShortPonderation = 0;
    public String imgUrl = "";
}
