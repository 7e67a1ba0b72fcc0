/*
 * Names the panels of a screen's base flipper.
 */
package com.elvavia.lne.ui.enums;

/**
 * The panels of a screen's base flipper, in the order of its children.
 */
public enum BasePanel
{
	LOGIN,
	DEFAULT,
	SEARCH
}
