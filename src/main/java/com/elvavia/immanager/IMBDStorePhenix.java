/*
 * Keeps a local database of documents, publications, users, purchases and reading state, using the
 * query helpers of the store base class. saveOrUpdate drives a sync for catalog type 0 (documents)
 * or 1 (publications). In it, storage upserts each incoming item and links it to the user,
 * clearStorage removes links and rows missing from the new batch, and clearCovers drops cover
 * images without a matching document. getCatalogDocument rebuilds document objects from a join of
 * user links, documents and rubrics, merging rows of several users into one object per document.
 * The remaining methods are single-table upserts and lookups keyed by product, user, document or
 * publication ids, plus cover and folder deletion on disk.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMProduct;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.IMStoreManager.DB;
import com.elvavia.IMStoreManager.DRMInfos;
import com.elvavia.IMStoreManager.IMStoreMananger;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.Crypto;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class IMBDStorePhenix extends IMStoreMananger
{
	/**
	 * Schema helper supplying the database; open() takes its writable handle and close() closes
	 * the helper.
	 */
	private IMBDSchema _schemaDB;
	
	/**
	 * Fills the inherited _path, _context and _bdd before returning, so the store can be queried
	 * right after construction; _path is the root under which Docs and Docs/covers are read.
	 */
	public IMBDStorePhenix(Context pcontext, String path, IMBDSchema BDSchema) 
	{
		_path = path;
		_context = pcontext;
		_schemaDB = BDSchema;
		this.open();
	}

	
	/**
	 * Takes the writable database from the schema helper into _bdd, the handle that
	 * cleanDataForUser and close use directly.
	 */
	private void open() 
	{
		_bdd = _schemaDB.getWritableDatabase();		
	}

	
	/**
	 * Turns any value into a quoted SQL string literal by way of String.valueOf and
	 * DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles inner ones:
	 * O'Neil becomes 'O''Neil', and a null value becomes the text null in quotes. Most where
	 * clauses here use it, so ids are compared as text with LIKE.
	 */
	private static String sqlLiteral(Object value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	
	/**
	 * Commits an empty non-exclusive transaction on _bdd, then closes the schema helper.
	 */
	@Override
	public void close() 
	{
		_bdd.beginTransactionNonExclusive();
		try 
		{
			_bdd.setTransactionSuccessful();
		} 
		finally 
		{
			_bdd.endTransaction();
		}
		_schemaDB.close();
	}

	
	/**
	 * Runs one sync of a catalog batch in a fixed order. storage returns the row ids to keep, and
	 * clearStorage needs those ids to find stale user links and rows. clearCovers runs last, so
	 * covers are checked against the documents that remain. Returns the stale links from
	 * clearStorage, or null when storage or clearStorage throws; the exception is logged, not
	 * rethrown.
	 */
	@Override
	public List<ContentValues> saveOrUpdate(int typeCatalog, List<ContentValues> listCatalog,String userId,JSONObject jsonCatalog, IMCatalogListener catalognListener)
	{
		List<ContentValues> listObj2Delete = null;
		try 
		{
			List<Integer> Ids = storage(listCatalog, typeCatalog, userId,catalognListener);
			
			listObj2Delete = clearStorage(Ids, typeCatalog, userId);

			clearCovers();
		} 
		catch (Exception e) 
		{
			// Ends the transaction that storage or clearStorage left open when it threw before its
			// own endTransaction, so that transaction is never marked successful.
			this.endTransaction();
			Log.e(getClass().getName(), "saveOrUpdate", e);
		}
		
		return listObj2Delete;
	}

	
	/**
	 * Writes the whole batch inside one transaction and returns, in input order, the row id of
	 * each stored document or publication. Any type other than 0 or 1 stores nothing and returns
	 * an empty list. The listener's onProcess is called for every item, after that item is
	 * handled.
	 */
	protected List<Integer> storage(List<ContentValues> listCatalog, int typeCatalog,String userId, IMCatalogListener catalogListener) 
	{
		// One UTC timestamp in the form yyyy-MM-ddTHH:mm:ssZ is taken before the loop, so every
		// user link in the batch gets the same update_date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String curDate = sdf.format(new Date());

		List<Integer> listIds = new ArrayList<Integer>();

		int ref_key = 0;

		beginTransaction();
		for (Iterator<ContentValues> iterator = listCatalog.iterator(); iterator.hasNext();) 
		{
			ContentValues contentValues = iterator.next();
			
			switch (typeCatalog) 
			{
			case 0:
				// The product id, when present, is registered in the in-app purchase table before
				// the document row is written.
				if(contentValues.containsKey("productId"))
					this.saveProduct(contentValues.getAsString("productId"));
				
				contentValues = DB.cleanDocSchema(contentValues);
				
				// Rubrics are read from the cleaned values before the document is saved, and are
				// put back on the values afterwards for the listener.
				String rubriks = extractRubriks(contentValues);

				// The returned key is the document row's id; it becomes ref_key of the user link
				// and is collected for clearStorage.
				ref_key = saveIMDocument(contentValues);
				
				listIds.add(ref_key);

				// Links the document to the user with isValide 1 and the batch timestamp;
				// saveIMDocumentForUser selects on userId and dlyDocId, so a repeated sync targets
				// the same link.
				ContentValues contentValueUserDoc = new ContentValues();
				contentValueUserDoc.put("userId", userId);
				contentValueUserDoc.put("dlyDocId", contentValues.getAsInteger("dlyDocId"));
				contentValueUserDoc.put("update_date", curDate);
				contentValueUserDoc.put("ref_key", ref_key);
				contentValueUserDoc.put("isValide", 1);

				saveIMDocumentForUser(contentValueUserDoc);

				//Ajoute les rubriks
				if (rubriks != null) 
				{
					saveRubriks(contentValues.get("dlyDocId"), rubriks);
				}
				// The listener receives rubriks and the database _id along with the document
				// fields.
				contentValues.put("rubriks", rubriks);
				contentValues.put("_id", ref_key);
				
				break;
				
			case 1:
				
				contentValues = DB.cleanDocSchema(contentValues);
				
				// Publications follow the same path as documents, without product or rubric
				// handling, and are linked to the user by userId and dlyPubId.
				ref_key = saveIMPublication(contentValues);
				
				listIds.add(ref_key);

				ContentValues contentValueUserPub = new ContentValues();
				contentValueUserPub.put("userId", userId);
				contentValueUserPub.put("dlyPubId", contentValues.getAsInteger("dlyPubId"));

				contentValueUserPub.put("isValide", 1);
				contentValueUserPub.put("update_date", curDate);
				contentValueUserPub.put("ref_key", ref_key);
				
				saveIMPublicationForUser(contentValueUserPub);
				break;
	
			default:
				break;
			}
			catalogListener.onProcess(contentValues);
		}
		// Reached only when every item was stored without an exception; a throw skips both calls
		// and leaves the transaction for saveOrUpdate to end.
		setTransactionSuccessful();
		endTransaction();

		return listIds;
	}

	
	/**
	 * Removes what the latest batch no longer holds for this user and returns those stale links,
	 * each as a ContentValues holding only ref_key. Ids becomes an SQL list by swapping brackets,
	 * so [3, 7] turns into (3, 7). When no stale link is found, nothing is deleted, but the
	 * transaction is still committed.
	 */
	protected List<ContentValues> clearStorage(List<Integer> Ids, int typeCatalog,String userId) 
	{
		String listIdsSupprimes = Ids.toString().replace("[", "(").replace("]", ")");
		String catalogName = "", catalogNameUser = "", refKey = "ref_key";

		// Type 0 selects the document tables; any other type selects the publication tables.
		if (typeCatalog == 0) 
		{
			catalogName = DB.DB_DOCUMENT_TABLE;
			catalogNameUser = DB.DB_USER_DOCUMENT_TABLE;
		} 
		else 
		{
			catalogName = DB.DB_PUBLICATION_TABLE;
			catalogNameUser = DB.DB_USER_PUBLICATION_TABLE;
		}
		beginTransaction();
		
		List<ContentValues> listObj2Delete = getObject2Delete(catalogNameUser,catalogName, refKey, listIdsSupprimes, userId);
		if (listObj2Delete.size() > 0) 
		{
			// supprime les documents pour l'utilisateur
			cleanDrmInfos(listIdsSupprimes, userId);
			// DRM data, user links and link validity are handled in that order, all for ids
			// outside the kept list.
			cleanDataForUser(catalogNameUser, refKey, listIdsSupprimes, userId);
			
			setDocumentValidity(catalogNameUser, refKey,listIdsSupprimes, userId);

			// Supprime les objet qui pas relié aux user (les documents et publications inutiles)
			String whereClause = "_id NOT IN (SELECT " + refKey + " FROM " + catalogNameUser + ")";
			// Catalog rows that no user link of any user points to are removed one at a time, each
			// id passed as a one-element list such as ("12").
			Cursor c = Select(catalogName, new String[] { "_id" }, whereClause);
			while (c.moveToNext()) 
			{
				int id = c.getInt(0);
				String ids = "(\"" + id + "\")";
				cleanData(catalogName, catalogNameUser, "_id", ids);
			}
			c.close();
		}
		setTransactionSuccessful();
		endTransaction();

		return listObj2Delete;
	}

	
	/**
	 * Scans Docs/covers and deletes each cover whose document row is gone. Names are read as
	 * cover_<pubId>_<docId> plus a four-character extension. For cover_12_345.jpg the last
	 * underscore is at 8, so pubID is 12 and docID is 345, and the file is deleted when no
	 * document row has dlyPubId=12 AND dlyDocId=345. A missing folder gives a null list, and then
	 * nothing happens.
	 */
	protected void clearCovers()
	{
		// supprime toutes les couvertures inutile
		File coversPath = new File(_path + "/Docs/covers/");
		String[] lCovers = coversPath.list();
		
		String pubID = "";
		String docID = "";
		
		if(lCovers != null)
		{
			for (String string : lCovers) 
			{
				int lastPosUnderscoreIndex = string.lastIndexOf("_");
				pubID = string.substring("cover_".length(), lastPosUnderscoreIndex);
				docID = string.substring(lastPosUnderscoreIndex + 1,string.length() - 4);
				
				String selection = "dlyPubId=" + pubID + " AND dlyDocId=" + docID;
				Cursor c = Select(DB.DB_DOCUMENT_TABLE, new String[] { "_id" }, selection);
				if(c.getCount()<1)
				{
					File imgToDel = new File(coversPath.getAbsolutePath() + "/" + string);
					if(!imgToDel.delete())
					{
						Log.d(getClass().getName(), "Delete cover file failed!");
					}
				}
				c.close();
			}		
		}
	}

	/**
	 * Lists the user's links whose ref_key is not among the kept ids and whose dlyDocId is above
	 * zero, returning one ContentValues per link with ref_key as an Integer.
	 */
	@Override
	protected List<ContentValues> getObject2Delete(String catalogNameUser, String catalogName, String refKey,String listIdsSupprimes, String userId) 
	{
		String whereClause = refKey + " NOT IN " + listIdsSupprimes	+ " AND dlyDocId > 0 AND userId LIKE " + sqlLiteral(userId);
		Cursor tmpCur = Select(catalogNameUser, new String[] { refKey }, whereClause);
		
		List<ContentValues> listObj2Delete = new  ArrayList<ContentValues>();
		while (tmpCur.moveToNext()) 
		{
			ContentValues valueMap = new ContentValues();
			valueMap.put(refKey, tmpCur.getInt(0));
			listObj2Delete.add(valueMap);
		}
		tmpCur.close();
		return listObj2Delete;
	}
	
	
	/**
	 * Deletes the user's links outside the kept list, except those whose status is Read or
	 * Downloaded; userId is bound as a query argument. Returns the row count from _bdd.delete.
	 */
	@Override
	protected int cleanDataForUser(String catalogNameUser,String refKey, String listIdsSupprimes, String userId) 
	{
		// supprime les documents pour l'utilisateur
		String whereClause = refKey + " NOT IN " + listIdsSupprimes + " AND userId IN (?) AND status NOT IN ('" + IMDocState.enumToString(IMDocState.Status.Read) + "','" + IMDocState.enumToString(IMDocState.Status.Downloaded)+ "')";
		return _bdd.delete(catalogNameUser, whereClause, new String[] { String.valueOf(userId) });
	}
	
	
	/**
	 * Defaults focus_level to 0 and is_offered to false when the server sent none, writing these
	 * into the caller's ContentValues. Then writes the row keyed on dlyDocId and returns the id
	 * from InsertOrUpdate, which storage uses as ref_key.
	 */
	@Override
	protected int saveIMDocument(ContentValues contentValuesDoc)		
	{
		if (!contentValuesDoc.containsKey("focus_level"))
			contentValuesDoc.put("focus_level", 0);
		if (!contentValuesDoc.containsKey("is_offered"))
			contentValuesDoc.put("is_offered", Boolean.FALSE);
		
		String tableName = DB.DB_DOCUMENT_TABLE;
		String whereclause = "dlyDocId LIKE " + sqlLiteral(contentValuesDoc.getAsString("dlyDocId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		
		return InsertOrUpdate(tableName, contentValuesDoc, selectData);
	}

	
	/**
	 * Writes one user-document link, selecting on userId plus dlyDocId.
	 */
	@Override
	protected void saveIMDocumentForUser(ContentValues contentValueUserDoc)		
	{
		String tableName = DB.DB_USER_DOCUMENT_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(contentValueUserDoc.getAsString("userId")) + " AND dlyDocId LIKE " + sqlLiteral(contentValueUserDoc.getAsString("dlyDocId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, contentValueUserDoc, selectData);
	}
	
	
	/**
	 * Writes a purchase-table row for the product id with only the productId column set.
	 */
	@Override
	protected void saveProduct(String productID)		
	{
		ContentValues contentValuesDoc = new ContentValues();
		contentValuesDoc.put("productId", productID);
		String tableName = DB.DB_IN_APP_PURCHASE;
		String whereclause = "productId LIKE " + sqlLiteral(contentValuesDoc.getAsString("productId"));

		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, contentValuesDoc, selectData);		
	}
	

	/**
	 * Encrypts the receipt with Crypto, stores the result as hex text, and writes it with the
	 * product id into the product's purchase row. Crypto failures propagate to the caller, and
	 * getReceipt reverses these steps.
	 */
	@Override
	public void saveReceipt(String receipt, String productID)	throws Exception		
	{
		ContentValues contentValuesDoc = new ContentValues();
		
		Crypto c64 = new Crypto();
		
		String strdata = new String(Crypto.bytesToHex(c64.encrypt(receipt)));		
		contentValuesDoc.put("receipt", strdata);
		contentValuesDoc.put("productId", productID);
		
		String tableName = DB.DB_IN_APP_PURCHASE;
		String whereclause = "productId LIKE " + sqlLiteral(contentValuesDoc.getAsString("productId"));

		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, contentValuesDoc, selectData);
		
	}

	
	/**
	 * Writes the price text into the product's purchase row; no other column is in the values.
	 */
	@Override
	public void savePrice(String productID, String price)
	{
		ContentValues contentValuesDoc = new ContentValues();
		contentValuesDoc.put("productId", productID);
		contentValuesDoc.put("price", price);
		
		String tableName = DB.DB_IN_APP_PURCHASE;
		String whereclause = "productId LIKE " + sqlLiteral(contentValuesDoc.getAsString("productId"));

		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, contentValuesDoc, selectData);
	}
	
	
	
	/**
	 * Returns the price from the first matching product row, or an empty string when none matches.
	 */
	@Override
	public String getPrice(String productID)
	{
		
		String tableName = DB.DB_IN_APP_PURCHASE;
		String price = "";
		String whereclause = "productId LIKE " + sqlLiteral(productID);
		Pair<String[], String> condition = new Pair<String[], String>(new String [] {"price"}, whereclause);
		
		Cursor cursor = Select(tableName,condition.first, condition.second);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			price = cursor.getString(0);
		}
		
		cursor.close();
		
		return price;
	}
		
		
	
	/**
	 * Reads the hex text saveReceipt stored, decrypts it, converts the hex result back to text and
	 * trims surrounding whitespace; an unknown product leaves receipt empty before decryption.
	 */
	@Override
	public String getReceipt(String productID) 
	{
		
		String tableName = DB.DB_IN_APP_PURCHASE;
		String receipt = "";
		String whereclause = "productId LIKE " + sqlLiteral(productID);
		Pair<String[], String> condition = new Pair<String[], String>(new String [] {"receipt"}, whereclause);
		
		Cursor cursor = Select(tableName,condition.first, condition.second);
		if(cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			receipt = cursor.getString(0);			
		}
		
		cursor.close();		
		
		Crypto c64 = new Crypto();
		String data = new String(Crypto.bytesToHex(c64.decryptHex(receipt)));
		return Crypto.convertHexToString(data).trim();
	}
	
	
	
	
	/**
	 * Writes the publication row keyed on dlyPubId and returns its id, which becomes ref_key of
	 * the user link.
	 */
	@Override
	protected int saveIMPublication(ContentValues contentValues)					
	{
		String tableName = DB.DB_PUBLICATION_TABLE;
		String whereclause = "dlyPubId LIKE " + sqlLiteral(contentValues.getAsString("dlyPubId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		return InsertOrUpdate(tableName, contentValues, selectData);
	}

	
	/**
	 * Writes one user-publication link, selecting on userId plus dlyPubId.
	 */
	@Override
	protected void saveIMPublicationForUser(ContentValues values)		
	{
		String tableName = DB.DB_USER_PUBLICATION_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId")) + " AND dlyPubId LIKE " + sqlLiteral(values.getAsString("dlyPubId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, values, selectData);
	}
	
	/**
	 * Fills catalogDocuments, creating one when null, with one object per document. With shared
	 * documents off and an empty userId, it returns without querying. The query joins user links
	 * to documents and left-joins rubrics, grouping by document and user so the rubric rows
	 * collapse into one value. Rows come ordered by dlyDocId, then userId.
	 */
	@Override
	protected IMCatalog getCatalogDocument(IMCatalog catalogDocuments, String userId) 
	{
		if (catalogDocuments == null) 
			catalogDocuments = new IMCatalogDocuments();
		
		if(!AppConfig.getDocumentsAreCommon() && userId.isEmpty())
		{
			return catalogDocuments;
		}
		else
		{
			String nomDeLaTableEnCours = DB.DB_DOCUMENT_TABLE;
			String orderByQuery = " GROUP BY " + nomDeLaTableEnCours + ".dlyDocId" + "," + DB.DB_USER_DOCUMENT_TABLE + ".userId";

			orderByQuery += " ORDER BY " + nomDeLaTableEnCours + ".dlyDocId" + "," + DB.DB_USER_DOCUMENT_TABLE + ".userId";

			String user_orderByQuery = orderByQuery;
			//Permet d'afficher les downloaded & readed du user '0' si la config est a true
			String user_0WhereClause = DB.DB_USER_DOCUMENT_TABLE+ ".ref_key = " + nomDeLaTableEnCours + "._id"
									+ " AND ("		
									+ DB.DB_USER_DOCUMENT_TABLE+ ".status IN ('"+ IMDocState.enumToString(IMDocState.Status.Read)+ "','"+ IMDocState.enumToString(IMDocState.Status.Downloaded)+ "')"
									+ " OR "
									+ "("	
									+ DB.DB_USER_DOCUMENT_TABLE+ ".userId = " + sqlLiteral(userId) + " AND ("
									+ DB.DB_USER_DOCUMENT_TABLE	+ ".status NOT IN ('"
									+ IMDocState.enumToString(IMDocState.Status.Read)+ "','"
									+ IMDocState.enumToString(IMDocState.Status.Downloaded)+ "')"
									+ ")"
									+ ")"
									+ ")"									
									+ orderByQuery;
			
			// Without shared documents, only the given user's links are read.
			String user_WhereClause = DB.DB_USER_DOCUMENT_TABLE+ ".ref_key = " + nomDeLaTableEnCours + "._id"+ " AND " + DB.DB_USER_DOCUMENT_TABLE+ ".userId = " + sqlLiteral(userId) + user_orderByQuery;
			
			String whereClause = "";
			// With shared documents on, rows of any user whose status is Read or Downloaded are
			// read, plus the given user's rows in any other status.
			if(AppConfig.getDocumentsAreCommon())
				whereClause =user_0WhereClause;
			else
				whereClause =user_WhereClause;

			// GROUP_CONCAT joins all rubric names of a document and user with commas; documents
			// without rubrics still appear because both rubric joins are LEFT JOINs.
			String groupConcat = "," + "GROUP_CONCAT(" + DB.DB_RUBRICS_TABLE + ".rubriks,',')" + " as rubriks";

			String userContent = "," + DB.DB_USER_DOCUMENT_TABLE + ".isValide" + "," + DB.DB_USER_DOCUMENT_TABLE + ".update_date" + "," + DB.DB_USER_DOCUMENT_TABLE + ".userId" + "," + DB.DB_USER_DOCUMENT_TABLE + ".status";

			String tableName = DB.DB_USER_DOCUMENT_TABLE+ ","	+ nomDeLaTableEnCours+ " LEFT JOIN "+ DB.DB_DOCRUBRICS_TABLE+ " ON "+ DB.DB_DOCRUBRICS_TABLE+ "." + "rubrikDocId" + " = "+ nomDeLaTableEnCours+ "."+ "dlyDocId"+ " LEFT JOIN "+ DB.DB_RUBRICS_TABLE+ " ON "+ DB.DB_DOCRUBRICS_TABLE+ ".rubrikId = "+ DB.DB_RUBRICS_TABLE+ "." + "_id";

			Pair<String[], String> condition = new Pair<String[], String>(new String[] { nomDeLaTableEnCours+ ".*"	+ groupConcat + userContent },whereClause);

			Cursor cursor = Select(tableName, condition.first, condition.second);

			ArrayList<String> listeID = new ArrayList<String>();
			if (cursor.getCount() > 0) 
			{
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) 
				{
					ContentValues valueMap = new ContentValues();
					
					// Copies every column of the row; userId is then taken out so it can be passed
					// to the document on its own, and update_date, isValide and status are re-read
					// by column index.
					DatabaseUtils.cursorRowToContentValues(cursor, valueMap);

					String user = valueMap.getAsString("userId");
					String docAlreadyExists = "0";
					valueMap.remove("userId");

					listeID.add(valueMap.getAsString("dlyDocId"));
					valueMap.put("update_date", cursor.getString(cursor.getColumnIndex("update_date")));
					valueMap.put("isValide",cursor.getInt(cursor.getColumnIndex("isValide")));
					valueMap.put("status", cursor.getString(cursor.getColumnIndex("status")));
					// Rubrics are wrapped as a bracketed list, so a,b becomes [a,b]; a document
					// with no rubric gives [null].
					valueMap.put("rubriks", "[" + valueMap.getAsString("rubriks") + "]");

					// Rows of one document for several users share one object: the _id is looked
					// up in the catalog index, and a new IMDocumentsBusinessPhenix is added only
					// the first time.
					int indexOfDoc = catalogDocuments._index.indexOf(valueMap.getAsString("_id"));

					IMDocumentsBusinessPhenix doc = null;
					if (indexOfDoc == -1) 
					{
						doc = new IMDocumentsBusinessPhenix(valueMap, user);

						catalogDocuments.add(doc);
					} 
					else 
					{
						doc = (IMDocumentsBusinessPhenix) ((IMCatalogDocuments) catalogDocuments)._listdoc.get(indexOfDoc);
					}
					
					// permet de récuperer le isvalide de l'id user '0' s'il doc
					// cloné
					boolean valideDocZero = false;
					// The validity held for user 0 is captured before the object's user is
					// switched to this row's user. A row of any other user then takes that
					// validity, so it is valid only when the object was held by a valid user 0.
					if (doc.getUserId().equals("0") && doc.getIsValide())
						valideDocZero = true;
					else
						valideDocZero = false;
					
					doc.setUserId(user);

					// permet d'afficher les documents achetes lies a l'id
					// "O"
					if (!user.equals("0"))
						doc.setIsValide(valideDocZero);
					
					// si file commun
					if (IMDataManager.getFileIsCommon())
					{
						doc.setFilePath(_path + "/Docs/", "-1");

						// For a row of another user, the status is copied to the requesting user
						// when that user also has a link whose ref_key equals the document id.
						if (!(user.equals(userId))) 
						{
							docAlreadyExists = doc.getId();
							if (documentIsAlreadyDownloadByUser(userId,docAlreadyExists, doc.getStatus().name()))
								setDocumentSatuts(userId, doc.getId(),IMDocState.enumToString(doc.getStatus()));
						}
					} 
					else 
						doc.setFilePath(_path + "/Docs/", user);

					
					//Ajoute les informations du DRM
					DRMInfos docDrmInfos = getDrmInfos(doc.getDlysDocId(),user);
					// DRM end date and validity are applied only when getDrmInfos returns data for
					// this document and row user.
					if(docDrmInfos != null)
					{
						doc.setDrmEndDate(docDrmInfos.get_endDate());
						doc.setDrmValidity(docDrmInfos.is_validity());
					}	

					cursor.moveToNext();
				}
			}
			cursor.close();
			listeID.clear();
			
			return catalogDocuments;
		}
	}

	
	/**
	 * Maps a column name to the cursor type it is read as: the ten listed id, count and flag
	 * columns give FIELD_TYPE_INTEGER, and any other name gives FIELD_TYPE_STRING.
	 */
	protected int getValueCursorForColunm(String inColumnName) 
	{
		if (inColumnName.equals("dlyDocId") || inColumnName.equals("dlyPubId")|| inColumnName.equals("dlyExpectedSize") || inColumnName.equals("nbDwl")|| inColumnName.equals("docCredit") 
			|| inColumnName.equals("isFree") || inColumnName.equals("pubSortPonderation") || inColumnName.equals("userId")|| inColumnName.equals("isValide") || inColumnName.equals("isDownloaded")) 
		{
			return Cursor.FIELD_TYPE_INTEGER;
		} 
		else 
			return Cursor.FIELD_TYPE_STRING;
	}
	
	
	/**
	 * Publications are not read from this store; the given catalog is returned unchanged.
	 */
	@Override
	protected IMCatalog getCatalogPublication(IMCatalog catalogEmpty, String userId) 
	{
		return catalogEmpty;
	}
	
	
	/**
	 * Upserts the user keyed on userId. Mode 1 stores an anonymous login and password under id 0;
	 * mode 8 and every other mode store the user's own id, login and password. Values become text
	 * with + "", so a null becomes the text null.
	 */
	@Override
	public void saveUser(IMUser user)// enregistre un utilisateur dans la table Users
	{
		ContentValues values = new ContentValues();
		
		String id = "0";
		String login = "";
		String pwd = "";
		
		switch (user.getIntMode()) 
		{
			case 8:		
				id = user.getIdUser();
				login = user.getLogin();
				pwd = user.getPassword();
				break;
				
			case 1:
			    login = "anonymous";
				pwd = "anonymous";
				break;
				
			default:
				id = user.getIdUser();
				login = user.getLogin();
				pwd = user.getPassword();
				break;
		}
		
		values.put("userId", id + "");
		values.put("login", login + "");
		values.put("pwd", pwd + "");
		values.put("autolog", user.getUserIsAutlog() + "");

		String tableName = DB.DB_USER_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		InsertOrUpdate(tableName, values, selectData);
	}

	
	/**
	 * Finds the stored users with autolog Y. If the first one has a userId other than -1, copies
	 * its id, login and password into the given user, marks it autologged and returns true.
	 * Columns are read by position 1 to 4, so this relies on the users table order userId, login,
	 * pwd, autolog. Any exception while reading is printed and gives false.
	 */
	@Override
	public boolean userIsLogged(IMUser user)// vérifie si l'utilisateur est connecté
	{
		ContentValues values = new ContentValues();
		values.put("autolog", user.getUserIsAutlog() + "");	
		
		String tableName = DB.DB_USER_TABLE;
		String whereclause = "autolog LIKE \"" + "Y" + "\"";
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);
		
		Cursor c = this.Select(tableName, selectData.first, selectData.second);
		
		if (c.getCount() > 0) 
		{
			c.moveToFirst();
			try 
			{		
				String userId;
				userId = c.getString(1);
				if ((!userId.equals("-1")) && c.getString(4).equals("Y")) 
				{
					user.setIdUser(c.getString(1));
					user.setLogin(c.getString(2));
					user.setPassword(c.getString(3));
					((IMUserBusiness) user).setUserIsAutlog(true);
					
					c.close();

					return true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		c.close();
		return false;
	}

	
	/**
	 * Tells whether a server item differs from the local copy in bookTest: true when the item is
	 * not in the catalog index, otherwise the inverse of the comparison. Type 0 looks documents up
	 * by dlyDocId and fills missing fields before comparing. Other types look publications up by
	 * _id and compare with pubCompare. Both default-filling steps change the given ContentValues.
	 */
	@Override
	public boolean hasToUpdate(int type, String user, ContentValues book, Object bookTest)
	{
		if (type == 0) 
		{
			IMCatalogDocuments catalogDocuments = ((IMCatalogDocuments) bookTest);
			
			int id = book.getAsInteger("dlyDocId");
			
			int indexOfID = catalogDocuments._index.indexOf(id);
			
			if (indexOfID == -1)
				return true;

			IMDocumentsBusiness currentDoc = (IMDocumentsBusiness) catalogDocuments._listdoc.get(indexOfID);

			completeDocInfoFromServer(book);

			return !currentDoc.compare(book);
		} 
		else
		{
			IMCatalogPublications catalogPublications = ((IMCatalogPublications) bookTest);
			
			int id = book.getAsInteger("_id");
			
			int indexOfID = catalogPublications._index.indexOf(id);
			
			if (indexOfID == -1)
				return true;
			
			return !pubCompare(book, catalogPublications._listPub.get(catalogPublications._index.indexOf(id)));
		}
	}
		
	
	/**
	 * Deletes a directory tree depth first, children before their parent, because File.delete
	 * fails on a non-empty directory. Failures are logged and the walk goes on; a plain file is
	 * removed by the final delete alone.
	 */
	public void deleteFolder(File fileOrDirectory) 
	{
		File[] files = fileOrDirectory.listFiles();

		if(files != null)
		{
			for (File child : files) 
			{
			    if (child.isDirectory()) 
			    	deleteFolder(child);
			    else
			    {		        
			    	if(!child.delete())
			    		Log.d(getClass().getName(), "Delete file failed!");
			    }
			}
		}
		
	    if (!fileOrDirectory.delete()) 
	    	Log.d(getClass().getName(), "Delete folder failed!");
	}
	
	
	/**
	 * Deletes every document row of the publication, matching dlyPubId as quoted text, and returns
	 * the result of Delete.
	 */
	private int deleteAllDocForPublication(int dlyPubID)										
	{
		ContentValues values = new ContentValues();
		values.put("dlyPubId", dlyPubID);
		
		String tableName = DB.DB_DOCUMENT_TABLE;
		String whereClause = "dlyPubId LIKE \"" + values.getAsString("dlyPubId") + "\"";
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereClause);
			
		return Delete(tableName, selectData);
	}
	

	/**
	 * Deletes the covers of one publication. A name with a dot past its first character matches
	 * when the part before its last underscore is cover_ plus the id, so id 12 matches
	 * cover_12_345.jpg. Nothing happens when the covers folder is absent.
	 */
	private void deleteCoversForPublication(final int dlyPubID)										
	{
		File sdRoot = new File(_path + "/Docs/covers/");
		FilenameFilter textFilter = new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String name) 
			{
				int lastPos = name.lastIndexOf('.');
				if (lastPos > 0) 
				{
					String lastPart = name.substring(0, name.lastIndexOf("_"));
					if(lastPart.equals("cover_" + dlyPubID))
						return true;

				}
				return false;
			}
		};

		if (sdRoot.exists()) 
		{
			File[] listCoversToDel = sdRoot.listFiles(textFilter);
			for (File file : listCoversToDel) 
			{
				if(!file.delete())
					Log.d(getClass().getName(), "deleteCoversForPublication file failed!");
			}
		}
	}
	
	
	/**
	 * Deletes the covers of one document: a name matches when its part from the last underscore is
	 * _<Id>.png or _<Id>.jpg, so Id 345 matches cover_12_345.jpg.
	 */
	@Override
	public void deleteCoversForDocument(final Object Id)										
	{
		File sdRoot = new File(_path + "/Docs/covers/");
		FilenameFilter textFilter = new FilenameFilter() 
		{
			@Override
			public boolean accept(File dir, String name) 
			{
				int lastPos = name.lastIndexOf('.');
				if (lastPos > 0) 
				{
					String lastPart = name.substring(name.lastIndexOf("_"));
					if ((lastPart.equals("_" + String.valueOf(Id) + ".png")) || (lastPart.equals("_" + String.valueOf(Id) + ".jpg")))
						return true;
				}
				
				return false;
			}
		};

		if (sdRoot.exists()) 
		{
			File[] listCoversToDel = sdRoot.listFiles(textFilter);
			for (File file : listCoversToDel) 
			{
				if(!file.delete())
		    		Log.d(getClass().getName(), "Delete cover file failed!");
			}
		}
	}

	/**
	 * Not supported here: always throws a RuntimeException naming this class.
	 */
	@Override
	public int importExternalDocument(ContentValues importValues)	
	{	

		throw new RuntimeException("Method importExternalDocument(ContentValues values) not implemented in class " + getClass().getSimpleName());
	}

	
	/**
	 * Stores a user's favourite pages for a document as sorted text, or deletes the row when the
	 * array is empty; Arrays.sort reorders the caller's array. For {9, 2, 5}: sorting gives [2, 5,
	 * 9], the text between the brackets is 2, 5, 9, splitting on comma and space gives three
	 * parts, and Arrays.toString stores [2, 5, 9].
	 */
	@Override
	public void setFavoritePages(int[] pFavorite, String userId, String docID)											
	{
		ContentValues values = new ContentValues();
		values.put("userId", String.valueOf(userId));
		values.put("dlyDocId", docID);
		if(pFavorite.length == 0)
		{
			Delete(DB.DB_USER_FAVORITES_PAGES, "userId LIKE " + sqlLiteral(userId) + " AND dlyDocId LIKE " + sqlLiteral(docID));
			return;
		}

		Arrays.sort(pFavorite);
		
		values.put("favorites_pages", Arrays.toString(Arrays.toString(pFavorite).split("[\\[\\]]")[1].split(", ")));
		
		String tableName = DB.DB_USER_FAVORITES_PAGES;
		String whereclause = "userId LIKE " + sqlLiteral(userId) + " AND dlyDocId LIKE " + sqlLiteral(docID);
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);

		InsertOrUpdate(tableName, values, selectData);
	}
	

	/**
	 * Returns the pages stored by setFavoritePages, or an empty array when no row exists; the text
	 * between the brackets is split on comma and space and each part parsed, so [2, 5, 9] yields
	 * {2, 5, 9}.
	 */
	@Override
	public int[] getFavoritePages(String idUser, String docId)		
	{
		int[] listPageFavorites = new int[0];
		
		String tableName = DB.DB_USER_FAVORITES_PAGES;
		String whereclause = "userId LIKE " + sqlLiteral(idUser) + " AND dlyDocId LIKE " + sqlLiteral(docId);
		Pair<String[], String> selectData = new Pair<String[], String>(
				new String[] { "favorites_pages" }, whereclause);

		Cursor cursor = Select(tableName, selectData.first, selectData.second);
		if(cursor.getCount() > 0)
		{	
			cursor.moveToFirst();
			String[] strFavoritesArray = cursor.getString(0).split("[\\[\\]]")[1].split(", ");
			
			listPageFavorites = new int[strFavoritesArray.length];
			int i=0;
			for (String strFav : strFavoritesArray) 
			{
				listPageFavorites[i] = Integer.parseInt(strFav);
				i++;
			}
			
		}
		cursor.close();
		return listPageFavorites;
	}
	
	
	/**
	 * Upserts the user's last read page of a document with a fixed-width UTC timestamp in
	 * Locale.US digits; its text order matches time order, which getLastDocRead sorts on.
	 */
	@Override
	public void setLastRead(String idUser, int docId, int page)											
	{
		ContentValues values = new ContentValues();
		values.put("userId", idUser);
		values.put("dlyDocId", docId);
		values.put("page", page);
		SimpleDateFormat lastReadFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		lastReadFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		values.put("date_last_read", lastReadFormat.format(new Date()));
		
		String tableName = DB.DB_USER_LAST_READ_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId")) + " AND dlyDocId LIKE " + sqlLiteral(values.getAsString("dlyDocId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);

		InsertOrUpdate(tableName, values, selectData);
	}
	

	/**
	 * Returns the stored dlyDocId text and page for the user and document, or an empty string and
	 * -1 when nothing is stored.
	 */
	@Override
	public Pair<String, Integer> getLastRead(String idUser, int docId)		
	{
		String dlyDocId = "";
		Integer page = -1;
		
		ContentValues values = new ContentValues();
		values.put("userId", idUser);
		values.put("dlyDocId", docId);

		String tableName = DB.DB_USER_LAST_READ_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId")) + " AND dlyDocId LIKE " + sqlLiteral(values.getAsString("dlyDocId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);

		Cursor cursor = Select(tableName, selectData.first, selectData.second);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			dlyDocId = cursor.getString(cursor.getColumnIndex("dlyDocId"));
			page = Integer.parseInt(cursor.getString(cursor.getColumnIndex("page")));
		}
		cursor.close();
		
		return new Pair<String, Integer>(dlyDocId, page);
	}


	/**
	 * Returns the dlyDocId and page of the user's latest reading, or null when none is stored;
	 * ORDER BY and LIMIT ride at the end of the where text, so the row with the newest
	 * date_last_read comes first.
	 */
	@Override
	public Pair<Integer, Integer> getLastDocRead(String idUser) 
	{
		Pair<Integer, Integer> dlyDocId = null;
		ContentValues values = new ContentValues();
		values.put("userId", idUser + "");

		String tableName = DB.DB_USER_LAST_READ_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId")) + " ORDER BY date_last_read DESC LIMIT 1";
		Pair<String[], String> selectData = new Pair<String[], String>(	new String[] { "*" }, whereclause);

		Cursor cursor = Select(tableName, selectData.first, selectData.second);
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			Integer lastReadOne = Integer.parseInt(cursor.getString(cursor.getColumnIndex("dlyDocId")));
			Integer lastReadPage = Integer.parseInt(cursor.getString(cursor.getColumnIndex("page")));
			
			dlyDocId = new Pair<Integer, Integer>(lastReadOne, lastReadPage);
		}
		cursor.close();

		return dlyDocId;
	}
	
	
	/**
	 * Returns the given catalog unchanged; nothing is read for a publication here.
	 */
	@Override
	public IMCatalog getCatalogDocumentForPublication(IMCatalog catalogDocuments, String userID,String pubID) {
		
		return catalogDocuments;
	}
	
	
	/**
	 * Fills missing publication fields, then checks id, title, cover URL, last document id and
	 * sort weight against the local publication. Each value is compared with equals to a String,
	 * so a field held as a number in val, such as Integer 5 against "5", counts as different.
	 */
	protected boolean pubCompare(ContentValues val, Object pub)				
	{
		completePubInfoFromServer(val);
		IMPublicationBusinessPhenix publicationDevice = (IMPublicationBusinessPhenix) pub;

		boolean compare = true;
		
		compare &= val.get("dlyPubId").equals(String.valueOf(publicationDevice.getPubId()));
		compare &= val.get("pubTitle").equals(publicationDevice.getTitle());
		compare &= val.get("imgUrl").equals(publicationDevice.getCoverUrl());
		compare &= val.get("lastDocId").equals(String.valueOf(publicationDevice.getLastDocId()));
		compare &= val.get("pubSortPonderation").equals(String.valueOf(publicationDevice.getPubSortPonderation()));

		return compare;
	}
	
	
	/**
	 * Puts empty or zero text defaults for each missing publication field, so every key pubCompare
	 * reads exists.
	 */
	protected void completePubInfoFromServer(ContentValues contentValue)
	{
		if (!contentValue.containsKey("dlyPubId"))
			contentValue.put("dlyPubId", "0");
		if (!contentValue.containsKey("pubTitle"))
			contentValue.put("pubTitle", "");
		if (!contentValue.containsKey("imgUrl"))
			contentValue.put("imgUrl", "");
		if (!contentValue.containsKey("lastDocId"))
			contentValue.put("lastDocId", "0");
		if (!contentValue.containsKey("pubSortPonderation"))
			contentValue.put("pubSortPonderation", "0");
	}
	
	
	/**
	 * Puts empty or zero text defaults for each missing document field before hasToUpdate compares
	 * it with the local document; keys already present are left as they are.
	 */
	protected void completeDocInfoFromServer(ContentValues contentValues)
	{
		if (!contentValues.containsKey("docReleaseDate"))
			contentValues.put("docReleaseDate", "");
		if (!contentValues.containsKey("docDisplayDate"))
			contentValues.put("docDisplayDate", "");
		if (!contentValues.containsKey("language"))
			contentValues.put("language", "");
		if (!contentValues.containsKey("isbn"))
			contentValues.put("isbn", "");		
		if (!contentValues.containsKey("dlyDocId"))
			contentValues.put("dlyDocId", "0");
		if (!contentValues.containsKey("pubSortPonderation"))
			contentValues.put("pubSortPonderation", "0");
		if (!contentValues.containsKey("dlyPubId"))
			contentValues.put("dlyPubId", "0");
		if (!contentValues.containsKey("nbDwl"))
			contentValues.put("nbDwl", "0");
		if (!contentValues.containsKey("isFree"))
			contentValues.put("isFree", "0");
		if (!contentValues.containsKey("docCredit"))
			contentValues.put("docCredit", "0");
		if (!contentValues.containsKey("pubTitle"))
			contentValues.put("pubTitle", "");
		if (!contentValues.containsKey("docTitle"))
			contentValues.put("docTitle", "");
		if (!contentValues.containsKey("docEnrichment"))
			contentValues.put("docEnrichment", "");
		if (!contentValues.containsKey("ojdUrl"))
			contentValues.put("ojdUrl", "");
		if (!contentValues.containsKey("otherParams"))
			contentValues.put("otherParams", "");
		if (!contentValues.containsKey("availPictures"))
			contentValues.put("availPictures", "");
		if (!contentValues.containsKey("dlyExpectedSize"))
			contentValues.put("dlyExpectedSize", "0");
		if (!contentValues.containsKey("docType"))
			contentValues.put("docType", "");
		if (!contentValues.containsKey("authors"))
			contentValues.put("authors", "");
		if (!contentValues.containsKey("category"))
			contentValues.put("category", "");
		if (!contentValues.containsKey("appleProductId"))
			contentValues.put("appleProductId", "");
		if (!contentValues.containsKey("rid"))
			contentValues.put("rid", "");
	}
	
	
	/**
	 * Stores the device id for the user unless it equals android_id, compared case-insensitively.
	 * In that case, the stored deviceId, if the user has a row, is put back on the user's device
	 * and returned. With no row, the incoming value is returned.
	 */
	@Override
	public String saveUserDeviceId(IMUser user)
	{
		String device_id = user.getDevice().getDeviceId();

		ContentValues values = new ContentValues();	
		if(!"android_id".equalsIgnoreCase(device_id))
		{				
			values.put("userId", user.getIdUser());
			values.put("deviceId", device_id);

			Pair<String[], String> c = new Pair<String[], String>(new String[] { "*" },
					"userId LIKE " + sqlLiteral(values.getAsString("userId")));

			InsertOrUpdate(DB.DB_USER_TABLE, values, c);
		}
		else
		{
			values.put("userId", user.getIdUser() + "");
			Pair<String[], String> c = new Pair<String[], String>(new String[] { "*" },
					"userId LIKE " + sqlLiteral(values.getAsString("userId")));
			Cursor cursor = Select(DB.DB_USER_TABLE, c.first, c.second);

			if (cursor.getCount() > 0) 
			{
				cursor.moveToFirst();
				
				user.getDevice().setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
				device_id = user.getDevice().getDeviceId();
			}			
			cursor.close();
		}
		return device_id;
	}
	
	
	/**
	 * Does nothing in this store.
	 */
	@Override
	public void assignDeviceIdToAllDownloadedDocuments(String deviceID)		
	{
		
	}
	
	/**
	 * True when setLastRead has stored a row for this user and document.
	 */
	@Override
	public boolean getDocIsAlreadyRead(int pDlyDocId, String userId)
	{
		ContentValues values = new ContentValues();
		values.put("userId", userId);
		values.put("dlyDocId", pDlyDocId);

		String tableName = DB.DB_USER_LAST_READ_TABLE;
		String whereclause = "userId LIKE " + sqlLiteral(values.getAsString("userId")) + " AND dlyDocId LIKE " + sqlLiteral(values.getAsString("dlyDocId"));
		Pair<String[], String> selectData = new Pair<String[], String>(new String[] { "*" }, whereclause);

		Cursor cursor = Select(tableName, selectData.first, selectData.second);
		if (cursor.moveToFirst()) 
		{
			cursor.moveToFirst();
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	
	/**
	 * True only for a document held by user 0 whose status is Downloaded or Read.
	 */
	@Override
	public boolean billingDocIsDownloaded(Object docObj)
	{
		IMDocumentsBusiness doc = ((IMDocumentsBusiness)docObj);
		
		return (doc.mUserId.equals("0") && (doc.getStatus() == IMDocState.Status.Downloaded || doc.getStatus() == IMDocState.Status.Read));
	}
	
	
		/**
		 * True when the user has a link whose ref_key equals the given id.
		 */
		private boolean documentIsAlreadyDownloadByUser(String userId,String dlyDocId, String status)
		{
			Pair<String[], String> c = new Pair<String[], String>(new String[] { "*" }, "userId = " + sqlLiteral(userId) + " AND ref_key = " + sqlLiteral(dlyDocId));
	
			Cursor cursor = Select(DB.DB_USER_DOCUMENT_TABLE, c.first, c.second);
	
			cursor.moveToFirst();
			int nb = cursor.getCount();
	
			cursor.close();
	
			return (nb > 0);
		}


	/**
	 * The purchase standby, last update, receipt and offer methods from here on do nothing or
	 * return null or false in this store.
	 */
	@Override
	public void deletePurchaseStandby(IMProduct productSelected, String userId) {
		
	}


	/**
	 * Returns null, not an empty list, so callers have to check for null.
	 */
	@Override
	public List<IMProduct> getPurchasesStandbyList(String userId) {
		return null;
	}


	@Override
	public void savePurchaseStandby(IMProduct inProduct, String userId) {
		
	}


	@Override
	public String getLastUpdate(String userId) {
		return null;
	}


	@Override
	public void setLastUpdate(String userId, String date) {
		
	}



	/**
	 * Always false: no item counts as bought for any user here.
	 */
	@Override
	public boolean itemHasBeenPurchasedForUser(Object object,String userId) {
		return false;
	}


	@Override
	public void unlockPurchaseForUser(List<Object> listPDLY_Ids,String userId,String pProductID, String pTransactionID,String strReceipt) {
	}


	@Override
	public JSONObject getItemReceiptForUser(Object item,IMUser imUser) {
		return null;
	}


	@Override
	public String getProductType(String productId) {
		return null;
	}
	
	@Override
	public List<IMProduct> getAllRelatedOffers(IMDocument doc,
			List<IMDocument> documentsCatalog) {
		return null;
	}


	/**
	 * Always false for any product.
	 */
	@Override
	public boolean checkItems(IMProduct product) {
		return false;
	}


	/**
	 * Does nothing here; publication validity is left as it is.
	 */
	@Override
	public void setPublicationtValidity(String userIdDelete,
			String selectionClause, String userIdInternal, String userIdExternal, int valideOnsolde) {
		
	}


	
}
