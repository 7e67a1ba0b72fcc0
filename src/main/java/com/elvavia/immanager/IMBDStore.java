/*
 * Keeps the local SQLite catalog of publications and documents, together with users, favourite
 * pages, last-read positions, products, offers and purchases, through the inherited Select,
 * InsertOrUpdate and Delete helpers. The constructor opens the writable database, builds the
 * status filter used when documents are common, renames a legacy docs folder and runs a one-time
 * purchase migration. saveOrUpdate is the main write path: each incoming row is normalised by
 * clearmap and DB.cleanDocSchema, upserted, linked to the user, and then rows missing from the
 * batch are found, invalidated and purged together with their cover files. The catalog readers
 * rebuild business objects from joined rows and add price, DRM data and purchase state to them.
 * Purchases that are still waiting for a server check are kept outside the database, as JSON
 * strings in SharedPreferences under a key built from the user id.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the storage operations of IMStoreMananger. It relies on the inherited _bdd, _path,
 * dateFormat and _userIsLogged fields and on the query and transaction helpers.
 */
class IMBDStore extends IMStoreMananger {

	private IMBDSchema	mSchemaDB;
	/**
	 * Holds the DOCTYPE value read from the last cleaning pass of saveOrUpdate. It is reset to
	 * empty at the start of each pass, and getObject2Delete adds a doctype condition only when it
	 * is non-empty.
	 */
	protected String filter;
	/**
	 * An SQL fragment that begins with " AND " so it can be appended to an existing WHERE clause.
	 * It stays empty unless documents are common. When set, getObject2Delete and cleanDataForUser
	 * leave user-document rows in Read or Downloaded status untouched.
	 */
	protected String option="";

	private static final String TAG = IMBDStore.class.getSimpleName();
	/**
	 * Holds the standby purchase sets that savePurchaseStandby, getPurchasesStandbyList and
	 * deletePurchaseStandby read and write.
	 */
	private final SharedPreferences m_prefManager;

	public IMBDStore(Context context,String path, IMBDSchema mSchemaDB) {
		_path = path;
		_context = context;
		m_prefManager = context.getSharedPreferences("DLY_MANAGER_PREF",Context.MODE_PRIVATE);
		this.mSchemaDB = mSchemaDB;
		// _bdd is assigned here, before migratePurchases and the other queries below run.
		open();
		if(AppConfig.getDocumentsAreCommon())
			this.option = " AND status NOT IN ('"+IMDocState.enumToString(IMDocState.Status.Read)+"','"+IMDocState.enumToString(IMDocState.Status.Downloaded)+"')";
		// If a folder named "-1" exists under Docs, it is renamed to "common". A failed rename is
		// only logged, and the old folder stays where it is.
		File FileToRename = new File(_path+"/Docs/"+"-1");
		if(FileToRename.exists()) {
			File Dest = new File(_path + "/Docs/" + "common");
			if(!FileToRename.renameTo(Dest))
				Log.d(this.getClass().getName(), "FileToRename Failed!");
		}
		// Runs on every construction, but it returns at once when the user purchase table already
		// holds any row.
		migratePurchases();
	}
	/**
	 * Assure la migration des receipts vers le nouveau modèle
	 */
	private void migratePurchases () {
		// Any row in the user purchase table counts as a finished migration, so receipts are
		// copied at most once.
		if(Select(DB.DB_USER_PURCHASE_TABLE,new String[] {"*"},null).moveToFirst()) {
			return; // On n'effectue la migration que une fois.
		}
		// Only products that have a non-empty receipt are migrated.
		Cursor c = Select(DB.DB_IN_APP_PURCHASE,new String[] {"productId","receipt"}, "receipt IS NOT NULL AND receipt != \"\"");
		if(!c.moveToFirst()) {
			return; // On ajoute pas d'entrée si pas d'achat en base.
		}
		int idx = 0;
		do {
			String productId = c.getString(0);
			String receipt = c.getString(1);
			// Finds the document whose appleProductId equals the product id. literal quotes the id
			// for SQL.
			Cursor docCursor = Select(DB.DB_DOCUMENT_TABLE,new String[] {"dlysdocid"},"appleProductId == "+literal(productId));
			// Inside a do-while, continue jumps to the loop condition, so the next purchase is
			// read. idx is not incremented, so order ids stay consecutive. For example, three
			// purchases where the second has no document give MIGRATION_0 and MIGRATION_1.
			if(!docCursor.moveToFirst())
				continue;
			// Only the first document found for the product is linked to the migrated receipt.
			String docId = docCursor.getString(0);
			ContentValues cv = new ContentValues();
			cv.put("receipt",receipt);
			cv.put("productId",productId);
			cv.put("docId",docId);
			// The migrated rows get generated order ids. The table was empty when the migration
			// started, so every id is new.
			String orderId = "MIGRATION_"+idx;
			cv.put("orderId",orderId);
			// Every migrated purchase is assigned to userId "0".
			cv.put("userId","0");
			Pair<String[], String> colAndSelection = new Pair<String[], String>(new String[]{"*"}, "orderId == \""+orderId+"\"");
			InsertOrUpdate(DB.DB_USER_PURCHASE_TABLE, cv, colAndSelection);
			idx++;
		} while(c.moveToNext());
	}

	/**
	 * Reverses encryptReceipt. The hex text is decrypted with Crypto, the bytes are turned into
	 * hex and then back into a string, and the result is trimmed of surrounding whitespace.
	 * getItemReceiptForUser uses it before parsing the receipt as JSON.
	 */
	private String decryptReceipt(String cryted) {
		Crypto cryto = new Crypto();
		byte[] data = cryto.decryptHex(cryted);
		return Crypto.convertHexToString(Crypto.bytesToHex(data)).trim();
	}

	/**
	 * The encrypted bytes are stored as hex text. Any exception from Crypto reaches the caller;
	 * unlockPurchaseForUser catches it.
	 */
	private String encryptReceipt(String data) throws Exception {
		Crypto cryto = new Crypto();
		byte[] dataBytes = cryto.encrypt(data);
		return Crypto.bytesToHex(dataBytes);
	}

	/**
	 * Turns any value into a single-quoted SQL literal, with inner quotes doubled by
	 * DatabaseUtils.sqlEscapeString. For example, O'Neil becomes 'O''Neil'. A null value goes
	 * through String.valueOf first and becomes the text 'null'.
	 */
	private static String literal(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Writes a table to the debug log one row per Log call rather than as one large message.
	 * DatabaseUtils.dumpCursorToString wraps the rows in a ">>>>>" header line and a closing
	 * "<<<<<" line.
	 */
	protected void dumpTable(String tableName) {
		Log.d(TAG, "Dump table ["+tableName+"]" );
		Cursor cursor = Select(tableName,new String[] {"*"}, null);
		String tableString = DatabaseUtils.dumpCursorToString(cursor);
		// start is the end of the header line, and end is the start of the closing marker.
		int start = tableString.indexOf("\n");
		int end = tableString.lastIndexOf("\n<<<<<");
		// With no rows, the only newline in the dump is the one before "<<<<<", so start and end
		// are equal.
		if(start == end) {
			Log.d(TAG, "EMPTY" );
			return;
		}
		start++;
		String table = tableString.substring(start,end);
		// Splits the dump on each "\n<index> {" row header. The first piece keeps its own "0 {",
		// because it follows the header directly. Later pieces lost their header in the split, so
		// the loop adds it back with i.
		String[] lines = table.split("\\n[0-9]+ \\{");
		for (int i=0;i<lines.length;i++) {
			String line = lines[i];
			if( i == 0 ) {
				Log.d(TAG, line);
			} else {
				Log.d(TAG, i+" {"+line);
			}
		}
	}

	/**
	 * 
	 * 
	 * method to open the database for reading or writing
	 */
	private void open() {
		_bdd = mSchemaDB.getWritableDatabase();
	}

	/**
	 * 
	 * 
	 * method to close the database
	 */
	@Override
	public void close() {
		// An empty non-exclusive transaction is started and committed before the helper is closed.
		// The finally block makes sure endTransaction runs even if marking the transaction
		// successful throws.
		_bdd.beginTransactionNonExclusive();
		try {
			_bdd.setTransactionSuccessful();
		}
		finally {
			_bdd.endTransaction();
		}
		mSchemaDB.close();
	}
	/**
	 * 
	 * @param userId
	 * @return last update
	 */
	@Override
	public String getLastUpdate(String userId) {
		// Only the first matching user row is read. When no row matches, the method returns null.
		Cursor cursorLogin = Select(DB.DB_USER_TABLE,new String[] {"lastAllDocUpdate"},"userId LIKE "+literal(userId));
		String LastUpdate = null;
		if(cursorLogin.moveToFirst()) {
			LastUpdate =cursorLogin.getString(0);
		}
		cursorLogin.close();
		return LastUpdate;
	}
	
	/**
	 * 
	 * @param lastUpdate
	 * @param userId
	 * method to set the last update
	 */
	@Override
	public void setLastUpdate(String lastUpdate,String userId) {
		ContentValues values = new ContentValues();
		values.put("lastAllDocUpdate", lastUpdate);
		// The lastAllDocUpdate value is written to the user row selected by userId.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"} , "userId LIKE "+literal(userId));
		InsertOrUpdate(DB.DB_USER_TABLE, values, colAndSelection);
	}
	
	/**
	 * 
	 * @param type
	 * @param objectList
	 * @param userId
	 * @param filter
	 * @param progressValueCursor
	 * @return list of obsolete entries
	 * method to update catalog
	 */
	@Override
	public List<ContentValues> saveOrUpdate( int type, List<ContentValues> objectList,  String userId, JSONObject filter,IMCatalogListener progressValueCursor) {
		// One timestamp is stamped on every link row of this batch. cleanDataForUser later
		// compares update_date against the same dateFormat output for the date seven days back.
		String update_date=dateFormat.format(new Date());
		// Collects the row id returned for each saved document, or for each publication when type
		// is 1. The list later becomes the SQL list that marks which rows are still current.
		List<Integer> ref = new ArrayList<Integer>();
		// In type 2 this holds the idPublication of the last processed item. Cleanup then uses it
		// to limit deletions to that publication's documents.
		String idPub = "";
		// All inserts of the loop are committed together when the transaction is marked successful
		// and ended after the loop.
		beginTransaction();
		// suppression des docs du userId 0 pour mettre à jour avec les données reçues
		if("0".equals(userId)) {
			// For the default user "0", every existing document link is dropped first, so the
			// batch rebuilds that user's links from scratch.
			Delete(DB.DB_USER_DOCUMENT_TABLE,"userId = '0'");
		}
		for(ContentValues cv : objectList) {
			String rubriks = null;
			int new_ref = -1;
			switch (type) {
			// extractAndSaveProduct must run before clearmap, because it may set productId, and
			// clearmap then moves productId to the appleProductId column.
			case 0: // IMDocument
				// Ici on est dans le cas ou c'est le down all.
				extractAndSaveProduct(cv);
				cv = DB.cleanDocSchema(clearmap(cv));
				rubriks = extractRubriks(cv);
					
				// si le doc n'exsite pas on l'ajoute 
				new_ref = saveIMDocument(cv);
				ref.add(new_ref);
				ContentValues cvUserLink = new ContentValues();
				cvUserLink.put("userId", userId);
				cvUserLink.put("docId", cv.getAsInteger("dlysdocid"));
				cvUserLink.put("update_date",update_date);
				cvUserLink.put("isValide", 1);
				cvUserLink.put("ref_key", new_ref);
				// saveIMDocumentForUser sets NotDownloaded only when the link is new, so a resync
				// keeps an existing download status.
				saveIMDocumentForUser(cvUserLink);
				
				if(rubriks != null) {
					saveRubriks(cv.get("dlysdocid"), rubriks);
				}
				// rubriks and the row id are put back into cv so that the progress listener sees
				// the stored state.
				cv.put("rubriks", rubriks);
				cv.put("_id" , new_ref);
				break;
			// Type 1: ref receives publication row ids, so the cleanup below works on the
			// publication tables. The document carried with the publication is saved and linked,
			// but its id is not added to ref.
			case 1: // publication
					
				ContentValues cvPubLink = new ContentValues();
				cvPubLink.put("pubid", cv.getAsString("idPublication"));
				cvPubLink.put("title", cv.getAsString("pubtitle"));
				new_ref = saveIMPublication(cvPubLink);
				ref.add(new_ref);
				ContentValues userPubCv = new ContentValues();
				userPubCv.put("userId", userId);
				userPubCv.put("pubid", cv.getAsString("idPublication"));
				// lastdocId points the publication at its latest document's dlysdocid.
				// getCatalogPublication joins on this value.
				userPubCv.put("lastdocId", cv.getAsInteger("dlysdocid"));
				userPubCv.put("isValide", 1);
				userPubCv.put("update_date",update_date);
				userPubCv.put("ref_key",new_ref);
				this.saveIMPublicationForUser(userPubCv);
				// nettoyage du json avant insertion dans la base
				cv = DB.cleanDocSchema(this.clearmap(cv));
					
				int refDoc = this.saveIMDocument(cv);
				
				ContentValues docUserCv = new ContentValues();
				docUserCv.put("userId", userId);
				docUserCv.put("docId", cv.getAsInteger("dlysdocid"));
				docUserCv.put("update_date",update_date);
				docUserCv.put("isValide", 1);
				docUserCv.put("ref_key",refDoc);
				this.saveIMDocumentForUser(docUserCv);
				cv.put("_id", refDoc);
				break;
			// Type 2 takes the same steps as type 0 and also records idPublication for the
			// cleanup.
			case 2: // document
				// Ici on est dans le cas ou c'est le sync de pub.
				extractAndSaveProduct(cv);
				// nettoyage du json avant insertion dans la base
				cv = DB.cleanDocSchema(this.clearmap(cv));
				rubriks = extractRubriks(cv);	
				// si le doc n'exsite pas on l'ajoute 
				new_ref = saveIMDocument(cv);
				idPub = cv.getAsString("idPublication");
				ref.add(new_ref);
				ContentValues cvDocUser = new ContentValues();
				cvDocUser.put("userId", userId);
				cvDocUser.put("docId", cv.getAsInteger("dlysdocid"));
				cvDocUser.put("update_date", update_date);
				cvDocUser.put("isValide", 1);
				cvDocUser.put("ref_key", new_ref);
				this.saveIMDocumentForUser(cvDocUser);
				if(rubriks != null) {
					saveRubriks(cv.get("dlysdocid"), rubriks);
				}
				cv.put("rubriks", rubriks);
				cv.put("_id", new_ref);
				break;
			// Any other type saves nothing and leaves ref empty. The unchanged cv is still passed
			// to the listener.
			default:
				break;
			}
			// progressValueCursor is called for every item, so it must not be null when objectList
			// is non-empty.
			if(cv != null) {
				progressValueCursor.onProcess(cv);
			}	
		}
		// The batch is committed here. The cleanup that follows runs outside this transaction.
		setTransactionSuccessful();
		endTransaction();
		//récupère chaque publication/document obsolete
		List<ContentValues> deletePubDoc = null;
		// Example: ref [12, 15] becomes "(12, 15)", ready for an SQL IN or NOT IN.
		String refs = ref.toString();
		refs = refs.replace("[", "(");
		refs = refs.replace("]", ")");
		String table = "";
		String internalPubDocRef="";
		if(type == 0) {//Recuperation de tous les doc obsolete liée à userid
			table = DB.DB_DOCUMENT_TABLE;
			internalPubDocRef = DB.DB_USER_DOCUMENT_TABLE;
		} else if(type == 2){
			table = DB.DB_DOCUMENT_TABLE;
			internalPubDocRef = DB.DB_USER_DOCUMENT_TABLE;
			// Pour ne pas supprimmer les autres documents des autres publis
			refs+= " AND "+DB.DB_USER_DOCUMENT_TABLE+".docId IN "+"(SELECT dlysdocid FROM "+DB.DB_DOCUMENT_TABLE+" WHERE idPublication IN "+"("+literal(idPub)+"))";
		}
		else{//Recuperation de toutes les publications obsolete liée à userid
			table = DB.DB_PUBLICATION_TABLE;
			internalPubDocRef = DB.DB_USER_PUBLICATION_TABLE;
		}
		// Nettoyage des documents obsoletes d'une catégorie pour un utilisateur donné.
		try {
			// Cleanup runs only when the filter JSON has no keys or has clean set to true. If
			// clean is missing from a non-empty filter, getBoolean throws, the exception is caught
			// below, and the method returns null. If clean is false, deletePubDoc also stays null,
			// so callers must accept a null result.
			if((filter.length() == 0) || filter.getBoolean("clean")) { //Ne nettoyer que sur une synchro ou downloadAll
				this.filter="";
				if(filter.has("filter")) {
					JSONArray filters = filter.getJSONArray("filter");
					// Only the first filter entry is inspected, and it is used only when its key
					// is DOCTYPE.
					if ("DOCTYPE".equals(((JSONObject) filters.get(0)).getString("key"))) {
						this.filter = ((JSONObject) filters.get(0)).getString("values");
					}
				}	
				// Lists link rows whose ref_key is not in refs. These are the entries this batch
				// no longer contains.
				deletePubDoc = this.getObject2Delete(internalPubDocRef,table,"ref_key",refs,userId);		
				if(deletePubDoc.size() > 0) {
					cleanDrmInfos(refs, userId);
					// Type 1 works on publications. A publication that is missing from this
					// category is invalidated rather than deleted outright, because it may still
					// belong to another category.
					if(type == 1) {// Invalide les publications qui ne sont plus dans cette categorie (Ne pas supprimer une publications encore presente pour une autre categorie)
						// on passe a zero les pub_id qui sont obsolete pour ces userid
						setPublicationtValidity(internalPubDocRef,"_id",refs,userId,1);
						// recherche et suppression de l'userid et pub_id pour le nettoyage des données.
						Pair<String[], String> selection = new Pair<String[], String>(new  String[]{"*"},"userId IN ("+userId+") AND pubId NOT IN"+refs);						
						Cursor listPubId = Select(internalPubDocRef,selection.first, selection.second);
						//si des id ont été trouvé on nettoye les documents obsoletes
						if(listPubId.getCount() > 0) {
							List<String> ids = new ArrayList<String>();
							//we got which publications is not in the list so we remove all document
							while (listPubId.moveToNext()) {
								// Collects the lastdocId of each publication not in refs. The list
								// is then formatted as an SQL list, such as "(101, 102)".
								ids.add(listPubId.getString(listPubId.getColumnIndex("lastdocId")));
							}
							String idlist = ids.toString();
							idlist = idlist.replace("[", "(");
							idlist = idlist.replace("]", ")");
							// on passe a zero les doc_id qui sont obsolete pour ces userid
							setDocumentValidity(DB.DB_USER_DOCUMENT_TABLE,"ref_key",idlist,userId);
							// on efface toutes les lignes relié au pub_id obsolete
							cleanDataForUser(DB.DB_USER_DOCUMENT_TABLE,"ref_key"," IN "+idlist,userId);
							// Recherche dans la table finale si il existe un autre userId pour cette ref
							Cursor findWithRefId = Select(DB.DB_USER_DOCUMENT_TABLE,new String[] {"userId"},"docId IN "+idlist);
							// Files and document rows are removed only when no user-document link,
							// for any user, still references those documents.
							if(findWithRefId.getCount() == 0){// si c'est le cas on supprimme le fichier et on supprime les données dans la table finale
								Cursor docId = Select(DB.DB_DOCUMENT_TABLE,new String[] {"docId"},"dlysdocid IN "+idlist);
								if(docId.moveToFirst()) {// Nettoyage des covers
									do {
										// Called with a String, so Java picks the private String
										// overload, which scans Docs/covers rather than covers.
										deleteCoversForDocument(docId.getString(0));
									}while(docId.moveToNext());
								}
								docId.close();
								cleanData(DB.DB_DOCUMENT_TABLE,DB.DB_USER_DOCUMENT_TABLE,"_id" ,idlist);
							}
							findWithRefId.close();
						}
						listPubId.close();
						// on efface toutes les lignes relié au pub_id obsolete
						cleanDataForUser(internalPubDocRef,"_id"," NOT IN "+refs,userId);
						//Recherche dans la table finale si il existe un autre userId pour cette ref
						Cursor findWithRefId = Select(internalPubDocRef,new String[] {"userId"},"pubId NOT IN"+refs);					
						// The shared publication rows and their covers are removed only when no
						// link row outside refs remains for any user.
						if(findWithRefId.getCount() == 0){// si c'est le cas on supprimme le fichier et on supprime les données dans la table finale
							Cursor docId = Select(table,new String[] {"pubId"}, "pubId NOT IN"+refs);
							if(docId.moveToFirst()) {
								do {
									deleteCoversForDocument(docId.getString(0));
								}while(docId.moveToNext());
							}
							docId.close();
							cleanData(table,internalPubDocRef,"pubId",refs);
						}
						findWithRefId.close();
					} else {
						// on passe a zero les last_date_change_ref qui sont obsolete pour ces userid
						setDocumentValidity(internalPubDocRef,"_id",refs,userId);
						// on efface toutes les lignes relié au last_date_change_ref obsolete
						cleanDataForUser(internalPubDocRef,"_id"," NOT IN "+refs,userId);
						Cursor findWithRefId = Select(internalPubDocRef,new String[] {"userId"},"_id NOT IN"+refs);
						if(findWithRefId.getCount() == 0){// si c'est le cas on supprimme le fichier et on supprime les données dans la table finale
							// refs is rebuilt from ref so that the type 2 subquery is dropped. It
							// is then limited to documents whose idPublication equals idPub.
							refs = ref.toString();
							refs = refs.replace("[", "(");
							refs = refs.replace("]", ")");
							refs+=" AND idPublication IN ("+literal(idPub)+")"; //ce cas s'applique seulement pour un sync de pub. downAll est impacté
							Cursor docId = Select(DB.DB_DOCUMENT_TABLE,new String[] {"docId","dlysdocid"}, "dlysdocid NOT IN "+refs);
							if(docId.moveToFirst()) {
								do {
									deleteCoversForDocument(docId.getString(0));
									// Besides its covers, each obsolete document's file for this
									// user is deleted through the shared IMDataManagerDLY
									// instance.
									IMDataManagerDLY.mInstance.deleteDocFileByDocIdForUser(docId.getString(1), userId);
								}while(docId.moveToNext());
							}
							docId.close();
							List<String> obsoleteIds = new ArrayList<String>();
							for(ContentValues obsolete : deletePubDoc) {
								obsoleteIds.add(obsolete.getAsString("ref_key"));
							}
							// The ref_key values of the obsolete links give the id list for
							// cleanData. For example, rows with ref_key 7 and 9 give "(7, 9)".
							cleanData(table,internalPubDocRef,"_id",obsoleteIds.toString().replace("[", "(").replace("]", ")"));
						}
						findWithRefId.close();			
					}
				}							
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return deletePubDoc;
	}

	/**
	 * When storeProduct is present, every product in it is saved with its type and offers. The
	 * first product whose offerNbElement is 1 (a missing offerNbElement counts as 1) becomes cv's
	 * productId. For example, [{productId:a, offerNbElement:3}, {productId:b}] gives b. Without
	 * storeProduct, an existing productId is recorded as RESTORABLE.
	 */
	private void extractAndSaveProduct(ContentValues cv) {
		String docId = cv.getAsString("dlysdocid");
		if(cv.containsKey("storeProduct")) {
			String storeProductString = extractStoreProduct(cv);
			saveProductJson(storeProductString, docId);
			try {
				JSONArray storeProduct = new JSONArray(storeProductString);
				for (int i = 0; i < storeProduct.length(); i++) {
					JSONObject product = storeProduct.getJSONObject(i);
					int offerNbElement = product.optInt("offerNbElement", 1);
					if(offerNbElement == 1) {
						cv.put("productId", product.getString("productId"));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(cv.containsKey("productId")){
			saveProductType(cv.getAsString("productId"), IMProduct.ProductType.RESTORABLE);
		}
	}

	/**
	 * Records the type of each product and, when it has an offerRef, its offer link to docId. Each
	 * element has its own try block, so one bad element does not stop the others.
	 */
	void saveProductJson(String storeProductJson, String docId) {
		JSONArray storeProduct;
		try {
			storeProduct = new JSONArray(storeProductJson);
		} catch (JSONException e){
			e.printStackTrace();
			// An unparseable string saves nothing.
			return;
		}
		for(int i = 0; i < storeProduct.length(); i++) {
			try {
				JSONObject product = storeProduct.getJSONObject(i);
				String productId = product.getString("productId");
				// productType is upper-cased and must name an IMProduct.ProductType constant. For
				// any other name, valueOf throws IllegalArgumentException, which this catch does
				// not handle, so it reaches the caller.
				saveProductType(productId, IMProduct.ProductType.valueOf(product.getString("productType").toUpperCase()));
				int offerNbElement = product.optInt("offerNbElement", 1);
				// With a null fallback, products that have no offerRef get no offer row.
				String offerRef = product.optString("offerRef", null);
				if(offerRef != null) {
					saveOfferItem(docId, productId, offerNbElement, offerRef);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps one offer row per productId and docId pair. offerNbElement is stored as text and
	 * parsed back in getAllRelatedOffers.
	 */
	private void saveOfferItem(String docId, String productId, int offerNbElement, String offerRef) {
		ContentValues cv = new ContentValues();
		cv.put("docId", docId);
		cv.put("productId", productId);
		cv.put("offerNbElement", ""+offerNbElement);
		cv.put("offerRef", offerRef);
		Pair<String[], String> selection = new Pair<String[],String>(
			new String[] {"*"},
			"productId LIKE "+literal(cv.getAsString("productId"))+" AND docId LIKE "+literal(cv.getAsString("docId"))
		);
		InsertOrUpdate(DB.DB_OFFERS_TABLE, cv, selection);
	}

	/**
	 * Product rows share DB_IN_APP_PURCHASE with savePrice, so a single row per productId gathers
	 * both its type and its price.
	 */
	void saveProductType(String productId, IMProduct.ProductType productType) {
		ContentValues cv = new ContentValues();
		cv.put("productId", productId);
		cv.put("productType", productType.name());
		Pair<String[],String> colAndSelection = new Pair<String[],String>(new String[]{"*"},"productId LIKE "+literal(cv.getAsString("productId")));
		InsertOrUpdate(DB.DB_IN_APP_PURCHASE, cv, colAndSelection );
	}

	/**
	 * @param cv ContentValues du document
	 * method to clear extra tab 
	 */
	protected ContentValues clearmap(ContentValues cv) {
		if(cv.containsKey("pubShortPonderation")) {
			Integer value = cv.getAsInteger("pubShortPonderation");
			cv.remove("pubShortPonderation");
			cv.put("pubSortPonderation", 0);
		}
		if(cv.containsKey("dlyDocId")) {
			int value = cv.getAsInteger("dlyDocId");
			cv.remove("dlyDocId");
			cv.put("dlysdocid", value);
		}
		if(cv.containsKey("docid")) {
			int value = cv.getAsInteger("docid");
			cv.remove("docid");
			cv.put("docId", value);
		}
		if(cv.containsKey("productId")) {
			String appleProductId = cv.getAsString("productId");
			cv.remove("productId");
			cv.put("appleProductId", appleProductId);
		}
		return cv;
	}
	@Override
	protected List<ContentValues> getObject2Delete(String internalPubDocRef,String table,String colunm,String refs, String userId) {
		//Recuperation de toutes les publications obsolete liée à userid
		String queryFilter = "";
		if(table.equals(DB.DB_USER_DOCUMENT_TABLE)) {
			// The status filter from option and the user condition are added only when table
			// equals DB_USER_DOCUMENT_TABLE.
			queryFilter += this.option +" AND "+internalPubDocRef+".userId IN ("+literal(userId)+") AND "+internalPubDocRef+".docId > 0 ";
		}
		if(table.equals(DB.DB_USER_PUBLICATION_TABLE)) {
			// Publication links whose pubid contains "::-" are never returned.
			queryFilter += " AND "+internalPubDocRef+".userId IN ("+literal(userId)+") AND "+internalPubDocRef+".pubid NOT LIKE \"%::-%\"";
		}
		if(this.filter != null && !this.filter.isEmpty()) {
			// With a doctype set, only rows of that doctype that are joined to their link through
			// ref_key are listed.
			queryFilter+= "AND ("+ table+".doctype = "+literal(this.filter)+"  AND "+ table+"._id = "+internalPubDocRef+".ref_key)";
		}

		Cursor findPubDoc = Select(table+","+internalPubDocRef, new String[]{internalPubDocRef+"."+colunm},internalPubDocRef+"."+colunm+" NOT IN "+refs+queryFilter);
		List<ContentValues> listReturn = new ArrayList<>();
		while (findPubDoc.moveToNext()) {
			ContentValues cv = new ContentValues();
			if(colunm.equals("pubid")) {
				cv.put("pubid", findPubDoc.getString(0));
			}
			else{
				cv.put(colunm, findPubDoc.getInt(0));
			}
			listReturn.add(cv);
		}
		findPubDoc.close();
		return listReturn;
	}
	/**
	* @param id Utilise id comme critère de filtrage pour supprimer les fichiers cover du document
	 */
	@Override
	public void deleteCoversForDocument(final Object id) {
		File folder = new File(_path+"/covers/");		
		FilenameFilter fileNameFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) 
			{
				// The dot check only requires the name to have an extension after its first
				// character. The actual match is done on the text from the last underscore.
				int i = name.lastIndexOf('.');
				if(i > 0 )
				{
					String extension = name.substring(name.lastIndexOf('_'));
					if(extension.equals("_"+id+".png"))
					{
						return true;
					}
				}
				return false;
			}
		};
		if(folder.exists()) {
			File[] files = folder.listFiles(fileNameFilter);	
			for (File file2del : files) {
				if(!file2del.delete())
					Log.d(this.getClass().getName(), "Delete file failed!");
			}
		}
	}

	/**
	 * @param cv
	 * @return insert ID
	 */
	@Override
	public int importExternalDocument(ContentValues cv) {
		// Saves an imported document and links it to user 0. Its update_date is the
		// docReleaseDate, so the seven-day rule in cleanDataForUser measures from the release
		// date.
		int newDocRef  = saveIMDocument(cv);
		ContentValues value = new ContentValues();
		value.put("userId", 0);
		value.put("docId", cv.getAsInteger("dlysdocid"));
		value.put("update_date",cv.getAsString("docReleaseDate"));
		value.put("isValide", 1);
		value.put("ref_key", newDocRef);
		saveIMDocumentForUser(value);
		return newDocRef;
	}
	/**
	 * @param pagelist
	 * @param userId
	 * @param dlysDocId
	 */
	@Override
	public void setFavoritePages(int[] pagelist,String userId , String dlysDocId) {
		// Loading values into ContentValues obj
		ContentValues favoriteCv = new ContentValues();
		favoriteCv.put("userId", String.valueOf(userId));
		favoriteCv.put("dlysdocid", dlysDocId);
		// An empty array deletes the stored row instead of saving an empty list.
		if(pagelist.length == 0) {
			// an empty list removes the stored favourites
			Delete(DB.DB_USER_FAVORITES_PAGES, "userId LIKE " + literal(userId) + " AND dlysdocid LIKE " + literal(dlysDocId));
			return;
		} else {
			// Sorting pages
			Arrays.sort(pagelist);
			String deleteSpaceAndBrackets = Arrays.toString(pagelist).toString();
			String[] splittedPages = deleteSpaceAndBrackets.split("[\\[\\]]");
			// Example: [7, 1, 3] is sorted and printed as "[1, 3, 7]". The split on brackets gives
			// "" and "1, 3, 7". Piece 1 is split on ", " and printed again, so "[1, 3, 7]" is
			// stored. Duplicate pages are kept.
			favoriteCv.put("favorites_pages", Arrays.toString(splittedPages[1].split(", ")));
		}
		// Saving values into data bases
		Pair<String[], String> colAndSelection = new Pair<String[], String>(
				new String[] { "*" },
				"userId LIKE " + literal(userId) + " AND "
				+ "dlysdocid LIKE " + literal(dlysDocId));
		InsertOrUpdate(DB.DB_USER_FAVORITES_PAGES, favoriteCv, colAndSelection);
	}

	/**
	 * @param userId
	 * @param dlysDocId
	 * @return array of int page, empty if none stored
	 */
	@Override
	public int[] getFavoritePages(String userId , String dlysDocId) {
		// Returns an empty array when the user has no stored row for the document.
		int[] pageList = new int[0];
		Pair<String[], String> colAndSelection = new Pair<String[], String>(
				new String[] { "favorites_pages" },
				"userId LIKE " + literal(userId) + " AND "
				+ "dlysdocid LIKE " + literal(dlysDocId));

		Cursor c = Select(DB.DB_USER_FAVORITES_PAGES,
				colAndSelection.first, colAndSelection.second);
		if (c.getCount() > 0) {
			c.moveToFirst();
			String pageListFromDB = c.getString(0);
			//Split string into a sequence of int value
			pageListFromDB = pageListFromDB.split("[\\[\\]]")[1].toString();
			String[] pageListStringValueFromDB = pageListFromDB.split(", ");
			pageList = new int[pageListStringValueFromDB.length];
			int idx = 0;
			for (String val : pageListStringValueFromDB) {
				pageList[idx++] = Integer.parseInt(val);
			}
		}
		c.close();
		return pageList;
	}

	/**
	 * @param table
	 * @param colname
	 * @param idToClean
	 * @param userId
	 * @return row affected
	 * method that deletes the matching rows of the user not updated for 7 days
	 */
	@Override
	protected int cleanDataForUser(String table,String colname,String idToClean,String userId) {
		// Computes the cutoff as now minus seven days. A lenient Calendar carries a negative day
		// of the month back into the previous month.
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(today);
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 7);
		Date mydate = cal.getTime();
		// update_date is compared as text with this value, so rows are ordered by the string form
		// that dateFormat produces.
		String dateRef = dateFormat.format(mydate);
		String finalOption ="";
		if(table.equals(DB.DB_USER_DOCUMENT_TABLE))
			finalOption = this.option;
		// idToClean must carry its own operator, such as " NOT IN (12, 15)". userId is placed
		// inside IN (...) as given. The method returns the number of deleted rows.
		return _bdd.delete(table, colname+idToClean+" AND userId"
				+" IN ("+userId +") AND update_date"
				+"<'"+dateRef+"'"+finalOption, null);
	}

	/**
	 * @param table
	 * @param colname
	 * @param idsToUpdate
	 * @param userId
	 * @param valideInputBitValue
	 * method that invalidates the publications of the user that are not in idsToUpdate
	 */
	@Override
	public void setPublicationtValidity(String table,String colname,String idsToUpdate,String userId,int valideInputBitValue) {
		ContentValues updateValue = new ContentValues();
		// Every link of the user whose pubid is not in idsToUpdate gets isValide set to 0,
		// whatever colname or valideInputBitValue are.
		updateValue.put("isValide", 0);
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[] {"*"},"userId IN ("+userId+") AND pubid NOT IN "+idsToUpdate);
		InsertOrUpdate(table, updateValue, colAndSelection);
	}
	/**
	 * @param cv ContentValues containing all the publication fields
	 * @return int the id of the affected row
	 */
	@Override
	protected int saveIMPublication(ContentValues cv) {
		// Publications are keyed by pubid. The returned row id is what saveOrUpdate stores as
		// ref_key.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"pubid LIKE "+literal(cv.getAsString("pubid")));
		return InsertOrUpdate(DB.DB_PUBLICATION_TABLE, cv, colAndSelection );
	}

	/**
	 * @param cv ContentValues containing all the document fields
	 * @return int the id of the affected row
	 */
	@Override
	protected int saveIMDocument(ContentValues cv) {
		// Documents are keyed by dlysdocid. The returned row id is used as ref_key in the user
		// links and collected for the cleanup.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"dlysdocid LIKE "+literal(cv.getAsString("dlysdocid")));
		return InsertOrUpdate(DB.DB_DOCUMENT_TABLE, cv, colAndSelection );
	}

	/**
	 * @param appleProductId id product apple 
	 * deprecated, always throws
	 */
	@Override
	protected void saveProduct(String appleProductId){
		throw new RuntimeException("Method saveProduct(String productId) deprecated. Unadapted to new purchase system managing consumables.");
	}

	/**
	 * @param receipt receipt apple 
	 * @param appleProductId Id product apple 
	 * deprecated, always throws
	 */
	@Override
	public void saveReceipt(String receipt,String appleProductId){
		throw new RuntimeException("Method saveReceipt(String receipt,String productId) deprecated. Unadapted to new purchase system managing consumables.");
	}
	/**
	 * @param appleProductId id product apple 
	 * deprecated, always throws
	 */
	@Override
	public String getReceipt(String appleProductId){
		throw new RuntimeException("Method getReceipt(String productId) deprecated. Unadapted to new purchase system managing consumables.");
	}

	/**
	 * @param appleProductId id product apple
	 * @param price price of the item
	 * method to store price of an item
	 */
	@Override
	public void savePrice(String appleProductId, String price){
		// The price is stored as text in the same product row that saveProductType fills.
		ContentValues cv = new ContentValues();
		cv.put("productId", appleProductId);
		cv.put("price", price);
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"productId LIKE "+literal(cv.getAsString("productId")));
		InsertOrUpdate(DB.DB_IN_APP_PURCHASE, cv, colAndSelection );
	}
	/**
	 * @param appleProductId product id apple
	 * @return price in string format
	 * method to retrieve the stored price of an item
	 */
	@Override
	public String getPrice(String appleProductId){
		// Returns an empty string, not null, when no price is stored.
		String retour = "";
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"price"},"productId LIKE "+literal(appleProductId));
		Cursor c = Select(DB.DB_IN_APP_PURCHASE, colAndSelection.first, colAndSelection.second);
		if(c.getCount() > 0 ) {
			c.moveToFirst();
			retour = c.getString(0);
		}
		c.close();
		return retour;
	}

	/**
	 *  @param cv ContentValues containing all the document for userId fields
	 * method to saved IMdocument for user 
	 */
	@Override
	protected void saveIMDocumentForUser(ContentValues cv) {
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(cv.getAsString("userId"))+" AND docId LIKE "+literal(cv.getAsString("docId")));
		Cursor c = Select(DB.DB_USER_DOCUMENT_TABLE, colAndSelection.first, colAndSelection.second);
		// Only a link that did not exist before gets the NotDownloaded status. Existing links keep
		// their status because cv carries no status key.
		if ( c.getCount() == 0) {
			cv.put("status", IMDocState.enumToString(IMDocState.Status.NotDownloaded));
		}
		c.close();
		InsertOrUpdate(DB.DB_USER_DOCUMENT_TABLE, cv, colAndSelection );
	}
	/**
	 *  @param cv ContentValues containing all the publication for userId fields
	 * method to saved IMPublication for user 
	 */
	@Override
	protected void saveIMPublicationForUser(ContentValues cv) {
		// Publication links are keyed by the userId and pubid pair.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(cv.getAsString("userId"))+" AND pubid LIKE "+literal(cv.getAsString("pubid")));	
		InsertOrUpdate(DB.DB_USER_PUBLICATION_TABLE, cv, colAndSelection);
	}
	
	/**
	 * @param catal catalog to fill up
	 * @param userId userId
	 * @return IMCatalog filled
	 */
	@Override
	protected IMCatalog getCatalogPublication(IMCatalog catal , String userId) {
		if(catal == null) {
			catal = new IMCatalogPublications() ;
		}
		// An empty userId returns the catalog as it is, without querying.
		if(userId.isEmpty())  
			return catal;
		// userId is placed in the SQL as given, without quotes.
		String queryPart = " AND "+DB.DB_USER_DOCUMENT_TABLE+".userId LIKE "+userId ;
		if(AppConfig.getDocumentsAreCommon())
			queryPart= "";
		// This subquery adds nbDownloaded to each row: the number of this user's documents in the
		// publication whose status is Read or Downloaded.
		String checkStatus = ",(SELECT\n"+
				"count(*)\n"+
				" FROM " 
				+ DB.DB_DOCUMENT_TABLE 
				+ ","
				+ DB.DB_USER_DOCUMENT_TABLE 
				+" WHERE "
				+ DB.DB_DOCUMENT_TABLE
				+ ".idPublication"
				+" LIKE "
				+ DB.DB_USER_PUBLICATION_TABLE
				+ ".pubid"
				+" AND "
				+ DB.DB_USER_DOCUMENT_TABLE
				+ ".userId"
				+" LIKE "+userId+" AND "
				+ DB.DB_USER_DOCUMENT_TABLE
				+ ".status"
				+" IN ("
				+"'" + IMDocState.enumToString(IMDocState.Status.Read) + "','" + IMDocState.enumToString(IMDocState.Status.Downloaded)+ "'"
				+")"+queryPart+" AND " 
				+ DB.DB_DOCUMENT_TABLE
				+ ".dlysdocid"
				+" = "
				+ DB.DB_USER_DOCUMENT_TABLE
				+ ".docId"
				+")as nbDownloaded";
		// Each publication row is joined to its latest document through lastdocId and sorted by
		// pubtitle.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{DB.DB_DOCUMENT_TABLE+".*"+checkStatus+","+DB.DB_USER_PUBLICATION_TABLE+".isValide,"+DB.DB_USER_PUBLICATION_TABLE+".update_date"} ,DB.DB_USER_PUBLICATION_TABLE+".userId LIKE "+userId+" AND "+DB.DB_DOCUMENT_TABLE+".dlysdocid LIKE "+DB.DB_USER_PUBLICATION_TABLE+".lastdocId ORDER BY \"pubtitle\"");
		if(AppConfig.getDocumentsAreCommon()) {
			// In common mode the user condition and the download count are both dropped, so
			// publications of every user are listed.
			checkStatus="";
			colAndSelection = new  Pair<String[],String>(new String[]{DB.DB_DOCUMENT_TABLE+".*"+ checkStatus+","+DB.DB_USER_PUBLICATION_TABLE+".isValide,"+DB.DB_USER_PUBLICATION_TABLE+".update_date"} ,DB.DB_DOCUMENT_TABLE+".dlysdocid LIKE "+DB.DB_USER_PUBLICATION_TABLE+".lastdocId ORDER BY \"pubtitle\"");
		}
		Cursor c = Select(DB.DB_USER_PUBLICATION_TABLE + "," + DB.DB_DOCUMENT_TABLE, colAndSelection.first, colAndSelection.second);
		IMPublicationBusiness pub;

		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int nbDownloaded=0;
				ContentValues retour = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, retour);
				if(retour.containsKey("nbDownloaded"))// storing add infos
					nbDownloaded = retour.getAsInteger("nbDownloaded");
				retour.remove("nbDownloaded");// clearing unused info for logical object
				// Skips a publication whose idPublication is already in the catalog, so the first
				// row for each one wins.
				int index = catal._index.indexOf(retour.getAsString("idPublication"));
				if(index == -1) {
					pub = new IMPublicationBusinessDLY(retour,userId); 
					// When no user is logged in and billing is on, the last document is marked Buy
					// if this userId already has a purchase for it.
					if(!_userIsLogged && AppConfig.getIMBilling()) {
						IMDocument doc = pub.getLastDoc();
						if(itemHasBeenPurchasedForUser(doc, userId)) {
							doc.setStatus(IMDocState.Status.Buy);
						}
					}
					if(retour.containsKey("isValide"))
						pub.setIsValide(retour.getAsInteger("isValide") == 0 ? false : true );
					else
						pub.setIsValide(true);
					pub.setUpdateDate(retour.get("update_date").toString());
					if(AppConfig.getDocumentsAreCommon()) {
						pub.setIsValide(true);
					}
					pub.setNbDocDownloaded(nbDownloaded);
					pub._needUpdate = true;
					// Files are expected under Docs/-1 when they are common, and under
					// Docs/<userId> otherwise.
					if(IMDataManager.getFileIsCommon()) {
						((IMDocumentsBusiness) pub.getLastDoc()).setFilePath(_path+"/Docs/","-1");
					}
					else {
						((IMDocumentsBusiness) pub.getLastDoc()).setFilePath(_path+"/Docs/",userId);
					}
					catal.add(pub);
				}
				c.moveToNext();
			}
		}
		c.close();
		return catal;
	}
	/**
	 * @param catal catalog to fill up
	 * @param userId userid
	 * @return IMCatalog filled
	 */
	@Override
	protected IMCatalog getCatalogDocument(IMCatalog catal , String userId) {
		if(catal == null) {
			catal = new IMCatalogDocuments() ;
		}
		if(userId.isEmpty())  
			return catal;
		String queryPart;
		if(AppConfig.getDocumentsAreCommon()) {
			// Common mode keeps every user's Read or Downloaded links, plus this user's links in
			// any other status.
			queryPart = DB.DB_USER_DOCUMENT_TABLE
					+ ".ref_key = " + DB.DB_DOCUMENT_TABLE
					+ "._id"
					+ " AND ("
					+ DB.DB_USER_DOCUMENT_TABLE
					+ ".status IN ('" + IMDocState.enumToString(IMDocState.Status.Read)+ "','" + IMDocState.enumToString(IMDocState.Status.Downloaded) + "')"
					+ " OR (" + DB.DB_USER_DOCUMENT_TABLE + ".userId = " + literal(userId) + " AND ("
					+ DB.DB_USER_DOCUMENT_TABLE + ".status NOT IN ('" + IMDocState.enumToString(IMDocState.Status.Read)+ "','" + IMDocState.enumToString(IMDocState.Status.Downloaded) + "')"
					+ ")))"
					+ " GROUP BY " + DB.DB_DOCUMENT_TABLE + ".dlysdocid,"
					+ DB.DB_USER_DOCUMENT_TABLE + ".userId"
					+ " ORDER BY " + DB.DB_DOCUMENT_TABLE + ".dlysdocid"
					+ "," + DB.DB_USER_DOCUMENT_TABLE + ".userId";
		}else {
			queryPart = DB.DB_USER_DOCUMENT_TABLE
					+ ".ref_key = " + DB.DB_DOCUMENT_TABLE
					+ "._id"
					+ " AND "
					+ DB.DB_USER_DOCUMENT_TABLE + ".userId"
					+ " = "+literal(userId)
					+ " GROUP BY " + DB.DB_DOCUMENT_TABLE + ".dlysdocid,"
					+ DB.DB_USER_DOCUMENT_TABLE + ".userId"
					+ " ORDER BY " + DB.DB_DOCUMENT_TABLE + ".dlysdocid"
					+ "," + DB.DB_USER_DOCUMENT_TABLE + ".userId";
		}
		// GROUP_CONCAT merges all rubric names of a document into one comma-separated value.
		// Grouping is by document and user, so a document can come back once per user.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{DB.DB_DOCUMENT_TABLE+".*,GROUP_CONCAT("+DB.DB_RUBRICS_TABLE+".rubriks,',') as rubriks,"+DB.DB_USER_DOCUMENT_TABLE +".isValide,"+DB.DB_USER_DOCUMENT_TABLE +".update_date,"+DB.DB_USER_DOCUMENT_TABLE +".userId,"+DB.DB_USER_DOCUMENT_TABLE+".status"} ,queryPart);
		Cursor c = Select(DB.DB_USER_DOCUMENT_TABLE + "," + DB.DB_DOCUMENT_TABLE + " LEFT JOIN " + DB.DB_DOCRUBRICS_TABLE +" ON " 
		+DB.DB_DOCRUBRICS_TABLE + ".rubrikDocId = " +DB.DB_DOCUMENT_TABLE + ".dlysdocid" 
		+" LEFT JOIN " + DB.DB_RUBRICS_TABLE +" ON "+DB.DB_DOCRUBRICS_TABLE+".rubrikId = "+DB.DB_RUBRICS_TABLE+"."+"_id", 
		colAndSelection.first, colAndSelection.second);
		IMDocumentsBusiness doc;
		if ( c.getCount() > 0 ) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ContentValues retour = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, retour);
				retour.remove("userId");
				// Restores the incoming key name that clearmap turned into appleProductId.
				retour.put("productId", retour.getAsString("appleProductId"));
				retour.remove("appleProductId");
				// Example: rubric names "a,b" become "[a,b]". A document with no rubric gets null
				// from GROUP_CONCAT, which gives "[null]".
				retour.put("rubriks", "["+retour.getAsString("rubriks")+"]");
				// When a document with this _id is already in the catalog, the earlier entry is
				// kept only if billingDocIsDownloaded holds for it. Otherwise it is removed and
				// replaced by this row.
				int position = catal._index.indexOf(retour.getAsString("_id"));
				boolean replace = true ;
				if(position > -1)
				{
					IMDocumentsBusiness existingDoc  = (IMDocumentsBusiness) ((IMCatalogDocuments) catal)._listdoc.get(position);
					if(this.billingDocIsDownloaded(existingDoc)) {
						replace = false;
					}else
						((IMCatalogDocuments) catal).remove(existingDoc);
				}
				if(replace) {
					// A negative dlysdocid marks an imported document. It is read from Docs/-1 and
					// is always valid.
					if(retour.getAsInteger("dlysdocid") < 0) {
						doc = new IMDocumentsBusinessImportDoc(retour);
						doc.setFilePath(_path+"/Docs","-1");	
						doc.setIsValide(true);
					}
					else {
						doc = new IMDocumentsBusinessDLY(retour,userId);
						if(IMDataManager.getFileIsCommon()) {
							doc.setFilePath(_path+"/Docs/","-1");
						}
						else {
							doc.setFilePath(_path+"/Docs/",userId);
						}
						if(doc.getAndroidProductId() != null && !doc.getAndroidProductId().isEmpty()) {
							doc.setPrice(this.getPrice(doc.getAndroidProductId()));
						}
						DRMInfos infos = this.getDrmInfos(doc.getDlysDocId(), userId);
						if(infos != null) {
							doc.setDrmEndDate(infos.get_endDate());
							doc.setDrmValidity(infos.is_validity());
						}
						// hasReceipt is set only for user "0", and only when a purchase row
						// exists.
						doc.setHasReceipt(this.itemHasBeenPurchasedForUser(doc, userId)&& "0".equals(userId));
					}
					catal.add(doc);
				}				
				c.moveToNext();
			}
		}
		c.close();
		return catal;
	}
	
	
	/**
	 * @param catal catalog to fill up
	 * @param doctype Id of the publication document
	 * @param userId userid
	 * @return IMCatalog filled
	 */
	@Override
	public IMCatalog getCatalogDocumentForPublication(IMCatalog catal , String userId, String doctype ) {
		if(catal == null) {
			catal = new IMCatalogDocuments() ;
		}
		if(userId.isEmpty())  
			return catal;
		String queryToAddAsConstraint="";
		if(AppConfig.getDocumentsAreCommon()) {
			// In common mode only Read or Downloaded documents of the publication are listed.
			queryToAddAsConstraint = " AND status IN "+
					"('"+ IMDocState.enumToString(IMDocState.Status.Read)+ "','" + IMDocState.enumToString(IMDocState.Status.Downloaded) + "')";
		}
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{DB.DB_DOCUMENT_TABLE+".*,GROUP_CONCAT("+DB.DB_RUBRICS_TABLE+".rubriks,',') as rubriks,"+DB.DB_USER_DOCUMENT_TABLE +".isValide"+
				","+DB.DB_USER_DOCUMENT_TABLE +".update_date,"+DB.DB_USER_DOCUMENT_TABLE +".userId,"+DB.DB_USER_DOCUMENT_TABLE+".status"} ,
				DB.DB_USER_DOCUMENT_TABLE+".userId LIKE "+userId+" AND "+DB.DB_USER_DOCUMENT_TABLE+".docId = "
		+DB.DB_DOCUMENT_TABLE+".dlysdocid AND "
		+DB.DB_DOCUMENT_TABLE+".idPublication = "+literal(doctype)+queryToAddAsConstraint+
		" GROUP BY "+DB.DB_DOCUMENT_TABLE+".dlysdocid,"+DB.DB_USER_DOCUMENT_TABLE+".userId ORDER BY "+DB.DB_DOCUMENT_TABLE+".dlysdocid,"+DB.DB_USER_DOCUMENT_TABLE+".userId");
		Cursor c = Select(DB.DB_USER_DOCUMENT_TABLE + "," + DB.DB_DOCUMENT_TABLE + " LEFT JOIN " + DB.DB_DOCRUBRICS_TABLE +" ON " 
		+DB.DB_DOCRUBRICS_TABLE + ".rubrikDocId = " +DB.DB_DOCUMENT_TABLE + ".dlysdocid" 
		+" LEFT JOIN " + DB.DB_RUBRICS_TABLE +" ON "+DB.DB_DOCRUBRICS_TABLE+".rubrikId = "+DB.DB_RUBRICS_TABLE+"."+"_id", 
		colAndSelection.first, colAndSelection.second);
		IMDocumentsBusiness doc;
		if ( c.getCount() > 0 ) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ContentValues retour = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, retour);
				retour.remove("userId");
				retour.put("productId", retour.getAsString("appleProductId"));
				retour.remove("appleProductId");
				retour.put("rubriks", "["+retour.getAsString("rubriks")+"]");
				// A stored Downloading status is reported as NotDownloaded.
				if(retour.containsKey("status") && retour.get("status").equals(IMDocState.enumToString(IMDocState.Status.Downloading))) {
					retour.remove("status");
					retour.put("status", IMDocState.enumToString(IMDocState.Status.NotDownloaded));
				}
				int position = catal._index.indexOf(retour.getAsString("_id"));
				boolean replace = true ;
				if(position > -1)
				{
					IMDocumentsBusiness existingDoc  = (IMDocumentsBusiness) ((IMCatalogDocuments) catal)._listdoc.get(position);
					if(this.billingDocIsDownloaded(existingDoc)) {
						replace = false;
					}else
						((IMCatalogDocuments) catal).remove(existingDoc);
				}
				if(replace) {
					// Unlike getCatalogDocument, negative dlysdocid values get no
					// imported-document handling here.
					doc = new IMDocumentsBusinessDLY(retour,userId);
					if(IMDataManager.getFileIsCommon()) {
						doc.setFilePath(_path+"/Docs/","-1");
					}
					else {
						doc.setFilePath(_path+"/Docs/",userId);
					}
					if(doc.getAndroidProductId() != null && !doc.getAndroidProductId().isEmpty()) {
						doc.setPrice(this.getPrice(doc.getAndroidProductId()));
					}
					DRMInfos infos = this.getDrmInfos(doc.getDlysDocId(), userId);
					if(infos != null) {
						doc.setDrmEndDate(infos.get_endDate());
						doc.setDrmValidity(infos.is_validity());
					}
					doc.setHasReceipt(this.itemHasBeenPurchasedForUser(doc, userId)&& "0".equals(userId));
					catal.add(doc);
				}
				c.moveToNext();
			}
		}
		c.close();
		return catal;
	}

	/**
	 * @param userToSave user to save
	 * method to store user
	 */
	@Override
	public void saveUser(IMUser userToSave) {
		ContentValues retour = new ContentValues();
		// Values are stored as text through string concatenation, so a null value becomes "null".
		retour.put("userId", ""+userToSave.getIdUser());
		retour.put("login", ""+userToSave.getLogin());
		retour.put("pwd", ""+userToSave.getPassword());
		retour.put("sessionId", userToSave.getIdSession());
		retour.put("autolog", ""+userToSave.getUserIsAutlog());
		// An autolog of "N" clears the logged-in flag. Any other value leaves it unchanged.
		if("N".equals(userToSave.getUserIsAutlog()))
			this._userIsLogged = false;
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(retour.getAsString("userId")));
		InsertOrUpdate(DB.DB_USER_TABLE, retour, colAndSelection );
		
	}

	@Override
	public boolean userIsLogged(IMUser userToSave) {
		ContentValues retour = new ContentValues();
		retour.put("autolog", ""+userToSave.getUserIsAutlog());
		// Only the first user row with autolog "Y" is used.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"autolog LIKE \"Y\"");
		Cursor c = Select(DB.DB_USER_TABLE, colAndSelection.first, colAndSelection.second);
		if(c.getCount() > 0) {
			c.moveToFirst();
			try {
				// Columns are read by position, so the order of columns in the user table must
				// match these indexes: autolog at 4, userId at 1, login at 2, pwd at 3 and the
				// session at 7.
				if("Y".equals(c.getString(4))) {
					userToSave.setIdUser(c.getString(1));
					userToSave.setLogin(c.getString(2));
					userToSave.setPassword(c.getString(3));
					userToSave.setIdSession(String.valueOf(c.getInt(7)));
					((IMUserBusiness)userToSave).setUserIsAutlog(true);
					this._userIsLogged = true;
					c.close();
					return true;			
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this._userIsLogged = false;
			c.close();
			return false;
		}
		c.close();
		return false;
	}

	protected int getValueCursorForColunm(String colunm) {
		// Returns 1 for isDownloaded and 3 for any other column.
		int value = 3;
		if(colunm.equals("isDownloaded")) {
			value = 1;
		}
		return value;
	}
	
	/**
	 * @param type
	 * @param userId
	 * @param data
	 * @param catal
	 * @return boolean
	 * method to check if the doc or pub needs to be re-added
	 */
	@Override
	public boolean hasToUpdate(int type, String userId, ContentValues data, Object catal) {
		// Type 0: returns true when the document is not yet in the catalog. Otherwise it returns
		// false when compare(data) succeeds, and true when it fails.
		if( type == 0 ) {
			IMCatalog catalog = (IMCatalogDocuments) catal;
			String idDocument = data.getAsString("_id");
			int position = catalog._index.indexOf(idDocument);
			if(position == -1) {
				return true;
			} else {
				IMDocument doc = ((IMCatalogDocuments) catalog)._listdoc.get(position);
				// a document of another user is kept when synchronizing the default user
				if(!((IMDocumentsBusiness)doc).getUserId().equals(userId) && "0".equals(userId)) {
					return false;
				}
				if(((IMDocumentsBusiness)doc).compare(data)) {
					return false;
				}
				return true;
			}
		} else {
			// Any other type looks the publication up by idPublication and returns compare(data)
			// unchanged.
			IMCatalogPublications catalog = (IMCatalogPublications) catal;
			String idDocument = data.getAsString("idPublication");
			int position = catalog._index.indexOf(idDocument);
			if(position == -1) {
				return true;
			} else {
				IMPublicationBusiness doc = (IMPublicationBusiness) catalog._listPub.get(position);
				return doc.compare(data);
			}
		}
	}
	
	/**
	 * @param folder
	 * method to delete folder and file
	 */
	public void deleteFolder(File folder) {
	    // Deletes depth-first, so each directory is emptied before its own delete. Failed deletes
	    // are only logged.
	    File[] files = folder.listFiles();
	    if(files!=null) { // null if not a directory or on I/O error
	        for(File f: files) {
	            if(f.isDirectory()) {
	                deleteFolder(f);
	            } else {
	            	if(!f.delete())
	            		Log.d(this.getClass().getName(), "Delete file failed!");
	            }
	        }
	    }
	    if(!folder.delete()) {
	    	Log.d(this.getClass().getName(), "Delete folder failed!");
	    }
	}
	
	/**
	 * Same matching rule as the Object overload, but it scans _path/Docs/covers. The cleanup in
	 * saveOrUpdate passes Strings, so it reaches this method.
	 */
	private void deleteCoversForDocument(final String id) {
		File folder = new File(_path+"/Docs/covers/");
		FilenameFilter fileNameFilter = new FilenameFilter() {
	        @Override
	        public boolean accept(File dir, String name)
	        {
	            int i = name.lastIndexOf('.');
	            if(i > 0 )
	            {
	            	String extension = name.substring(name.lastIndexOf('_'));
	                if(extension.equals("_"+id+".png"))
	                {
	                	return true;
	                }
	            }
	            return false;
	        }
	    };
		
		if(folder.exists()) {
			File[] files = folder.listFiles(fileNameFilter);
			for (File file2del : files) {
				if(!file2del.delete()){				
					Log.d(this.getClass().getName(), "Delete cover file failed");
				}
			}
		}
	}
	
	/**
	 * Store last article read passed in parameter for the user
	 * @param userID
	 * @param docID
	 * @param pageNumberToStore
	 */
	@Override
	public void setLastRead (String userID, int docID, int pageNumberToStore) {
		ContentValues last_read_cv = new ContentValues();
		last_read_cv.put("userId", ""+userID);
		last_read_cv.put("docId", ""+docID);
		last_read_cv.put("page", ""+pageNumberToStore);
		// Dates are written in UTC with a fixed-width pattern and Locale.US digits, so sorting
		// them as text follows time order. getLastDocRead relies on this in its ORDER BY.
		SimpleDateFormat lastReadFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		lastReadFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		last_read_cv.put("date_last_read", lastReadFormat.format(new Date()));
		// One row is kept per user and document, and saving again overwrites its page and date.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(last_read_cv.getAsString("userId"))+" AND docId LIKE "+literal(last_read_cv.getAsString("docId")));	
		InsertOrUpdate(DB.DB_USER_LAST_READ_TABLE, last_read_cv, colAndSelection);
	}
	
	/**
	 * @param userID
	 * @param docID
	 * @return last page read for the user
	 */
	@Override
	public Pair<String, Integer> getLastRead (String userID, int docID) {
		ContentValues retour = new ContentValues();
		String lastReadDoc = "";
		// Returns an empty id and page -1 when nothing has been stored.
		Integer lastReadPage = -1;
		retour.put("userId", ""+userID);
		retour.put("docId", ""+docID);
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(retour.getAsString("userId"))+" AND docId LIKE "+literal(retour.getAsString("docId")));
		Cursor c = Select(DB.DB_USER_LAST_READ_TABLE, colAndSelection.first, colAndSelection.second);
		if(c.getCount() > 0 ) {
			c.moveToFirst();
			lastReadDoc = c.getString(c.getColumnIndex("docId"));
			lastReadPage = Integer.parseInt(c.getString(c.getColumnIndex("page")));
		}
		c.close();
		return new Pair<String, Integer>(lastReadDoc, lastReadPage);
	}
	
	/**
	 * @param userID
	 * @return id docuement and page number of the last item read for user
	 */
	@Override
	public Pair<Integer, Integer> getLastDocRead (String userID) {
		ContentValues retour = new ContentValues();
		Pair<Integer, Integer> lastReadDocID_pagePosition = null;
		retour.put("userId", ""+userID);
		// The newest row, by date_last_read, gives the document and the page. The method returns
		// null when the user has no rows.
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(retour.getAsString("userId"))+" ORDER BY date_last_read DESC LIMIT 1");
		Cursor c = Select(DB.DB_USER_LAST_READ_TABLE, colAndSelection.first, colAndSelection.second);
		if(c.getCount() > 0 ) {
			c.moveToFirst();
			Integer lastReadDocID = Integer.parseInt(c.getString(c.getColumnIndex("docId")));
			Integer lastReadPagePosition = Integer.parseInt(c.getString(c.getColumnIndex("page")));
			lastReadDocID_pagePosition = new Pair<Integer, Integer>(lastReadDocID, lastReadPagePosition);
		}
		c.close();
		return lastReadDocID_pagePosition;
	}
	
	/**
	 * @param deviceId assign deviceId
	 * method that adds the device id to allready downloaded documents
	 */
	@Override
	public void assignDeviceIdToAllDownloadedDocuments(String deviceId) {
		ContentValues cvValues = new ContentValues();
	    cvValues.put("device_id",deviceId);
	    cvValues.put("isDownloaded", 1);
		 Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"isDownloaded LIKE \""+cvValues.getAsString("isDownloaded")+"\"");	
		 InsertOrUpdate(DB.DB_DOCUMENT_TABLE, cvValues, colAndSelection);
	}

	/**
	 * @param user user
	 * method that saves the user device id.
	 */
	@Override
	public String saveUserDeviceId(IMUser user) {
		String deviceId = user.getDevice().getDeviceId() ;
		ContentValues ContentValues = new ContentValues();
		// A real device id is stored on the user row. When the id is the placeholder "android_id",
		// the stored device_id is loaded onto the device instead. The returned value is whatever
		// the device holds at the end.
		if(!"android_id".equalsIgnoreCase(deviceId))
		{
			ContentValues.put("userId",user.getIdUser());
			ContentValues.put("device_id",deviceId);
			Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(ContentValues.getAsString("userId")));	
			InsertOrUpdate(DB.DB_USER_TABLE,ContentValues,colAndSelection);
		}
		else
		{
			ContentValues.put("userId", ""+user.getIdUser());
			Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(ContentValues.getAsString("userId")));
			Cursor c = Select(DB.DB_USER_TABLE, colAndSelection.first, colAndSelection.second);
			if(c.getCount() > 0 ) {
				c.moveToFirst();
				user.getDevice().setDeviceId(c.getString(c.getColumnIndex("device_id")));
				deviceId = user.getDevice().getDeviceId();
			}
			c.close();
		}
		return deviceId;
	}
	
	/**
	 * @param docID ID of the document
	 * @param userID user connected
	 * @return true if the documents has already been read, false otherwise
	 */
	@Override
	public boolean getDocIsAlreadyRead (int docID, String userID) {
		ContentValues retour = new ContentValues();
		retour.put("userId", ""+userID);
		retour.put("docId", ""+docID);
		Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},"userId LIKE "+literal(retour.getAsString("userId"))+" AND docId LIKE "+literal(retour.getAsString("docId")));
		Cursor c = Select(DB.DB_USER_LAST_READ_TABLE, colAndSelection.first, colAndSelection.second);
		// Any last-read row for this user and document counts as read.
		if(c.moveToFirst()){
			c.moveToFirst();
			c.close();
			return true;
		}
		c.close();
		return false;
	}
	
	@Override
	public boolean billingDocIsDownloaded(Object doc) {
		IMDocumentsBusiness docB = (IMDocumentsBusiness) doc;
		// True only for user "0" when the document is Downloaded or Read. The catalog readers use
		// it to keep such an entry instead of replacing it.
		return  docB.mUserId.equals("0") && (docB.getStatus() == IMDocState.Status.Downloaded || docB.getStatus() == IMDocState.Status.Read) ;
	}
	/**
	 * Accessing to database for looking for the max negative doc id and returning the next lower one
	 * 
	 * @return integer
	 */
	@Override
	public int generateIdForImportDoc() {
		// Looks only at negative ids, the range reserved for imported documents, and subtracts one
		// from their maximum.
		Cursor cursor = Select(DB.DB_DOCUMENT_TABLE, new String[] {"max(dlysdocid)"}, "dlysdocid< 0");
		cursor.moveToFirst();
		return (cursor.getInt(0) - 1);
	}

	/**
	 * @param productId
	 * @return product type corresponding to productId, null if not found
	 */
	@Override
	public String getProductType(String productId) {
		// Returns null when the product has no row.
		String productType = null;
		ContentValues cv = new ContentValues();
		cv.put("productId", ""+productId);
		Pair<String[], String> selection = new Pair<String[], String>(
				new String[]{"productType"},
				"productId LIKE "+literal(cv.getAsString("productId"))
		);
		Cursor c = Select(DB.DB_IN_APP_PURCHASE, selection.first, selection.second);
		if(c.moveToFirst()) {
			c.moveToFirst();
			productType = c.getString(0);
		}
		c.close();
		return productType;
	}

	/**
	 * @param document
	 * @return A list of IMProduct containing this document
	 */
	@Override
	public List<IMProduct> getAllRelatedOffers(IMDocument document, List<IMDocument> listdoc) {
		// Builds one IMProduct for each offer that contains the document, using documents taken
		// from listdoc.
		List<IMProduct> resultList = new ArrayList<IMProduct>();
		ContentValues cv = new ContentValues();
		cv.put("docId", document.getDlysDocId());
		Pair<String[], String> selection = new Pair<String[], String>(
				new String[]{"offerRef"},
				"docId LIKE "+literal(cv.getAsString("docId"))
		);
		Cursor c = Select(DB.DB_OFFERS_TABLE, selection.first, selection.second);
		List<String> offerRefList = new ArrayList<String>();
		if(c.moveToFirst()) {
			do {
				offerRefList.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		// On récupère la totalité des offres
		for(String strOfferRef : offerRefList) {
			String productId = null;
			Integer nbElement = null;
			selection = new Pair<String[], String>(
					new String[]{"docId", "productId", "offerRef", "offerNbElement"},
					"offerRef LIKE "+literal(strOfferRef)
			);
			c = Select(DB.DB_OFFERS_TABLE, selection.first, selection.second);
			if(c.moveToFirst()){
				List<String> itemsList = new ArrayList<String>();
				boolean problemOccur = false;
				do {
					String currentDlysDocId = c.getString(c.getColumnIndex("docId"));
					String currentProductId = c.getString(c.getColumnIndex("productId"));
					if(productId == null) {
						productId = currentProductId;
					} else {
						if(!currentProductId.equals(productId)) {
							problemOccur = true;
							break;
						}
					}
					String currentOfferRef = c.getString(c.getColumnIndex("offerRef"));
					if(strOfferRef == null) {
						strOfferRef = currentOfferRef;
					} else {
						if(!currentOfferRef.equals(strOfferRef)) {
							problemOccur = true;
							break;
						}
					}
					int currentNbElement = Integer.valueOf(c.getString(c.getColumnIndex("offerNbElement")));
					if(nbElement == null) {
						nbElement = currentNbElement;
					} else {
						if(currentNbElement != nbElement) {
							problemOccur = true;
							break;
						}
					}
					itemsList.add(currentDlysDocId);
				} while (c.moveToNext());
				if(problemOccur) {
					Log.e("DB", "Error on offer gathering : parameter mismatch");
					continue;
				}
				// Each document in listdoc is matched at most once, because its id is removed from
				// itemsList when it matches.
				List<Object> relatedItems = new ArrayList<Object>();
				// On vérifie que le nombre de valeurs correspond bien à nbElement
				for(IMDocument doc : listdoc) {
					String itemDocDlysDocId = doc.getDlysDocId();
					if(itemsList.contains(itemDocDlysDocId)) {
						relatedItems.add(doc);
						itemsList.remove(itemDocDlysDocId);
						if(itemsList.size() == 0) {
							break;
						}
					}
				}
				// Example: an offer with rows for documents 10 and 11 and offerNbElement 2 gives a
				// product only if listdoc holds both. If listdoc holds only 10, the count is 1 and
				// the offer is logged as a bad element count.
				if(nbElement == relatedItems.size()) {
					resultList.add(new IMProduct(productId, getProductType(productId), strOfferRef, relatedItems));
				} else {
					Log.e("DB", "Error on offer gathering : bad element count");
				}
			}
			c.close();
		}
		return resultList;
	}

	/**
	 * @param product the IMProduct
	 * @return boolean
	 */
	@Override
	public boolean checkItems(IMProduct product) {
		List<IMDocument> products = product.getItemsOfType(IMDocument.class);
		// Without an offerRef, the product must hold at most one document, and that document's
		// android product id must equal productId.
		if(product.offerRef == null) {
			if(products.size() > 1) {
				return false;
			}
			IMDocument doc = products.get(0);
			return doc.getAndroidProductId().equals(product.productId);
		}
		ContentValues cv = new ContentValues();
		cv.put("offerRef", product.offerRef);
		Pair<String[], String> selection = new Pair<String[], String>(
				new String[]{"docId"},
				"offerRef LIKE "+literal(cv.getAsString("offerRef"))
		);
		Cursor c = Select(DB.DB_OFFERS_TABLE, selection.first, selection.second);
		List<String> idsToCheck = new ArrayList<String>();
		if(c.moveToFirst()){
			do {
				idsToCheck.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		// With an offerRef, the documents must match the offer's docId rows exactly. For example,
		// rows {10, 11} accept [10, 11] and reject [10] by size.
		if(idsToCheck.size() != products.size()) {
			return false;
		}
		for(IMDocument doc : products) {
			if(idsToCheck.contains(doc.getDlysDocId())) {
				continue;
			}
			return false;
		}
		return true;
	}

	/**
	 * @param items List of Object containing related item
	 * @param appleProductId product id apple
	 * @param receipt
	 * @param userId
	 */
	@Override
	public void unlockPurchaseForUser(List<Object> items, String appleProductId, String receipt, String userId, String offerRef) {
		// Items that are not IMDocument are ignored.
		List<IMDocument> docs = new ArrayList<IMDocument>();
		for(Object item : items) {
			if(item instanceof IMDocument) {
				docs.add((IMDocument) item);
			}
		}
		try {
			// If the receipt cannot be read or encrypted, the exception skips the remaining
			// documents. Rows already written stay in place.
			String orderId = IMProduct.getOrderIdFromGoogleReceipt(receipt);
			// Ajout ou màj du statut pour chaque doc de la liste de forme <IMDocument, ProductId>
			for(IMDocument doc : docs) {
				ContentValues cvItem = new ContentValues();
				cvItem.put("userId", userId);
				// Purchase rows use getDocId. Each (userId, docId, orderId) triple keeps one row,
				// which holds the encrypted receipt.
				cvItem.put("docId", ""+doc.getDocId());
				cvItem.put("productId", appleProductId);
				cvItem.put("orderId", orderId);
				cvItem.put("offerRef", offerRef);
				cvItem.put("receipt",encryptReceipt(receipt));
				Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},
						"userId LIKE "+literal(cvItem.getAsString("userId"))+" AND "+
						"docId LIKE "+literal(cvItem.getAsString("docId"))+" AND "+
						"orderId LIKE "+literal(cvItem.getAsString("orderId")));
				InsertOrUpdate(DB.DB_USER_PURCHASE_TABLE, cvItem, colAndSelection);
				// Enregistrement de l'utilisateur
				if(!userId.equals("0")) {
					String dateRef = dateFormat.format(new Date());
					ContentValues docUserCv = new ContentValues();
					docUserCv.put("userId", userId);
					docUserCv.put("docId", doc.getDlysDocId());
					docUserCv.put("update_date",dateRef);
					docUserCv.put("isValide", 1);
					docUserCv.put("ref_key", doc.getId());
					saveIMDocumentForUser(docUserCv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param item Look for entry related to item in DB
	 * @param user user
	 * @return Receipt
	 */
	@Override
	public JSONObject getItemReceiptForUser(Object item, IMUser user) {
		if (item instanceof IMDocument) {
			IMDocument doc = (IMDocument) item;
			// Returns null for a non-document item, when there is no purchase row, when the
			// receipt column is null, or when the decrypted text is not JSON. Only the first
			// matching row is read.
			JSONObject retour = null;
			ContentValues cvItem = new ContentValues();
			cvItem.put("userId", ""+user.getIdUser());
			cvItem.put("docId", ""+doc.getDocId());
			Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"receipt"},
					"userId LIKE "+literal(cvItem.getAsString("userId"))+" AND "+
							"docId LIKE "+literal(cvItem.getAsString("docId")));
			Cursor cursor = Select(DB.DB_USER_PURCHASE_TABLE, colAndSelection.first, colAndSelection.second);
			if(cursor.moveToFirst()){
				try {
					String receiptCrypted = cursor.getString(0);
					if(receiptCrypted != null) {
						String receipt = decryptReceipt(receiptCrypted);
						retour = new JSONObject(receipt) ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			cursor.close();
			return retour;
		}
		return null;
	}

	@Override
	public boolean itemHasBeenPurchasedForUser(Object item, String userId) {
		// Any purchase row for this user and getDocId counts as a purchase. Non-document items
		// always give false.
		if(item instanceof IMDocument) {
			IMDocument doc = (IMDocument) item;
			ContentValues cvItem = new ContentValues();
			cvItem.put("userId", ""+userId);
			cvItem.put("docId", ""+doc.getDocId());
			Pair<String[],String> colAndSelection = new  Pair<String[],String>(new String[]{"*"},
					"userId LIKE "+literal(cvItem.getAsString("userId"))+" AND "+
							"docId LIKE "+literal(cvItem.getAsString("docId")));
			Cursor cursor = Select(DB.DB_USER_PURCHASE_TABLE, colAndSelection.first, colAndSelection.second);
			if(cursor.moveToFirst()){
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		}
		return false;
	}

	/**
	 * @param product
	 * @param userId
	 * Save a purchase that has been made and haven't been checked on servers.
	 */
	@Override
	public void savePurchaseStandby(IMProduct product, String userId) {
		// Example: userId 5 gives the key USER_STANDBY_PRODUCTS_5.
		final String productsKey = String.format(PrefKeys.USER_STANDBY_PRODUCTS, userId);
		Set<String> storedSet = m_prefManager.getStringSet(productsKey,new HashSet<String>());
		// Copie conservatrice du set pour modifications - sécurité de types.
		Set<String> tempSet = new HashSet<>(storedSet);
		try {
			tempSet.add(product.toJSONString());
			m_prefManager.edit().putStringSet(productsKey,tempSet).apply();
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<IMProduct> getPurchasesStandbyList(String userId) {
		final String productsKey = String.format(PrefKeys.USER_STANDBY_PRODUCTS, userId);
		Set<String> storedSet = m_prefManager.getStringSet(productsKey, new HashSet<String>());
		// Products are rebuilt against the catalog of user "0", whatever userId is. Entries that
		// are not valid JSON are skipped.
		IMCatalog dummyCatalog = getCatalogDocument(null, "0");
		List<IMProduct> products = new ArrayList<>();
		for(String productJSON : storedSet) {
			try {
				products.add(new IMProduct(new JSONObject(productJSON),dummyCatalog));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return products;
	}

	@Override
	public void deletePurchaseStandby(IMProduct product, String userId) {
		final String productsKey = String.format(PrefKeys.USER_STANDBY_PRODUCTS, userId);
		Set<String> storedSet = m_prefManager.getStringSet(productsKey,new HashSet<String>());
		Set<String> tempSet = new HashSet<>(storedSet);
		// Only the first entry with a matching productId is removed. The loop breaks right after
		// removing from the set it iterates, so the iteration does not continue past the change.
		for(String productJSON : tempSet) {
			try {
				String productId = IMProduct.getProductIdFromJSON(new JSONObject(productJSON));
				if(!product.productId.equals(productId)) continue;
				tempSet.remove(productJSON);
				m_prefManager.edit().putStringSet(productsKey,tempSet).apply();
				break;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private static class PrefKeys {

		/**
		 * A String.format pattern that takes the user id as its only argument.
		 */
		private static final String USER_STANDBY_PRODUCTS = "USER_STANDBY_PRODUCTS_%s";

	}

}
