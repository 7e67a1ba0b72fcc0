/*
 * List item for one LNEDocument, showing its date title and a cover image loaded from a URL. It is
 * built from a layout, so its child views are looked up lazily on the first setDocument call
 * instead of in the constructor, guarded by a flag. The click listener installed then reports
 * whichever document was set most recently.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.OnDocumentClickListener;
import com.elvavia.lne.ui.views.common.UrlImageView;
import com.elvavia.lne.utils.providers.Provider;

public class DocumentItemView extends RelativeLayout
{
    private TextView m_docTitle;
    private UrlImageView m_docCover;

    private OnDocumentClickListener m_onDocumentClickListener;

    private LNEDocument m_document;

    private boolean m_isInit = false;


    /**
     * Child views are not yet attached while a layout inflater runs this constructor, so the
     * lookups wait until setDocument.
     */
    public DocumentItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void init()
    {
        initViews();
        initListeners();
        m_isInit = true;
    }

    private void initViews()
    {
        m_docTitle = (TextView) findViewById(R.id.docTitle);
        m_docCover = (UrlImageView) findViewById(R.id.docCover);
    }

    private void initListeners()
    {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_onDocumentClickListener != null)
                {
                    m_onDocumentClickListener.onDocumentClick(m_document);
                }
            }
        });
    }

    public void setDocument(LNEDocument document, Provider<Bitmap> memoryCacheProvider)
    {
        if (!m_isInit)
        {
            init();
        }

        // The document must be non-null; it is read again each time the item is clicked.
        m_document = document;

        m_docTitle.setText(m_document.getDateTitle(getContext()));

        m_docCover.setImageProvider(memoryCacheProvider);

        // The cover is requested at the pixel height of the articleItemImageHeight dimension.
        int documentItemImageHeight = getContext().getResources().
                getDimensionPixelSize(R.dimen.articleItemImageHeight);

        String coverUrl = m_document.getCoverUrl(documentItemImageHeight);
        m_docCover.setImageUrl(coverUrl);
    }

    public void setOnDocumentClickListener(OnDocumentClickListener onDocumentClickListener)
    {
        m_onDocumentClickListener = onDocumentClickListener;
    }
}
