package com.elvavia.IMObjects;

/**
 * The constant names are their string form through name() and valueOf().
 */
public enum IMExtUser {
	facebook,
	DallozStoreGA
}
