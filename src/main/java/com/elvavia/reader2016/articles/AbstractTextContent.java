/*
 * Base for text content that fixes an id, a title and a file name at construction. The setters are
 * private and the getters final, so subclasses can neither change these values nor override how
 * they are read.
 */
package com.elvavia.reader2016.articles;

public abstract class AbstractTextContent implements IContent {
	
	private String id;
	private String title;
	private String fileName;
	
	/**
	 * The uri argument is stored as the file name, unchanged.
	 */
	AbstractTextContent(String id, String title, String uri) {
		this.setId(id);
		this.setTitle(title);
		this.setFileName(uri);
	}


	public final String getId() {
		return id;
	}


	@Override
	public final String getTitle() {
		return title;
	}

	@Override
	public final String getFileName() {
		return fileName;
	}
	
	private void setId(String id) {
		this.id = id;
	}

	private void setTitle(String title) {
		this.title = title;
	}

	private void setFileName(String uri) {
		this.fileName = uri;
	}

}
