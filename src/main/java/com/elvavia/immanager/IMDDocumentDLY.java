/*
 * Extends the document record with extra text fields for its publication, numbering, dates,
 * logistics and image URLs, plus a buy flag starting false; all of them default to empty except
 * idPublication, which starts null.
 */
package com.elvavia.immanager;

class IMDDocumentDLY extends IMDDocument {
    public String dlysDocId = "";
    public String idPublication;
    public String name = "";
    public String releaseDate = "";
    public String date = "";
    public String kioskStartDate = "";
    public String acquisitionDate = "";
    public String lastRightDate = "";
    public String periodicityCode = "";
    public String lDocId = "";
    public String lPubId = "";

    public String title = "";
    public String num = "";
    public String docNum = "";
    public String logisticId = "";
    public String logistic = "";
    public String imgSummaryURL = "";
    public String imgHightLightURL = "";
    public String coverUrl = "";
    public String format = "";
    public boolean buy = false;
}
