/*
 * Lists the reader menu states: none, bookmark or bonus.
 */
package com.elvavia.reader2016;

public enum MenuType {MENU_NONE, MENU_BOOKMARK, MENU_BONUS}
