package com.elvavia.lne.manager.saves.datasets;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Pair;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GlobalDataSet extends DataSet
{
    
    public GlobalDataSet(Application parentApp, String prefKey)
    {
        super(parentApp, prefKey);
    }
    
    //---------------------------------------------------------------------------

    @Override
    public void clearUserRelatedData()
    {
        // Only the user and purchase entries are removed; the first-launch flag and the font
        // coefficient survive a logout.
        SharedPreferences.Editor prefEditor = m_prefManager.edit();

        prefEditor.remove(GlobalPrefKeys.USER);
        prefEditor.remove(GlobalPrefKeys.PURCHASED_ARTICLES);
        prefEditor.remove(GlobalPrefKeys.PURCHASED_DOCS_IDS);
        
        // apply() updates the in-memory values at once and writes to disk later, so a read right
        // after this already sees the removals.
        prefEditor.apply();
    }
    
    //---------------------------------------------------------------------------
    
    /**
     * Vérifie juste si l'application a déjà été lancée (false lors d'une
     * première utilisation).
     */
    public boolean hasAlreadyBeenLaunched()
    {
        // Defaults to false when the key was never written, which is the first-run case.
        return m_prefManager.getBoolean(GlobalPrefKeys.HAS_ALREADY_BEEN_LAUNCHED, false);
    }
    
    /** A appeler uniquement si hasAlreadyBeenLaunched vaut false */
    public void firstLaunchFinished()
    {
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putBoolean(GlobalPrefKeys.HAS_ALREADY_BEEN_LAUNCHED, true);
        prefEditor.apply();
    }
    
    //-------------------------------------------------------------------------------------
    
    /** Charge l'utilisateur */
    public LNEUser loadUser()
    {
        // Passes null to LNEUser.fromJson when no user was ever saved.
        return LNEUser.fromJson(m_prefManager.getString(GlobalPrefKeys.USER, null));
    }
    
    /** 
     * Stocke l'utilisateur.
     * Attention, ne supprime pas les préférences utiles pour l'application (ordre d'affichages, etc....)
     **/
    public void saveUser(LNEUser user)
    {
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putString(GlobalPrefKeys.USER, LNEUser.toJson(user));
        prefEditor.apply();
    }
    
    /** 
     * Charge le paramètre de zoom du texte dans les articles.
     * @return coef de zoom (1.0 par défaut => taille de texte normal).
     */
    public float loadArticleFontResizeCoef()
    {
        // Defaults to 1.0 when never saved, i.e. no zoom.
        return m_prefManager.getFloat(GlobalPrefKeys.ARTICLE_FONT_RESIZE_COEF, 1.f);
    }
    
    /**
     * Change le coef de zoom des articles.
     * @param coef coef à stocker
     */
    public void saveArticleFontResizeCoef(float coef)
    {
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putFloat(GlobalPrefKeys.ARTICLE_FONT_RESIZE_COEF, coef);
        prefEditor.apply();
    }

    /**
     * Charge la liste des articles achetés et les identifiants des documents
     * achetés.
     * @return Les articles achetés et les identifiants des documents achetés
     */
    public Pair<List<LNEArticle>, Set<String>> loadPurchases()
    {
        // Null here, not an empty list, means purchases were never saved; a saved empty list comes
        // back as an empty list.
        Set<String> articlesJsonSet = m_prefManager.getStringSet(GlobalPrefKeys.PURCHASED_ARTICLES, null);
        List<LNEArticle> articlesList = null;
        
        if (articlesJsonSet != null) {
            articlesList = new ArrayList<>();
            for (String articleJson : articlesJsonSet) {
                // The list follows the set's iteration order, not the order given to
                // savePurchases.
                articlesList.add(m_jsonMagic.fromJson(articleJson, LNEArticle.class));
            }
        }

        Set<String> purchasedDocsIds = m_prefManager.getStringSet(GlobalPrefKeys.PURCHASED_DOCS_IDS, null);
        
        if (purchasedDocsIds != null) {
            // Création d'un ensemble dont on est sûr qu'il est modifiable pour l'appelant
            purchasedDocsIds = new HashSet<>(purchasedDocsIds);
        }
        
        return new Pair<>(articlesList, purchasedDocsIds);
    }
    
    /**
     * Stocke les achats
     */
    public void savePurchases(List<LNEArticle> allPurchasedArticles, Set<String> purchasedDocumentsIds)
    {
        SharedPreferences.Editor prefEditor = m_prefManager.edit();

        // Articles are stored as a set of JSON strings, so two articles with identical JSON
        // collapse into one and their order is lost.
        Set<String> jsonizedArticles = new HashSet<>();
        for (LNEArticle article : allPurchasedArticles) {
            jsonizedArticles.add(m_jsonMagic.toJson(article));
        }
        
        prefEditor.putStringSet(GlobalPrefKeys.PURCHASED_ARTICLES, jsonizedArticles);
        // Both arguments must be non-null: a null list fails in the loop above and a null set
        // fails in the HashSet copy.
        prefEditor.putStringSet(GlobalPrefKeys.PURCHASED_DOCS_IDS, new HashSet<>(purchasedDocumentsIds));
        prefEditor.apply();
    }
    

    /** Clefs utilisées spécifiquement pour cette classe */
    private static class GlobalPrefKeys
    {
        public static final String PURCHASED_DOCS_IDS = "PURCHASED_DOCS_IDS";
        public static final String PURCHASED_ARTICLES = "PURCHASED_ARTICLES";
        public static final String HAS_ALREADY_BEEN_LAUNCHED = "HAS_ALREADY_BEEN_LAUNCHED";
        public static final String USER = "USER";
        public static final String ARTICLE_FONT_RESIZE_COEF = "ARTICLE_FONT_RESIZE_COEF";
    }
}
