/*
 * Outcomes of an import precheck: launched, missing source, existing destination, or restricted.
 */
package com.elvavia.immanager.enums;

public enum PreImportResult {
	LAUNCHED_IMPORT,
	FAILURE_NO_SRC,
	FAILURE_DST_EXISTS,
	FAILURE_RESTRICTED
}
