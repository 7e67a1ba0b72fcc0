/*
 * Shows selected articles grouped by edition date in one list whose items are either a Calendar
 * header or an LNEArticle. The constructor flattens the articles through organizeByDate. getView
 * then picks the row type from the item's class, building an EditionDateView for a date and an
 * ArticleListItemView for an article.
 */
package com.elvavia.lne.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.ui.listeners.ArticleClickListener;
import com.elvavia.lne.ui.views.EditionDateView;
import com.elvavia.lne.ui.views.articles.ArticleListItemView;
import com.elvavia.lne.utils.parsing.ParsingUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ArticlesSelectionsAdapter extends ArrayAdapter<Object> {

    private ArticleClickListener m_articleClickListener;

    /**
     * Sorts the given list in place by LNEArticle's natural order. It then emits a date before
     * each run of articles whose dates ParsingUtils.areEditionDatesEqual treats as equal: for
     * dates A, A, B the result is A, article1, article2, B, article3. Each header is the Calendar
     * of the first article in its run, and an empty input yields an empty list.
     */
    private static List<Object> organizeByDate(List<LNEArticle> selectedArticles)
    {
        Collections.sort(selectedArticles);
        List<Object> objects = new ArrayList<>();
        Calendar editionDate = null;

        for(LNEArticle article : selectedArticles)
        {
            if(editionDate == null || !ParsingUtils.areEditionDatesEqual(editionDate, article.date))
            {
                objects.add(article.date);
                editionDate = article.date;
            }
            objects.add(article);
        }
        return objects;
    }

    public ArticlesSelectionsAdapter(Context context, List<LNEArticle> selectedArticles) {
        super(context, 0, organizeByDate(selectedArticles));
    }

    public void setArticleClickListener(ArticleClickListener articleClickListener)
    {
        m_articleClickListener = articleClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Object object = getItem(position);

        // ArrayAdapter reports a single view type unless overridden, so the list may hand back a
        // recycled view of either kind. Each branch therefore checks convertView's class and
        // builds a new view when it does not match.
        if(object instanceof LNEArticle)
        {
            View view;
            LNEArticle article = (LNEArticle) object;
            ArticleListItemView articleListItem;

            if(convertView instanceof ArticleListItemView)
            {
                articleListItem = (ArticleListItemView) convertView;
            }
            else
            {
                articleListItem = new ArticleListItemView(getContext(), false);
            }
            // When the view already shows an equal article, only its favorite state is refreshed,
            // and the click listener set on the first bind stays.
            if(!article.equals(articleListItem.getArticle()))
            {
                articleListItem.setArticle(article, false);
                articleListItem.setArticleClickListener(m_articleClickListener);
            }
            else
            {
                articleListItem.resetFavoriteStatus();
            }
            view = articleListItem;
            return view;
        }
        else
        {
            // Any item that is not an article was put in by organizeByDate as a Calendar.
            Calendar editionDate = (Calendar) object;
            EditionDateView editionDateView;

            if(convertView instanceof EditionDateView)
            {
                editionDateView = (EditionDateView) convertView;
            }
            else
            {
                editionDateView = new EditionDateView(getContext());
            }
            // Calendar.equals compares the exact instant and calendar settings, so a header is
            // reset only when the view holds a different date.
            if(!editionDate.equals(editionDateView.getEditionDate()))
            {
                editionDateView.setEditionDate(editionDate);
            }
            return editionDateView;
        }
    }
}
