package com.elvavia.lne.webservices.classic.parsers;

import java.util.List;

/**
 * Immutable holder pairing a partial list with a total count. Both fields are final.
 */
public class SegmentedListParsingResult<T> {
	final public List<T> partialList;
	final public int total;
	public SegmentedListParsingResult(List<T> partialList, int total) {
		this.partialList = partialList;
		this.total = total;
	}
}
