package com.elvavia.immanager;

import android.content.ContentValues;

/**
 * Reçoit le résultat d'un traitement sous forme de ContentValues
 */
public interface IMCatalogListener {
    /**
     * The whole result arrives in a single call.
     */
    void onProcess(ContentValues result);
}
