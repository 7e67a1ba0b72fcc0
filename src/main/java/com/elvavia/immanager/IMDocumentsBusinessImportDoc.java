/*
 * Turns one ContentValues row of imported document data into an IMDDocumentDLY kept in mDocument,
 * flagged as not an Elvavia document. factory reads every key, copies the ones it knows into
 * document fields, then takes the file name from the name key and resets the status. Later calls
 * work on that same mDocument: updateEditableValues rewrites four text fields, setFilePath fixes a
 * shared "/common/" folder under the root path, and getDocFile and verifyDlyExist build the local
 * file and check that it exists.
 */
package com.elvavia.immanager;

import android.content.ContentValues;

import com.elvavia.IMObjects.IMDocState;
import com.elvavia.IMObjects.IMDocument;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Business manager for the document.
 */
public class IMDocumentsBusinessImportDoc extends IMDocumentsBusinessDLY {

    public IMDocumentsBusinessImportDoc( ContentValues cv ) {
        super(cv, "0");
    }

    /**
     * Builds an IMDDocumentDLY from the imported values and marks it as a non-Elvavia document.
     * Each key is tested against every branch, so a key listed twice (pubtitle, doctype,
     * dlysdocid) is simply assigned twice. Unknown keys are ignored.
     */
    @Override
    protected void factory( ContentValues cv ) {
        // A new document is built on each call, so values from any earlier factory call do not
        // carry over.
        mDocument = new IMDDocumentDLY();
        mDocument.isElvaviaDocument = false;

        // The validity flag starts true; an isValide key later in the loop writes
        // mDocument.isValide directly as the text "true" or "false".
        setIsValide(true);
        Set<String> cols = cv.keySet();
        Iterator<String> it = cols.iterator();
        while (it.hasNext() ) {
            String key = it.next();
            // The value can be null when the row stores null; the numeric branches below turn null
            // into 0 instead of parsing it.
            String value = cv.getAsString(key);

            // compareTo(...) == 0 is an exact, case-sensitive match; only the isbn and prid keys
            // are lowercased before comparing.
            if( key.compareTo("docUpdateDate") == 0 ) {
                mDocument.docUpdateDate = value;
            }
            if( key.compareTo("docReleaseDate") == 0 ) {
                ((IMDDocumentDLY)mDocument).releaseDate = value;
            }
            if( key.compareTo("docDisplayDate") == 0 ) {
                mDocument.docDisplayDate = value;
            }
            if( key.compareTo("language") == 0 ) {
                mDocument.language = value;
            }
            // Lowercasing with the default locale lets keys such as "ISBN" or "Isbn" match here.
            if( key.toLowerCase( Locale.getDefault() ).compareTo("isbn") == 0 ) {
                mDocument.isbn = value;
            }

            // covers URLS
            if( key.compareTo("imgCoverUrl") == 0 ) {
                mDocument.imgCoverUrl = value;
            }


            if( key.compareTo("pubtitle") == 0 ) {
                mDocument.pubTitle = value;
            }

            if( key.compareTo("expectedsize") == 0 ) {
                // Long.valueOf throws NumberFormatException on text that is not a number, which
                // ends the whole import; null gives 0.
                mDocument.expectedSize = (value == null) ? 0 : Long.valueOf(value);
            }

            if( key.compareTo("authors") == 0 ) {
                mDocument.authors = value;
            }

            if( key.compareTo("category") == 0 ) {
                mDocument.category = value;
            }

            if( key.compareTo("otherParams") == 0 ) {
                mDocument.otherParams = value;
            }

            if( key.compareTo("doctitle") == 0 ) {
                mDocument.docTitle = value;
            }

            if( key.compareTo("isFree") == 0 ) {
                mDocument.isFree = (value == null) ? 0 : Integer.parseInt(value);
            }

            if( key.compareTo("doctype") == 0 ) {
                mDocument.docType = value;
            }

            if( key.compareTo("nbDwl") == 0 ) {
                // Null gives 0, as for isFree. Integer.parseInt throws NumberFormatException
                // on non-numeric text. The same applies to docDwlAuth.
                mDocument.nbDwl = (value == null) ? 0 : Integer.parseInt(value);
            }

            // Both appleProductId and productId write productId, so when a row has both, the key
            // the keySet iteration reaches last decides the value.
            if( key.compareTo("appleProductId") == 0 ) {
                mDocument.productId = value;
            }
            if( key.compareTo("productId") == 0 ) {
                mDocument.productId = value;
            }


            if( key.compareTo("ojdUrl") == 0 ) {
               mDocument.ojdUrl = value;
            }

            // Both pubShortPonderation and pubSortPonderation fill pubShortPonderation, and as
            // with productId the later key in iteration order wins.
            if( key.compareTo("pubShortPonderation") == 0 ) {
               mDocument.pubShortPonderation = (value == null) ? 0 : Integer.parseInt(value);
            }
            if( key.compareTo("pubSortPonderation") == 0 ) {
               mDocument.pubShortPonderation = (value == null) ? 0 : Integer.parseInt(value);
            }

            if( key.compareTo("docEnrichment") == 0 ) {
                // The incoming value is ignored; this key only clears docEnrichment.
                mDocument.docEnrichment = null;
            }

            if( key.compareTo("docId") == 0 ) {
                mDocument.docid = value;
            }

            if( key.compareTo("docCredit") == 0 ) {
               mDocument.docCredit = (value == null) ? 0 : Integer.parseInt(value);
            }

            if( key.compareTo("lid") == 0 ) {
                mDocument.lId = value;
            }

            if( key.toLowerCase( Locale.getDefault() ).compareTo("prid") == 0 ) {
                mDocument.pRid = value;
            }

            if( key.compareTo("_id") == 0 ) {
                mDocument.id = value;
            }

            if( key.compareTo("date") == 0 ) {
                ((IMDDocumentDLY)mDocument).date = value;
            }

            if( key.compareTo("docKioskStartDate") == 0 ) {
                ((IMDDocumentDLY)mDocument).kioskStartDate = value;
            }

            if( key.compareTo("dlysdocid") == 0 ) {
               ((IMDDocumentDLY)mDocument).dlysDocId = value;
            }

            if( key.compareTo("acquisitionDate") == 0 ) {
               ((IMDDocumentDLY)mDocument).acquisitionDate = value;
            }

            if( key.compareTo("lastRightDate") == 0 ) {
                ((IMDDocumentDLY)mDocument).lastRightDate = value;
            }

            if( key.compareTo("periodicityCode") == 0 ) {
                ((IMDDocumentDLY)mDocument).periodicityCode = value;
            }

            if( key.compareTo("coverUrl") == 0 ) {
                ((IMDDocumentDLY)mDocument).coverUrl = value;
            }

            if( key.compareTo("dlysdocid") == 0 ) {
                ((IMDDocumentDLY)mDocument).dlysDocId = value;
            }

            if( key.compareTo("ldocid") == 0 ) {
                ((IMDDocumentDLY)mDocument).lDocId = value;
            }

            if( key.compareTo("pubid") == 0 ) {
                mDocument.pubId = value;
            }

            if( key.compareTo("lpubid") == 0 ) {
                ((IMDDocumentDLY)mDocument).lPubId = value;
            }

            if( key.compareTo("idPublication") == 0 ) {
                ((IMDDocumentDLY)mDocument).idPublication = value;
            }

            if( key.compareTo("pubtitle") == 0 ) {
                mDocument.pubTitle = value;
            }

            if( key.compareTo("name") == 0 ) {
                ((IMDDocumentDLY)mDocument).name = value;
            }

            if( key.compareTo("title") == 0 ) {
                ((IMDDocumentDLY)mDocument).title = value;
            }

            if( key.compareTo("num") == 0 ) {
                ((IMDDocumentDLY)mDocument).num = value;
            }

            if( key.compareTo("docnum") == 0 ) {
                ((IMDDocumentDLY)mDocument).docNum = value;
            }

            if( key.compareTo("logisticid") == 0 ) {
                ((IMDDocumentDLY)mDocument).logisticId = value;
            }

            if( key.compareTo("logistic") == 0 ) {
                ((IMDDocumentDLY)mDocument).logistic = value;
            }

            if( key.compareTo("imgSummaryURL") == 0 ) {
                ((IMDDocumentDLY)mDocument).imgSummaryURL = value;
            }

            if( key.compareTo("imgHightLightURL") == 0 ) {
                ((IMDDocumentDLY)mDocument).imgHightLightURL = value;
            }

            if( key.compareTo("doctype") == 0 ) {
                mDocument.docType = value;
            }

            if( key.compareTo("rid") == 0 ) {
                mDocument.rid = value;
            }

            if( key.compareTo("format") == 0 ) {
                ((IMDDocumentDLY)mDocument).format = value;
            }

            // Only the exact text "0" gives "false"; any other value, null included, gives "true".
            // For example "1" gives "true" and "false" also gives "true".
            if( key.compareTo("isValide") == 0 ) {
                if ("0".equals(value)) mDocument.isValide = "false";
                else mDocument.isValide = "true";
            }

            if( key.compareTo("update_date") == 0 ) {
                mDocument.update_date = value;
            }

            if( key.compareTo("status") == 0 ) {
                // This parsed status does not last, because the step after the loop sets status to
                // Undefine.
                mDocument.status = IMDocState.stringToEnum(value);
            }

            if( key.compareTo("docDwlAuth") == 0 ) {
                mDocument.docDwlAuth = (value == null) ? 0 : Integer.parseInt( value );
            }

            if( key.compareTo("rubriks") == 0 ) {
                // Rubriks go through setRubriks rather than a direct field assignment.
                setRubriks( value );
            }
        }

        // The stored file name comes from the name key, and getDocFile later appends it to the
        // file path.
        setFileName( ((IMDDocumentDLY)mDocument).name );
        // The status is forced to Undefine after every key is read, so an imported status key
        // never survives factory.
        mDocument.status = IMDocState.Status.Undefine;
    }

    /**
     * Update the title, the doctitle, the authors and the release date of the DLYDocument.
     */
    @Override
    public void updateEditableValues(ContentValues newValues) {
        // Only title, doctitle, authors and docReleaseDate are applied; other keys are ignored,
        // and a null value clears its field.
        Set<String> cols = newValues.keySet();
        Iterator<String> it = cols.iterator();
        while (it.hasNext() ) {
            String key = it.next();
            String value = newValues.getAsString(key);

            if( key.compareTo("title") == 0 ) {
                ((IMDDocumentDLY)mDocument).title = value;
            }

            if( key.compareTo("doctitle") == 0 ) {
                mDocument.docTitle = value;
            }

            if( key.compareTo("authors") == 0 ) {
                mDocument.authors = value;
            }

            if( key.compareTo("docReleaseDate") == 0 ) {
                ((IMDDocumentDLY)mDocument).releaseDate = value;
            }
        }


    }


    @Override
    public String labelForDocument(String editionOPC, IMDocument.InfoDisplayMode mode, Locale locale ) {
        // The label is editionOPC unchanged; mode and locale do not affect it.
        return editionOPC ;
    }

    @Override
    public File getDocFile() {
            // A new File is built and stored on each call, with no separator added between path
            // and name. For example a path of "/data/common/" and a name of "a.pdf" give
            // "/data/common/a.pdf", so the path must end with "/".
            mDocument.docFile = new File( getFilePath() + mDocument.fileName);
            return mDocument.docFile;
    }

    /**
     * Set the isDownloaded value to true if the file exists, false otherwise
     */
    @Override
    public void verifyDlyExist() {
        // getDocFile here always returns a new File, so the null check passes and the flag follows
        // f.exists().
        File f = getDocFile();
        if( f != null ) setIsDownloaded( f.exists() );
    }

    @Override
    public String getFileCoverPath() {
        // Unlike filePath, this path has no trailing slash. A root of "/sd/app" and a covers
        // folder of "covers" give "/sd/app/covers".
        return mRootPath + "/" + mCoversDir;
    }

    @Override
    public void setFilePath( String rootPath, String userName ) {
        // The root is kept for getFileCoverPath.
        mRootPath = rootPath;
        // userName is not used, so every user gets the same folder. For example a rootPath of
        // "/sd/app" gives "/sd/app/common/", whose trailing slash getDocFile relies on.
        mDocument.filePath = rootPath + "/common/";
    }

}
