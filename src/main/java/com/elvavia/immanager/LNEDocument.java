/*
 * Wraps a document's ContentValues as an IMDocumentsBusinessDLY, parsing its release date once
 * into docReleaseDate for ordering. It adds helpers for sized cover URLs, a localized date title,
 * cleanup of downloaded files and download progress. toJson and fromJson round-trip through the
 * private JsonableDocument holder with Gson, carrying only the value map, the enrichment list and
 * the root path. fromJson rebuilds the document through the constructor, so date parsing and file
 * path setup run again.
 */
package com.elvavia.immanager;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.elvavia.IMObjects.IMDocState;
import com.elvavia.lne.manager.models.SearchableItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Document wrapper with a parsed release date and JSON serialization.
 * 
 */
public class LNEDocument extends IMDocumentsBusinessDLY
		implements Comparable<Object>, SearchableItem {

	/**
	 * Shared by the constructor and getDateTitle; release dates must match year-month-day with
	 * 24-hour time to the second.
	 */
	public static final SimpleDateFormat DOCUMENT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Holds just the three fields Gson should write, so the parent's other state is left out of
	 * the JSON.
	 */
	private static class JsonableDocument {
		private final ContentValues map;
		private final List<String> docEnrichment;
		private final String rootPath;

		public JsonableDocument(LNEDocument source) {
			this.map = source.map;
			this.docEnrichment = source.docEnrichment;
			this.rootPath = source.mRootPath;
		}
	}

	private final ContentValues map;
	public final List<String> docEnrichment;

	public static String toJson(LNEDocument in) {
		final JsonableDocument jdoc = new JsonableDocument(in);
		return new Gson().toJson(jdoc);
	}

	public static LNEDocument fromJson(String json) {
		final JsonableDocument jdoc = new Gson().fromJson(json, JsonableDocument.class);
		return new LNEDocument(jdoc.map, jdoc.docEnrichment, jdoc.rootPath);
	}

	public final Calendar docReleaseDate;

	/**
	 *
	 * @param docMap
	 *            map of the document values
	 * @param docEnrichment the document enrichments
	 * @param rootPath root path of the document files on local storage
	 */
	public LNEDocument(ContentValues docMap, List<String> docEnrichment, String rootPath) {
		super(docMap, "0");
		this.map = docMap;
		this.docEnrichment = docEnrichment;
		// Defaults to the current time; if parsing fails below, the stack trace is printed and
		// that default stays.
		docReleaseDate = Calendar.getInstance();

		try {
			docReleaseDate.setTime(DOCUMENT_DATE_FORMAT.parse(getReleaseDate()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		super.setExternTransactionId(null);
		super.setFilePath(rootPath,"-1");
	}


	public String getCoverUrl(int height)
	{
		// Example with height 512: a URL with "h=256" becomes "h=512", otherwise "/h256" becomes
		// "/h512"; if neither is present the URL is returned unchanged.
		String ret =  super.getCoverUrl(null) ;
		if (ret.contains("h=256")) {
			ret = ret.replace("h=256", "h=" + height);
		} else if (ret.contains("/h256")) {
			ret = ret.replace("/h256", "/h" + height);
		}
		return ret;
	}

	public String getDateTitle(Context ctx) {
		try {
			final Date date =  DOCUMENT_DATE_FORMAT.parse(getReleaseDate());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			return ctx.getString(aw.nveco.com.R.string.newspaperDate, calendar);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} 
	}

	@Override
	public int compareTo(Object another) {
		if (another instanceof LNEDocument) {
			// Compares the other date to this one, so sorting puts the newest release first;
			// non-LNEDocument arguments throw.
			return ((LNEDocument) another).docReleaseDate.compareTo(docReleaseDate);
		} else {
			throw new IllegalArgumentException(
					getClass().getSimpleName() + " and " + another.getClass().getSimpleName() + " cannot be compared");
		}
	}

	public boolean anyRelatedDwlFileExist()
	{
		File docFile = getDocFile();
		File drmFile = getDrmFile();
		// True if either the document file or the DRM file is still on disk.
		return docFile.exists() || drmFile.exists(); 
	}
	
	public void deleteAllRelatedDwlFiles(){
		SingletonManager.instance().deleteDocFile(this);
		final File drmFile = getDrmFile();
		if (drmFile.exists()) {
			drmFile.delete();
		}
		// Resets progress and status so the document reads as not downloaded after its files are
		// removed.
		mCurrentSizeDownloaded = 0;
		mDocument.status = IMDocState.Status.NotDownloaded;
	}
	
	
	public Bundle toAZMEBundle() {
		final Bundle bundle = new Bundle();
		bundle.putString("DOC_ID", "" + getDocId());
		bundle.putString("DOC_TITLE", this.getDocTitle());
		bundle.putString("DOC_DATE", this.getReleaseDate());
		return bundle;
	}

	public int getProgressPercent() {
		// Caps progress at 100, e.g. a stored 130 reports 100.
		return Math.min(100, (int) this.mCurrentSizeDownloaded);
	}


	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof LNEDocument) {
			final LNEDocument other = (LNEDocument) o;
			// Equality depends on the document id alone.
			return this.getDocId() == other.getDocId();
		} else {
			return false;
		}
	}

}
