/*
 * Displays one search result as a white vertical block, with a bold chapter title above a quote,
 * both in black and padded by an AppBundleManager dimension. The two text views are created once
 * in the constructor, and init fills them from a SearchResult, so the same view can be refilled
 * for another result.
 */
package com.elvavia.clucene.default_ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.clucene.default_ui.index.SearchResult;
import com.elvavia.common.bundleutility.AppBundleManager;

@SuppressLint("ViewConstructor")
public class SearchResultView extends LinearLayout {

    private TextView m_chapterTitleText;
    private TextView m_quoteText;

    public SearchResultView(Context context) {
        super(context);

        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        int padding = AppBundleManager.getPixelDimenInBundle(context, "cluceneSearchResultPadding");
        setPadding(padding, padding, padding, padding);

        m_chapterTitleText = new TextView(getContext());
        m_chapterTitleText.setTypeface(null, Typeface.BOLD);
        m_chapterTitleText.setTextColor(Color.BLACK);
        addView(m_chapterTitleText);

        m_quoteText = new TextView(getContext());
        m_quoteText.setTextColor(Color.BLACK);
        addView(m_quoteText);
    }

    /**
     * initialise les textes en fonction du résultat de recherche
     * @param result le résultat de recherche à afficher
     */
    public void init(SearchResult result) {

        // Both texts are replaced on every call, so nothing from a previously shown result
        // remains.
        m_chapterTitleText.setText(result.getChapterTitle());
        m_quoteText.setText(result.getQuote());
    }
}
