/*
 * Lists comments as CommentItemView rows, reusing a recycled row when it has that type.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.ui.views.CommentItemView;

import java.util.List;

public class CommentsListAdapter extends ArrayAdapter<LNEComment>
{
	public CommentsListAdapter(Context context, List<LNEComment> comments)
	{
		super(context, 0, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CommentItemView commentItemView;
		
		if(convertView instanceof CommentItemView)
		{
			commentItemView = (CommentItemView) convertView;
		}
		else
		{
			commentItemView = new CommentItemView(getContext());
		}
		LNEComment comment = getItem(position);
		// A row that already holds an equal comment is left untouched; unlike the article
		// adapters, nothing is refreshed in that case.
		if(!comment.equals(commentItemView.getComment()))
		{
			commentItemView.setComment(comment);
		}
		return commentItemView;
	}
}
