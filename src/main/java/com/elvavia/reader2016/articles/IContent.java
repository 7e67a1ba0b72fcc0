/*
 * Contract for content that exposes a title and a file name.
 */
package com.elvavia.reader2016.articles;

public interface IContent {
	public String getTitle();
	public String getFileName();
}
