/*
 * Builds an XMLIndex from a version-2 index in a single pass over pull-parser events, keeping the
 * current unit id, page number and page size as running state. Each unit's id serves as both its
 * zone id and its entity id. Every zone element inside a unit becomes a unit zone on the current
 * page, and a unit that produced no zone on that page gets a zero-size zone when it closes. Page
 * number and size carry over from earlier elements until replaced.
 */
package com.elvavia.reader2016.articles;

import android.graphics.RectF;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLIndexParserV2 extends XMLParser<XMLIndex> {

	public XMLIndexParserV2(final String file) {
		super(file);
	}
	

	@Override
	protected XMLIndex pullParseContent(XmlPullParser xpp) throws XmlPullParserException,	IOException {
		
		XMLIndex indexContent = new XMLIndex();
		String zoneId = null; 
		String entityId = null;
		Float pageWidth = null;
		Float pageHeight = null;
		// Stays 0 until a page element or a property element sets it.
		int page1b = 0;
		
		int eventType = xpp.getEventType();
			
		while(eventType != XmlPullParser.END_DOCUMENT){
			// getName() is null for text and other non-tag events, and those events fall through
			// to the default branch.
			String nodeName = xpp.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				HashMap<String,String> mapAttributes = this.getTagAttributes(xpp);
				if ("unit".equalsIgnoreCase(nodeName)){
					zoneId = mapAttributes.get("id");
					entityId = zoneId;					
				}
				else if("property".equalsIgnoreCase(nodeName) && zoneId!=null){
					String pageStr = mapAttributes.get("pageNumber");
					if(pageStr!=null){
						page1b = Integer.valueOf(pageStr);
					}
				}
				else if ("page".equalsIgnoreCase(nodeName)){
					page1b = Integer.valueOf(mapAttributes.get("num"));
					pageWidth = Float.valueOf(mapAttributes.get("width"));
					pageHeight = Float.valueOf(mapAttributes.get("height"));
				}
				else if ("zone".equalsIgnoreCase(nodeName)){
					float x,y,w,h;
					x=y=w=h=0.0f;
					// Each value is divided by the page size so it becomes a fraction of the page;
					// for example, origx 150 on a page 600 wide gives 0.25. Before any page
					// element is seen, all four values stay 0.
					if(pageWidth!=null && pageHeight!=null){
						w = Float.valueOf(mapAttributes.get("width"))/pageWidth;
						h = Float.valueOf(mapAttributes.get("height"))/pageHeight;
						x = Float.valueOf(mapAttributes.get("origx"))/pageWidth;
						y = Float.valueOf(mapAttributes.get("origy"))/pageHeight;
					}
					// Outside a unit, zoneId is null, so the zone is rejected and an error is
					// logged.
					if(!indexContent.addUnitZone(zoneId,page1b,new RectF(x,y,w,h),entityId,null,null)){
						Log.e(this.getClass().getName(),"Error add zoning");
					}
						
				}
				break;
			case XmlPullParser.END_TAG:
				if("unit".equalsIgnoreCase(nodeName)){
					indexContent.addUnitNoZone(zoneId,page1b,entityId,null,null);
					// Clearing the id means later zone elements outside a unit are rejected and
					// property elements are ignored.
					zoneId = null;
				}
				break;				
			default:
				break;
			}
			eventType = xpp.next();
		}
		return indexContent;
	}

}
