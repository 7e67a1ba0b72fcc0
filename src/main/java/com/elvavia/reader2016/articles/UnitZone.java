/*
 * A page zone tied to an article entity, with a dashboard page and the ids of linked bonuses. A
 * null dashboard is stored as "", so getBoardPage never returns null, and the dashboard sort and
 * emptiness check in XMLIndex rely on this.
 */
package com.elvavia.reader2016.articles;

import android.graphics.RectF;

import java.util.List;

public class UnitZone extends Zone {

    private final String entityId;
    private final String boardPage;
    private final String zoneId;
    private final List<String> bonusList;

    /**
     * bonusList is stored as given and may be null; XMLIndexParserV2 passes null.
     */
    public UnitZone(String id, int page1b, RectF rect, String entityId, String daschBoard, List<String> bonusList) {
        super(page1b, rect);
        this.zoneId = id;
        this.entityId = entityId;
        this.boardPage = daschBoard == null ? "" : daschBoard;
        this.bonusList = bonusList;
    }

    @Override
    public String getId() {
        return zoneId;
    }


    public String getEntityId() {
        return this.entityId;
    }

    public String getBoardPage() {
        return this.boardPage;
    }

    public List<String> getLinkedBonus() {
        return this.bonusList;
    }

}
