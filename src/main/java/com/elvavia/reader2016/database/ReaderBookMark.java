package com.elvavia.reader2016.database;

import android.provider.BaseColumns;

/**
 * Simplifie la gestion de la base de donnée de marque-page en fournissant les nom des tables des champs
 * le nom de variables pour le nomage des entrées dans les contenant android (String,bundle,String Array).
 */

public final class ReaderBookMark {
    // Pour éviter que la classe soit instanciée, le constructeur est privé

    private ReaderBookMark() {
    }

    /**
     * Column names for the bookmark table. BaseColumns supplies _ID, the integer primary key;
     * COLUMN_ENTRY_ID is a separate text column named "id".
     */
    public static abstract class BookMarkEntry implements BaseColumns {
        public static final String TABLE_NAME = "bookmark_entry";
        public static final String COLUMN_DOCUMENT_ID = "docId";
        public static final String COLUMN_ENTRY_ID = "id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_PAGE = "page";

        private BookMarkEntry() {
        }
    }
}
