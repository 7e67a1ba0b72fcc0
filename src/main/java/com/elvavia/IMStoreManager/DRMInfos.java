/*
 * Holds a DRM end date string and a validity flag, set in the constructor and exposed read-only.
 */
package com.elvavia.IMStoreManager;

public class DRMInfos {
	private String _endDate;
	private boolean _validity;
	
	public DRMInfos(String endDate, boolean validity){
		_endDate = endDate;
		_validity = validity;
	}

	public String get_endDate() {
		return _endDate;
	}

	public boolean is_validity() {
		return _validity;
	}	
}
