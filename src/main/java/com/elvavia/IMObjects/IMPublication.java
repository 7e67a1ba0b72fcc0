package com.elvavia.IMObjects;

/**
 * Base for publications; getPubSortPonderation, getIdPublication and getLastDoc default to 0, ""
 * and null until a subclass overrides them.
 */
public abstract class IMPublication {

	/**
	 * Return publication sort ponderation, 0 by default
	 * @return
	 */
	public int		getPubSortPonderation(){return 0;}
	abstract public boolean	hasNeedUpdate();
	abstract public void		setNeedUpdate(boolean need);
	public String	getIdPublication(){ return ""; }

	abstract public int		getPubId();
	abstract public int		getLastDocId();
	abstract public String	getTitle();
	abstract public String	getCoverUrl();
		abstract protected void	setUpdateDate(String dateUpdate);
	abstract protected String	getUpdateDate();
	abstract protected void setIsValide(boolean isValide);
	abstract protected boolean getIsValide();

	public IMDocument getLastDoc(){return null;}
	
}
