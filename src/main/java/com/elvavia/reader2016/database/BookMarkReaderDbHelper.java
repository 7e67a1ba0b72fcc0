/*
 * Creates and maintains the single SQLite table of bookmarks. Android's SQLiteOpenHelper calls
 * onCreate the first time the database file is opened. It calls onUpgrade or onDowngrade when the
 * stored version differs from DATABASE_VERSION. Both of those paths drop the table and rebuild it
 * empty, so any version change discards every stored bookmark.
 */
package com.elvavia.reader2016.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookMarkReaderDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "BookMarkReader.db";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Builds the schema from the ReaderBookMark.BookMarkEntry names: _ID is the integer key, and
     * the four other columns, page included, are stored as TEXT.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + ReaderBookMark.BookMarkEntry.TABLE_NAME + " (" +
                    ReaderBookMark.BookMarkEntry._ID + " INTEGER PRIMARY KEY," +
                    ReaderBookMark.BookMarkEntry.COLUMN_DOCUMENT_ID + TEXT_TYPE + COMMA_SEP +
                    ReaderBookMark.BookMarkEntry.COLUMN_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    ReaderBookMark.BookMarkEntry.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +
                    ReaderBookMark.BookMarkEntry.COLUMN_PAGE + TEXT_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ReaderBookMark.BookMarkEntry.TABLE_NAME;

    public BookMarkReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //mise a jour de la table
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }
    /**
     * Routes a lower stored version through the same drop-and-recreate path, instead of the base
     * class default, which throws.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        onUpgrade(db, oldVersion, newVersion);
    }
}
