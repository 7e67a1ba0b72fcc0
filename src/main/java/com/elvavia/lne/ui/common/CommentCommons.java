/*
 * Binds one page of comments to a segmented list and shows or hides its paging header and footer
 * from the page range.
 */
package com.elvavia.lne.ui.common;

import android.content.Context;
import android.graphics.Point;

import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.ui.adapters.CommentsListAdapter;
import com.elvavia.lne.ui.views.SegmentedListView;

import java.util.List;

/**
 * What the article screens and the search share about comments.
 */
public class CommentCommons
{
	/**
	 * Shows one page of comments, its range 1-based and inclusive. The previous-page header shows
	 * past the first page, the next-page footer when the page is full.
	 */
	public static void populateCommentsList( Context context, SegmentedListView commentsList,
											 List<LNEComment> comments, Point range_1based )
	{
		commentsList.setAdapter( new CommentsListAdapter( context, comments ) );
		commentsList.setHeaderVisible( range_1based.x > 1 );
		// The page size is y - x + 1. For the range (11, 20), ten comments show the footer and
		// seven hide it, because a short page is taken to be the last.
		commentsList.setFooterVisible( comments.size() >= range_1based.y - range_1based.x + 1 );
	}
}
