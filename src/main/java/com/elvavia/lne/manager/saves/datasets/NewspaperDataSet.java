/*
 * Keeps newspaper documents in a private SharedPreferences file: a string set under DOC_IDS lists
 * the saved ids, and each document's JSON is stored under DOC_ followed by its id. Building the
 * data set first makes sure the shared SingletonManager exists, set up with the app's internal
 * files directory as storage root and a listener whose callbacks do nothing except log errors.
 * saveDocument and removeDocument change a copy of the stored id set and write it together with
 * the document entry in one editor. Clearing user data deletes each loaded document's downloaded
 * files before wiping the whole preference file.
 */
package com.elvavia.lne.manager.saves.datasets;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvavia.IMObjects.IMMError;
import com.elvavia.immanager.IMCatalog;
import com.elvavia.immanager.LNEDocument;
import com.elvavia.immanager.SingletonManager;
import com.elvavia.listeners.ManagerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewspaperDataSet extends DataSet
{
    //-------------------------------------------------------------------------------------
    
    private static final String TAG = "NewspaperDataSet";

    /**
     * Initializes only when no instance exists yet, so later calls, including those from each new
     * NewspaperDataSet, keep the first manager and its listener.
     */
    public static void initManager(Context app)
    {
        //Nécessaire pour les docs...
        if(SingletonManager.instance() == null) {
            SingletonManager.initialize(app,
                                        getRootStorage(app),
                                        SingletonManager.TypeManager.DLYMANAGER,
                                        1);
            SingletonManager.instance().setListener(new EmptyMgrListener());
        }
    }
    
    public static final String getRootStorage(Context p_app)
    {
        // Absolute path of the app's private files directory, used as the manager's storage root.
        return p_app.getFilesDir().getAbsolutePath();
    }
    
    //-------------------------------------------------------------------------------------
    
    public NewspaperDataSet(Application appInstance, String preferencesKey)
    {
        super(appInstance, preferencesKey);
        
        // Runs after super, which has stored the application context returned here.
        initManager(getApplicationContext());
    }
    
    //---------------------------------------------------------------------------

    @Override
    public void clearUserRelatedData()
    {
        // Documents must be read before the clear below, since once the id set and JSON entries
        // are gone their downloaded files could no longer be located.
        List<LNEDocument> allDocs = loadDocuments();
        for(LNEDocument doc : allDocs){
            doc.deleteAllRelatedDwlFiles();
        }
        // clear removes every key of this preference file, not only DOC_IDS and the DOC_ entries.
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        // Docs seulement
        prefEditor.clear().apply();
    }
    
    //---------------------------------------------------------------------------
    
    /** Stocke un document */
    public void saveDocument(LNEDocument document)
    {
        // The set returned by getStringSet must not be modified, so it is copied before adding;
        // the empty default covers the first save. Saving an id already present leaves the set as
        // is and overwrites its JSON.
        Set<String> ids = m_prefManager.getStringSet(NewspaperPrefKeys.DOC_IDS, new HashSet<String>());
        Set<String> newIds = new HashSet<>(ids);
        Log.d(TAG, "adding doc "+document.getId());
        newIds.add(document.getId());
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        String json = LNEDocument.toJson(document);
        prefEditor.putStringSet(NewspaperPrefKeys.DOC_IDS, newIds);
        prefEditor.putString(NewspaperPrefKeys.DOC_PREFIX + document.getId(), json);
        prefEditor.apply();
    }
    
    /** Charge les documents */
    public List<LNEDocument> loadDocuments()
    {
        // Données à retourner à la fin
        List<LNEDocument> docList = new ArrayList<>();

        // Récupération des Ids des docs à charger
        Set<String> allDocIds = m_prefManager.getStringSet(NewspaperPrefKeys.DOC_IDS, new HashSet<String>());
        
        // Ids come from a set, so the returned list follows no defined order.
        for (String docId : allDocIds) {
            // Récupération du JSON pour ce document
            String docJson = m_prefManager.getString(NewspaperPrefKeys.DOC_PREFIX + docId, null);

            // Si le JSON est joignable, on créé l'objet
            if (docJson != null) {
                docList.add(LNEDocument.fromJson(docJson));
            } else {
                // An id whose JSON is missing is only logged; it stays in DOC_IDS and is skipped
                // on every load.
                Log.w(TAG, "doc "+docId+" save was lost");
            }
        }
        
        return docList;
    }
    
    /** Supprime un document */
    public void removeDocument(LNEDocument document)
    {
        // Same copy-then-write rule as saveDocument; removing an unknown id rewrites an unchanged
        // set.
        Set<String> ids = m_prefManager.getStringSet(NewspaperPrefKeys.DOC_IDS, new HashSet<String>());
        Set<String> newIds = new HashSet<>(ids);
        newIds.remove(document.getId());
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putStringSet(NewspaperPrefKeys.DOC_IDS, newIds);
        prefEditor.remove(NewspaperPrefKeys.DOC_PREFIX + document.getId());
        prefEditor.apply();
    }

    //-------------------------------------------------------------------------------------

    /** Noms des clefs utilisées par cette classe */
    private class NewspaperPrefKeys
    {
        /** IDs des numéros de journaux complets sauvegardés */
        private static final String DOC_IDS = "DOC_IDS";
        
        /** Préfixe de la clef d'un document : l'identifiant du document est
         * ajouté à la suite de "DOC_"
         */
        private static final String DOC_PREFIX = "DOC_";
    }
    
    /**
     * Listener given to SingletonManager by initManager; only onError reacts, by logging the error
     * type.
     */
    public static class EmptyMgrListener implements ManagerListener
    {
        public EmptyMgrListener() {
        }

        // ------------------------------------------------------------------ //
        public void loginFinished() {

        }

        public void logOffFinished() {

        }

        public void onGetCatalogFinished(IMCatalog catalog, int p_cdRes,
                                         String p_dlyNography) {

        }

        public void onGetCatalogStarted(int flag) {

        }

        public void onRequestCatalogFinished(int flag) {

        }

        public void onRequestCatalogStarted(int flag) {

        }

        public void purchaseFinished() {

        }

        public void onError(IMMError.Type cdError) {
            Log.e(getClass().getSimpleName(), "onError(IMMError.Type."+cdError+")");
        }
    }

}
