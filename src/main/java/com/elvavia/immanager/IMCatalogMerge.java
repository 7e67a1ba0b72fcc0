/*
 * Builds a catalog from two others: every document of the first is added, then each document of
 * the second is matched by id against the merged list and added or substituted according to a
 * MergeType. Both sources are read through a cast to IMCatalogDocuments, so they have to be of
 * that type; a null source is skipped.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IMCatalogMerge extends IMCatalogDocuments{

    /**
     * ALL replaces a match or adds the new document; IF_EXISTS only replaces matches;
     * IF_ABSENT_BUT_DOWNLOADED only adds downloaded documents whose id is not yet present.
     */
    public static enum MergeType{
        ALL,
        IF_EXISTS,
        IF_ABSENT_BUT_DOWNLOADED
    }

    public IMCatalogMerge(IMCatalog catalog1, IMCatalog catalog2) {
        this(catalog1, catalog2, MergeType.ALL);
    }

    public IMCatalogMerge(IMCatalog catalog1, IMCatalog catalog2, MergeType type) {
        if(catalog1 != null){
            for(IMDocument doc : ((IMCatalogDocuments)catalog1)._listdoc){
                add(doc);
            }
        }
        if(catalog2 != null){
            for(final IMDocument doc2merge : ((IMCatalogDocuments)catalog2)._listdoc){
                IMPredicate<IMDocument> predicate = new IMPredicate<IMDocument>() {
                    @Override
                    public boolean apply(IMDocument element) {
                        return element.getId().equals(doc2merge.getId());
                    }
                };
                // Matches ids with equals against the merged list so far, which already holds
                // earlier documents from the second catalog.
                Collection<IMDocument> collection =  this.filter(_listdoc, predicate);
                List<IMDocument> listDoc = new ArrayList<>(collection);
                switch (type){
                    case ALL:
                        if(!listDoc.isEmpty()){
                            // Replacing means remove then add, so the replacement goes to the end
                            // of the list, and the removed document object, shared with the first
                            // catalog, has its listener set to null.
                            remove(listDoc.get(0));
                            add(doc2merge);
                        }else
                            add(doc2merge);
                        break;
                    case IF_EXISTS:
                        if(!listDoc.isEmpty()){
                            remove(listDoc.get(0));
                            add(doc2merge);
                        }
                        break;
                    case IF_ABSENT_BUT_DOWNLOADED:
                        if(listDoc.isEmpty() && doc2merge.getIsDownloaded())
                            add(doc2merge);
                        break;
                }
            }
        }
    }
}
