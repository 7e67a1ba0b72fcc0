/*
 * Holds a parsed index: unit zones that map pages to article entities and dashboard pages, plus
 * bonuses and their zones. A parser fills it through the package-private add methods, and readers
 * then query by page, entity id or zone id. Several getters sort the shared unit-zone list in
 * place, so first-match lookups such as getUnitForPage see the order left by whichever of them ran
 * last. Lookups scan lists linearly, and a miss returns null, -1 or an empty list.
 */
package com.elvavia.reader2016.articles;

import android.graphics.RectF;
import android.util.Log;

import com.elvavia.reader2016.bonus.Bonus;
import com.elvavia.reader2016.bonus.BonusZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XMLIndex extends XMLContent {

	private static final String TAG = "XMLIndex";
	/**
	 * Kept in insertion order until a sorting getter reorders it in place; that order then
	 * persists for later lookups.
	 */
	private final ArrayList<UnitZone> mArticlesZoningList;
	private final ArrayList<BonusZone> mBonusZoningList;
	/**
	 * Every added bonus, including bonuses without a zone, so getBonusById can find them all.
	 */
	private final ArrayList<Bonus> mBonusList;


	public XMLIndex() {
		super(null, "myIndex",null);
		mArticlesZoningList = new ArrayList<>();
		mBonusZoningList = new ArrayList<>();
		mBonusList = new ArrayList<>();
	}

	/**
	 * A null zone id is rejected and false is returned. The entity id, dashboard and bonus list
	 * may be null, and a null dashboard becomes "".
	 */
	boolean addUnitZone(String zoneID, int page1b, RectF rect,String entityId,String dashboard,List<String> mlBonus) {
		if (zoneID != null) {
			UnitZone unitZone = new UnitZone(zoneID, page1b, rect,entityId,dashboard,mlBonus);
			this.mArticlesZoningList.add(unitZone);
			return true;
		} else 
			return false; 
	}

	/**
	 * Adds a zero-size zone so that a unit without drawn zones still maps to its page, but only
	 * when no zone with this id already exists on that page. A null id matches nothing in the
	 * filter, and addUnitZone then rejects it, so nothing is added.
	 */
	void addUnitNoZone(String zoneID,int page1b,String entityId,String dashboard,List<String> mlBonus){
		ZonePredicateWithPageAndId zoneP = new ZonePredicateWithPageAndId(page1b, zoneID);
		ArrayList<UnitZone> zones = this.filter(this.mArticlesZoningList,zoneP);
		if(zones.isEmpty()){
			this.addUnitZone(zoneID,page1b,new RectF(0,0,0,0),entityId,dashboard,mlBonus);
		}
	}

	public String getFirstUnit() {
		ZoneComparator TimeComparator = new ZoneComparator();
		// The sort is by page and stable for equal pages, so the result is the entity of the
		// earliest-added zone on the lowest page.
		Collections.sort(this.mArticlesZoningList, TimeComparator);
		return (!this.mArticlesZoningList.isEmpty()) ? this.mArticlesZoningList.get(0).getEntityId() : null;
	}
	
	public String getFirstDashboard() {
		DashBoardComparator dashboardCompatator = new DashBoardComparator();
		// Case-insensitive order puts empty board pages first; for example, "", "B2", "b1" sorts
		// to "", "b1", "B2". The filter below drops the empty entries, leaving the alphabetically
		// first dashboard.
		Collections.sort(this.mArticlesZoningList, dashboardCompatator);
		DashBoardPredicate dashbaordP = new DashBoardPredicate();
		ArrayList<UnitZone> zones = this.filter(this.mArticlesZoningList, dashbaordP);
		return (!zones.isEmpty()) ? zones.get(0).getBoardPage() : null;
	}
	
	public int getFirstPage() {
		ZoneComparator zoneTimeComparator = new ZoneComparator();
		Collections.sort(this.mArticlesZoningList, zoneTimeComparator);
		// Expects at least one unit zone; with an empty list, get(0) throws
		// IndexOutOfBoundsException.
		return this.mArticlesZoningList.get(0).getPage1based();
	}
	
	public int getPageForArticle(String entityId,boolean isV2) {
		ZonePredicateWithId zonePerdicate = new ZonePredicateWithId(entityId,isV2);
		ArrayList<UnitZone> zones = this.filter(this.mArticlesZoningList, zonePerdicate);
		// Returns the page of the first matching zone in the current list order, or -1 if none
		// matches.
		return (!zones.isEmpty()) ? zones.get(0).getPage1based() : -1;

	}

	/**
	 * The first match follows the current list order, which depends on the last sorting getter
	 * called.
	 */
	public String getUnitForPage(int page1b) {
		ArrayList<UnitZone> zones = this.getUnitsForPage(page1b);
		return (!zones.isEmpty()) ? zones.get(0).getEntityId() : null;
	}

	public String getDashBoardForPage(int page1b) {
		ArrayList<UnitZone> zones = this.getUnitsForPage(page1b);
		return (!zones.isEmpty()) ? zones.get(0).getBoardPage() : null;
	}



	private ArrayList<UnitZone> getUnitsForPage(int page1b) {
		ZonePredicate zonePredicate = new ZonePredicate(page1b);
		return this.filter(this.mArticlesZoningList, zonePredicate);
	}

	/**
	 * Article zones come before bonus zones in the result, each group in its list order.
	 */
	public List<Zone> getZoningForPage1based(int pageNum) {
		ZonePredicate zoneP = new ZonePredicate(pageNum);
		List<Zone> tmp = new ArrayList<Zone>();
		tmp.addAll(this.mArticlesZoningList);
		tmp.addAll(this.mBonusZoningList);
		return filter(tmp, zoneP);
	}

	/**
	 * Returns a new list, but the zone objects in it are shared with this index.
	 */
	public List<Zone> getZoningForAllPage() {
		List<Zone> tmp = new ArrayList<Zone>();
		tmp.addAll(this.mArticlesZoningList);
		tmp.addAll(this.mBonusZoningList);
		return tmp;
	}

	public void clear() {
		this.mArticlesZoningList.clear();
		this.mBonusList.clear();
		this.mBonusZoningList.clear();
	}

	/*
	 * Bonus List
	 * 
	 */

	void addBonus(Bonus b, BonusZone mBonusZone) {
		// When the zone is null, the bonus is still registered in mBonusList; otherwise the zone
		// is linked to its bonus before being stored.
		if(mBonusZone!=null){
			mBonusZone.setBonus(b);
			this.mBonusZoningList.add(mBonusZone);
		}
		this.mBonusList.add(b);
	}

	public Bonus getBonusById(String bonusId) {
		for (Bonus mBonus : this.mBonusList) {
			if (mBonus.id.equals(bonusId))
				return mBonus;
		}
		return null;
	}

	public List<Bonus> getBonusList() {
		// A shallow copy: callers can change the list without affecting the index, but they share
		// the Bonus objects.
		return new ArrayList<Bonus>(this.mBonusList);
	}

	/*
	 * Utility
	 */

	private <T extends Zone, U extends T> ArrayList<U> filter(List<U> unfiltered, Predicate<T> predicate) {
		ArrayList<U> zoneList = new ArrayList<U>();
		for (U zone : unfiltered) {
			if (predicate.apply(zone)) {
				zoneList.add(zone);
			}
		}
		return zoneList;
	}

	public String getUnitForZone(String selectedZone) {
		for (UnitZone mZone : mArticlesZoningList) {
			// Zone ids here are never null, because addUnitZone rejects null ids. A miss logs an
			// error and returns null.
			if (mZone.getId().equals(selectedZone)) {
				return mZone.getEntityId();
			}
		}
		Log.e(TAG, "Could not find article id from zone id");
		return null;
	}

	/**
	 * Empties the same three lists as clear().
	 */
	public void release() {
		if (mArticlesZoningList != null)
			this.mArticlesZoningList.clear();
		if (mBonusList != null)
			this.mBonusList.clear();
		if (mBonusZoningList != null)
			this.mBonusZoningList.clear();
	}

	private static class ZonePredicate implements Predicate<Zone> {
		private final int page;

		public ZonePredicate(int page) {
			this.page = page;
		}

		@Override
		public boolean apply(Zone zone) {
			return zone.getPage1based() == this.page;
		}
	}


	private static class ZoneComparator implements Comparator<Zone> {
		ZoneComparator() {
		}

		@Override
		public int compare(Zone o1, Zone o2) {
			// Orders zones by page number only, returning -1, 0 or 1.
			int comp = 1;
			if (o1.getPage1based() == o2.getPage1based())
				comp = 0;
			if (o1.getPage1based() < o2.getPage1based())
				comp = -1;

			return comp;
		}


	}

	private static class ZonePredicateWithPageAndId implements Predicate<Zone> {
		private final int page;
		private final String id;
		
		public ZonePredicateWithPageAndId(int page,String id) {
			this.page = page;
			this.id = id;
    	}

		@Override
		public boolean apply(Zone zone) {
			return (zone.getPage1based() == this.page && zone.getId().equals(this.id));
		}
	}

	private static class ZonePredicateWithId implements Predicate<UnitZone> {
		private final String id;
		private boolean isV2;
		
		public ZonePredicateWithId(String id,boolean isV2) {
			this.id = id;
			this.isV2 = isV2;
    	}

		@Override
		public boolean apply(UnitZone zone) {
			// With isV2 set, both ids are compared as integers, so "042" matches "42", and a
			// non-numeric id throws NumberFormatException.
			if(isV2)
				return Integer.valueOf(zone.getEntityId()).equals(Integer.valueOf(this.id));
			else					
				return zone.getEntityId().equals(this.id);
		}
	}
	
	private static class DashBoardComparator implements Comparator<UnitZone> {
		DashBoardComparator() {
		}

		@Override
		public int compare(UnitZone o1, UnitZone o2) {
			return o1.getBoardPage().compareToIgnoreCase(o2.getBoardPage());
		}


	}
	
	private static class DashBoardPredicate implements Predicate<UnitZone> {
		public DashBoardPredicate() {
		}

		@Override
		public boolean apply(UnitZone zone) {
			// Relies on getBoardPage never returning null, which UnitZone ensures by storing "" in
			// place of null.
			return !zone.getBoardPage().isEmpty();
		}
	}

	public interface Predicate<T> {

		boolean apply(T type);
	}



}
