/*
 * Locates a theme zip archive, either in the app's assets, where it is copied to a temporary file,
 * or under the app's files directory. It extracts the archive into an "unzip" subfolder beneath
 * the theme folder and requires theme.json, theme-templates.js and theme-style.css at its top
 * level. init() must run first: it sets mFile, which getZipFile exposes, and getFile then opens
 * extracted files by relative path. close() moves the extracted folder aside, schedules its
 * contents for deletion at exit, and clears the context and name, so getContext and getThemeName
 * return null afterwards. Each entry path is checked against the extraction folder's canonical
 * path before it is written.
 */
package com.elvavia.layouttheme;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ThemeFile {

	public static final String LAYOUT_THEME_FOLDER = "theme-layout";
	public static final String LAYOUT_THEME_PREFIX = "rxl-";

	public static final String GRID_THEME_FOLDER = "theme-grid";
	public static final String GRID_THEME_PREFIX = "rxg-";


	private Context mContext;
	private File mFile;
	private String mThemeName;
	private Path mPath;
	/**
	 * Folder name relative to the app's files directory, and to the assets root for ASSETSDIR; the
	 * downloaded zip and the unzip output both live under the files-directory copy.
	 */
	private final String mFolderPath;

	/**
	 * Chooses where init() looks for the archive: the APK assets or the app's files directory.
	 */
	enum Path {
		ASSETSDIR, DATADIR;
	}

	public ThemeFile(Context context, String themeName, String path, Path zipPath){
		mContext = context;
		mThemeName = themeName;
		mFolderPath = path;
		mPath = zipPath;
	}

	/**
	 * Récupère l'archive du thème et la décompresse.
	 * @return true si l'archive existe et a été décompressée
	 */
	public boolean init(){

		// Reset first so that a failed lookup or extraction leaves mFile null and init returns
		// false.
		mFile = null;
		try {
			if(mPath == Path.ASSETSDIR) {
				mFile = getFileFromAssetDir();
			}
			else {
				mFile = getFileFromDataDir();
			}
			// unzip throws when the archive is missing, when an entry escapes the output folder,
			// or when a required file is absent; the catch turns each of these into a false
			// result.
			unzip();
		} catch (Exception e) {
			e.printStackTrace();
			mFile = null;
		}

		return (mFile != null) ? mFile.exists() : false;
	}

	/**
	 * méthode permettant de vérifier que les fichiers minimaux pour le bon fonctionnement sont
	 * présents dans le zip.
	 * @return
	 */
	private boolean checkContentFiles(){
		File f = getOutPutDirectory();
		if (!f.exists()){
			return false;
		}

		// Only the top level of the extraction folder is inspected, so a required file nested in a
		// subfolder does not count.
		List<String> list = Arrays.asList(f.list());
		if (!list.contains("theme.json")){
			return false;
		}
		if (!list.contains("theme-templates.js")){
			return false;
		}
		if (!list.contains("theme-style.css")) {
			return false;
		}


		return true;
	}
	/**
	 * Obtenir les données du fichier voulu à partir de l'archive
	 * @param path nom du fichier dans le dossier décompressé
	 * @return un InputStream
	 */
	public InputStream getFile(String path){
        // Returns null instead of throwing when the path does not exist under the extraction
        // folder; callers must check for null and close the stream.
        FileInputStream stream = null;
		try{
            stream = new FileInputStream(getOutPutDirectory().getAbsolutePath() + "/" + path);
		}catch(FileNotFoundException e) {
			Log.e(getClass().getName(), "getFile()", e);
        }

		return stream;
	}

	private File getOutPutDirectory() {
		// For example, folder theme-layout gives <filesDir>/theme-layout/unzip.
		return new File(mContext.getFilesDir().getAbsolutePath() + "/" + mFolderPath + "/unzip");
	}

	File getZipDirectory() {
		return new File(mContext.getFilesDir().getAbsolutePath() + "/" + mFolderPath);
	}

	private void deleteThemeDirectory () throws FileNotFoundException {
		File folderUnziped= getOutPutDirectory();
		if(folderUnziped.exists()) {
			// The current time in milliseconds is appended directly to the folder path. Renaming
			// moves the tree aside so that a later init can extract into a fresh unzip folder
			// while the old files await deletion.
			File folderUnzipedTemp = new File(folderUnziped.getAbsolutePath() + System.currentTimeMillis());
			if (folderUnziped.renameTo(folderUnzipedTemp)) {
				deleteThemeSubFiles(folderUnzipedTemp);
				// deleteOnExit removes files in reverse order of registration, so the children
				// registered just before are removed first and the folder is empty when its turn
				// comes.
				folderUnzipedTemp.deleteOnExit();
			}

			folderUnziped.deleteOnExit();
		}
	}

	/**
	 * Schedules only the direct children of the folder for deletion at exit; it does not descend
	 * into subdirectories.
	 */
	private void deleteThemeSubFiles (File folderPath) throws FileNotFoundException {
		if (folderPath.isDirectory()){
			File[] tempArray = folderPath.listFiles();
			for (File fileToDelete: tempArray){
				fileToDelete.deleteOnExit();
			}
		}
	}

	/**
	 * Obtenir le fichier archive.
	 * @return
	 * @throws Exception 
	 */
	private File getFileFromDataDir() throws Exception {
		if(mContext != null) {
			// Path is <filesDir>/<folder>/<theme>.zip; the File is returned whether or not it
			// exists on disk, and unzip checks existence.
			File f = new File( getZipDirectory() + "/" + mThemeName + ".zip");
			return f;
		}
		return null;
	}

	/**
	 * Obtenir le fichier archive.
	 * @return
	 * @throws Exception 
	 */
	private File getFileFromAssetDir() throws Exception {
		File f = null;
		if(mContext != null) {
			InputStream inputStream = mContext.getAssets().open(mFolderPath + "/" + mThemeName + ".zip");
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			while(inputStream.read(buffer) >0 ){}
			// An asset cannot be opened as a File, so its bytes are written to a temporary .zip
			// that unzip reads the same way as a data-dir archive.
			f = File.createTempFile("temp", ".zip");
			OutputStream output = new FileOutputStream(f);
			output.write(buffer);
			output.close();
		}
		return f;
	}

	public File getZipFile() {	
		return mFile;
	}

	private void unzip() throws Exception {

		// Covers a null context, which yields a null file, and a data-dir archive that has not
		// been downloaded yet.
		if ((mFile == null) || (!mFile.exists()) ) {
			throw new FileNotFoundException();
		}


		InputStream is = new FileInputStream(mFile.getAbsoluteFile());
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {			
			try {
				extractFile(zis, ze);
			} catch (Exception e) {
				// Streams are closed before rethrowing so a bad entry leaves no open handle; files
				// already extracted stay on disk.
				is.close();
				zis.close();
				throw e;
			}
		}
		is.close();
		zis.close();

		// Checked only after every entry is written, so an incomplete archive still leaves its
		// extracted files in place.
		if (!checkContentFiles())
			throw new ThemeZipException("INCOMPLETE ZIP FILE");
	}

	private void extractFile(ZipInputStream zis, ZipEntry ze)throws Exception{
		final int BUFFER_SIZE = 1024;
		byte[] buffer = new byte[BUFFER_SIZE];
		File themeUnzipFolder = getOutPutDirectory();
		if (!themeUnzipFolder.exists()){
			if (!themeUnzipFolder.mkdirs()){
				Log.e(getClass().getName(),"extractFile make directory failed!");
			}
		}
		File entryFile = getEntryFile(themeUnzipFolder, ze);
		if (!ze.isDirectory()) {
			// Parents are created because an archive may list a nested file before its directory
			// entry, or without one.
			entryFile.getParentFile().mkdirs();
			FileOutputStream fout = new FileOutputStream(entryFile);
			int count;
			// ZipInputStream.read returns -1 at the end of the current entry, not of the whole
			// archive, so this loop copies exactly one entry.
			while ((count = zis.read(buffer)) != -1) {
				fout.write(buffer, 0, count);
			}
			fout.close();
		}
		else{
			File f = entryFile;
			if (!f.mkdirs()){
				Log.e(getClass().getName(),"unzip mkdirs failed !");
			}
		}
	}

	private File getEntryFile(File folder, ZipEntry ze) throws Exception {
		File f = new File(folder.getAbsolutePath() + "/" + ze.getName());
		// The trailing separator makes a sibling such as unzip-other fail the prefix test, and an
		// entry like ../x resolves outside the folder and is rejected.
		String base = folder.getCanonicalPath() + File.separator;
		if (!f.getCanonicalPath().startsWith(base)) {
			throw new ThemeZipException("INVALID ZIP ENTRY");
		}
		return f;
	}

	public void close(){
		try {
			deleteThemeDirectory();
		} catch (FileNotFoundException e) {
			Log.e(getClass().getName(), "close()", e);
		}
		// With the context cleared the instance cannot be reused: any method that builds a path
		// from it would fail.
		mContext = null;
		mFile = null;
		mThemeName = null;
		mPath = null;
	}

	/**
	 * Raised for an entry name that resolves outside the output folder and for an archive missing
	 * required files.
	 */
	class ThemeZipException extends Exception {
		public ThemeZipException(String s){
			super(s);
		}
	}

	public String getThemeName() {
		return mThemeName;
	}

	public Context getContext(){
		return mContext;
	}

}
