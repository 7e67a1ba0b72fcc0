/*
 * Row for one press category showing its upper-cased title and three interest choices; clicking a
 * choice stores that choice's tag as the category's current interest and reselects the matching
 * visual. The category must be set before any click, because the click handler writes into it and
 * the refresh reads it.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.manager.models.LNEPressCategory;

import java.util.ArrayList;

public class PressCategoryInterestView extends LinearLayout {

	private LNEPressCategory m_category;

	private TextView m_categoryTitle;
	private ArrayList<View> m_interestAreas;
	private ArrayList<ImageView> m_interestVisuals;

	public PressCategoryInterestView(Context context) {
		super(context);
		initViews();
		initListeners();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.press_category_interest_view, this);

		m_categoryTitle = (TextView) findViewById(R.id.categoryTitle);

		m_interestAreas = new ArrayList<>();
		// Click areas and visuals are separate views: a click area's tag is what gets stored, and
		// a visual is selected when its own tag equals that value.
		m_interestAreas.add(findViewById(R.id.interest0ClickArea));
		m_interestAreas.add(findViewById(R.id.interest1ClickArea));
		m_interestAreas.add(findViewById(R.id.interest2ClickArea));

		m_interestVisuals = new ArrayList<>();
		m_interestVisuals.add((ImageView) findViewById(R.id.interest0));
		m_interestVisuals.add((ImageView) findViewById(R.id.interest1));
		m_interestVisuals.add((ImageView) findViewById(R.id.interest2));
	}

	private void initListeners() {
		View.OnClickListener onInterestSelectionListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes into the shared category object, so callers of getCategory see the
				// change.
				m_category.currentInterestId = (String) v.getTag();
				refreshInterestState();
			}
		};

		for (View interestArea : m_interestAreas) {
			interestArea.setOnClickListener(onInterestSelectionListener);
		}
	}

	public void setCategory(LNEPressCategory pressCategory) {
		m_category = pressCategory;

		// fromHtml drops markup and decodes entities before upper-casing, e.g. "Sports &amp;
		// Loisirs" becomes "SPORTS & LOISIRS".
		String categoryTitle = Html.fromHtml(m_category.title).toString().toUpperCase();
		m_categoryTitle.setText(categoryTitle);

		refreshInterestState();
	}

	public void refreshInterestState() {
		boolean currentInterestIdRecognized = false;

		for (ImageView interestVisual : m_interestVisuals) {
			if (interestVisual.getTag().equals(m_category.currentInterestId)) {
				interestVisual.setSelected(true);
				currentInterestIdRecognized = true;
			} else {
				interestVisual.setSelected(false);
			}
		}

		// When no tag matches, every visual ends up unselected and only a warning is logged.
		if (!currentInterestIdRecognized) {
			Log.w(getClass().getSimpleName(), "No interest selected !");
		}
	}

	public LNEPressCategory getCategory() {
		return m_category;
	}

}
