package com.elvavia.lne.manager.saves.datasets;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/** Un minimum nécessaire pour avoir un ensemble de données à stocker */
abstract class DataSet {

    /** Le gestionnaire de préférences qui va bien */
    protected final SharedPreferences m_prefManager;

    /** De quoi faire de bon JSON */
    protected final Gson m_jsonMagic;

    /**
     * Contexte applicatif. Important, ne pas conserver un contexte d'activité
     * au risque d'empêcher la libération fiable des instances d'activité
     */
    private final Context m_appContext;

    //---------------------------------------------------------------------------

    /**
     * Constructeur
     */
    DataSet(Application appInstance, String preferencesKey)
    {
        // Each distinct preferencesKey opens its own private preferences file, so subclasses built
        // with different keys never overwrite each other's entries.
        m_prefManager = appInstance.getSharedPreferences(preferencesKey, Context.MODE_PRIVATE);
        // One Gson per data set, used by subclasses for every JSON round trip.
        m_jsonMagic = new Gson();
        m_appContext = appInstance.getApplicationContext();
    }

    /**
     * Retourne le contexte applicatif
     *  */
    public final Context getApplicationContext()
    {
        return m_appContext;
    }

    /** Nettoie les données utilisateur (à appeler en cas de deconnexion). */
    public abstract void clearUserRelatedData();

}
