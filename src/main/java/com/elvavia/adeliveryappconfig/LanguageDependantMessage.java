package com.elvavia.adeliveryappconfig;

import android.content.Context;

/**
 * Message read from a string resource looked up by name.
 */
@Deprecated
class LanguageDependantMessage {
	//---------------------------------
	//  Attributes
	//---------------------------------
	
	/**
	 * String name of the string object.
	 */
	private String variableName;
	
	//Context of the application,
	private Context context;
	
	//---------------------------------
	//  Constructor
	//---------------------------------
	public LanguageDependantMessage(Context _context, String _variableName)
	{
		this.variableName = _variableName;
		this.context = _context;
	}
	
	//---------------------------------
	//  Getter
	//---------------------------------
	public String getMessage()
	{
		// The name is resolved on every call, so the current locale's resources pick the text. An
		// unknown name gives id 0, which getString rejects with Resources.NotFoundException.
		int id       = context.getResources().getIdentifier(variableName,
				"string", context.getPackageName());
		return context.getString(id);
	}	
}
