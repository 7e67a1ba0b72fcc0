/*
 * Relative paths of the XML content folder and its image and article subfolders, plus the index
 * file name.
 */
package com.elvavia.reader2016.articles;

public class TextModeConstants {

	public static final String PATH_INDEX_FILES = "XMLContent/";
	public static final String PATH_IMAGE_FILES = "XMLContent/Images/";
	public static final String PATH_ARTICLE_FILES = "XMLContent/Articles/";
	
	public static final String INDEX_FILE_NAME = "index.xml";	
	
	private TextModeConstants() {
		// Prevent instantiation 
	}
	
}
