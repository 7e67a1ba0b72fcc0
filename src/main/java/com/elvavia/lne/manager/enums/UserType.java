/*
 * Lists three user kinds and maps a stored ordinal number back to its constant.
 */
package com.elvavia.lne.manager.enums;

public enum UserType
{
	
	ANONYMOUS,
	UNSUBSCRIBED_USER,
	SUBSCRIBED_USER;
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public static UserType valueOf( int ordinal )
	{
		// Index 0 gives ANONYMOUS and 2 gives SUBSCRIBED_USER; anything outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException, so reordering the constants changes stored meanings.
		return values()[ordinal];
	}
	
}
