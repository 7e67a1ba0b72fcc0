/*
 * Models the signed-in user and converts it to and from JSON with Gson, creating a new Gson on
 * each call. Field names act as the JSON keys. getName builds a display name from the two name
 * parts.
 */
package com.elvavia.lne.manager.models;

import com.google.gson.Gson;
import com.elvavia.lne.manager.enums.UserType;

import java.util.List;

public class LNEUser
{
	private static final String NEWSLETTERS_FIELD_NAME = "newsletters";
	private static final String NOTIFICATIONS_FIELD_NAME = "notifications";
	
	public final String userId;
	/**
	 * type and credits are not final, so they can change after the user is loaded.
	 */
	public UserType type;
	public int credits;
	public final String firstName;
	public final String lastName;
	public final List<LNESubscription> subscriptionsList;
	public final String mail;
	public final String password;
	public final boolean allowEnglish;
	public final List<Integer> newsletters;
	public final List<Integer> notifications;
	
	
	
// =========================================================================
// Class methods
// =========================================================================
	
	public static LNEUser fromJson( String json_string )
	{
		// Gson matches JSON keys to these field names and reads type by its enum constant name.
		// Keys missing from the JSON leave null, 0 or false, and renaming a field or constant
		// stops older saved JSON from filling it.
		return new Gson().fromJson( json_string, LNEUser.class );
	}
	
	public static String toJson( LNEUser user )
	{
		return new Gson().toJson( user );
	}
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	public LNEUser( String userId, UserType type, int credits, String firstName,
					String lastName, List<LNESubscription> subscriptionsList, String mail,
					String password, boolean allowEnglish, List<Integer> newsletters, List<Integer> notifications
	){
		super();
		this.userId = userId;
		this.type = type;
		this.credits = credits;
		this.firstName = firstName;
		this.lastName = lastName;
		this.subscriptionsList = subscriptionsList;
		this.mail = mail;
		this.password = password;
		this.allowEnglish = allowEnglish;
		this.newsletters = newsletters;
		this.notifications = notifications;
	}
	
	public String getName()
	{
		String ret = "";
		// With first name "A" and last name "B" this gives "A B". "A" alone gives "A " with a
		// trailing space, and when both are null or empty it gives an empty string.
		if( firstName != null && !firstName.isEmpty() )
			ret += firstName + " ";
		if( lastName != null && !lastName.isEmpty() )
			ret += lastName;
		return ret;
	}
	
}
