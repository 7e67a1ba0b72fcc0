/*
 * Checked exception that can carry an OpeningResult next to its message, so a catcher can inspect
 * the outcome that failed.
 */
package com.elvavia.adeliverycore.exceptions;

import com.elvavia.adeliverycore.OpeningResult;

public class OpenDlyArchiveException extends Exception {

	private static final long serialVersionUID = 2265148124722157976L;

	/**
	 * Stays null unless the two-argument constructor or setResult assigns it.
	 */
	OpeningResult result;
	
	public OpenDlyArchiveException(String detailMessage) {
		super(detailMessage);	
	}

	public OpenDlyArchiveException(String detailMessage, OpeningResult result) {
		super(detailMessage);
		this.setResult(result);
	}
	
	/**
	 * Keeps the given exception as the cause; no result is attached.
	 */
	public OpenDlyArchiveException(Exception exception){
		super(exception);
	}

	public OpeningResult getResult() {
		return result;
	}

	public void setResult(OpeningResult result) {
		this.result = result;
	}
	
	
}
