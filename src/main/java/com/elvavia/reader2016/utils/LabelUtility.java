/*
 * Builds page labels for a PDF, joining two labels with a separator when a double-page spread is
 * shown.
 */
package com.elvavia.reader2016.utils;

import android.support.annotation.NonNull;

import com.pspdfkit.document.PdfDocument;

public class LabelUtility
{
	public static String getLabelForReversePlayBack(@NonNull PdfDocument document,
              int pageIndex,
              int labelIndex,
              int labelCount,
              boolean isDoublePage)
	{
		String label = document.getPageLabel(pageIndex, false);
		int pageCount = document.getPageCount();
		// For 10 pages, index 3 gives "7", counting pages back from the end.
		int inversePageIndex = pageCount - pageIndex;

		if (label == null)
		{
			label = String.valueOf(inversePageIndex);
		}

		// The first and last label slots stay single. For labelCount 5, only slots 1 to 3 pair a
		// page with the next one, giving for example "7 \ 6".
		if (isDoublePage && (labelIndex > 0 && labelIndex < labelCount - 1))
		{
			label += " \\ ";
			int labelBackSecondIndex = pageCount - (pageIndex + 1);
			String secondLabel = document.getPageLabel(pageIndex + 1, false);
			label += secondLabel == null ? String.valueOf(labelBackSecondIndex) : secondLabel;
		}

		return label;
	}

	public static String getLabel(@NonNull PdfDocument document,
	                               int pageIndex,
	                               int labelIndex,
	                               int labelCount,
	                               boolean isDoublePage)
	{
		String label = document.getPageLabel(pageIndex, true);
		if (isDoublePage && (labelIndex > 0 && labelIndex < labelCount - 1))
		{
			// Pairs use a forward slash here and a backslash in the reverse variant.
			label = label.concat(" / ").concat(document.getPageLabel(pageIndex + 1, true));
		}

		return label;
	}
}
