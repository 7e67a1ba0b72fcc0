/*
 * Extends the document record with publication and logistic ids, formats (initially null), a
 * version defaulting to 3, and a cover URL.
 */
package com.elvavia.immanager;

class IMDDocumentPaw extends IMDDocument {
    public String idPublication;
    public String lPubId = "";
    public String logistic = "";
    public String lcode;
    public String[] docFormats = null;
    public String lDocId = "";
    public int docVer = 3;
    public String docKioskStartDate = "";
    public String docNum = "";
    public String coverUrl = "";
}
