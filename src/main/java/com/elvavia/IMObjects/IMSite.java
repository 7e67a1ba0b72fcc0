package com.elvavia.IMObjects;

/**
 * Declares setters only; subclasses decide how the stored values are read.
 */
public abstract class IMSite {
	
	abstract protected void setSiteId(int siteId);
	abstract protected void setNdDeviceAuth(String ndDeviceAuth);
	abstract protected void setSiteUrl(String siteUrl);
	abstract protected void setSiteSkin(String siteSkin);
	
}
