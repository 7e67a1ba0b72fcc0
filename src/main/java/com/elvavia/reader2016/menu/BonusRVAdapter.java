/*
 * Lists a document's bonuses in a RecyclerView. The constructor takes the bonus list from the
 * document's data provider. Binding gives each row a page label computed from the bonus's 1-based
 * page. Bonuses cannot be added, removed or looked up by page: those overrides all return false.
 */
package com.elvavia.reader2016.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.providers.DLYProvider;
import com.pspdfkit.ui.PdfActivity;

import java.util.ArrayList;
import java.util.List;

public class BonusRVAdapter extends RVAdapter<BonusViewHolder> {
	/**
	 * list of bonus
	 */
	private List<Bonus> mBonusList = new ArrayList<Bonus>();
	
	/**
	 * Without an activity, document or document source, the adapter keeps its empty list and
	 * reports zero items.
	 */
	public BonusRVAdapter(PdfActivity activity){
		mActivity = activity;
		if (mActivity != null 
				&& mActivity.getDocument() != null
				&& mActivity.getDocument().getDocumentSource() != null) {
			DLYProvider prov = (DLYProvider)mActivity.getDocument().getDocumentSource().getDataProvider();
			
			mBonusList.clear();
			// The empty list is replaced by the provider's own list, so the adapter and the
			// provider share one list object.
			mBonusList = prov.getBonusList();
		}
	}
	
	/**
	 * get bonus according to position
	 * @param position position of the bonus
	 * @return bonus at a given position
	 */
	public Bonus getBonusAtPosition(int position) {
		Bonus bonus = null;
		if (mBonusList != null && !mBonusList.isEmpty()) {
			bonus = mBonusList.get(position);
		}
		return bonus;
	}
		
	@Override
	public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bonus_item, parent, false);
		BonusViewHolder bonusHolder = new BonusViewHolder(v);		
		return bonusHolder;
	}

	@Override
	public void onBindViewHolder(BonusViewHolder holder, int position) {
		Bonus bonus = mBonusList.get(position);
		// The label lookup is 0-based, so a bonus on page 3 asks for label index 2; a page of 0 or
		// below gets no label.
		String pagelabel = bonus.page1based > 0 ? mActivity.getDocument().getPageLabel(bonus.page1based - 1, true) : null;
		holder.setItem(bonus, pagelabel);
		holder.setItemIndex(position);
	}

	@Override
	public int getItemCount() {
		return (mBonusList != null) ? mBonusList.size() : 0;
	}

	@Override
	public void clean() {
		// The shared list is emptied before the base cleanup runs.
		mObservable = null;
		if (mBonusList != null) {
			mBonusList.clear();
		}		
		super.clean();
	}

	@Override
	protected boolean removeItem(int position) {
		return false;
	}

	@Override
	public boolean addItem(int pagePosition0based) {
		return false;
	}

	@Override
	public boolean hasItem0based(int pagePosition0based) {
		return false;
	}
}
