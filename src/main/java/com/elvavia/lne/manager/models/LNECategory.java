/*
 * Holds a category's id and title, compares categories by id alone, and turns a category into a
 * bundle for the tracked pages.
 */
package com.elvavia.lne.manager.models;

import android.os.Bundle;

/**
 * What press and web site categories share: their id and title.
 */
public class LNECategory
{
	public final String id;
	public final String title;

	public LNECategory( String id, String title )
	{
		super();
		this.id = id;
		this.title = title;
	}

	/**
	 * A category is known by its id, the one the web service is asked for: a reloaded list holds
	 * new objects for the same categories.
	 */
	@Override
	public boolean equals( Object other )
	{
		// getClass is used instead of instanceof, so a subclass object and a base object with the
		// same id are not equal.
		return other != null && other.getClass() == getClass() && ( (LNECategory)other ).id.equals( id );
	}

	@Override
	public int hashCode()
	{
		// Agrees with equals, so categories can serve as keys in hash sets and maps.
		return id.hashCode();
	}

	/**
	 * The bundle carries the id and the title.
	 */
	public Bundle toAZMEBundle()
	{
		Bundle b = new Bundle();
		b.putString( "CATEGORY_ID", id );
		b.putString( "CATEGORY_TITLE", title );
		return b;
	}
}
