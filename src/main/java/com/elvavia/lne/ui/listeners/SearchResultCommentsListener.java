/*
 * Single callback carrying the text of a comment to add on a search result.
 */
package com.elvavia.lne.ui.listeners;

public interface SearchResultCommentsListener
{
    void onAddSearchResultCommentClick(String commentText);
}
