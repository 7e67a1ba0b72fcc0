/*
 * Site settings record with kiosk, skin and static URLs, and bounceAuth starting at -1 rather than
 * 0.
 */
package com.elvavia.immanager;

class IMDSite {
	public int siteId;
	public String kioskUrl = "";
	public String deviceNbAuth = "";
	public String skinUrl = "";
	public String staticUrl = "";
	public String staticUrlMd5 = "";
	public int bounceAuth = -1; 
    public int currentDownload = 0;
}
