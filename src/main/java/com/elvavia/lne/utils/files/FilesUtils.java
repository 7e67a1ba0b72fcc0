package com.elvavia.lne.utils.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * The synchronized methods share the class lock, so calls to them run one at a time in the
 * process. saveFileInCache, deleteFromCache and getInternalFileAbsolutePath do not take that lock.
 */
public class FilesUtils {

	public final static String IMG_EXTENSION = ".png";

	private final static String TAG = "FilesUtils";

	public static String getInternalFileAbsolutePath(String dirPath, Context ctxt)
	{
		return new File(ctxt.getFilesDir(), dirPath).getAbsolutePath();
	}

	public static synchronized boolean internalFileExists(String filePath, Context ctxt)
	{
		return new File(ctxt.getFilesDir(), filePath).exists();
	}

	public static synchronized String[] getInternalDirectoryContent(String dirPath, Context ctxt)
	{
		File fileDirectory = new File(ctxt.getFilesDir(), dirPath);
		// Returns null when the directory does not exist or is not a directory.
		return fileDirectory.list();
	}

	public static synchronized void saveInternalFile(String filePath, Context ctxt, FileContentSaver fileToSave)
	{
		fileToSave.saveToFile(new File(ctxt.getFilesDir(), filePath));
	}

	public static synchronized void saveFileInDownloads(String filePath, FileContentSaver fileToSave)
	{
		File filePathDest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		fileToSave.saveToFile(new File(filePathDest, filePath));
	}

	/**
	 * Saves a file into external cache.
	 * @param filePath The relative path from cache directory.
	 * @param ctxt App context.
	 * @param fileSaver
	 */
	public static void saveFileInCache(String filePath, Context ctxt, FileContentSaver fileSaver) {
		fileSaver.saveToFile(new File(ctxt.getExternalCacheDir(), filePath));
	}

	/**
	 * filePath is used as is: an absolute path, or relative to the process working directory.
	 */
	public static synchronized <T> FileContentLoader<T> loadExternalFile(String filePath, FileContentLoader<T> fileToLoad) {
		fileToLoad.loadFromFile(new File(filePath));
		return fileToLoad;
	}

	public static synchronized <T> FileContentLoader<T> loadInternalFile(String filePath, Context ctxt, FileContentLoader<T> fileToLoad) {
		fileToLoad.loadFromFile(new File(ctxt.getFilesDir() + "/" + filePath));
		return fileToLoad;
	}

	/**
	 * Loads the first file of the internal directory whose name starts with the prefix.
	 */
	public static synchronized <T> FileContentLoader<T> loadInternalFileWithPrefix(String dirPath, String fileNamePrefix, Context ctxt, FileContentLoader<T> fileToLoad) {
		File directory =  new File(ctxt.getFilesDir() + "/" + dirPath);
		if(directory.isDirectory()) {
			// listFiles() order is unspecified, so with several matches the one loaded is not
			// predictable.
			for(File fileEntry : directory.listFiles()) {
				if(fileEntry.getName().startsWith(fileNamePrefix)) {
					fileToLoad.loadFromFile(fileEntry);
					break;
				}
			}
		} else {
			// The loader comes back unchanged, holding its previous content if any.
			Log.w(TAG, "Path "+dirPath+" is not a directory");
		}
		return fileToLoad;
	}

	public static synchronized void deleteInternalDirectoryContent(String dirPath, Context ctxt) {
		File dir =  new File(ctxt.getFilesDir() + "/" + dirPath);
		deleteDirectoryContent(dir);
	}

	/**
	 * Deletes everything inside the directory, recursively, keeping the directory itself.
	 */
	private static void deleteDirectoryContent(File dir) {
		if(dir.isDirectory()) {
			for(File fileEntry : dir.listFiles()) {
				if(fileEntry.isDirectory())
					deleteDirectoryContent(fileEntry);
				// Subdirectories are emptied first because File.delete() removes only empty
				// directories.
				fileEntry.delete();
			}
		} else {
			Log.w(TAG, "File "+dir.getAbsolutePath()+" is not a directory");
		}
	}

	public static synchronized void deleteInternalFile(String fileName, Context ctxt) {
		File file =  new File(ctxt.getFilesDir() + "/" + fileName);
		if(file.exists()) {
			file.delete();
		} else {
			Log.w(TAG, "File "+file.getAbsolutePath()+" does not exist");
		}
	}
	
	/**
	 * Deletes the content of a directory inside the external cache directory.
	 * @param ctxt App context.
	 * @param relPath Path appended as is to the cache directory path.
	 */
	public static void deleteFromCache(Context ctxt, String relPath) {
		// No separator is inserted, so relPath must start with "/": "/img" gives "<cache>/img".
		File cachedFile = new File(ctxt.getExternalCacheDir()+relPath);
		deleteDirectoryContent(cachedFile);
	}
}
