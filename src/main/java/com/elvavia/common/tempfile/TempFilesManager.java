package com.elvavia.common.tempfile;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Writes byte data to temp files in a "temp_elvavia" folder under the internal or external cache
 * dir. A static list tracks the files created here until deleteTempFile removes them.
 */
public class TempFilesManager
{
	private static final String TMP_FOLDER = "temp_elvavia";
	private static final String ZIP = ".zip";
	
	/**
	 * This list is shared by all callers and is not synchronized. While it is non-empty,
	 * createSingleTempFile leaves existing files in the folder alone.
	 */
	private static final ArrayList<File> m_s_tempFilesList = new ArrayList<File>();

	/**
	 * creates an internal (to the app's home directory) temp file from given byte array
	 * @param context
	 * @param byteArray extracted data
	 * @param tempFileName name of the temp file
	 * @param tempFileExtension file extension to use
	 * 
	 * @return File corresponding to the created temp file; may be null if an error occurred
	 */
	public static File createInternalTempFileFromByteArray(Context context, byte[] byteArray, String tempFileName, 
			String tempFileExtension)
	{
		return createTempFileFromAnySource(getInternalcacheDir(context), byteArray, tempFileName, tempFileExtension);
	}
	
	/**
	 * creates an interanal (to the app's home directory) temp file from given output stream
	 * @param context
	 * @param byteArrayOutputStream extracted data
	 * @param tempFileName name of the temp file
	 * @param tempFileExtension file extension to use
	 * 
	 * @return File corresponding to the created temp file; may be null if an error occurred
	 */
	public static File createInternalTempFileFromInputStream(Context context, ByteArrayOutputStream byteArrayOutputStream,
			String tempFileName, String tempFileExtension)
	{
		return createTempFileFromAnySource(getInternalcacheDir(context), byteArrayOutputStream, tempFileName, tempFileExtension);
	}
	
	private static String getInternalcacheDir(Context context)
	{
		// getCacheDir() returns a File, so this concatenates its path, e.g.
		// "<cache>/temp_elvavia".
		return context.getCacheDir() + "/" + TMP_FOLDER;
	}


	
	/**
	 * creates an external (eg SDcard) temp file from given byte array
	 * @param context
	 * @param byteArray extracted data
	 * @param tempFileName name of the temp file
	 * @param tempFileExtension file extension to use
	 * 
	 * @return File corresponding to the created temp file; may be null if an error occurred
	 */
	public static File createExternalTempFileFromByteArray(Context context, byte[] byteArray, String tempFileName, 
			String tempFileExtension)
	{
		return createTempFileFromAnySource(getExternalcacheDir(context), byteArray, tempFileName, tempFileExtension);
	}
	
	private static String getExternalcacheDir(Context context)
	{
		return context.getExternalCacheDir() + "/" + TMP_FOLDER;
	}
	
	private static File createTempFileFromAnySource(String tempFileFolder, Object source, String tempFileName, 
			String tempFileExtension)
	{
		// A ".zip" extension in any case means the bytes are an archive. It is extracted into a
		// folder named tempFileName, and that folder is returned instead of a single file.
		if(tempFileExtension.equalsIgnoreCase(ZIP))
			return extreactZipToTempFolder(tempFileFolder + "/" + tempFileName, source);
		else
			return createSingleTempFile(tempFileFolder, source, tempFileName, tempFileExtension);
	}

	/*
	 * creates a single temp file, using Java's util's Temp file, and returns its File object This file will be
	 * automatically deleted on app exit
	 */
	private static File createSingleTempFile(String tempFileFolder, Object source, String tempFileName, 
			String tempFileExtension)
	{
		File file = null;
		FileOutputStream fos = null;
		try
		{
			File outputDir = new File(tempFileFolder);
			if (!outputDir.exists())
				outputDir.mkdirs();
			else
			{
				// Old files are cleared only when no tracked temp file exists, so a file handed
				// out earlier is never deleted here while it is still listed.
				File[] fileList = outputDir.listFiles();
//				 on ne supprime l'existant que si aucun fichier en cours d'utilisation!!!
				if (m_s_tempFilesList.size() == 0)
					if(fileList != null)
						if(fileList.length > 0)
							for(File f: fileList)
								f.delete();
			}
			
			// createTempFile inserts a generated part between prefix and suffix, so repeated calls
			// with one name don't collide. A prefix shorter than three characters throws
			// IllegalArgumentException, which is not caught here.
			file = File.createTempFile(tempFileName,
					tempFileExtension, outputDir);
			// deleteOnExit only acts on normal JVM termination.
			file.deleteOnExit();
			
			fos = new FileOutputStream(file);
			
			// Only byte[] or ByteArrayOutputStream are written. Any other source closes the stream
			// first and then throws to the caller.
			if (source instanceof byte[])
				fos.write((byte[])source);
			else if (source instanceof ByteArrayOutputStream)
			{
					// writes the byte array associated to the stream in parameter to the temp file
				((ByteArrayOutputStream)source).writeTo(fos);
				((ByteArrayOutputStream)source).close();
			}
			else
				{
					// small hack to close in the right order (content of the stream will not be written)
					fos.close();
					throw new IllegalArgumentException("source must be either ByteArrayOutputStream or byte[]; " 
							+ "actual object is " + source.getClass().getSimpleName());
				}
			
			fos.close();
			
			// A file is tracked only after a complete write. On IOException it is not listed and
			// null is returned.
			m_s_tempFilesList.add(file);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (fos != null)
				try
				{
					fos.close();
				} catch (IOException e1)
				{
					e1.printStackTrace();
				}
			
			file = null;
		}
		return file;

	}

	/*
	 * extracts the content of a single zipped temp file, and returns a File object containing the extracted root
	 * folder (which may itself be a container of children folders)
	 */
	private static File extreactZipToTempFolder(String tempFileFolder, Object source)
	{
		// Archives are accepted only as byte[].
		if (!(source instanceof byte[]))
			throw new IllegalArgumentException("source must be byte[]; " + "actual object is "
					+ source.getClass().getSimpleName());

		File file = new File(tempFileFolder);
		
		ByteArrayInputStream bais = new ByteArrayInputStream((byte[])source);
		ZipInputStream zis = new ZipInputStream(bais);
		try
		{
			if (!file.exists())
				file.mkdirs();

			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null)
			{
				// Entry names are relative to the archive root. The check below adds a trailing
				// separator, so ".../doc2/x" does not pass as inside ".../doc".
				String filePath = tempFileFolder + "/" + entry.getName();
				// skip entries that would be written outside the extraction folder
				if (!new File(filePath).getCanonicalPath().startsWith(file.getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory())
				{
					new File(filePath).mkdirs();
					continue;
				}
				new File(filePath).getParentFile().mkdirs();
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(filePath));
				byte data[] = new byte[1024];
				int count;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((count = zis.read(data)) != -1)
				{
					out.write(data, 0, count);
				}
				out.close();
			}
		} catch (IOException e)
		{
			// On an I/O error the folder is still returned with whatever was extracted so far.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				zis.close();
				bais.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		
		// The extraction folder is not added to m_s_tempFilesList.
		return file;
	}
	
	/**
	 * deletes an internal temp file (if the parameter is a folder, it deletes also
	 * all the folder's children files)
	 * @param fileToDelete
	 */
	public static void deleteTempFile(File fileToDelete)
	{
		// Recursion empties a directory before the delete below runs on it.
		if(fileToDelete.isDirectory())
			for(File f:fileToDelete.listFiles())
				deleteTempFile(f);
		
		fileToDelete.delete();
		// Removal matches by File.equals, i.e. the same path. Tracking is dropped whatever
		// delete() returned.
		m_s_tempFilesList.remove(fileToDelete);
	}
}
