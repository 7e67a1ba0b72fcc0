/*
 * Abstract base for a local SQLite store of users, publications, documents, rubrics, DRM data and
 * purchases, whose subclasses supply the database handle in _bdd, the storage root in _path and
 * the table-specific logic declared abstract here. Most concrete writers build a ContentValues row
 * plus a Pair of projection and WHERE text, then hand both to InsertOrUpdate, which runs Select
 * and either inserts once or updates every matching row. Values placed in WHERE text go through
 * quote, which escapes them as SQL string literals. Callers that batch writes use
 * beginTransaction, setTransactionSuccessful and endTransaction in that order, and each of these
 * is skipped when _bdd is null.
 */
package com.elvavia.IMStoreManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.common.CommonDateFormatFactory;
import com.elvavia.immanager.IMCatalog;
import com.elvavia.immanager.IMCatalogListener;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public abstract class IMStoreMananger {

	/**
	 * Root folder for stored files; garbageCovers finds its covers directory by appending
	 * FOLDER_DOCS and FOLDER_COVERS to it.
	 */
	protected String _path = "";
	/**
	 * Database every query here runs against; only the three transaction helpers check it for
	 * null, all other methods use it directly.
	 */
	protected SQLiteDatabase _bdd = null;

	protected boolean _userIsLogged;

	protected Context _context;

	public static final String FOLDER_DOCS = "/Docs";
	public static final String FOLDER_COVERS = "/covers";
	public static final String FOLDER_COMMON = "/common";
	/**
	 * Publication id carried by imported documents; editDoc updates only rows that hold it.
	 */
	public static final String IMPORT_PUBID = "0::-1";
	public static final int LAST_PAGE_UNDEFINED = -1;

	abstract public void close();

	/**
	 * Sauvegarde un utilisateur en base
	 * 
	 * @param user
	 */
	abstract public void saveUser(IMUser user);

	protected abstract int saveIMDocument(ContentValues values);

	protected abstract int saveIMPublication(ContentValues values);

	protected abstract void saveIMPublicationForUser(ContentValues cv);

	protected abstract void saveIMDocumentForUser(ContentValues cv);

	abstract public void setPublicationtValidity(String table, String column, String insertedIds, String userId, int valid);

	abstract public List<IMProduct> getAllRelatedOffers(IMDocument doc, List<IMDocument> insertedDocs);

	abstract public void assignDeviceIdToAllDownloadedDocuments(String deviceId);

	abstract public JSONObject getItemReceiptForUser(Object item, IMUser user);

	abstract public String getProductType(String productId);

	abstract public boolean userIsLogged(IMUser user);

	public abstract boolean hasToUpdate(int id, String useId, ContentValues catalogDocument, Object document);

	abstract public boolean billingDocIsDownloaded(Object item);

	protected abstract int cleanDataForUser(String table, String parentTable, String column, String inList);

	abstract protected void saveProduct(String productJSON);

	abstract public void savePurchaseStandby(IMProduct product, String userId);

	abstract public void deletePurchaseStandby(IMProduct product, String userId);

	abstract public List<IMProduct> getPurchasesStandbyList(String userId);

	abstract public boolean checkItems(IMProduct purchase);

	abstract public void unlockPurchaseForUser(List<Object> purchaseItems, String userId, String txId, String purchaseToken, String orderId);

	abstract public String getPrice(String productId);

	abstract public void savePrice(String productId, String price);

	abstract public boolean itemHasBeenPurchasedForUser(Object document, String userId);

	abstract public String saveUserDeviceId(IMUser user);

	abstract public String getReceipt(String orderId);

	abstract public void saveReceipt(String orderId, String receiptJSON) throws Exception;

	abstract public int importExternalDocument(ContentValues doc);

	abstract public void setLastRead(String id, int userId, int page);

	abstract public Pair<String, Integer> getLastRead(String id, int userId);

	abstract public void setLastUpdate(String lastUpdate, String userId);

	abstract public String getLastUpdate(String userId);

	/**
	 * Marks the user's row for docURL as downloaded, creating the row when none matches. The
	 * quoted value in LIKE acts as an equality test unless it contains % or _, and SQLite's LIKE
	 * also ignores ASCII case.
	 */
	public void setDocumentDownloaded(String docURL, String userID) {
		ContentValues cv = new ContentValues();
		cv.put("isDownloaded", 1);
		cv.put("userId", userID);

		Pair<String[], String> query = new Pair<String[], String>(new String[] { "*" },
				"ref_key LIKE " + quote(docURL) + " AND userId LIKE " + quote(userID));

		InsertOrUpdate(DB.DB_USER_DOCUMENT_TABLE, cv, query);
	}

	/***
	 * @param userId
	 * @param docId
	 * @param status
	 */
	public void setDocumentSatuts(String userId, String docId, String status) {
		// Upserts the status of one document for one user; isDownloaded is not set here, so an
		// existing row keeps its old flag.
		ContentValues cv = new ContentValues();
		cv.put("userId", userId);
		// String concatenation stores the text form of docId, so a null docId becomes the four
		// letters null rather than SQL NULL.
		cv.put("ref_key", "" + docId);// forced
		cv.put("status", status);

		Pair<String[], String> query = new Pair<String[], String>(new String[] { "*" }, new String(
				"userId LIKE " + quote(userId) + " AND " + "ref_key LIKE " + quote("" + docId)));

		InsertOrUpdate(DB.DB_USER_DOCUMENT_TABLE, cv, query);
	}

	/**
	 * Sets the status for every user row of the document at once, since the WHERE has no userId
	 * term; when no row exists, a single row without a userId is inserted.
	 */
	public void setDocumentSatutsAllUser(String docId, String state) {
		ContentValues cv = new ContentValues();
		cv.put("ref_key", "" + docId);// forced

		cv.put("status", state);

		// Only the Downloaded and Read state names set isDownloaded to 1; any other name clears it
		// to 0. state must not be null, because equals is called on it.
		if (state.equals(IMDocState.Status.Downloaded.name()) || state.equals(IMDocState.Status.Read.name()))
			cv.put("isDownloaded", 1);
		else
			cv.put("isDownloaded", 0);
		Pair<String[], String> query = new Pair<String[], String>(new String[] { "*" }, "ref_key" + " = " + quote("" + docId));

		InsertOrUpdate(DB.DB_USER_DOCUMENT_TABLE, cv, query);
	}

	abstract public List<ContentValues> saveOrUpdate(int catalog, List<ContentValues> insertedDocs, String userId, JSONObject jsonObject,
			IMCatalogListener listner);

	/**
	 * met a jours le champs validity
	 * 
	 * @param nameTable
	 * @param name
	 * @param joinString
	 * @param userId
	 */
	public void setDocumentValidity(String nameTable, String name, String joinString, String userId) {
		// Flags as invalid (isValide 0) every row of this user whose name column is not in
		// joinString. joinString is appended as is, so it must already be a parenthesised SQL list
		// such as ('a', 'b').
		ContentValues cv = new ContentValues();
		cv.put("isValide", 0);
		cv.put("userId", userId);

		Pair<String[], String> query0 = new Pair<String[], String>(new String[] { "_id", "isValide",
				"userId" }, "userId" + " IN " + "(" + quote(userId) + ") AND " + name + " NOT IN "
				+ joinString);
		// The count query runs first so nothing is written when no row is stale; without it,
		// InsertOrUpdate would insert a fresh invalid row for the user.
		Cursor cursor = Select(nameTable, query0.first, query0.second);

		if (cursor.getCount() > 0) {
			Pair<String[], String> query = new Pair<String[], String>(new String[] { "_id", "isValide",
					"userId" }, "userId" + " IN " + "(" + quote(userId) + ") AND " + name + " NOT IN "
					+ joinString);
			InsertOrUpdate(nameTable, cv, query);
		}
		cursor.close();
	}

	/**
	 * Deletes the rubric links whose rubrikDocId is in inList, then the rows whose name column is
	 * in it. inList must be a parenthesised list such as (3,7), and only the count from nameTable
	 * is returned.
	 */
	protected int cleanData(String nameTable, String parentTable, String name, String inList) {
		inList = " IN " + inList;

		_bdd.delete(DB.DB_DOCRUBRICS_TABLE,
				"rubrikDocId" + inList, null);

		return _bdd.delete(nameTable, nameTable + "." + name + inList, null);
	}

	/**
	 * Returns the new row id after an insert, or the _id of the last matching row after updates.
	 * The first projected column must be _id, because each update is keyed by getString(0).
	 */
	protected int InsertOrUpdate(String nameTable, ContentValues cv,
			Pair<String[], String> query) {
		Cursor cursor = Select(nameTable, query.first, query.second);
		cursor.moveToFirst();
		int insertId = -1;
		if (cursor.getCount() == 0) {
			// SQLiteDatabase.insert returns -1 on failure, and that value passes through the int
			// cast unchanged.
			insertId = (int) _bdd.insert(nameTable, null, cv);
		} else {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// A failed update is logged and the loop moves to the next match, so one bad row
				// does not stop the others.
				try {
					_bdd.update(nameTable, cv, "_id = ?",
							new String[] { cursor.getString(0) });
				} catch (Exception e) {
					Log.e(getClass().getName(),
							Arrays.toString(e.getStackTrace()));
				}
				// Every match receives the same values, so with several matches the returned id is
				// that of the last row visited.
				insertId = cursor.getInt(cursor
						.getColumnIndex("_id"));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return insertId;
	}

	/**
	 * The selection text is passed without bind arguments, so callers must build it with quote for
	 * any value. An empty string selects every row, which getAllRubriks relies on.
	 */
	protected Cursor Select(String table, String[] columns, String selection) {
		return _bdd.query(table, columns, selection, null, null, null, null);
	}

	protected Cursor Read(String table, Pair<String[], String> query) {
		return Select(table, query.first, query.second);
	}

	/**
	 * Deletes only the first row the query finds, keyed by its first projected column, and returns
	 * the deleted count, or -1 when nothing matched.
	 */
	protected int Delete(String table, Pair<String[], String> query) {
		int result = -1;
		Cursor cursor = Select(table, query.first, query.second);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			result = _bdd.delete(table,
					"_id" + " = ?",
					new String[] { cursor.getString(0) });

		}
		cursor.close();
		return result;
	}

	/**
	 * Deletes every row matching whereClause; a null clause empties the table.
	 */
	protected int Delete(String table, String whereClause) {
		return _bdd.delete(table, whereClause, null);
	}

	/**
	 * Turns any value into its text form, wraps it in single quotes and doubles any inner quotes,
	 * so 5 becomes '5' and null becomes 'null'.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Removes the rubriks entry from the values and returns it
	 * 
	 * @param documentContentValues
	 * @return the rubriks value
	 */
	public String extractRubriks(ContentValues documentContentValues) {

		// retrieve rubriks object
		String rubriks = documentContentValues.getAsString("rubriks");
		// The key is removed from the caller's object itself, so a second call on the same values
		// returns null.
		documentContentValues.remove("rubriks");

		return rubriks;
	}

	/**
	 * Removes the store product entry from the values and returns it
	 * 
	 * @param documentContentValues
	 * @return the store product value
	 */
	public String extractStoreProduct(ContentValues documentContentValues) {

		// retrieve store product object
		String storePoduct = documentContentValues.getAsString("storeProduct");
		// Removes the key in place, as extractRubriks does, so the caller's values no longer carry
		// storeProduct afterwards.
		documentContentValues.remove("storeProduct");

		return storePoduct;
	}

	/**
	 * Syncs the rubric links of one document with the bracketed list in rubriks. Each listed name
	 * is added to the rubric table when absent, links to names no longer listed are deleted, and a
	 * link is then upserted for each listed name.
	 */
	public void saveRubriks(Object rubricDocId, String rubriks) {
		// we only insert in the 2 tables if the field exists
		// and if there are at least one rubrik
		if (rubriks != null && !rubriks.equals("") && rubriks.split("[\\[\\]]").length > 1) {
			// Splitting on brackets keeps the text between [ and ], and commas then separate the
			// names. For ["News","Sport"] this yields "News" and "Sport"; their quotes are
			// stripped below. An empty [] gives fewer than two pieces, so the guard above writes
			// nothing.
			String[] rubriksList = rubriks.split("[\\[\\]]")[1].split(",");
			// on insert dans la liste de rubriques si les rubriques sont
			// inexistantes
			for (String rubrik : rubriksList) {
				String rubrikParsed = rubrik.replace("\"", "");
				Pair<String[], String> query = new Pair<String[], String>(
						new String[] { "*" }, "rubriks"
								+ " LIKE " + quote(rubrikParsed));
				ContentValues rubriksCV = new ContentValues();
				rubriksCV.put("rubriks", rubrikParsed);
				// on ignore l'id de la base inséré
				InsertOrUpdate(DB.DB_RUBRICS_TABLE, rubriksCV, query);
			}

			// Builds a quoted SQL list such as ('News', 'Sport'), which both the obsolete-link
			// query and the rubric id lookup reuse.
			String rubriksListStr = "(";
			for (int i = 0; i < rubriksList.length; i++) {
				rubriksListStr += quote(rubriksList[i].replace("\"", ""));
				if (i < rubriksList.length - 1)
					rubriksListStr += ", ";
			}
			rubriksListStr += ")";

			/**
			 * liste des ids des rubriques obsolètes + this.rubrikDocId ==
			 * x
			 */
			Pair<String[], String> query = new Pair<String[], String>(
					new String[] { DB.DB_DOCRUBRICS_TABLE + "."
							+ "_id" },
					DB.DB_DOCRUBRICS_TABLE + "."
							+ "rubrikDocId" + " LIKE "
							+ quote(rubricDocId) + " AND "
							+ DB.DB_RUBRICS_TABLE + "."
							+ "rubriks" + " NOT IN "
							+ rubriksListStr + " AND " + DB.DB_DOCRUBRICS_TABLE
							+ "." + "rubrikId" + " = "
							+ DB.DB_RUBRICS_TABLE + "." + "_id");
			// The two tables are joined through the WHERE condition rubrikId = rubric _id. The
			// result is the link ids of this document whose rubric name is no longer listed.
			Cursor cursor = Select(DB.DB_RUBRICS_TABLE + "," + DB.DB_DOCRUBRICS_TABLE,
					query.first, query.second);

			// pour supprimer les id des tables pour les rubriques obsoletes
			String idRubriks = "(";
			// isLast avoids a trailing comma. When no link is obsolete the list stays (), and the
			// delete below matches nothing.
			while (cursor.moveToNext()) {
				idRubriks += cursor.getInt(0);
				if (!cursor.isLast())
					idRubriks += ",";
			}
			idRubriks += ")";
			cursor.close();

			query = new Pair<String[], String>(
					new String[] { "*" },
					"_id" + " IN " + idRubriks);

			Delete(DB.DB_DOCRUBRICS_TABLE, query.second);

			// on assigne les rubriques au document courant pour renseigner la
			// table

			Pair<String[], String> query0 = new Pair<String[], String>(new String[] { "*" },
					"rubriks" + " IN " + rubriksListStr);
			cursor = Select(DB.DB_RUBRICS_TABLE, query0.first, query0.second);

			// Each listed rubric gets one link row. The upsert key is the pair of document and
			// rubric id, so repeated calls still leave a single link per pair.
			while (cursor.moveToNext()) {
				ContentValues docrubriks = new ContentValues();
				docrubriks.put("rubrikId", cursor.getInt(cursor
						.getColumnIndex("_id")));
				docrubriks.put("rubrikDocId", rubricDocId.toString());
				query0 = new Pair<String[], String>(
						new String[] { "*" },
						" rubrikDocId"
								+ " = "
								+ quote(rubricDocId)
								+ " AND "
								+ "rubrikId"
								+ " = "
								+ docrubriks
										.getAsInteger("rubrikId"));
				InsertOrUpdate(DB.DB_DOCRUBRICS_TABLE, docrubriks, query0);
			}
			cursor.close();
		}
	}

	/**
	 * liste de toutes les rubriques
	 * 
	 * @return les riubriques
	 */
	public String[] getAllRubriks() {

		// An empty selection reads every rubric row. The array is sized from the cursor count, so
		// each name fills one slot in cursor order.
		Pair<String[], String> query = new Pair<String[], String>(new String[] { "rubriks" }, "");
		Cursor cursor = Read(DB.DB_RUBRICS_TABLE, query);

		String rubriksArr[] = new String[cursor.getCount()];
		int count = 0;
		// on parcourt l'ensemble de la liste des rubriques
		while (cursor.moveToNext()) {
			rubriksArr[count] = cursor.getString(0);
			count++;
		}
		cursor.close();
		return rubriksArr;
	}

	/**
	 * Upserts one DRM row keyed by document id and user. The boolean is bound as 1 or 0, which
	 * matches the non-zero test in getDrmInfos.
	 */
	public void saveDrmInfos(String docId, String userId, String endDate,
			boolean drmValidity) {
		ContentValues cv = new ContentValues();
		cv.put("_id", docId);
		cv.put("userId", userId);
		cv.put("drmEndDate", endDate);
		cv.put("drmValidity", drmValidity);

		Pair<String[], String> query = new Pair<String[], String>(
				new String[] { "*" }, " _id" + " = " + quote(docId) + " AND "
						+ "userId" + " = " + quote(userId));

		InsertOrUpdate(DB.DB_DRM_TABLE, cv, query);

	}

	/**
	 * Joins ids unquoted into a parenthesised list, so {"4","9"} gives (4,9) and an empty array
	 * gives ().
	 */
	public String getUserIds(String[] ids) {
		String userIds = "(";

		for (int i = 0; i < ids.length; i++) {
			userIds += ids[i];
			if (i < ids.length - 1)
				userIds += ",";
		}

		userIds += ")";
		return userIds;
	}

	/**
	 * Get List of Object for update or delete
	 * 
	 * @param userId
	 */
	abstract protected List<ContentValues> getObject2Delete(String stagedTable, String idKey, String refKey, String userId,
			String idProduct);

	/** The DRM end date and validity that saveDrmInfos recorded, or null. */
	public DRMInfos getDrmInfos(String itemtId, String userId) {
		Cursor cursor = _bdd.query(DB.DB_DRM_TABLE, new String[] { IMDBColumns.DRM_END_DATE, "drmValidity" },
				"_id = ? AND userId = ?", new String[] { itemtId, userId }, null, null, null);
		// Only the first matching row is read, and any non-zero integer in the second column
		// counts as valid.
		DRMInfos infos = cursor.moveToFirst() ? new DRMInfos(cursor.getString(0), cursor.getInt(1) != 0) : null;
		cursor.close();
		return infos;
	}

	public void cleanDrmInfos(String productId, String userId) {
	}

	abstract public void setFavoritePages(int[] selectedPages, String documentId, String userId);

	abstract public int[] getFavoritePages(String documentId, String userId);

	/**
	 * NOT all updatable items have a uniq id define by server
	 */
	public int generateIdForImportDoc() {

		return -1;

	}

	abstract public Pair<Integer, Integer> getLastDocRead(String userId);

	abstract public boolean getDocIsAlreadyRead(int doc, String userId);

	public void beginTransaction() {
		if (_bdd != null)
			_bdd.beginTransaction();
	};

	public void endTransaction() {
		if (_bdd != null)
			_bdd.endTransaction();
	};

	public void setTransactionSuccessful() {
		if (_bdd != null)
			_bdd.setTransactionSuccessful();
	};

	public abstract IMCatalog getCatalogDocumentForPublication(
			IMCatalog catalogPublication, String id, String documentId);

	protected abstract IMCatalog getCatalogDocument(IMCatalog catalogDocument,
			String publicationId);

	protected abstract IMCatalog getCatalogPublication(
			IMCatalog catalogPublication, String docId);

	public Object getCatalog(IMCatalog catalog, int catalogId, String publicationId,
			String documentId) {
		// Catalog id 1 goes to getCatalogPublication, 0 to getCatalogDocument and 2 to
		// getCatalogDocumentForPublication; any other id returns null. Cases 0 and 1 both pass
		// publicationId as their key.
		switch (catalogId) {
		case 1:
			return getCatalogPublication(catalog, publicationId);
		case 0:
			return getCatalogDocument(catalog, publicationId);
		case 2:
			return getCatalogDocumentForPublication(catalog, publicationId, documentId);
		default:
			return null;
		}
	}

	/**
	 * Shared formatter instance; SimpleDateFormat is not thread-safe, so use from several threads
	 * needs outside locking.
	 */
	public SimpleDateFormat dateFormat = CommonDateFormatFactory.createDateFormat();

	/**
	 * Deletes cover files whose id is not in ids. The id is the text between the last underscore
	 * and the final four characters, so cover_12.jpg yields 12. ids must hold strings for contains
	 * to match, and names without a dot past the first character are always kept.
	 */
	protected void garbageCovers(final List ids) {
		File dir = new File(_path + FOLDER_DOCS + FOLDER_COVERS + "/");
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.lastIndexOf('.') > 0) {
					int lastIndex = name.lastIndexOf('_');
					String str = name.substring(lastIndex + 1, name.length() - 4);
					if (!ids.contains(str)) {
						return true;
					}
				}

				return false;
			}
		};

		if (dir.exists()) {
			File[] files = dir.listFiles(filter);
			for (File file : files) {
				// A failed delete is only logged, and the loop moves on to the next file.
				if (!file.delete()) {
					Log.d(getClass().getName(), "Delete cover file failed!");
					continue;
				}
			}
		}
	}

	abstract public void deleteCoversForDocument(Object doc);

	/**
	 * delete cover and document file from SDCard and delete them from database
	 * 
	 * @param doc
	 *            the document to delete
	 * @param userId
	 *            that calls the delete
	 */
	public void deleteDocument(IMDocument doc, String userId) {
		// if the cover is not an embeded elvavia doc delete it
		if (!doc.getIsElvaviaDocument()) {
			// The cover file is removed only for documents where getIsElvaviaDocument is false;
			// the main document file is removed in every case when it exists.
			File cover = new File(doc.getFileCoverPath() + "/" + doc.getFileCoverName());
			if (!cover.delete())
				Log.d(getClass().getName(), "Delete cover failed!");
		}

		// delete main doc file
		File fDoc = doc.getDocFile();
		if (fDoc.exists()) {
			if (!fDoc.delete())
				Log.e(getClass().getName(), "Delete doc file error : " + fDoc.getPath());
		}

		// we must check the count before to delete the doc from database
		int countRows = 0, delStatus = -1;
		ContentValues cv = new ContentValues();
		cv.put("_id", doc.getId());
		Pair<String[], String> query = new Pair<String[], String>(new String[] { "*" }, "_id" + " LIKE "
				+ quote(cv.getAsString("_id")));

		// The user-document table is counted by _id before anything is removed. Only when exactly
		// one user row remains are the document row and its covers dropped, so other users keep a
		// document they still hold.
		Cursor c = Select(DB.DB_USER_DOCUMENT_TABLE, query.first, query.second);

		if (c.getCount() > 0) {
			c.moveToFirst();
			countRows = c.getCount();

			if (countRows == 1) {
				cv = new ContentValues();
				cv.put("_id", c.getString(c.getColumnIndex("_id")));
				query = new Pair<String[], String>(new String[] { "*" }, "_id" + " LIKE "
						+ quote(cv.getAsString("_id")));

				deleteCoversForDocument(cv.getAsString("_id"));
				delStatus = Delete(DB.DB_DOCUMENT_TABLE, query);
				Log.d(getClass().getName(), "Delete doc in database... " + doc.getId() + " status : " + delStatus);
			}
		}
		c.close();

		// we can delete doc from user table, and update database for others
		cv = new ContentValues();
		cv.put("userId", userId);
		query = new Pair<String[], String>(new String[] { "*" }, "userId" + " LIKE "
				+ quote(cv.getAsString("userId")) + " AND _id LIKE " + quote(doc.getId()));

		// The current user's own row is removed whatever the count, and the status returned by
		// Delete is only logged.
		delStatus = Delete(DB.DB_USER_DOCUMENT_TABLE, query);
		Log.d(getClass().getName(), "Delete doc in database... " + doc.getId() + " status : " + delStatus);
	}

	/**
	 * Updates only imported documents, whose idPublication equals IMPORT_PUBID, and returns the
	 * number of rows changed; the result is 0 when docId is not an import.
	 */
	public int editDoc(ContentValues cv, Integer docId) {
		return _bdd.update(DB.DB_DOCUMENT_TABLE, cv, "_id"
				+ " = '" + docId + "'" + " AND "
				+ "idPublication" + " = '" + IMPORT_PUBID
				+ "'", null);
	}

	/**
	 * Linear search over owners; no entry may be null, because equals is called on each one.
	 */
	public boolean ifOwner(String[] owners, String userId) {

		for (String ownerId : owners) {
			if (ownerId.equals(userId))
				return true;
		}

		return false;
	}

	/**
	 * Empties every listed table's rows but keeps the tables themselves. Each clear runs on its
	 * own, so a failure on one table does not stop the others.
	 */
	public void totalWipeOut() {
		clearIfExists(DB.DB_USER_TABLE);
		clearIfExists(DB.DB_PUBLICATION_TABLE);
		clearIfExists(DB.DB_DOCUMENT_TABLE);
		clearIfExists(DB.DB_USER_PUBLICATION_TABLE);
		clearIfExists(DB.DB_USER_DOCUMENT_TABLE);
		clearIfExists(DB.DB_USER_RECENT_DOCUMENT_TABLE);
		clearIfExists(DB.DB_USER_LAST_READ_TABLE);
		clearIfExists(DB.DB_CONTEXT_SITE_TABLE);
		clearIfExists(DB.DB_USER_FAVORITES_PAGES);
		clearIfExists(DB.DB_IN_APP_PURCHASE);
		clearIfExists(DB.DB_RUBRICS_TABLE);
		clearIfExists(DB.DB_DOCRUBRICS_TABLE);
		clearIfExists(DB.DB_DRM_TABLE);
		clearIfExists(DB.DB_DEVICE_ID_KNOWN_AT_SERVER_TABLE);
		clearIfExists(DB.DB_DEVICE_ID_FOR_QUERIES_TABLE);
		clearIfExists(DB.DB_USER_PURCHASE_TABLE);
		clearIfExists(DB.DB_OFFERS_TABLE);
	}

	/**
	 * Any delete failure is logged as a missing table, whatever its actual cause.
	 */
	private void clearIfExists(String table) {
		try {
			_bdd.delete(table, null, null);
		} catch (Exception e) {
			String className = IMStoreMananger.class.getSimpleName();
			Log.e(className, "clearIfExists() : table \"" + table
					+ "\" does not exist");
		}
	}

}
