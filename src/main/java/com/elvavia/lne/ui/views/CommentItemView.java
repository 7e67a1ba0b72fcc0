/*
 * Row view that shows one comment: author name, formatted date, text and author thumbnail. The
 * layout is inflated into this view once at construction. setComment then fills the four child
 * views from the comment, which getComment hands back later.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEComment;
import com.elvavia.lne.ui.views.common.UrlImageView;

public class CommentItemView extends LinearLayout
{
    private UrlImageView m_userImage;
    private TextView m_userName;
    private TextView m_date;
    private TextView m_text;

    private LNEComment m_comment;

    public CommentItemView(Context context)
    {
        super(context);

        initViews();
    }

    private void initViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_item_view, this);

        m_userImage = (UrlImageView) findViewById(R.id.userImage);
        m_userName = (TextView) findViewById(R.id.nameUserComment);
        m_date = (TextView) findViewById(R.id.dateComment);
        m_text = (TextView) findViewById(R.id.textComment);


    }

    public void setComment(LNEComment lneComment)
    {
        // The comment must be non-null. Every field is either set or cleared, so calling this
        // again with another comment leaves nothing from the previous one on screen.
        m_comment = lneComment;

        if (m_comment.userName != null)
        {
            m_userName.setText(m_comment.userName);
        }

        else
        {
            m_userName.setText(null);
        }

        if (m_comment.date != null)
        {
            // The date goes through LNEArticle's shared date format and is then inserted into the
            // date string resource.
            String dateString = LNEArticle.ARTICLE_DATE_FORMAT.format(m_comment.date.getTime());
            m_date.setText(getContext().getString(R.string.date, dateString));
        }

        else
        {
            m_date.setText(null);
        }


        if (m_comment.content != null)
        {
            m_text.setText(m_comment.content);
        }

        else
        {
            m_text.setText(null);
        }

        if (m_comment.urlUserThumbnail != null)
        {
            m_userImage.setImageUrl(m_comment.urlUserThumbnail);
        }

        else
        {
            m_userImage.setImageDrawable(null);
        }

    }

    /**
     * Returns null until setComment has been called.
     */
    public LNEComment getComment()
    {
        return m_comment;
    }

}
