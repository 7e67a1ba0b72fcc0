/*
 * Two parameterless callbacks signalling an addition to or removal from the catalog.
 */
package com.elvavia.listeners;

public abstract interface IMCatalogNotifications
{
	public abstract void add();
	public abstract void remove();
}
