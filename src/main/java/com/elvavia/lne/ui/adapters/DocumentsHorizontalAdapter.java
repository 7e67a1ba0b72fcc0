/*
 * Feeds a RecyclerView of DocumentItemView cells, one per document in the given list. Every bind
 * hands the cell its document, the shared cover provider that yields Bitmap covers, and the
 * current click listener.
 */
package com.elvavia.lne.ui.adapters;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.R;
import com.elvavia.lne.ui.listeners.OnDocumentClickListener;
import com.elvavia.lne.ui.views.DocumentItemView;
import com.elvavia.lne.utils.providers.Provider;

import java.util.List;

public class DocumentsHorizontalAdapter extends RecyclerView.Adapter<DocumentsHorizontalAdapter.DocumentViewHolder>
{
    private final List<LNEDocument> m_documentsList;
    /**
     * A single provider is shared by all cells for their cover bitmaps.
     */
    private final Provider<Bitmap> m_coversProvider;
    private OnDocumentClickListener m_onDocumentClickListener;

    public static class DocumentViewHolder extends RecyclerView.ViewHolder
	{
		public final DocumentItemView itemView;
		
		public DocumentViewHolder(DocumentItemView itemView)
		{
			super(itemView);
			this.itemView = itemView;
		}
	}
	
	public DocumentsHorizontalAdapter(List<LNEDocument> documentsList, Provider<Bitmap> coversProvider)
	{
		m_documentsList = documentsList;
		m_coversProvider = coversProvider;
	}

    public void setOnDocumentClickListener(OnDocumentClickListener onDocumentClickListener)
    {
        m_onDocumentClickListener = onDocumentClickListener;
    }

    @Override
	public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// The cast requires the root of document_item_view to be a DocumentItemView.
		DocumentItemView itemView = (DocumentItemView) LayoutInflater.from(parent.getContext())
				.inflate(R.layout.document_item_view, parent, false);
		return new DocumentViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DocumentViewHolder holder, int position)
	{
        final LNEDocument document = m_documentsList.get(position);
		holder.itemView.setDocument(document, m_coversProvider);
        // This is set on every bind, so a listener registered later reaches cells as they rebind.
        holder.itemView.setOnDocumentClickListener(m_onDocumentClickListener);
	}

	@Override
	public int getItemCount()
	{
		// The adapter holds the caller's list itself, so later changes to that list appear only
		// after a notify call.
		return m_documentsList.size();
	}
}
