/*
 * Publication record: last document, title, id, validity text defaulting to "true", and download
 * count.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMDocument;

class IMDPublication {
	public IMDocument lastdoc;
	public String title = "", publicationId = "";
	public String isValide = "true";
	public String update_date = "";
	public int nb_downloaded = 0;
}
