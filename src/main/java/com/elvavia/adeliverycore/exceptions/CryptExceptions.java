/*
 * Checked exception that carries only a detail message for callers to catch.
 */
package com.elvavia.adeliverycore.exceptions;

public class CryptExceptions extends Exception {

	public CryptExceptions(String detailMessage) {
		super(detailMessage);
	}

}
