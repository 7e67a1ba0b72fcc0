/*
 * Subclass of IMArticle whose one constructor calls the parent constructor; it adds no members.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMArticle;

class IMArticleBusiness extends IMArticle {
	//***************************************************************************************
	// Constructor and construction
	//***************************************************************************************
	public IMArticleBusiness()
	{
		super();
	}
}
