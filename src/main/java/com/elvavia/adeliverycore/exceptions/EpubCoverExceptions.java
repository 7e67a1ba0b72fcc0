/*
 * Checked exception holding just a detail message, so callers must declare or catch it.
 */
package com.elvavia.adeliverycore.exceptions;

public class EpubCoverExceptions extends Exception {

	public EpubCoverExceptions(String detailMessage) {
		super(detailMessage);
	}

}
