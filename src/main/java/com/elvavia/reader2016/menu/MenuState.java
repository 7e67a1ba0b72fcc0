/*
 * Two states, select and unselect, with no behaviour attached.
 */
package com.elvavia.reader2016.menu;

public enum MenuState
{
  SELECT,
  UN_SELECT,
}
