/*
 * Two compile-time boolean flags, both fixed at true, for other code to check.
 */
package com.elvavia.lne.beta;

public class Beta {
	
	public final static boolean NEED_EXTERNAL_STORAGE_ACCESS = true;
	public final static boolean USE_AZME = true;
	
}
