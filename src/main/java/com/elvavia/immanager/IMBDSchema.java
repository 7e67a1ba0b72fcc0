/*
 * Creates and upgrades a SQLite database from the statements held in a DB object, with the version
 * number taken from AppConfig. onCreate runs each statement from getList in order and then every
 * update array. onUpgrade runs the update arrays. close calls clean on the DB object before
 * closing the helper.
 */
package com.elvavia.immanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvavia.IMStoreManager.DB;
import com.elvavia.adeliveryappconfig.AppConfig;

import java.util.ArrayList;

class IMBDSchema extends SQLiteOpenHelper {
	protected DB _db_instance;
	
	public IMBDSchema(Context ctx, String db_product, DB db) {
		// SQLiteOpenHelper compares this version with the stored one to decide whether to call
		// onCreate or onUpgrade.
		super (ctx, db_product, null, AppConfig.getDatabaseVersion());
		_db_instance = db;
	}
	
	@Override
	public void onCreate(SQLiteDatabase bd) {
		ArrayList<String> lst = _db_instance.getList();
		
		for (int i = 0; i < lst.size(); i++) {
			bd.execSQL(lst.get(i));
		}

		// The create statements give the first layout, so the update arrays are applied at once to
		// bring a new database forward.
		applyAllUpdates(bd, AppConfig.getDatabaseVersion());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		applyAllUpdates(db, oldVersion);
	}
	
	protected void applyAllUpdates(SQLiteDatabase db, int oldVersion)
	{
		// If any statement in an array fails, the whole array is run again one statement at a time
		// with errors ignored, so statements that already succeeded run a second time. For
		// example, a repeated ADD column fails as a duplicate and is skipped.
		for (String[] updates : _db_instance.ALL_UPDATES) {
			try {
				if (updates.length == 1) {
					db.execSQL(updates[0]);
				} else if (updates.length > 0) {
					for (String one_update : updates) {
						db.execSQL(one_update);
					}
				}
			} catch (SQLiteException e) {
				// Retry each statement on its own, ignoring the ones that fail
				if (updates.length > 0) {
					for (String one_update : updates) {
						try {
							db.execSQL(one_update);
						} catch (SQLiteException ee) {
						}
					}
				}
			}
		}
	}
	
	@Override
	public void
	close()
	{
		// The DB object is cleaned before the underlying helper closes.
		_db_instance.clean();
		super.close();
	}
}
