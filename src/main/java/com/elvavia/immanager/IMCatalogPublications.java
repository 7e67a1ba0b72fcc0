/*
 * Keeps publications in a full list whose entries line up by position with their ids in _index,
 * and derives from it a working list of valid, filtered or sorted publications. add, remove and
 * setPubIsValide point _list back at the full list, while filter, cleanNotValide and the sort
 * methods point it at the working list. getIndex and getObjectAtIndex answer against whichever
 * list _list points to at that moment.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPredicate;
import com.elvavia.IMObjects.IMPublication;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Catalog of publications. _listPub holds the full list, _sortlistpub the
 * filtered/sorted list, and _list points to the one currently in use.
 */
class IMCatalogPublications extends IMCatalog {

    // Test applied to each element by filter(ArrayList, Predicate)
    public interface Predicate<T> {
        // Returns true if the element is kept
        boolean apply(T type);
    }

    /**
     * Full list in insertion order; entry i has the id at _index position i, because add and
     * remove change both lists at the same position.
     */
    protected ArrayList<IMPublication> _listPub;
    /**
     * Working list; null until filter, cleanNotValide or a sort first runs.
     */
    protected ArrayList<IMPublication> _sortlistpub;

    /**
     * Compares ids ignoring case and accents: NFD splits an accented letter into a base letter
     * plus a combining mark, and the ASCII filter drops the mark, so "Été" compares equal to
     * "ete".
     */
    Comparator<IMPublication> comparatorPubId = new Comparator<IMPublication>() {
        public int compare(IMPublication a,
                           IMPublication b) {
            String pubIdA = a.getIdPublication();
            String pubIdB = b.getIdPublication();

            pubIdA = Normalizer.normalize(pubIdA, Normalizer.Form.NFD);
            pubIdA = pubIdA.replaceAll("[^\\p{ASCII}]", "");
            pubIdB = Normalizer.normalize(pubIdB, Normalizer.Form.NFD);
            pubIdB = pubIdB.replaceAll("[^\\p{ASCII}]", "");
            return pubIdA.compareToIgnoreCase(pubIdB);
        }
    };

    /**
     * Descending order: ponderation 5 sorts before 2, and equal values return 0, so the stable
     * Collections.sort keeps their earlier order.
     */
    Comparator<IMPublication> comparatorPonderation = new Comparator<IMPublication>() {
        public int compare(IMPublication a,
                           IMPublication b) {
            int a_pub_short_ponderation = a.getPubSortPonderation();
            int b_pub_short_ponderation = b.getPubSortPonderation();
            return a_pub_short_ponderation > b_pub_short_ponderation ? -1
                    : a_pub_short_ponderation == b_pub_short_ponderation ? 0
                    : 1;
        }
    };

    Comparator<IMPublication> comparatorTitle = new Comparator<IMPublication>() {
        public int compare(IMPublication a,
                           IMPublication b) {
            String pubTitleA = a.getTitle();
            String pubTitleB = b.getTitle();

            pubTitleA = Normalizer.normalize(pubTitleA, Normalizer.Form.NFD);
            pubTitleA = pubTitleA.replaceAll("[^\\p{ASCII}]", "");
            pubTitleB = Normalizer.normalize(pubTitleB, Normalizer.Form.NFD);
            pubTitleB = pubTitleB.replaceAll("[^\\p{ASCII}]", "");
            return pubTitleA.compareToIgnoreCase(pubTitleB);
        }
    };

    public IMCatalogPublications() {
        super();
        _listPub = new ArrayList<>();
        _index = new ArrayList<>();
        _list = _listPub;
    }

    // override from IMCatalog
    public void filter(int... attributes) {
        // Keeps each non-null publication for which every code passes: 5 needs it valid, 2 needs
        // at least one downloaded document, and any other code always passes. filter(5, 2) keeps
        // valid publications with downloads, and filter(7) keeps every non-null one.
        _sortlistpub = new ArrayList<>();
        for (IMPublication pub : _listPub) {
            if (pub == null) continue;
            ContentValues valindex = new ContentValues();
            boolean OK = true;
            for (int AttId : attributes) {
                boolean ret = true;
                switch (AttId) {
                    case 5: // valid
                        ret = ((IMPublicationBusiness) pub).getIsValide();
                        break;
                    case 2: // downloaded
                        ret = ((IMPublicationBusiness) pub).getNbDocDownloaded() > 0;
                        break;
                }
                valindex.put(String.valueOf(AttId), ret);
            }
            // With no codes the map stays empty, so filter() keeps nothing and _list becomes
            // empty.
            if (valindex.size() <= 0) continue;
            for (int AttId : attributes) {
                if (!valindex.getAsBoolean(String.valueOf(AttId)))
                    OK = false;
            }
            if (OK)
                synchronized (_sortlistpub) {
                    _sortlistpub.add(pub);
                }
        }
        this._list = _sortlistpub;
    }

    /**
     * Sorts a fresh list of valid publications built by cleanNotValide; a
     * ConcurrentModificationException is only printed, and _list still ends on the working list.
     */
    public void sortWithCustomCompoarator(final Comparator<Object> comparator) {
        cleanNotValide();
        try
        {
            Collections.sort(_sortlistpub, comparator);
        }
        catch (ConcurrentModificationException e)
        {
            e.printStackTrace();
        }
        _list = _sortlistpub;
    }


    /**
     * Returns the position in the current list of the publication whose id is given,
     * or -1 if it is unknown.
     */
    public int getIndex(Object object) {
        // The id's position in _index is a full-list position, so it is turned into the
        // publication and looked up in the current list; a publication filtered out of that list
        // gives -1.
        int index = _index.indexOf(object);
        if (index > -1) {
            // index is valid for the full list but not for the current list
            IMPublication publication = _listPub.get(index);
            index = _list.indexOf(publication);
        }
        return index;
    }

    /**
     * Appends to both lists so each id stays at its publication's position; with a repeated id,
     * indexOf finds the first entry.
     */
    protected void add(Object object) {
        synchronized (_listPub) {
            _listPub.add((IMPublication) object);
        }
        synchronized (_index) {
            _index.add(((IMPublication) object).getIdPublication());
        }
        _list = _listPub;
    }

    /**
     * productId is used as a regular expression against each last document's product id lowercased
     * in the default locale, so a literal uppercase letter in it cannot match; entries with no
     * last document or product id are skipped.
     */
    public synchronized Object[] getObjectForProductId(final String productId) {
        Collection<IMPublication> c = filter(_listPub,
                new Predicate<IMPublication>() {
                    public boolean apply(IMPublication p) {
                        return p.getLastDoc() != null && p.getLastDoc().getAndroidProductId() != null &&
                                p.getLastDoc().getAndroidProductId().toLowerCase(Locale.getDefault()).matches(productId);
                    }
                });
        return c.toArray();
    }


    /**
     * The lookup goes through the full list, so the flag is set even when the publication is
     * outside the current view.
     */
    protected void setPubIsValide(Object object, boolean isValide) {
        int index = _index.indexOf(((IMPublication) object).getIdPublication());

        // index is valid for the full list but not for the current list
        ((IMPublicationBusinessDLY) _listPub.get(index)).setIsValide(isValide);

        _list = _listPub;
    }

    public void setValidePubAt(int index, boolean isValide) {
        ((IMPublicationBusiness) _listPub.get(index)).setIsValide(isValide);
    }

    protected void remove(Object object) {
        // Emptying the working list stops a filtered or sorted view from still holding the removed
        // publication.
        if (_sortlistpub != null)
            _sortlistpub.clear();
        if (((IMPublication) object).getLastDoc() != null)
            ((IMPublication) object).getLastDoc().setListener(null);
        int index = _index.indexOf(((IMPublication) object).getIdPublication());
        if (index > -1) {
            synchronized (_listPub) {
                _listPub.remove(index);
            }
            synchronized (_index) {
                _index.remove(index);
            }
        }
        this._list = _listPub;
    }

    /*
     * Returns the publication at the given position of the current list, or null
     */
    public Object getObjectAtIndex(int index) {
        // Out-of-range positions such as -1, or 3 on a 3-element list, give null.
        return (_list.size() > index && index > -1) ?
                (IMPublication) _list.get(index) : null;
    }


    /**
     * Returns a new list of the matching elements in target order; target is unchanged.
     */
    protected <T> Collection<T> filter(ArrayList<T> target, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<>();
        for (T element : target)
            if (predicate.apply(element))
                result.add(element);

        return result;
    }

    protected void cleanNotValide() {
        // reset processed to default empty list
        _sortlistpub = null;
        // Rebuilds from valid publications in full-list order, so sorts reorder this copy and
        // never _listPub.
        _sortlistpub = new ArrayList<>();

        for (IMPublication item : _listPub) {
            if (((IMPublicationBusiness) item).getIsValide())
                synchronized (_sortlistpub) {
                    _sortlistpub.add(item);
                }
        }
        _list = _sortlistpub;
    }

    @Override
    public void sort(int criteria) {
        // Sorts run in turn: bit 2 by id, bit 8 by title, bit 16 by ponderation. Collections.sort
        // is stable, so the last sort applied is the main key: criteria 18 (2 | 16) gives
        // descending ponderation with ties in id order.
        cleanNotValide();

        // choose target sort list
        if ((criteria & 1) == 1)
            _list = _listPub;

        // by publication id
        if ((criteria & 2) == 2)
            Collections.sort(_sortlistpub, comparatorPubId);

        // by title
        if ((criteria & 8) == 8)
            Collections.sort(_sortlistpub, comparatorTitle);

        // by ponderation
        if ((criteria & 0x10) == 16)
            Collections.sort(_sortlistpub, comparatorPonderation);

        _list = _sortlistpub;
    }

    /*
     * This function removes all listeners attached to last documents
     */
    public void cleanAllDocListener() {
        // Walks the full list, so filtered-out publications lose their listeners too.
        for (int i = 0; i < _listPub.size(); i++) {
            if (_listPub.get(i).getLastDoc() != null)
                _listPub.get(i).getLastDoc().setListener(null);
        }
    }

    /**
     * Empty: calling it leaves both lists and the current view unchanged.
     */
    @Override
    public void filterByRubrik(String r_key) {}

    @Override
    public void filterByDate(Date date, int... dateMode) {}

    @Override
    public void filterByPubId(List<String> pubId) {}

    @Override
    public void filterWithCustomPredicate(IMPredicate<IMDocument> pred) {}
}
