/*
 * Keeps a user's document and publication catalog in a local SQLite database and rebuilds catalog
 * objects from it. The constructor opens a writable database through the schema helper, and the
 * inherited Select, InsertOrUpdate, Delete and transaction helpers run every query on that shared
 * _bdd handle. saveOrUpdate writes incoming document rows inside one transaction, then removes
 * per-user rows and cover images for documents no longer listed; getCatalogDocument and
 * getCatalogPublication read them back joined with per-user state. Smaller method groups keep
 * per-site download counters, in-app purchase receipts and prices, last-read positions and
 * favorite pages. close must be the last call, since it closes the helper that owns the database.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocState.Status;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class IMBDStorePaw extends IMStoreMananger {

	/**
	 * Schema helper that supplies the database; kept so close can shut it down after the final
	 * transaction.
	 */
	private IMBDSchema _schemaDB = null;

	/**
	 * Stores the base directory later used for the Docs and covers folders, then opens the
	 * database at once, so the instance is usable as soon as it is built.
	 */
	public IMBDStorePaw(Context con, String path, IMBDSchema schema) {

		_path = path;
		_context = con;
		_schemaDB = schema;
		open();
	}

	private void open(){
		// getWritableDatabase lets the schema helper create or upgrade the database on first use
		// before returning the handle.
		_bdd =  _schemaDB.getWritableDatabase();
	}

	@Override
	public void close() {
		_bdd.beginTransactionNonExclusive();
		try { 
			_bdd.setTransactionSuccessful(); 
		}   finally { 
			_bdd.endTransaction(); 
		}
		_schemaDB.close();
	}

	@Override
	public boolean userIsLogged(IMUser userBusiness) {
		return true;
	}

	@Override
	public void saveUser(IMUser userBusiness) {
	
	}

	/**
	 * Always throws, so callers must not route external imports to this store.
	 */
	@Override
	public int importExternalDocument(ContentValues extractDefaultContentValues) {
		throw new RuntimeException("Method importExternalDocument(ContentValues values) not implemented in class "+getClass().getSimpleName());
	}

	/**
	 * Decides whether an incoming row differs from the catalog already in memory; an id missing
	 * from the catalog index always means an update is needed.
	 */
	@Override
	public boolean hasToUpdate(int type, String usersId, ContentValues object,Object listObjects) {

		// type 0: documents, otherwise publications
		if(type == 0){

			IMCatalogDocuments listdocs = (IMCatalogDocuments) listObjects;
			String docid = object.getAsString("_id");

			int index = listdocs._index.indexOf(docid);

			if(index == -1){
				return true;
			}else{
				IMDocumentsBusiness doc = (IMDocumentsBusiness) listdocs.getObjectAtIndex(index);
				// For documents, an update is needed when compare reports false.
				boolean res = doc.compare(object);
				return !res;
			}
		}else{
			IMCatalogPublications listpubs = (IMCatalogPublications) listObjects;
			String pubid = object.getAsString("idPublication");

			int index = listpubs._index.indexOf(pubid);

			if(index == -1){
				return true;
			}else{
				// The position is looked up again through getIndex, and compare's result is
				// returned as is.
				IMPublicationBusiness pub = (IMPublicationBusiness) listpubs.getObjectAtIndex(listpubs.getIndex(pubid));
				return pub.compare(object);
			}
		}
	}

	@Override
	public String saveUserDeviceId(IMUser user) {
		return null;
	}
	
	/**
	 * Resets a site's download window once its stored endDate has passed, inserts a row for a site
	 * seen for the first time, and finally reloads the counter into site. Only the unit "d" (any
	 * case) sets an end date, one day from now; any other unit, or none, stores an empty endDate.
	 */
	public void updateDownloadRigth(IMSiteBusiness site)
	{
			SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
			// Finds the first run of non-digits in the device-auth value: "3d" gives the unit "d",
			// while "10" has no unit and leaves endDate empty.
			Matcher matchUnite = Pattern.compile("\\D+").matcher(site.getNdDeviceAuth());
	        String nowStr = sdf.format(new Date());
	        
			String endDate = "";
			if(matchUnite.find()) // On cherche l'unité de temps
			{ 
				String unite = matchUnite.group(); 
				Calendar myCalendar = Calendar.getInstance();
				if(unite.toLowerCase(Locale.getDefault()).equals("d")) {
					myCalendar.add(Calendar.DATE, 1);
					Date d = myCalendar.getTime();
		    		endDate = sdf.format(d);
		    	}
			}	
			
			ContentValues values = new ContentValues();
			values.put("siteId", site.getSiteId());
			values.put("maxDownload", site.getNdDeviceAuth());
			values.put("endDate",endDate);
			values.put("currentDownload", 0);
			// endDate is compared as text, which orders correctly because the format is
			// fixed-width and starts with the year. A stored empty endDate sorts before any
			// timestamp, so such a row matches on every call.
			Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, 
					       "siteId LIKE " + "\"" + site.getSiteId() + "\"" + " AND endDate < \""+ nowStr + "\"");

			// An expired row is overwritten with the fresh limit and end date, and its
			// currentDownload is set back to 0.
			Cursor cursor = Select(DB.DB_CONTEXT_SITE_TABLE, wherecls.first, wherecls.second);
			//Si la date donnée et inferieur a la date actuelle, on met à jour les données et on renitialise le compteur current download
			if(cursor.getCount() > 0)
				InsertOrUpdate(DB.DB_CONTEXT_SITE_TABLE, values, wherecls);
			else { // on insert
				// The first cursor is closed before the variable is reused for the second query.
				cursor.close();
				wherecls = new Pair<String[], String>(new String[] { "*" }, 
							       "siteId LIKE " + "\"" + site.getSiteId() + "\"" );
				cursor = Select(DB.DB_CONTEXT_SITE_TABLE, wherecls.first, wherecls.second);
				// A row is inserted only when the site has none at all; an unexpired row is left
				// untouched, so its counter keeps running.
				if(cursor.getCount() <= 0) {
					InsertOrUpdate(DB.DB_CONTEXT_SITE_TABLE, values, wherecls);
				}
			}
			cursor.close();
			// Reads the counter back from the table, so site reflects either the reset value or
			// the kept one.
			site.setCurrentDownload(getCurrentDownloadForSite(site.getSiteId()));
	}
	
	/**
	 * Increments the counter on the object first, then writes that value and maxDownload over the
	 * site's row. The stored count therefore follows the object, not a value reread from the
	 * table.
	 */
	public void updateCurrentDownload(IMSiteBusiness site)
	{
			site.setCurrentDownload(site.getCurrentDownload() +1);
			ContentValues values = new ContentValues();
			values.put("siteId", site.getSiteId());
			values.put("maxDownload", site.getNdDeviceAuth());
			values.put("currentDownload", site.getCurrentDownload());
			Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, 
					       "siteId LIKE " + "\"" + site.getSiteId() + "\"");
			InsertOrUpdate(DB.DB_CONTEXT_SITE_TABLE, values, wherecls);
	}
	
	
	/**
	 * Returns 0 when the site has no row, and also when the LIKE match finds more than one row.
	 */
	private int getCurrentDownloadForSite(int siteId) {
		int nbDownload = 0;
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "currentDownload" }, 
			       "siteId LIKE " + "\"" + Integer.toString(siteId) + "\"");
		Cursor cursor = Select(DB.DB_CONTEXT_SITE_TABLE, wherecls.first, wherecls.second);
		if(cursor.getCount() == 1) {
			cursor.moveToFirst(); 
			nbDownload = cursor.getInt(0);
		}
		cursor.close();
		return nbDownload;
	}
	
	
	/**
	 * Only type 0 does any work. For each incoming document it registers the product, cleans the
	 * row, saves the document, links it to the user and to its publication, and stores its
	 * rubrics, then hands the row to the listener. After the transaction, rows for this user that
	 * are absent from the batch are cleaned up and returned. Any other type only passes each row
	 * to the listener and returns an empty list.
	 */
	@Override
	public List<ContentValues> saveOrUpdate(int type, List<ContentValues> objects,String userId, JSONObject purchaseData,
			IMCatalogListener listener) {

		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		// Set to UTC so that the literal 'Z' in the pattern matches the actual zone of
		// update_date.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String nowStr = sdf.format(new Date());

		List<Integer> listIdToKeep = new ArrayList<Integer>();

			
		// All rows are written in one transaction. If any step throws, setTransactionSuccessful is
		// skipped and endTransaction in the finally block rolls the whole batch back.
		beginTransaction();
		List<ContentValues> listObjectsToDelete = new ArrayList<ContentValues>();
		try {
		for (ContentValues conValues : objects) {

			switch (type) {
			case 0:
	
				if (conValues.containsKey("productId"))
				{
					saveProduct(conValues.getAsString("productId"));
				}
				// Rubrics are extracted from the cleaned row before it is saved, and are put back
				// onto it only after the save.
				conValues = DB.cleanDocSchema(conValues);
				
				String rubriks = extractRubriks(conValues);

				int idDoc = saveIMDocument(conValues);

				// Collects the docId of every incoming row; this becomes the keep list for the
				// cleanup queries below.
				listIdToKeep.add(conValues.getAsInteger("docId"));
				
				/*
				 * Mise à jour de la table des documents pour chaque utilisateur.
				 */
				ContentValues values = new ContentValues();

				values.put("userId",userId);
				values.put("docId", conValues.getAsInteger("docId"));
				values.put("isValide", 1);
				values.put("update_date", nowStr);
				// ref_key holds the local row id that saveIMDocument returned, linking the user
				// row to the stored document.
				values.put("ref_key", idDoc);

				saveIMDocumentForUser(values);

				/*
				 * Mise à jour de la table des publications pour chaque utilisateur.
				 */
				values = new ContentValues();
				values.put("pubId", conValues.getAsInteger("pubId"));
				values.put("pubTitle", conValues.getAsString("pubTitle"));
				int idPub1 = saveIMPublication(values);

				values = new ContentValues();
				values.put("userId",userId);
				values.put("pubId", conValues.getAsInteger("pubId"));
				values.put("update_date", nowStr);
				values.put("ref_key", idPub1);

				saveIMPublicationForUser(values);

				if(rubriks != null){
					saveRubriks(conValues.get("docId"), rubriks);
				}

				// The listener receives the row with its rubrics restored and with _id set to the
				// local row id.
				conValues.put("rubriks", rubriks);
				conValues.put("_id", idDoc);
				
				break;

			default:
				break;
			}
			
			listener.onProcess(conValues);
		}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}

		// Turns the list's text into an SQL list, e.g. [12, 15] becomes (12, 15). With no incoming
		// rows it becomes (), which SQLite accepts, so NOT IN then matches every row.
		String docsidConcatenate = listIdToKeep.toString().replace("[", "(").replace("]",")");

		String refKey = "ref_key";
		String publication_table = "";
		String combo_table = "";

		if(type == 0){
			publication_table = DB.DB_DOCUMENT_TABLE;
			combo_table = DB.DB_USER_DOCUMENT_TABLE; 
		}else{
			publication_table = DB.DB_PUBLICATION_TABLE;
			combo_table = DB.DB_USER_PUBLICATION_TABLE; 
		}

		switch (type) {
		case 0:

			// Finds this user's rows whose ref_key is not in the keep list; nothing further runs
			// when there are none.
			listObjectsToDelete = getObject2Delete(combo_table,publication_table,refKey,docsidConcatenate,userId);
			if(listObjectsToDelete.size()>0){

				// Order matters: DRM infos are cleared first, then the user's rows that are
				// neither Downloaded nor Read are deleted, and finally validity is set on the rows
				// that remain.
				cleanDrmInfos(docsidConcatenate,userId);

				cleanDataForUser(combo_table,refKey,docsidConcatenate,userId);

				setDocumentValidity(combo_table, refKey, docsidConcatenate, userId);

				docsidConcatenate = listObjectsToDelete.toString().replace("[", "(").replace("]",")");

				for (int i = 0; i < listObjectsToDelete.size(); i++) {
					// A ContentValues holding one entry prints as ref_key=<id>, so it works
					// directly as a condition, e.g. ref_key=7 AND status NOT IN
					// ("Downloaded","Read").
					Cursor cursor = Select(combo_table, new String[] { "userId" }, listObjectsToDelete.get(i) + String.format(" AND status NOT IN (\"%s\",\"%s\")", 
							Status.Downloaded.name(), Status.Read.name()));

					// Shared document data and covers are removed only when no row for that
					// ref_key has a status other than Downloaded or Read.
					if(cursor.getCount() == 0){
						cleanData(publication_table,combo_table,"_id",docsidConcatenate);

						deleteCoversForDocument(listObjectsToDelete.get(i).get("docId"));
					} 

					cursor.close();
				}
			}

			break;

		default:
			break;
		}

		return listObjectsToDelete;
	}

	/**
	 * Returns one ContentValues per matching row, holding only the refKey column. Rows with docId
	 * 0 or below are never returned.
	 */
	@Override
	protected List<ContentValues> getObject2Delete(String table, String publication_table, String refKey,String docsidConcatenate, String userId) {

		Cursor cursor = Select(table, new String[] { refKey }, 
				refKey + " NOT IN " + docsidConcatenate + " AND docId > 0 AND userId LIKE " + DatabaseUtils.sqlEscapeString(userId));

		List<ContentValues> listObjectsToDelete = new ArrayList<ContentValues>();

		while (cursor.moveToNext()) {
			ContentValues cv = new ContentValues();
			cv.put(refKey, cursor.getInt(0));
			listObjectsToDelete.add(cv);
		}

		cursor.close();

		return listObjectsToDelete;
	}

	/**
	 * Deletes the PNG covers in _path/Docs/covers whose name, from its last underscore on, is
	 * exactly "_<docId>.png". For docId 42, "cover_42.png" is deleted, but "cover_142.png" is not,
	 * because its suffix is "_142.png". A failed delete is only logged.
	 */
	@Override
	public void deleteCoversForDocument(Object docId) {

		File docCoverPathDirectory = new File(_path + "/Docs/covers/"); 

		FilenameFilter coverFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String s1 = "_"+String.valueOf(docId)+".png";
				int pos = name.lastIndexOf(".");
				// Names without a dot, or whose only dot is the first character, are rejected
				// before the underscore is searched for.
				if ( pos > 0)
				{
					String s2 = name.substring(name.lastIndexOf("_"));
					return s2.equals(s1);
				}
				else
					return false;
			}
		};

		if(docCoverPathDirectory.exists()){	
			File[] files = docCoverPathDirectory.listFiles(coverFilter);
			for (File file : files) {
				if (!file.delete()) {
					Log.d(this.getClass().getName(),"Delete file failed!");
				}
			}
		}
	}

	@Override
	public boolean itemHasBeenPurchasedForUser(Object docs, String userId) {
		return false;
	}

	/**
	 * True only for documents whose mUserId is "0" and whose status is Downloaded or Read.
	 */
	@Override
	public boolean billingDocIsDownloaded(Object doc) {
				
		IMDocumentsBusiness document = (IMDocumentsBusiness)doc;
		if(document.mUserId.equals("0") && (document.getStatus() == Status.Downloaded || document.getStatus() == Status.Read))
			return true;
		else
			return false;
	}
	
	@Override
	public JSONObject getItemReceiptForUser(Object billingDoc, IMUser user) {
		return null;
	}

	@Override
	public void unlockPurchaseForUser(List<Object> listBillingDocs,
			String nameUser, String login, String pass, String createLink) {

	}
	
	/**
	 * Encrypts the receipt, stores it as hex text in the product's purchase row, and creates that
	 * row if it is missing. Any exception from encryption reaches the caller before anything is
	 * written.
	 */
	@Override
	public void saveReceipt(String receipt, String productId) throws Exception {
		ContentValues values = new ContentValues();
		byte[] cipherText = (new Crypto()).encrypt(receipt);
		String hexa = Crypto.bytesToHex(cipherText);
		values.put("receipt", hexa);
		values.put("productId", productId);
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "productId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("productId")));
		InsertOrUpdate(DB.DB_IN_APP_PURCHASE, values, wherecls);
	}

	
	/**
	 * Ensures a purchase row exists for the product, so a later receipt or price finds a row to
	 * update.
	 */
	@Override
	protected void saveProduct(String productId) {
		ContentValues values1 = new ContentValues();
		values1.put("productId", productId);
		Pair<String[], String> wc1 = new Pair<String[], String>(new String[] { "*" }, "productId LIKE " + DatabaseUtils.sqlEscapeString(values1.getAsString("productId")));
		InsertOrUpdate(DB.DB_IN_APP_PURCHASE, values1, wc1);
	}
	
	@Override
	public void savePrice(String productId, String price) {
		ContentValues values = new ContentValues();
		values.put("productId", productId);
		values.put("price", price);
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "productId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("productId")));
		InsertOrUpdate(DB.DB_IN_APP_PURCHASE, values, wherecls);
	}
	
	/**
	 * Reverses saveReceipt: hex text is decrypted to bytes, re-encoded as hex and converted to a
	 * string. trim then strips leading and trailing characters up to U+0020, zero bytes included.
	 * When no row exists, an empty string goes through the same steps.
	 */
	@Override
	public String getReceipt(String productId) {
	
		String res = "";
		
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "receipt" }, "productId LIKE " + DatabaseUtils.sqlEscapeString(productId));
        Cursor cursor = Select(DB.DB_IN_APP_PURCHASE, wherecls.first, wherecls.second);

		if(cursor.getCount() > 0){       	
			cursor.moveToFirst();
			res = cursor.getString(0);
		}
		cursor.close();
		byte[] cipherText = new Crypto().decryptHex(res);
		String hexa = Crypto.bytesToHex(cipherText);
		res = Crypto.convertHexToString(hexa);
		res = res.trim();
		return res;
	}

	/**
	 * Returns an empty string when the product has no row.
	 */
	@Override
	public String getPrice(String productId) {
		
		String res = "";
		
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "price" }, "productId LIKE " + DatabaseUtils.sqlEscapeString(productId));
        Cursor cursor = Select(DB.DB_IN_APP_PURCHASE, wherecls.first, wherecls.second);

		if(cursor.getCount() > 0){       	
			cursor.moveToFirst();
			res = cursor.getString(0);
		}
		cursor.close();
		return res;
	}
	
	@Override
	public void setLastUpdate(String userId, String dateHeader) {
	}

	@Override
	public List<IMProduct> getAllRelatedOffers(IMDocument doc,
			List<IMDocument> listDocs) {
		return null;
	}

	@Override
	public List<IMProduct> getPurchasesStandbyList(String userId) {
		return null;
	}

	@Override
	public void savePurchaseStandby(IMProduct prod, String userId) {
	}

	@Override
	public void deletePurchaseStandby(IMProduct prod, String userId) {
	}

	@Override
	public void assignDeviceIdToAllDownloadedDocuments(String deviceId) {
	}

	@Override
	public boolean checkItems(IMProduct prod) {
		return false;
	}
	
	/**
	 * Joins user-publication, publication and document rows for this user, keeping only downloaded
	 * documents. GROUP BY yields one row per publication and user, and the newest release comes
	 * first. A publication already in the catalog index is skipped, so the first, newest row wins.
	 */
	@Override
	protected IMCatalog getCatalogPublication(IMCatalog catalog, String userId) {

		if (catalog == null)
			catalog = new IMCatalogPublications();

		String where = DB.DB_USER_PUBLICATION_TABLE + "." + "userId LIKE " + DatabaseUtils.sqlEscapeString(userId) + " AND " + DB.DB_USER_PUBLICATION_TABLE + "." +
				"pubId = " + DB.DB_PUBLICATION_TABLE + "." + "pubId AND " + DB.DB_DOCUMENT_TABLE + "." +
				"pubId = " + DB.DB_PUBLICATION_TABLE + "." + "pubId AND " + DB.DB_DOCUMENT_TABLE + "." +
				"isDownloaded = 1 GROUP BY "+DB.DB_DOCUMENT_TABLE + "." + "pubId,"+DB.DB_USER_PUBLICATION_TABLE+ "." +"userId"
				+ " ORDER BY "+DB.DB_DOCUMENT_TABLE+ "." +"docReleaseDate"+" DESC,"+DB.DB_USER_PUBLICATION_TABLE + "." +"userId";

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { DB.DB_DOCUMENT_TABLE + "." + "*,"+
				 									DB.DB_USER_PUBLICATION_TABLE + "." + "isValide," +
													DB.DB_USER_PUBLICATION_TABLE + "." + "update_date" },where );
		Cursor cursor = Select(DB.DB_USER_PUBLICATION_TABLE+","+DB.DB_PUBLICATION_TABLE+","+DB.DB_DOCUMENT_TABLE,
				wherecls.first, wherecls.second);

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);

				String date = values.get("update_date").toString();
				values.remove("nbDownloaded");
				
				int index = catalog._index.indexOf(values.getAsString("idPublication"));
				if (index == -1) {
					IMPublicationBusinessPaw publication = new IMPublicationBusinessPaw(values, userId);
					publication.setIsValide(true);
					publication.setUpdateDate(date);
					publication._needUpdate = true;
					// Files sit under Docs in a folder named "-1" when files are shared between
					// users, and in one named after userId otherwise.
					if(IMDataManager.getFileIsCommon())
						((IMDocumentsBusiness) publication.getLastDoc()).setFilePath(_path + "/Docs/", "-1");
					else
						((IMDocumentsBusiness) publication.getLastDoc()).setFilePath(_path + "/Docs/", userId);
					// A publication is marked invalid when the folder of its last document is
					// missing (list returns null) or holds no file with a known extension.
					String[] array = publication.getLastDoc().getDocFile().getParentFile().list(docFilter);
					if(array == null || array.length == 0)
						publication.setIsValide(false);
					catalog.add(publication);
				}

				cursor.moveToNext();
			}
		}

		cursor.close();

		return catalog;
	}
	
	/**
	 * Builds document objects joined with per-user state and with their rubrics. With per-user
	 * documents and an empty userId, the catalog is returned unchanged. With shared documents,
	 * rows any user has Downloaded or Read are included, along with this user's rows in any other
	 * status; otherwise only this user's rows are included.
	 */
	@Override
	protected IMCatalog getCatalogDocument(IMCatalog catalog, String userId) {
		
		if (catalog == null)
			catalog = new IMCatalogDocuments();

		if(!AppConfig.getDocumentsAreCommon() && userId.isEmpty())
			return catalog;

		String orderby = " GROUP BY "+DB.DB_DOCUMENT_TABLE + "." +"docId,"+DB.DB_USER_DOCUMENT_TABLE+ "." +"userId"
				+ " ORDER BY "+DB.DB_DOCUMENT_TABLE+ "." +"docId,"+DB.DB_USER_DOCUMENT_TABLE + "." +"userId";

		String where1 = DB.DB_USER_DOCUMENT_TABLE + "." + "ref_key = "+  DB.DB_DOCUMENT_TABLE + "." +"_id AND " +
				"("+ DB.DB_USER_DOCUMENT_TABLE + "." + "status IN ('"+IMDocState.enumToString(Status.Read)+"','"+IMDocState.enumToString(Status.Downloaded)+"')" +
						" OR (" + DB.DB_USER_DOCUMENT_TABLE + "." + "userId = "+DatabaseUtils.sqlEscapeString(userId) +" AND (" +
								DB.DB_USER_DOCUMENT_TABLE + "." + "status NOT IN ('"+IMDocState.enumToString(Status.Read)+"','"+IMDocState.enumToString(Status.Downloaded)+"')"
								+ ")))" + orderby ;

		String where2 = DB.DB_USER_DOCUMENT_TABLE + "." + "ref_key = "+ DB.DB_DOCUMENT_TABLE + "." +"_id AND " +
				DB.DB_USER_DOCUMENT_TABLE + "." + "userId = "+DatabaseUtils.sqlEscapeString(userId) + orderby ;

		String where = (AppConfig.getDocumentsAreCommon()) ? where1 : where2;
		
		// The LEFT JOINs keep documents that have no rubric. GROUP_CONCAT merges rubric names per
		// document and user, e.g. "news,sport", which becomes "[news,sport]" below; a document
		// without rubrics gets "[null]".
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { DB.DB_DOCUMENT_TABLE + "." + "*," +
																					"GROUP_CONCAT("+DB.DB_RUBRICS_TABLE+  "." +"rubriks,',') as rubriks,"+
																					DB.DB_USER_DOCUMENT_TABLE + "." +"isValide," +
																					DB.DB_USER_DOCUMENT_TABLE + "." +"update_date,"+ 
																					DB.DB_USER_DOCUMENT_TABLE + "." +"userId," +
																					DB.DB_USER_DOCUMENT_TABLE + "." +"status"},where);

		Cursor cursor = Select(DB.DB_USER_DOCUMENT_TABLE+","+DB.DB_DOCUMENT_TABLE+ " LEFT JOIN "+DB.DB_DOCRUBRICS_TABLE+" ON "+
										   DB.DB_DOCRUBRICS_TABLE+"."+"rubrikDocId = "+DB.DB_DOCUMENT_TABLE+"."+"docId "+
										   "LEFT JOIN "+DB.DB_RUBRICS_TABLE+ " ON "+DB.DB_DOCRUBRICS_TABLE+"."+"rubrikId = "+DB.DB_RUBRICS_TABLE+"."+"_id", 
										   wherecls.first, wherecls.second);
		List<String> list = new ArrayList<String>();
		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {

				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, values);

				// The row's userId is dropped; the document object is built with the caller's
				// userId instead.
				values.remove("userId");
				list.add(values.getAsString("_id"));

				String updateDate = cursor.getString(cursor.getColumnIndex("update_date"));
				int isValide = cursor.getInt(cursor.getColumnIndex("isValide"));
				String st = cursor.getString(cursor.getColumnIndex("status"));
				values.put("update_date", updateDate);
				values.put("isValide", isValide);
				values.put("status", st);
				values.put("rubriks","["+values.getAsString("rubriks")+"]");

				// With shared documents, the same _id can come back once per user. The first row
				// builds the object, and later rows only refresh its expected size.
				int index = catalog._index.indexOf(values.getAsString("_id"));

				if (index == -1) {
					IMDocumentsBusinessPaw document = new IMDocumentsBusinessPaw(values, userId);
					if(IMDataManager.getFileIsCommon())
						document.setFilePath(_path + "/Docs/", "-1");
					else
						document.setFilePath(_path + "/Docs/", userId);

					// The DRM end date and validity are attached only when DRM infos are stored
					// for this document and user.
					DRMInfos infos = getDrmInfos(document.getDlysDocId(), userId);
					if (infos != null) {
						document.setDrmEndDate(infos.get_endDate());
						document.setDrmValidity(infos.is_validity());
					}

					catalog.add(document);
				}
				else
				{
					Long ll = values.getAsLong("expectedsize");
					IMDocumentsBusinessPaw doc = (IMDocumentsBusinessPaw) ((IMCatalogDocuments)catalog)._listdoc.get(index);
					doc.setExpectedSize(ll);
				}
				cursor.moveToNext();
			}
		}

		cursor.close();

		// The _id of every row read, duplicates included, is passed to garbageCovers.
		garbageCovers(list);
		list.clear();
		
		return catalog;
	}
	
	/**
	 * pubsid and listUsers are pasted into the IN lists as given, so each must already be
	 * comma-separated SQL text, e.g. "3,5".
	 */
	@Override
	public void setPublicationtValidity(String table, String column, String pubsid, String listUsers, int value) {
		ContentValues values = new ContentValues();
		values.put("isValide", value);

		Pair<String[], String> wherecls = new Pair<String[], String>(
				new String[] { "*" }, "userId IN (" + listUsers + ") "
						+ "AND pubid IN (" + pubsid + ")");

		InsertOrUpdate(table, values, wherecls);
	}

	/**
	 * Returns InsertOrUpdate's result, which saveOrUpdate stores as ref_key in the
	 * user-publication row.
	 */
	@Override
	protected int saveIMPublication(ContentValues values) {

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "pubId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("pubId")));

		return InsertOrUpdate(DB.DB_PUBLICATION_TABLE, values, wherecls);
	}

	@Override
	protected int saveIMDocument(ContentValues values) {
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "docId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("docId")));

		return InsertOrUpdate(DB.DB_DOCUMENT_TABLE, values, wherecls);
	}

	/**
	 * Deletes the given users' rows outside the keep list and returns how many were removed. Rows
	 * in Read or Downloaded status survive, so documents already fetched stay linked to the user.
	 * userId is placed inside IN as raw SQL text.
	 */
	@Override
	protected int cleanDataForUser(String table, String column, String docsidConcatenate, String userId) {

		SQLiteDatabase db = _bdd;
		String req = column + " NOT IN " + docsidConcatenate + " AND userId IN (" + userId + ") AND status NOT IN ('" 
				+ IMDocState.enumToString(Status.Read) + "','"
				+ IMDocState.enumToString(Status.Downloaded) + "')";
		int nbDeleted = db.delete(table, req, null);
		return nbDeleted;
	}

	@Override
	protected void saveIMDocumentForUser(ContentValues values2) {

		Pair<String[], String> wc2 = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(values2.getAsString("userId")) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(values2.getAsString("docId")));

		InsertOrUpdate(DB.DB_USER_DOCUMENT_TABLE, values2, wc2);
	}

	@Override
	protected void saveIMPublicationForUser(ContentValues values) {

		Pair<String[], String> wc2 = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("userId")) + " AND pubId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("pubId")));

		InsertOrUpdate(DB.DB_USER_PUBLICATION_TABLE, values, wc2);
	}

	/**
	 * Returns 1 for "isDownloaded" and 3 for any other column name.
	 */
	protected int getValueCursorForColunm(String column) {

		int index = -1;

		if (column.equals("isDownloaded")) {
			index = 1;
			return index;
		} else {
			index = 3;
			return index;
		}
	}

	/**
	 * Keeps one row per user and document. The time is written in UTC with Locale.US, so its
	 * digits are ASCII and text order equals time order, which is what getLastDocRead sorts on.
	 */
	@Override
	public void setLastRead(String userId, int docId, int page) {

		ContentValues values = new ContentValues();
		values.put("userId", ""+userId);
		values.put("docId", ""+docId);
		values.put("page", ""+page);
		SimpleDateFormat lastReadFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		lastReadFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		values.put("date_last_read", lastReadFormat.format(new Date()));

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("userId")) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("docId")));

		InsertOrUpdate(DB.DB_USER_LAST_READ_TABLE, values, wherecls);
	}

	/**
	 * Returns ("", -1) when nothing is stored. The page is stored as text, and a non-numeric value
	 * makes parseInt throw.
	 */
	@Override
	public Pair<String, Integer> getLastRead(String userId, int docId) {

		String docIdLastRead = "";
		Integer page = -1;

		ContentValues values = new ContentValues();
		values.put("userId", ""+userId);
		values.put("docId", ""+docId);

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("userId")) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("docId")));

		Cursor cursor = Select(DB.DB_USER_LAST_READ_TABLE, wherecls.first, wherecls.second);

		if(cursor.getCount() > 0){       	
			cursor.moveToFirst();

			docIdLastRead = cursor.getString(cursor.getColumnIndex("docId"));
			page = Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("page")));

		}

		cursor.close();

		return new Pair<String, Integer>(docIdLastRead, page);
	}

	@Override
	public Pair<Integer, Integer> getLastDocRead(String userId) {

		Pair<Integer, Integer> res = null;
		Integer docIdLastRead = -1;
		Integer page = -1;

		ContentValues values = new ContentValues();
		values.put("userId", ""+userId);

		// ORDER BY and LIMIT are appended to the where text, so the newest row by date_last_read
		// is the only one returned; the result is null when the user has none.
		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(values.getAsString("userId"))+ " ORDER BY date_last_read DESC LIMIT 1");

		Cursor cursor = Select(DB.DB_USER_LAST_READ_TABLE, wherecls.first, wherecls.second);

		if(cursor.getCount() > 0){       	
			cursor.moveToFirst();

			docIdLastRead = Integer.parseInt(cursor.getString(cursor.getColumnIndex("docId")));
			page = Integer.parseInt(cursor.getString(cursor.getColumnIndex("page")));

			res = new Pair<Integer, Integer>(docIdLastRead, page);
		}

		cursor.close();

		return res;
	}

	/**
	 * An empty array deletes the user's entry for the document. Otherwise the pages are sorted in
	 * place, which also reorders the caller's array, and stored as text. For example, {9, 2, 5}
	 * becomes "[2, 5, 9]", the same text Arrays.toString gives for the sorted array.
	 */
	@Override
	public void setFavoritePages(int[] pages, String userId, String docId) {

		ContentValues values = new ContentValues();
		values.put("userId", String.valueOf(userId));
		values.put("docId", docId);

		if(pages.length == 0) {
			Delete(DB.DB_USER_FAVORITES_PAGES, "userId LIKE " + DatabaseUtils.sqlEscapeString(userId) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(docId));
			return;
		}

		Arrays.sort(pages);

		String s = Arrays.toString(pages);
		s = s.split("[\\[\\]]")[1];

		String[] sArray = s.split(", ");

		values.put("favorites_pages", Arrays.toString(sArray));

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "*" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(userId) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(docId));

		InsertOrUpdate(DB.DB_USER_FAVORITES_PAGES, values, wherecls);
	}

	/**
	 * Parses the stored text back: splitting "[2, 5, 9]" on the brackets gives "" and "2, 5, 9",
	 * and element 1 is split on ", " into 2, 5 and 9. Returns an empty array when no row exists.
	 */
	@Override
	public int[] getFavoritePages(String userId, String docId) {

		int[] favoricPages = new int[0];

		Pair<String[], String> wherecls = new Pair<String[], String>(new String[] { "favorites_pages" }, "userId LIKE " + DatabaseUtils.sqlEscapeString(userId) + " AND docId LIKE " + DatabaseUtils.sqlEscapeString(docId));

		Cursor cursor = Select(DB.DB_USER_FAVORITES_PAGES, wherecls.first, wherecls.second);

		if(cursor.getCount() > 0){       	
			cursor.moveToFirst();

			String s = cursor.getString(cursor.getColumnIndex("favorites_pages"));

			String[] sArray = s.split("[\\[\\]]")[1].split(", ");

			favoricPages = new int[sArray.length];

			int i = 0;

			for (String tok : sArray) {
				favoricPages[i++] = Integer.parseInt(tok);
			}
		}
		
		cursor.close();

		return favoricPages;
	}

	@Override
	public IMCatalog getCatalogDocumentForPublication( IMCatalog catalog, String userId, String pubId) {
		return catalog;
	}

	@Override
	public String getLastUpdate(String userId) {
		return null;
	}

	@Override
	public boolean getDocIsAlreadyRead(int docId, String userId) {
		return false;
	}
	
	@Override
	public String getProductType(String productId) {
		return null;
	}

	/**
	 * docId is matched against the local _id column, not against the docId column.
	 */
	public void setDocumentExpectedSize(String docId, long size) {
		ContentValues values = new ContentValues();
		values.put("expectedsize", size);
		Pair<String[], String> wc = new Pair<String[], String>(new String[] { "*" },"_id LIKE " + DatabaseUtils.sqlEscapeString(docId));
		InsertOrUpdate(DB.DB_DOCUMENT_TABLE, values, wc);

	}

	/**
	 * id becomes the publication list and userId the user list of setPublicationtValidity; b is
	 * the isValide value written.
	 */
	public void validatePublication(int id, String userId, int b) {
		setPublicationtValidity(DB.DB_USER_PUBLICATION_TABLE, "isValide", String.valueOf(id), userId, b);
	}

	/**
	 * Accepts file names ending with any entry of IMExtension.extensions; getCatalogPublication
	 * uses it to decide whether a publication's folder holds a readable document.
	 */
	FilenameFilter docFilter = new FilenameFilter() {
		
		@Override
		public boolean accept(File dir, String name) {
			for (String str : IMExtension.extensions)
				if (name.endsWith(str))
					return true;
			return false;
		}
	};
}
