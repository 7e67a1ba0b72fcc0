package com.elvavia.IMStoreManager;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvavia.IMObjects.IMDocument;
import com.elvavia.IMObjects.IMUser;
import com.elvavia.immanager.IMCatalog;
import com.elvavia.listeners.ManagerListener;

import java.io.File;
import java.util.List;

/**
 * Base with do-nothing defaults for subclasses to override. _list is private and never assigned,
 * so getList returns null unless overridden.
 */
public class Data {
	private List<IMDocument> _list;
	protected String _path = "";
	
	/**
	 * The context is not kept.
	 */
	public Data(Context context, String path){
		_path = path;
	}

	public List<IMDocument> getList() {
		return _list;
	}
	
	public void save(IMCatalog catalog, int departmentId, IMUser user) {
		
	}
	
	public void requestCatalog(int departmentId) {

	}
	
	public void saveUser(IMUser user) {
	
	}
	
	public void saveCover(Bitmap cover) {
		//by default do nothing
	}
	
	public void saveDLY(File fileDLY) {
		//by default do nothing
	}
	
	/**
	 * Defaults report nothing stored: false for the has-checks, null for cover and DLY.
	 */
	public Boolean getHasCover(String uniqueId) {
		//by default do nothing
		return false;
	}
	
	public Boolean getHasDLY(String uniqueId) {
		//by default do nothing
		return false;
	}

	public Bitmap getCover(String uniqueId) {
		//by default do nothing
		return null;
	}
	
	public File getDLY(String uniqueId){
		//by default do nothing
		return null;
	}

	public void setListeners(ManagerListener managerListener)
	{
		//by default do nothing
	}
}
