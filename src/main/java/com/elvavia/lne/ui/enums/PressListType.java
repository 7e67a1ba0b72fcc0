/*
 * Names the two article lists of the press review, one constant for each.
 */
package com.elvavia.lne.ui.enums;

/**
 * The two press review lists: the last selected articles and the favorites.
 */
public enum PressListType
{
	LAST_50_SElECTED,
	FAVORITES
}
