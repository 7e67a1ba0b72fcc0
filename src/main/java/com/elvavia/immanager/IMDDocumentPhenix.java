/*
 * Adds numeric ids, a downloadable flag starting at 1, and picture and size fields.
 */
package com.elvavia.immanager;

class IMDDocumentPhenix extends IMDDocument {
	public int dlyDocId;
	public int dlyPubId;
	public int isDownloadable = 1;
	public String availPictures = "";
    public long dlyExpectedSize = 0;
    public String prid = "";
}
