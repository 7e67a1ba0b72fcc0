/*
 * Empty marker interface with no methods; ArticleContentViewListener extends it.
 */
package com.elvavia.lne.ui.listeners;

public interface ContentListener
{
}
