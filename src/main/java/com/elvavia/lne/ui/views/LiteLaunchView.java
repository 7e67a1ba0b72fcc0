/*
 * Base for launch views: subclasses inflate a layout holding the shared ids, then call initViews,
 * initListeners and setTab in that order. setTab fills the image and texts from the tab and picks
 * the visible button; both buttons report the tab to the listener.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.enums.Tab;
import com.elvavia.lne.ui.listeners.TabSelectionListener;

public abstract class LiteLaunchView extends LinearLayout {

	private ImageView m_launchImage;
	private TextView m_launchText;
	private TextView m_launchSubtext;
	private TextView m_consultButton;
	private TextView m_readButton;
	
	private Tab m_tab;
	
	private TabSelectionListener m_tabSelectionListener;
	
	public LiteLaunchView(Context context) {
		super(context);
	}

	public LiteLaunchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each id must exist in the subclass layout; a missing one leaves its field null, and
	 * initListeners or setTab then fails on it.
	 */
	protected void initViews(){
		m_launchImage = (ImageView) findViewById(R.id.launchImage);
		m_launchText = (TextView) findViewById(R.id.launchText);
		m_launchSubtext = (TextView) findViewById(R.id.launchSubtext);
		m_consultButton = (TextView) findViewById(R.id.consultButton);
		m_readButton = (TextView) findViewById(R.id.readButton);
	}
	
	protected void initListeners(){
		// One listener serves both buttons and reads m_tab at click time, so a later setTab
		// changes what is reported; with no listener set, clicks do nothing.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_tabSelectionListener != null){
					m_tabSelectionListener.onTabSelected(m_tab);
				}
			}
		};
		m_consultButton.setOnClickListener(onClickListener);
		m_readButton.setOnClickListener(onClickListener);
	}
	
	protected final ImageView getLaunchImage(){
		return m_launchImage;
	}
	
	public void setTab(Tab tab){
		m_tab = tab;
		
		m_launchImage.setImageResource(m_tab.getLaunchIconId());
		m_launchText.setText(m_tab.getLaunchTextId());
		m_launchSubtext.setText(m_tab.getLaunchSubtextId());

		// Only NEWSPAPER shows the read button; every other tab shows the consult button and
		// removes the read button from the layout.
		if(m_tab == Tab.NEWSPAPER){
			m_readButton.setVisibility(VISIBLE);
			// Invisible and not Gone in order to fill the linear layout
			m_consultButton.setVisibility(INVISIBLE);
		} else {
			m_consultButton.setVisibility(VISIBLE);
			m_readButton.setVisibility(GONE);
		}
	}
	
	public Tab getTab(){
		return m_tab;
	}
	
	public void setTabSelectionListener(TabSelectionListener tabSelectionListener){
		m_tabSelectionListener = tabSelectionListener;
	}
}
