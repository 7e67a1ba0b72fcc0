/*
 * Full-page launch view for one tab that tilts, lowers and fades itself according to a scroll
 * position passed to applyPosition.
 */
package com.elvavia.lne.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvavia.lne.R;
import com.elvavia.lne.ui.enums.Tab;

public class LaunchPage extends LiteLaunchView {
	
	private LinearLayout m_fadingContainer;
	private ImageView m_leftArrow;
	private ImageView m_rightArrow;
	
	public LaunchPage(Context context, Tab tab) {
		super(context);
		
		// The layout must be inflated before initViews looks up children, and setTab must come
		// after both since it fills those views.
		LayoutInflater.from(getContext()).inflate(R.layout.launch_page, this);
		initViews();
		initListeners();
		setTab(tab);
	}

	@Override
	protected void initViews(){
		super.initViews();
		
		m_fadingContainer = (LinearLayout) findViewById(R.id.fadingContainer);
		m_leftArrow = (ImageView) findViewById(R.id.leftArrow);
		m_rightArrow = (ImageView) findViewById(R.id.rightArrow);
	}
	
	@Override
	public void setTab(Tab tab){
		super.setTab(tab);
	}
	
	public void applyPosition(float position){
		// Pivot sits at the bottom center; e.g. position 0.5 gives 7.5 degrees of rotation, a drop
		// of a tenth of the height, image alpha 0.5 and container alpha 0.
		setPivotX(getMeasuredWidth() / 2);
		setPivotY(getMeasuredHeight());
		setRotation(15 * position);
		setTranslationY(getMeasuredHeight() * Math.abs(position) / 5);
		
		getLaunchImage().setAlpha(1 - Math.abs(position));
		// Segment takes a bit time to become invisible
		m_fadingContainer.setAlpha(1 - (Math.abs(position) * 2));
	}
}
