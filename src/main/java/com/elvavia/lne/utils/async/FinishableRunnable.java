/*
 * Work split into a run step and a finish step called after it.
 */
package com.elvavia.lne.utils.async;

public interface FinishableRunnable extends Runnable
{
	void finish();
}
