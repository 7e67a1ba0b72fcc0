/*
 * Subtype of java.util.Observer that adds no methods of its own.
 */
package com.elvavia.reader2016.menu;

import java.util.Observer;

public interface MenuObserver
    extends Observer
{
}
