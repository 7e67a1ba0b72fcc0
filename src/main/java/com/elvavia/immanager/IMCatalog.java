/*
 * Defines the base of a document catalog: `_index` holds every entry's id and `_list` holds the
 * current view, which filtering and sorting replace and which `size` reads. Subclasses supply the
 * filters, sorts, lookups and add. The filter mode codes and the sort bit flags are declared here.
 * An optional listener receives add and remove callbacks through notifyAdd and notifyRemove, and a
 * generic predicate filter is shared with subclasses.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPredicate;
import com.elvavia.listeners.IMCatalogNotifications;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public abstract class IMCatalog implements Cloneable {

    /**
     * Catalog type codes; IMCatalogDocuments continues the sequence with TYPE_DOCUMENT_BILLING =
     * 3.
     */
    public static final int TYPE_DOCUMENT = 0;
    public static final int TYPE_PUBLICATION = 1;
    public static final int TYPE_DOCUMENTPUBLICATION = 2;

    /**
     * Mode codes passed to filter(int...); IMCatalogDocuments gives several of them a test and
     * lets any code without a test pass.
     */
    public static final int ALL = 0;
    public static final int ALL_IMM = 1;
    public static final int ALREADY_DOWNLOAD = 2;
    public static final int ALREADY_READ = 3;
    public static final int DOWNLOADABLE = 4;
    public static final int KIOSK = 5;
    public static final int NEWSPAPER = 6;
    public static final int MAGAZINE = 7;
    public static final int BOOK = 8;
    public static final int KIOSK_ALL_USERS = 9;
    public static final int MAG_ARTICLE = 10;
    public static final int BOOK_CODE = 11;
    public static final int BOOK_EDUCATIONAL = 12;
    public static final int PUBID = 13;
    public static final int FOCUS_LEVEL = 14;
    public static final int IMPORT_DOC = 15;
    public static final int MAIN_DOCUMENT = 16;

    /**
     * Identifiants des documents, dans l'ordre de la liste de données
     */
    protected ArrayList<Object> _index;

    /**
     * les documents triés si le tri est effectué
     */
    protected ArrayList<?> _list;
    /**
     * Receives add and remove callbacks; it may stay null, in which case the notify methods do
     * nothing.
     */
    protected IMCatalogNotifications notification;

    /**
     * Sort flags are separate powers of two, so sort(int) can take several OR-ed together, e.g.
     * FLAG_SORT_TITLE | FLAG_SORT_PONDERATION = 24.
     */
    public static final int FLAG_SORT_NONE = 1;
    public static final int FLAG_SORT_PUBID = 2;
    public static final int FLAG_SORT_DOCID = 4;
    public static final int FLAG_SORT_TITLE = 8;
    public static final int FLAG_SORT_PONDERATION = 16;
    public static final int FLAG_SORT_NUMERO = 32;
    public static final int FLAG_SORT_RELEASE_DATE_DESC = 64;
    public static final int FLAG_SORT_RELEASE_DATE_ASC = 128;
    public static final int FLAG_SORT_PUB_TITLE_DATE_ASC = 256;
    public static final int FLAG_SORT_PUB_TITLE_DATE_DESC = 512;
    public static final int FLAG_FILTER_DAY = 1024 + 4;
    /**
     * The FLAG_FILTER_ values go to filterByDate as separate arguments and are matched there by
     * equality, not as bits.
     */
    public static final int FLAG_FILTER_MONTH = 4096;
    public static final int FLAG_FILTER_YEARS = 8192;
    public static final int FLAG_FILTER_ALL = 2048;

    public IMCatalog() {
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(IMCatalogNotifications modal) {
        notification = modal;
    }

    public abstract Object getObjectAtIndex(int index);

    public abstract Object[] getObjectForProductId(String android_product_id);

    public abstract void filter(int... mode);

    public abstract void filterByPubId(List<String> pubId);

    public abstract void filterByRubrik(String code_rubrik);

    public abstract void filterByDate(Date month, int... mode);

    public abstract void filterWithCustomPredicate(IMPredicate<IMDocument> predicate);

    public abstract int getIndex(Object obj);

    protected abstract void add(Object object);

    public abstract void cleanAllDocListener();

    protected abstract void cleanNotValide();

    public abstract void sort(int mode);

    public abstract void sortWithCustomCompoarator(Comparator<Object> comparator);

    /**
     * Counts the current view, so after a filter it gives the number of matches, not the number of
     * all stored documents.
     */
    public int size() {
        return this._list.size();
    }

    /**
     * Shallow copy through Object.clone: the copy shares the same list and listener objects. The
     * catch path only prints the trace and returns null.
     */
    public IMCatalog clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return (IMCatalog)object;
    }

    protected void notifyAdd() {
        if (this.notification != null)
            this.notification.add();
    }

    protected void notifyRemove() {
        if (this.notification != null)
            this.notification.remove();
    }

    /**
     * Returns a new list of the elements for which the predicate is true, in their original order;
     * `target` is left unchanged and an empty target gives an empty result.
     */
    protected <T> Collection<T> filter(ArrayList<T> target, IMPredicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : target) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }

}
