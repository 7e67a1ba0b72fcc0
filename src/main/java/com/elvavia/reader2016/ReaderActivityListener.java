/*
 * Package-private callbacks through which a PSPDFKit PdfActivity reports its lifecycle, the pages
 * it opens, and requests to switch to the web reader, enrichments or a URL.
 */
package com.elvavia.reader2016;

import com.pspdfkit.ui.PdfActivity;

interface ReaderActivityListener
{
    void onReaderActivityStart(PdfActivity pdfActivity);
    void onReaderActivityCreated(PdfActivity pdfActivity);
    void onReaderActivityPause(PdfActivity pdfActivity);
    void onReaderActivityDestroyed(PdfActivity pdfActivity);
    void onReaderActivitySwitchToWebReaderAtPage(PdfActivity activity, int page);
    void onReaderActivitySwitchToEnrichment(PdfActivity activity, String[] ids);
    void onReaderActivitySwitchToUrl(PdfActivity activity, String url);
    void onReaderPageOpen(int[] pages);
}
