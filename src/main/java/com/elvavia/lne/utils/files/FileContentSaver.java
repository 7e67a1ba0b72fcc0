/*
 * Writes a Bitmap, String or InputStream to a file by first writing a sibling "<path>.tmp" and
 * then renaming it onto the target. The constructor accepts only these three runtime types.
 * saveToFile creates missing parent directories and chooses a writer by instanceof. It then closes
 * the stream, removes any existing target and renames, and the finally block deletes the temporary
 * file unless the rename succeeded. IOExceptions are printed rather than thrown, while the PNG
 * name check's IllegalArgumentException leaves the method. getFile returns the last target passed
 * in.
 */
package com.elvavia.lne.utils.files;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 
 * OK Bitmap
 * OK String
 * OK InputStream
 */
public class FileContentSaver<T> {

	private final static String TAG = "FileContentSaver";
	private final T m_content;
	private File m_file;

	@SuppressWarnings("unchecked")
	public FileContentSaver(T content)
	{
		// Checked with instanceof, so subclasses such as FileInputStream are accepted, unlike the
		// loader's exact class match.
		if(content instanceof Bitmap){
			m_content = (T) ((Bitmap) content);
		}
		else if(content instanceof String){
			m_content =  (T) ((String) content);
		}
		else if(content instanceof InputStream){
			m_content = content;
		}
		else
			throw new IllegalArgumentException("Content type "+content.getClass().getSimpleName()+" not handled");
	}

	public T getContent()
	{
		return m_content;
	}

	void saveToFile(File fileToSave)
	{
		// Content is written to a temporary file first; any existing file is replaced only once
		// the write has succeeded.
		File tmpFile = new File(fileToSave.getPath() + ".tmp");
		// Becomes true only when the rename succeeds; every earlier exit leaves it false, so the
		// finally block removes the temporary file.
		boolean saved = false;
		
		// Recorded before any writing, so getFile returns this target even when the save then
		// fails.
		m_file = fileToSave;
		
		FileOutputStream fOutputStream = null;
		try {
			// Check if parent directories exist
			File parentDir = new File(fileToSave.getParent());

			// mkdirs creates every missing ancestor, and its false result is turned into an
			// IOException that is printed below.
			if(!parentDir.exists()) {
				if (!parentDir.mkdirs())
					throw new IOException("Could not create parent directory !");
			}

			// Process the save
			tmpFile.createNewFile();

			fOutputStream = new FileOutputStream(tmpFile);
			// A Bitmap whose target name lacks ".png" throws IllegalArgumentException out of this
			// method; the existing file is kept.
			if(m_content instanceof Bitmap)
				saveBitmapToFile(fOutputStream, fileToSave.getName());

			else if(m_content instanceof String)
				saveTextToFile(fOutputStream);

			else if(m_content instanceof InputStream)
				saveInputStreamToFile(fOutputStream);

			// Closed before the rename so the written bytes are in the temporary file first; the
			// second close in finally then has no effect.
			fOutputStream.close();
			if(fileToSave.exists())
				fileToSave.delete();
			saved = tmpFile.renameTo(fileToSave);
			if(!saved)
				throw new IOException("Could not rename temporary file !");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// Covers the paths where an exception skipped the close above.
			closeSafely(fOutputStream);
			if(!saved)
				tmpFile.delete();
		}
	}
	
	/**
	 * PNG is lossless, so the quality argument 100 has no effect on the output.
	 */
	private void saveBitmapToFile(FileOutputStream out, String fileName)
	{
		// write the compressed bitmap at the destination specified by filename.
		if (!(fileName.endsWith(".png")))
			throw new java.lang.IllegalArgumentException("File is not PNG : you should use PNG, for it is a lossless format");

		((Bitmap)m_content).compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	private void saveTextToFile(FileOutputStream out) throws IOException
	{
		OutputStreamWriter osw = null;
		try {
			// The writer uses the platform default charset, and closing it in finally also closes
			// out.
			osw = new OutputStreamWriter(out);
			osw.append((String)m_content);
			osw.flush();
		// try to catch it only to close the stream
		} catch (IOException e) {
			throw e;
		} finally {
			closeSafely(osw);
		}
	}
	
	private void saveInputStreamToFile(FileOutputStream out) throws IOException {

		int read=0;
		// Copies in chunks of up to 4096 bytes until read returns -1; 10000 bytes give writes of
		// 4096, 4096 and 1808.
		byte[] bytes = new byte[4096];

		try {
			while ((read = ((InputStream)m_content).read(bytes)) != -1) {
				out.write(bytes, 0, read);
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// The source stream is closed even after an error, so its content can be written out
			// only once.
			closeSafely((InputStream)m_content);
		}
	}

	private void closeSafely(InputStream is)
	{
		if(is != null){
			try {
				is.close();
			} catch (IOException e) {
				Log.w(TAG, "Error when closing InputStream : "+e.getMessage());
			}
		}
	}
	
	private void closeSafely(OutputStream os)
	{
		if(os != null){
			try {
				os.close();
			} catch (IOException e) {
				Log.w(TAG, "Error when closing OutputStream : "+e.getMessage());
			}
		}
	}
	
	private void closeSafely(OutputStreamWriter osw)
	{
		if(osw!= null){
			try {
				osw.close();
			} catch (IOException e) {
				Log.w(TAG, "Error when closing OutputStreamWriter : "+e.getMessage());
			}
		}
	}
	
	public File getFile()
	{
		return m_file;
	}
}
