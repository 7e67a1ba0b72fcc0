/*
 * Enumerates tags telling the menu, preview and multi-preview fragments apart.
 */
package com.elvavia.reader2016;

public enum FragmentTag {F_MENU, F_PREVIEW, F_MULTIPREVIEW}
