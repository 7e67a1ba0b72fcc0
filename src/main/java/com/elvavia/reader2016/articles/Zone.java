/*
 * Base for a rectangle on a one-based page, whose id each subclass supplies; isBonusZone separates
 * bonus zones from other zones by their runtime type.
 */
package com.elvavia.reader2016.articles;

import android.graphics.RectF;

import com.elvavia.reader2016.bonus.BonusZone;

public abstract class Zone {

    protected final RectF rectF;
    protected final int page1based;

    public Zone(int pPage1Based, RectF pRectF) {
        rectF = pRectF;
        page1based = pPage1Based;
    }

    public int getPage1based() {
        return page1based;
    }

    public RectF getRectF() {
        return rectF;
    }

    public boolean isBonusZone(){
        return this instanceof BonusZone;
    }

    public abstract String getId();

}
