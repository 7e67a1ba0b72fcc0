/*
 * Validates email addresses with one precompiled pattern.
 */
package com.elvavia.lne.utils.regexp;

import java.util.regex.Pattern;

public class RegExpManager
{
	/** name@domain.tld: no space, one @, a dot in the domain and a suffix of 2 letters or more */
	private static final Pattern EMAIL = Pattern.compile( "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$" );

	public static boolean checkEmail( String email )
	{
		return email != null && EMAIL.matcher( email ).matches();
	}
}
