/*
 * Immutable clickable area on a page: a rectangle plus a type and a target. PageInfosParser fills
 * the target from the url or page attribute, depending on the type.
 */
package com.elvavia.adeliverycore;

import android.graphics.RectF;

public class Link
{
    private final RectF rect;
    private final String type;
    private final String target;

    public Link(float left, float top, float right, float bottom, String type ,String target)
    {
        this.rect = new RectF(left, top, right, bottom);
        this.type = type;
        this.target = target;
    }

    public float getRight()
    {
        return rect.right;
    }

    public float getBottom()
    {
        return rect.bottom;
    }

    public float getTop()
    {
        return rect.top;
    }

    public float getLeft()
    {
        return rect.left;
    }

    public String getType()
    {
        return type;
    }

    public String getTarget()
    {
        return this.target;
    }
}
