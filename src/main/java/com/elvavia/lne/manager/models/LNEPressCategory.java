/*
 * Models a press-review category with a sort index and the user's current interest level. Each
 * instance builds its own map from interest ids "0", "1" and "2" to localised labels. equals
 * compares interest, id, title and the map's key set. areEqual applies equals pairwise to two
 * lists in order, and compareTo sorts by index.
 */
package com.elvavia.lne.manager.models;

import com.elvavia.lne.LNEApplication;
import com.elvavia.lne.R;

import java.util.HashMap;
import java.util.List;

public class LNEPressCategory extends LNECategory implements Comparable<LNEPressCategory>
{
	
	private final int index;										// index by which this category must be ordered
	public final HashMap<String, String> interestMap;				// all possible categories interests
	public String currentInterestId;								// the current interest of this category
	
	
	
// =========================================================================
// Class methods
// =========================================================================
	
	private static HashMap<String, String> createDefaultInterestsMap(){
		// A fresh map is made for each category, so changing one category's map leaves the others
		// untouched; labels are read from string resources at construction time.
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put( "0", LNEApplication.sGetString( R.string.ignore ) );
		ret.put( "1", LNEApplication.sGetString( R.string.indifferent ) );
		ret.put( "2", LNEApplication.sGetString( R.string.interested ) );	
		return ret;
	}
	
	public static boolean areEqual( List<LNEPressCategory> cList1, List<LNEPressCategory> cList2 ){
		boolean ret = false;
		// Two null lists count as equal, and exactly one null counts as unequal. Otherwise sizes
		// must match and items must be equal at each position, so [A, B] against [B, A] is false.
		if( cList1 == null && cList2 == null )
			ret = true;
		else if( cList1 != null && cList2 != null )
		{
			if( cList1.size() != cList2.size() )
				return false;
			for( int i = 0; i < cList1.size(); ++i )
				if( !cList1.get(i).equals( cList2.get(i) ) )
					return false;
			ret = true;
		}
		return ret;
	}
	
	public LNEPressCategory( String id, String title, int index, String interestId ) {
		super( id, title );
		this.index = index;
		interestMap = createDefaultInterestsMap();
		currentInterestId = interestId;
	}
	
	
	
// =========================================================================
// Public methods
// =========================================================================
	
	@Override
	public boolean equals( Object other )
	{
		boolean ret = false;
		if( other == null )
			ret = false;
		else if( !( other instanceof LNEPressCategory ) )
			ret = false;
		else
		{
			LNEPressCategory pCat = (LNEPressCategory)other;
			// Only the map keys are compared, not the label values, so a change of language alone
			// does not make two categories unequal.
			ret = ( pCat.currentInterestId.equals( currentInterestId )
				 && pCat.id.equals( id )
				 && pCat.title.equals( title )
				 && pCat.interestMap.keySet().equals( interestMap.keySet() )
			);
		}
		return ret;
	}
	
	@Override
	public int compareTo( LNEPressCategory another )
	{
		// Ascending by index: index 3 against 5 gives -2, so 3 sorts first.
		return ( index - another.index );
	}
	
}
