/*
 * Record of one page read from the page-info XML by PageInfosParser: the PDF page number, its
 * folio label, its media and crop rectangles, and its links.
 */
package com.elvavia.adeliverycore;

import android.graphics.RectF;

import java.util.List;

public class Page
{
    private final int pdfpage;
    private final String folio;
    private final RectF media;
    private final RectF crop;
    private final List<Link> links;

    public Page(int pdfpage, String folio, RectF media,RectF crop ,List<Link> links)
    {
        this.pdfpage = pdfpage;
        this.folio = folio;
        this.media = media;
        this.crop = crop;
        // The list is kept as passed and is not copied, so it is the same object the parser filled
        // for this page.
        this.links = links;
    }

    /**
     * @return List of links.
     */
    public List getLinks()
    {
        // The return type is a raw List; its elements are the Link objects built by the parser.
        return links;
    }

    /**
     * @return Page number.
     */
    public int getPageNum()
    {
        return pdfpage;
    }

    /**
     * @return folio number.
     */
    public String getPageLabel()
    {
        return folio;
    }

    public RectF getMediaRect()
    {
        return media;
    }

    public RectF getCropRect()
    {
        return crop;
    }
}
