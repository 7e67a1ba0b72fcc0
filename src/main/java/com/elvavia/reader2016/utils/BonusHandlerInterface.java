/*
 * Lets a component hand out its BonusHandler to whoever asks.
 */
package com.elvavia.reader2016.utils;

import com.elvavia.reader2016.BonusHandler;

public interface BonusHandlerInterface
{
	BonusHandler getBonusHandler();
}
