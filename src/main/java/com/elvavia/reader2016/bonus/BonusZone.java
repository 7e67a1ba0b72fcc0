/*
 * A page zone that carries a bonus and takes its id and picto from it.
 */
package com.elvavia.reader2016.bonus;

import android.graphics.RectF;

import com.elvavia.reader2016.articles.Zone;

public class BonusZone extends Zone {
    private Bonus mBonus;
    public BonusZone(int pagenum, RectF rect) {
        super(pagenum, rect);
    }

    /**
     * setBonus must run before getId or getPicto; until then mBonus is null and both throw
     * NullPointerException.
     */
    @Override
    public String getId()
    {
        return mBonus.id;
    }

    public String getPicto()
    {
        return mBonus.picto;
    }
    
    public void setBonus(Bonus bonus) {
    	mBonus = bonus;
    }
    
    public Bonus getBonus() {
    	return mBonus;
    }
    
}
