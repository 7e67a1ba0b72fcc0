/*
 * Loads a file into one of three forms, a decoded Bitmap, the text as a String, or an open
 * buffered InputStream, chosen once by the class passed to the constructor. The constructor
 * rejects any other class. loadFromFile picks a private loader by that class and stores the result
 * and the file name. getContent and getLoadedFileName then return them until the next load, and
 * reset clears only the content.
 */
package com.elvavia.lne.utils.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 
 * OK Bitmap
 * OK String
 * OK InputStream
 */
public class FileContentLoader<T> {

	private final static String TAG = "FileContentLoader";

	private final static int BUFFER_SIZE = 16 * 1024;
	
	/**
	 * contains compares classes by exact equality, so a subclass is rejected: new
	 * FileContentLoader<>(FileInputStream.class) throws, while InputStream.class is accepted.
	 */
	@SuppressWarnings("serial")
	private final static ArrayList<Class<?>> AVAILABLE_FORMATS = new ArrayList<Class<?>>(){{
		add(Bitmap.class);
		add(String.class);
		add(InputStream.class);
	}};

	/**
	 * Null before any load, after reset, or when BitmapFactory cannot decode the file, since
	 * decodeFile then returns null.
	 */
	private T m_content;
	private String m_fileName;
	private final Class<T> m_contentType;

	public FileContentLoader(Class<T> contentType) {
		if(!AVAILABLE_FORMATS.contains(contentType))
			throw new java.lang.IllegalArgumentException("Content type "+contentType.getSimpleName()+" not handled");
		this.m_contentType = contentType;
	}

	public T getContent()
	{
		return m_content;
	}

	public String getLoadedFileName()
	{
		return m_fileName;
	}
	
	public void reset()
	{
		m_content = null;
	}

	public void loadFromFile(File file)
	{
		if(this.m_contentType.equals(Bitmap.class))
			loadBitmapFromFile(file);
		else if(this.m_contentType.equals(String.class))
			loadTextFromFile(file);
		else if(this.m_contentType.equals(InputStream.class))
			loadInputStreamFromFile(file);
		// Set after the load call whatever its outcome, so it names the last file attempted.
		m_fileName = file.getName();
	}

	@SuppressWarnings("unchecked")
	private void loadBitmapFromFile(File file)
	{
		m_content = (T) BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private void loadTextFromFile(File file){
		BufferedReader reader = null;
		try {
			// FileReader decodes with the platform default charset, not a charset chosen here.
			reader = new BufferedReader(new FileReader(file));
			StringBuilder strBuilder = new StringBuilder();
			String line;
			// Lines are joined with '\n' and no terminator is kept, e.g. "a\r\nb\n" gives "a\nb".
			boolean isFirst = true;
			while ((line = reader.readLine()) != null) {
				if (isFirst) isFirst = false;
				else strBuilder.append('\n');
				strBuilder.append(line);
			}
			m_content =  (T) strBuilder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeSafely(reader);
		}
	}

	@SuppressWarnings("unchecked")
	private void loadInputStreamFromFile(File file) {
		
		try {
			// The stream is stored open and is not closed here, so whoever reads it must close it.
			m_content = (T) new BufferedInputStream(new FileInputStream(file));
			} catch (FileNotFoundException e) {
			e.printStackTrace();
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

	private void closeSafely(BufferedReader reader)
	{
		if(reader != null){
			try {
				reader.close();
			} catch (IOException e) {
				Log.w(TAG, "Error when closing BufferedReader : "+e.getMessage());
			}
		}
	}
}
