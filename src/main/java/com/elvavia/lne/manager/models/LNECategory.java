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
