/*
 * Holds the views of one bonus row and fills them from a bonus. The adapter passes it a page label
 * and the row position. The label falls back to the bonus's raw page number, and the icon is
 * chosen from the bonus type.
 */
package com.elvavia.reader2016.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavia.reader2016.R;
import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusType;

class BonusViewHolder extends MenuViewHolder {

	/**
	 * Bonus title
	 */
	private final TextView title;
	
	/**
	 * Bonus icon type
	 */
	private final ImageView icon;
	
	/**
	 * page number
	 */
	private final TextView page;
	
	/**
	 * item index
	 */
	private int itemIndex = -1;

	public BonusViewHolder(View v) {
		super(v);
		title = (TextView) v.findViewById(R.id.bonusTitle);
		icon = (ImageView) v.findViewById(R.id.bonusIcon);
		page = (TextView) v.findViewById(R.id.bonusPage);
	}
	
	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int index) {
		this.itemIndex = index;
	}

	/**
	 * Set item bonus values
	 * @param bonus
	 * @param pagelabel page label
	 */
	public void setItem(Bonus bonus, String pagelabel) {
		title.setText(bonus.title);
		icon.setImageResource(getPictoIdByType(bonus.type));
		// A supplied label wins; otherwise a page of 0 or more is shown as the number itself, so
		// page 0 shows the prefix followed by 0.
		if (pagelabel != null) {
			page.setText(String.format(page.getContext().getString(R.string.prefix_page) + "%1$s", pagelabel));
		} else {
			if (bonus.page1based > -1) {
				page.setText(String.format(page.getContext().getString(R.string.prefix_page) + "%1$s", bonus.page1based));
			}
		}
	}

	/**
	 * Maps each bonus type to its drawable; a type with no case here leaves 0, which sets no
	 * image.
	 */
	private int getPictoIdByType(BonusType type) {
		int result = 0;
		switch (type) {
		case IMAGE 			: result = R.drawable.reader_bonus_picto_picture; break;
		case AUDIO 			: result = R.drawable.reader_bonus_picto_sound; break;
		case VIDEO 			: result = R.drawable.reader_bonus_picto_movie; break;
		case MISC_FILE 		: result = R.drawable.reader_bonus_picto_link; break;
		case SLIDESHOW		: result = R.drawable.reader_bonus_picto_slideshow; break;
		case EMBEDDED_LINK	: result = R.drawable.reader_bonus_picto_internallink; break;
		case EXTERNAL_LINK	: result = R.drawable.reader_bonus_picto_externallink; break;
		}
		return result;
	}
}
