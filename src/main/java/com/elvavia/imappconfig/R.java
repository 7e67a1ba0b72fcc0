package com.elvavia.imappconfig;

public final class R {
	private R() {

	}
}
