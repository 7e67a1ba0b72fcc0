/*
 * Stores IMDocument entries in `_listdoc`, with their ids at the same positions in `_index`, and
 * builds filtered or sorted views in `_sortlistdoc` that become the inherited `_list` read by
 * size, getObjectAtIndex and getIndex. Every filter starts again from the full list, so filters
 * don't chain, except that a publication-id list saved by filterByPubId restricts later filter and
 * filterByDate calls. sort first drops invalid entries from the current view, then applies each
 * requested comparator in a fixed order. add and remove edit both stored lists together and reset
 * the view to the full list. Most public methods synchronize on the catalog.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocType;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMPredicate;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class IMCatalogDocuments extends IMCatalog {

    /**
     * Extends the inherited TYPE_ codes with a billing type.
     */
    public static final int TYPE_DOCUMENT_BILLING = 3;
    /**
     * data liste de document
     */
    protected ArrayList<IMDocument> _listdoc;
    /**
     * Working list for filter and sort results; it is null until the first filter or sort, and
     * each filter replaces it rather than editing it.
     */
    protected ArrayList<IMDocument> _sortlistdoc;
    /**
     * Publication ids saved by filterByPubId; when the list is non-empty, filter and filterByDate
     * keep only documents whose publication id is in it, compared case-sensitively.
     */
    private List<String> _pub_id;
    /**
     * Set while filter applies a FOCUS_LEVEL code, telling filter to order its result by focus
     * level afterwards.
     */
    private boolean _sortForFocusLevel;

    /**
     * Ascending doc id: ids 3 and 7 give -1, so 3 comes first.
     */
    Comparator<IMDocument> comparatorDocId = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            return ((doc1.getDocId() < doc2.getDocId()) ? -1 : ((doc1.getDocId() == doc2.getDocId()) ? 0 : 1));
        }
    };

    /**
     * Ascending publication id, compared after normalize removes accents, so "Été" and "ete" tie.
     */
    Comparator<IMDocument> comparatorPubId = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            String p1 = normalize(doc1.getIdPublication());
            String p2 = normalize(doc2.getIdPublication());
            return p1.compareToIgnoreCase(p2);
        }
    };

    /**
     * Descending ponderation: the larger weight returns -1 and comes first.
     */
    Comparator<IMDocument> comparatorPonderation = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            return ((doc1.getPubSortPonderation() > doc2.getPubSortPonderation()) ? -1 : ((doc1.getPubSortPonderation() == doc2.getPubSortPonderation()) ? 0 : 1));
        }
    };

    /**
     * Descending focus level, used by filter when FOCUS_LEVEL is requested.
     */
    Comparator<IMDocument> comparatorFocusLevel = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            return ((doc1.getFocusLevel() > doc2.getFocusLevel()) ? -1 : ((doc1.getFocusLevel() == doc2.getFocusLevel()) ? 0 : 1));
        }
    };

    /**
     * Ascending publication title, ignoring case, accents and spaces, so "Le Monde" and "lemonde"
     * tie.
     */
    Comparator<IMDocument> comparatorPubTitle = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            String p1 = deleteWithSpace(normalize(doc1.getPubTitle()));
            String p2 = deleteWithSpace(normalize(doc2.getPubTitle()));
            return p1.compareToIgnoreCase(p2);
        }
    };

    /**
     * Same rule as comparatorPubTitle, applied to the document title.
     */
    Comparator<IMDocument> comparatorTitle = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            String p1 = deleteWithSpace(normalize(doc1.getDocTitle()));
            String p2 = deleteWithSpace(normalize(doc2.getDocTitle()));
            return p1.compareToIgnoreCase(p2);
        }
    };

    /**
     * Descending document number: numbers 12 and 5 put 12 first.
     */
    Comparator<IMDocument> comparatorNumero = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            Integer n1 = Integer.valueOf(doc1.getDocNum());
            Integer n2 = Integer.valueOf(doc2.getDocNum());
            return ((n1.intValue() > n2.intValue()) ? -1 : ((n1.intValue() == n2.intValue()) ? 0 : 1));
        }
    };

    /**
     * Descending release date, parsed as "yyyy-MM-dd HH:mm:ss", so "2020-05-01 10:00:00" sorts
     * before "2020-04-30 23:59:59". If parsing fails, the trace is printed and any date not yet
     * parsed keeps the current time.
     */
    Comparator<IMDocument> comparatorRealeaseDate = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            String d1 = normalize(doc1.getReleaseDate());
            String d2 = normalize(doc2.getReleaseDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = new Date();
            Date date2 = new Date();
            try {
                date1 = dateFormat.parse(d1);
                date2 = dateFormat.parse(d2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ((date1.getTime() > date2.getTime()) ? -1 : ((date1.getTime() == date2.getTime()) ? 0 : 1));
        }
    };

    /**
     * Same parsing as comparatorRealeaseDate, but ascending, so the older release comes first.
     */
    Comparator<IMDocument> comparatorRealeaseDate2 = new Comparator<IMDocument>() {
        @Override
        public int compare(IMDocument doc1, IMDocument doc2) {
            String d1 = normalize(doc1.getReleaseDate());
            String d2 = normalize(doc2.getReleaseDate());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date1 = new Date();
            Date date2 = new Date();
            try {
                date1 = dateFormat.parse(d1);
                date2 = dateFormat.parse(d2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ((date1.getTime() < date2.getTime()) ? -1 : ((date1.getTime() == date2.getTime()) ? 0 : 1));
        }
    };

    /**
     * The view starts as the full list, so size and getObjectAtIndex cover every document before
     * any filter.
     */
    public IMCatalogDocuments() {
        _listdoc = new ArrayList<>();
        _index = new ArrayList<>();
        _list = _listdoc;
    }

    /**
     * Permet d'obtenir le document présent à l'index defini
     *
     * @param index numéro d'index
     * @return le document, ou null si l'index est hors limites
     */
    @Override
    public synchronized Object getObjectAtIndex(int index) {
        // The index is a position in the current view, so the same index can name a different
        // document after a filter or sort.
        return (_list.size() > index && index > -1) ? _list.get(index) : null;
    }

    /**
     * Searches the full list whatever the current view is, and leaves the view unchanged. The
     * argument is used as a regular expression that has to match the whole lower-cased product id,
     * so '.' in it matches any character.
     */
    @Override
    public synchronized Object[] getObjectForProductId(final String android_product_id) {
        IMPredicate<IMDocument> predicate = new IMPredicate<IMDocument>() {
            @Override
            public boolean apply(IMDocument element) {
                return (element.getAndroidProductId() != null && element.getAndroidProductId().toLowerCase(Locale.getDefault()).matches(android_product_id));
            }
        };
        Collection<IMDocument> collection = this.filter(_listdoc, predicate);
        return collection.toArray();
    }

    /**
     * Permet de filter a partir d'une classe spécifiée par l'utilisateur
     * @param predicate
     */
    @Override
    public synchronized void filterWithCustomPredicate(IMPredicate<IMDocument> predicate) {
        // Starts from the full list, not the current view, so an earlier filter is discarded; the
        // saved publication ids are not applied.
        Collection<IMDocument> collection = this.filter(_listdoc, predicate);
        _sortlistdoc = new ArrayList<>(collection);
        _list = _sortlistdoc;
    }

    /**
     * permet de trier la liste d'objets à l'aide d'une classe comparator crée par l'utilisateur
     * @param comparator
     */
    @Override
    public void sortWithCustomCompoarator(Comparator<Object> comparator) {
        // Sorts `_sortlistdoc` in place. Before any filter or sort it is null, and a copy of the
        // full list, the view until then, is sorted instead.
        if (_sortlistdoc == null) {
            _sortlistdoc = new ArrayList<>(_listdoc);
        }
        try {
            // Sorting in place means a later call refines the order instead of restarting it:
            // Collections.sort is stable, so equal elements keep the order from the previous sort.
            Collections.sort(this._sortlistdoc, comparator);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        this._list = _sortlistdoc;
    }

    /**
     * Keeps the documents of the full list for which every mode code passes, so the codes are
     * ANDed: filter(NEWSPAPER, DOWNLOADABLE) keeps newspapers whose status is neither Undefine nor
     * Buy. A code with no case, such as ALL, passes, so filter() with no codes keeps every
     * document that has a publication id.
     */
    @Override
    public synchronized void filter(int... mode) {
        _sortlistdoc = new ArrayList<>();
        // Reset here because only the predicate sets it, and only when it applies a FOCUS_LEVEL
        // code.
        _sortForFocusLevel = false;

        IMPredicate<IMDocument> predicate = new IMPredicate<IMDocument>() {
            @Override
            public boolean apply(IMDocument element) {
                // Entries that are null or have no publication id are dropped whatever the codes.
                if (element != null && element.getIdPublication() != null) {
                    // A non-empty list from filterByPubId restricts the candidates; documents
                    // outside it fall through to return false.
                    if (_pub_id != null && _pub_id.size() > 0) {
                        if (_pub_id.contains(element.getIdPublication())) {
                            // One boolean per code; collecting them and then checking for any
                            // false gives a logical AND over the codes.
                            List<Boolean> result = new ArrayList<Boolean>();
                            for (int i : mode) {
                                switch (i) {
                                    case IMCatalog.KIOSK_ALL_USERS:
                                        // KIOSK_ALL_USERS, KIOSK and ALREADY_READ cast the element
                                        // to IMDocumentsBusiness, so with those codes every
                                        // candidate has to be of that type or the cast throws.
                                        addIsOkTab(((IMDocumentsBusiness) element).getIsValide(), result);
                                        break;
                                    case IMCatalog.KIOSK:
                                        // KIOSK also requires the user id to equal "0".
                                        addIsOkTab(((IMDocumentsBusiness) element).getIsValide() && element.getUserId().equals("0"), result);
                                        break;
                                    case IMCatalog.ALREADY_READ:
                                        addIsOkTab(IMDataManager.docIsAlreadyRead(element.getDocId(), ((IMDocumentsBusiness) element).getUserId()), result);
                                        break;
                                    case IMCatalog.ALREADY_DOWNLOAD:
                                        addIsOkTab(element.getIsDownloaded(), result);
                                        break;
                                    case IMCatalog.NEWSPAPER:
                                        // Type checks upper-case the stored type before comparing
                                        // it with the IMDocType constant name, so the stored case
                                        // does not matter.
                                        addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.NEWSPAPER.name())), result);
                                        break;
                                    case IMCatalog.MAGAZINE:
                                        addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.MAGAZINE.name())), result);
                                        break;
                                    case IMCatalog.BOOK:
                                        addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.BOOK.name())), result);
                                        break;
                                    case IMCatalog.BOOK_CODE:
                                        addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.BOOK_CODE.name())), result);
                                        break;
                                    case IMCatalog.IMPORT_DOC:
                                        // IMPORT_DOC and ALL_IMM test opposite conditions, so
                                        // passing both keeps nothing.
                                        addIsOkTab(!element.getIsElvaviaDocument(), result);
                                        break;
                                    case IMCatalog.ALL_IMM:
                                        addIsOkTab(element.getIsElvaviaDocument(), result);
                                        break;
                                    case IMCatalog.DOWNLOADABLE:
                                        addIsOkTab((element.getStatus() != IMDocState.Status.Undefine && element.getStatus() != IMDocState.Status.Buy), result);
                                        break;
                                    case IMCatalog.MAIN_DOCUMENT:
                                        addIsOkTab(element.getIsMainDocument(), result);
                                        break;
                                    case IMCatalog.FOCUS_LEVEL:
                                        addIsOkTab(element.getFocusLevel() > 0, result);
                                        // Besides requiring a positive focus level, this marks the
                                        // result for sorting by focus level.
                                        _sortForFocusLevel = true;
                                        break;
                                    default:
                                        addIsOkTab(true, result);
                                        break;
                                }
                            }
                            return !result.contains(false);
                        }
                    } else {
                        // With no saved publication ids, this branch repeats the tests above on
                        // every candidate, so a new code has to be added to both switches to
                        // behave the same with and without saved ids.
                        List<Boolean> result = new ArrayList<>();
                        for (int i : mode) {
                            switch (i) {
                                case IMCatalog.KIOSK_ALL_USERS:
                                    addIsOkTab(((IMDocumentsBusiness) element).getIsValide(), result);
                                    break;
                                case IMCatalog.KIOSK:
                                    addIsOkTab(((IMDocumentsBusiness) element).getIsValide() && element.getUserId().equals("0"), result);
                                    break;
                                case IMCatalog.ALREADY_READ:
                                    addIsOkTab(IMDataManager.docIsAlreadyRead(element.getDocId(), ((IMDocumentsBusiness) element).getUserId()), result);
                                    break;
                                case IMCatalog.ALREADY_DOWNLOAD:
                                    addIsOkTab(element.getIsDownloaded(), result);
                                    break;
                                case IMCatalog.NEWSPAPER:
                                    addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.NEWSPAPER.name())), result);
                                    break;
                                case IMCatalog.MAGAZINE:
                                    addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.MAGAZINE.name())), result);
                                    break;
                                case IMCatalog.BOOK:
                                    addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.BOOK.name())), result);
                                    break;
                                case IMCatalog.BOOK_CODE:
                                    addIsOkTab((element.getType().toUpperCase(Locale.getDefault()).equals(IMDocType.BOOK_CODE.name())), result);
                                    break;
                                case IMCatalog.IMPORT_DOC:
                                    addIsOkTab(!element.getIsElvaviaDocument(), result);
                                    break;
                                case IMCatalog.ALL_IMM:
                                    addIsOkTab(element.getIsElvaviaDocument(), result);
                                    break;
                                case IMCatalog.DOWNLOADABLE:
                                    addIsOkTab((element.getStatus() != IMDocState.Status.Undefine && element.getStatus() != IMDocState.Status.Buy), result);
                                    break;
                                case IMCatalog.MAIN_DOCUMENT:
                                    addIsOkTab(element.getIsMainDocument(), result);
                                    break;
                                case IMCatalog.FOCUS_LEVEL:
                                    addIsOkTab(element.getFocusLevel() > 0, result);
                                    _sortForFocusLevel = true;
                                    break;
                                default:
                                    addIsOkTab(true, result);
                                    break;
                            }
                        }
                        return !result.contains(false);
                    }
                }
                return false;
            }
        };
        // The focus-level sort has to come after filtering, because _sortForFocusLevel is only
        // known once the predicate has run.
        Collection<IMDocument> collection = this.filter(_listdoc, predicate);
        _sortlistdoc = new ArrayList<IMDocument>(collection);
        if (_sortForFocusLevel)
            Collections.sort(this._sortlistdoc, comparatorFocusLevel);
        this._list = _sortlistdoc;
    }

    private void addIsOkTab(boolean result, List<Boolean> tab_boolean) {
        tab_boolean.add(result);
    }

    /**
     * Stores the caller's list itself, so later changes to it affect later filter and filterByDate
     * calls, then shows only the documents whose publication id is in it. A null list keeps every
     * document with a publication id; an empty list keeps none here, while the later calls treat a
     * saved empty list as no restriction.
     */
    @Override
    public synchronized void filterByPubId(List<String> pub_id) {
        _pub_id = pub_id;
        _sortlistdoc = new ArrayList<>();
        for (IMDocument doc : _listdoc) {
            if (doc != null && doc.getIdPublication() != null) {
                if ((pub_id == null) || (_pub_id.contains(doc.getIdPublication()))) {
                    synchronized (_sortlistdoc) {
                        _sortlistdoc.add(doc);
                    }
                }
            }
        }
        _list = _sortlistdoc;
    }

    /**
     * Keeps the valid documents that list exactly this rubrik code, searching the full list and
     * ignoring the saved publication ids; a matching document is cast to IMDocumentsBusiness
     * before its validity is read.
     */
    @Override
    public synchronized void filterByRubrik(final String code_rubrik) {
        IMPredicate<IMDocument> predicate = new IMPredicate<IMDocument>() {
            @Override
            public boolean apply(IMDocument element) {
                if ((element.getRubriks() != null && element.getRubriks().length > 0)) {
                    for (String rubrik : element.getRubriks()) {
                        if (rubrik.equals(code_rubrik) && ((IMDocumentsBusiness) element).getIsValide()) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        Collection<IMDocument> collection = this.filter(_listdoc, predicate);
        _sortlistdoc = new ArrayList<>(collection);
        _list = _sortlistdoc;
    }

    /**
     * Keeps documents whose release date agrees with `date` on every requested field:
     * FLAG_FILTER_MONTH alone matches May of any year, while MONTH and YEARS together match one
     * calendar month. With no flags, result stays empty, so nothing is kept.
     */
    @Override
    public synchronized void filterByDate(Date date, int... mode) {
        _sortlistdoc = new ArrayList<>();
        Calendar calendarRef = Calendar.getInstance();
        calendarRef.setTime(date);
        for (IMDocument doc : _listdoc) {
            if (doc != null && doc.getIdPublication() != null) {
                if ((_pub_id == null) || (_pub_id.size() <= 0 || _pub_id.contains(doc.getIdPublication()))) {
                    ContentValues result = new ContentValues();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date dateMonth = new Date();
                    try {
                        // An unparsable release date leaves dateMonth at the current time, so the
                        // document is judged as released now.
                        dateMonth = dateFormat.parse(doc.getReleaseDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendarMonth = Calendar.getInstance();
                    calendarMonth.setTime(dateMonth);
                    // Results are keyed by the flag's string, so a repeated flag only overwrites
                    // its own entry; unknown flags store true.
                    for (int i : mode) {
                        switch (i) {
                            case FLAG_FILTER_DAY:
                                // Compares the day of month.
                                result.put(String.valueOf(i), calendarMonth.get(Calendar.DAY_OF_MONTH) == calendarRef.get(Calendar.DAY_OF_MONTH));
                                break;
                            case FLAG_FILTER_MONTH:
                                result.put(String.valueOf(i), calendarMonth.get(Calendar.MONTH) == calendarRef.get(Calendar.MONTH));
                                break;
                            case FLAG_FILTER_YEARS:
                                result.put(String.valueOf(i), calendarMonth.get(Calendar.YEAR) == calendarRef.get(Calendar.YEAR));
                                break;
                            default:
                                result.put(String.valueOf(i), true);
                                break;
                        }
                    }
                    if (result.size() > 0) {
                        boolean key = true;
                        // ANDs the stored results over the flags as passed.
                        for (int i2 : mode) {
                            key &= result.getAsBoolean(String.valueOf(i2));
                        }
                        if (key) {
                            synchronized (_sortlistdoc) {
                                _sortlistdoc.add(doc);
                            }
                        }
                    }
                }
            }
        }
        _list = _sortlistdoc;
    }

    /**
     * Takes a document id, not a document. Because `_index` is aligned with `_listdoc`, the id's
     * position picks the document, and that document's position in the current view is returned;
     * the result is -1 when the id is unknown or the document is outside the view.
     */
    @Override
    public synchronized int getIndex(Object obj) {
        int index = _index.indexOf(obj);
        index = (index > -1) ? _list.indexOf(_listdoc.get(index)) : index;
        return index;
    }

    /**
     * Appends the document and its id at the same position, keeping the two lists aligned, and
     * resets the view to the full list, dropping any earlier filter or sort.
     */
    @Override
    protected synchronized void add(Object object) {
        synchronized (_listdoc) {
            _listdoc.add((IMDocument) object);
        }
        synchronized (_index) {
            _index.add(((IMDocument) object).getId());
        }
        this._list = _listdoc;
    }

    /**
     * Empties the working list, detaches the document's listener, and removes the document and its
     * id at the id's position so the two lists stay aligned; for an unknown id, only the first two
     * steps happen. The view returns to the full list.
     */
    protected synchronized void remove(Object object) {
        if (_sortlistdoc != null)
            _sortlistdoc.clear();
        ((IMDocument) object).setListener(null);
        int index = _index.indexOf(((IMDocument) object).getId());
        if (index > -1) {
            synchronized (_listdoc) {
                _listdoc.remove(index);
            }
            synchronized (_index) {
                _index.remove(index);
            }
        }
        this._list = _listdoc;
    }

    /**
     * The id has to be in the catalog: an unknown id gives index -1 and get(-1) throws.
     */
    protected synchronized void setDocIsValide(Object object, boolean valide) {
        int index = _index.indexOf(((IMDocument) object).getId());
        ((IMDocumentsBusiness) _listdoc.get(index)).setIsValide(valide);
    }

    /**
     * Narrows the current view with cleanNotValide, then sorts that result once per set flag, in
     * the order below. Collections.sort is stable, so the flag applied last becomes the primary
     * key: mode 24 (TITLE | PONDERATION) orders by ponderation, with title breaking ties.
     */
    @Override
    public synchronized void sort(int mode) {
        cleanNotValide();
        int flag = mode & FLAG_SORT_NONE;
        try {
            if (flag == FLAG_SORT_NONE) {
                _list = _listdoc;
            }
            flag = mode & FLAG_SORT_TITLE;
            if (flag == FLAG_SORT_TITLE) {
                Collections.sort(_sortlistdoc, comparatorTitle);
            }
            flag = mode & FLAG_SORT_DOCID;
            if (flag == FLAG_SORT_DOCID) {
                Collections.sort(_sortlistdoc, comparatorDocId);
            }
            flag = mode & FLAG_SORT_PUBID;
            if (flag == FLAG_SORT_PUBID) {
                Collections.sort(_sortlistdoc, comparatorPubId);
            }
            flag = mode & FLAG_SORT_PONDERATION;
            if (flag == FLAG_SORT_PONDERATION) {
                Collections.sort(_sortlistdoc, comparatorPonderation);
            }
            flag = mode & FLAG_SORT_NUMERO;
            if (flag == FLAG_SORT_NUMERO) {
                Collections.sort(_sortlistdoc, comparatorNumero);
            }
            flag = mode & FLAG_SORT_RELEASE_DATE_DESC;
            if (flag == FLAG_SORT_RELEASE_DATE_DESC) {
                Collections.sort(_sortlistdoc, comparatorRealeaseDate);
            }
            flag = mode & FLAG_SORT_RELEASE_DATE_ASC;
            if (flag == FLAG_SORT_RELEASE_DATE_ASC) {
                Collections.sort(_sortlistdoc, comparatorRealeaseDate2);
            }
            flag = mode & FLAG_SORT_PUB_TITLE_DATE_ASC;
            if (flag == FLAG_SORT_PUB_TITLE_DATE_ASC) {
                Collections.sort(_sortlistdoc, comparatorPubTitle);
            }
            // The descending publication-title order is the ascending one reversed, which also
            // reverses the order of ties.
            flag = mode & FLAG_SORT_PUB_TITLE_DATE_DESC;
            if (flag == FLAG_SORT_PUB_TITLE_DATE_DESC) {
                Collections.sort(_sortlistdoc, comparatorPubTitle);
                Collections.reverse(_sortlistdoc);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
        this._list = _sortlistdoc;
    }

    /**
     * Rebuilds the working list from the current view, in the same order, keeping documents that
     * are valid or whose status is Read or Downloaded. Because it reads `_list`, a preceding
     * filter limits what sort sees.
     */
    @Override
    protected synchronized void cleanNotValide() {
        _sortlistdoc = new ArrayList<>();
        for (Object obj : _list) {
            if (((IMDocumentsBusiness) obj).getIsValide() || (((IMDocumentsBusiness) obj).getStatus() == IMDocState.Status.Read || ((IMDocumentsBusiness) obj).getStatus() == IMDocState.Status.Downloaded)) {
                synchronized (_sortlistdoc) {
                    _sortlistdoc.add((IMDocument) obj);
                }
            }
        }
        _list = _sortlistdoc;
    }

    /**
     * True when `doc` has the latest release date among documents of its publication. Publication
     * ids are compared ignoring case. If nothing matches, `get(0)` throws.
     */
    protected boolean lastDocsByPublication(final Object doc) {
        IMPredicate<IMDocument> predicate = new IMPredicate<IMDocument>() {
            @Override
            public boolean apply(IMDocument element) {
                return (element.getIdPublication() != null && element.getIdPublication().equalsIgnoreCase(((IMDocument) doc).getIdPublication()));
            }
        };
        Collection<IMDocument> collection = this.filter(_listdoc, predicate);
        List<IMDocument> listDoc = new ArrayList<>(collection);
        // The descending comparator puts the latest date at index 0; the check compares date
        // strings, so a document sharing the latest date with another also gets true.
        Collections.sort(listDoc, comparatorRealeaseDate);
        return (listDoc.get(0).getReleaseDate().equals(((IMDocument) doc).getReleaseDate()));
    }

    /**
     * Sets every stored document's listener to null; an exception in the loop is printed and
     * leaves the remaining documents untouched.
     */
    @Override
    public void cleanAllDocListener() {
        try {
            for (IMDocument obj : _listdoc) {
                obj.setListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps only the listed French accented vowels to plain letters, e.g. "Élève" becomes "Eleve";
     * other characters such as "ç" are kept.
     */
    protected String cleanText(String chaine) {
        chaine = chaine.replaceAll("[èéêë]", "e");
        chaine = chaine.replaceAll("[ûù]", "u");
        chaine = chaine.replaceAll("[ïî]", "i");
        chaine = chaine.replaceAll("[àâ]", "a");
        chaine = chaine.replaceAll("ô", "o");
        chaine = chaine.replaceAll("[ÈÉÊË]", "E");
        chaine = chaine.replaceAll("[ÛÙ]", "U");
        chaine = chaine.replaceAll("[ÏÎ]", "I");
        chaine = chaine.replaceAll("[ÀÂ]", "A");
        chaine = chaine.replaceAll("Ô", "O");
        return chaine;
    }

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, and the mark is
     * then removed as non-ASCII, so "Été" gives "ete"; non-ASCII characters without a
     * decomposition, such as "œ", disappear entirely. A null argument throws, so the comparators
     * that call this need non-null fields.
     */
    protected String normalize(String target) {
        target = Normalizer.normalize(target, Normalizer.Form.NFD); // Essaye de convertir les accents en code unicode
        target = target.replaceAll("[^\\p{ASCII}]", ""); // Supprime tous les caractères qui ne sont pas ASCII
        return target.toLowerCase(Locale.getDefault());
    }

    /**
     * Removes every plain space, then trim strips other leading or trailing whitespace such as
     * tabs, so "Le Monde " becomes "LeMonde".
     */
    protected String deleteWithSpace(String target) {
        return target.replace(" ", "").trim();
    }


}
