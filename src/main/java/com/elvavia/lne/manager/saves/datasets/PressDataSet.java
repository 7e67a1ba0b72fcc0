package com.elvavia.lne.manager.saves.datasets;

import android.app.Application;
import android.content.SharedPreferences;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.saves.LNEPreferences;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PressDataSet extends DataSet
{
    /** Nombre de jours de l'historique de presse */
    public static final int MAX_DAYS_IN_HISTORY = 10;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
     */
    private static final int MILLIS_IN_DAY = 24 * 60 * 60 * 1000;
   
    public PressDataSet(Application appInstance, String preferencesKey)
    {
        super(appInstance, preferencesKey);
    }
    
    //---------------------------------------------------------------------------

    @Override
    public void clearUserRelatedData()
    {
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        // Wipes every key in this file, including the categories, which are not tied to a user.
        prefEditor.clear().apply();
    }
    
    //---------------------------------------------------------------------------

    public void saveCategories(List<LNEPressCategory> categories) {
        // Stored as a set, so the order of the categories is not kept and identical ones merge.
        Set<String> categoriesJson = new HashSet<>();
        for (LNEPressCategory category : categories) {
            categoriesJson.add(m_jsonMagic.toJson(category));
        }
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putStringSet(PressPrefKeys.PRESS_CATEGORIES, categoriesJson);
        prefEditor.apply();
    }
    
    public List<LNEPressCategory> loadCategories() {
        // Null when never saved, an empty list when an empty list was saved.
        Set<String> categoriesJson = m_prefManager.getStringSet(PressPrefKeys.PRESS_CATEGORIES, null);
        if (categoriesJson != null) {
            ArrayList<LNEPressCategory> pressCategories = new ArrayList<>();
            for (String categoryJson : categoriesJson) {
                pressCategories.add(m_jsonMagic.fromJson(categoryJson, LNEPressCategory.class));
            }
            return pressCategories;
        }
        return null;
    }
    
    /**
     * Vérifie si une date est dans l'historique de l'application. (c'est à dire
     * s'il y a des articles de cette date de sauvegardés)
     * @param date LA date à vérifier
     * @return true si des articles correspondent à cette date
     */
    public boolean areArticlesSelectedForEdition(Calendar date)
    {
        // Only the granularity of STORE_DATE_FORMAT counts: two times that format to the same
        // string match.
        String dateString = LNEPreferences.STORE_DATE_FORMAT.format(date.getTime());
        Set<String> storedDates = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITIONS_DATES, new HashSet<String>());
        
        for (String storedDate : storedDates) {
            if (storedDate.equals(dateString)) { return true; }
        }
        
        return false;
    }

    /**
     * ParseException comes from addToPressHistory when a stored date does not parse.
     */
    public void saveEditionSelection(List<LNEArticle> selection, Calendar date) throws ParseException
    {
        Set<String> selectionSet = new HashSet<>();
        for (LNEArticle article : selection) {
            m_jsonMagic.toJson(article); // NE RETIRER SOUS AUCUN PRETEXTE !
            selectionSet.add(article.id);
        }
      
        String convertedDate = LNEPreferences.STORE_DATE_FORMAT.format(date.getTime());
        // Replaces the whole selection for that date, unlike saveLast50Selected, which merges into
        // it.
        m_prefManager.edit().putStringSet(PressPrefKeys.PRESS_EDITION_PREFIX + convertedDate, selectionSet).apply();
        
        // Mise à jour dans la liste des historiques 
        Set<String> datesOfEdition = new HashSet<>();
        datesOfEdition.add(convertedDate);
        // Must run after the selection is written: if the date falls outside the history range,
        // the pruning then removes that selection again.
        addToPressHistory(datesOfEdition);
        // Must run last, because cleanSaveArticles keeps only the JSON of ids already referenced
        // in the preferences; run earlier, the new articles would be dropped.
        updateArticles(selection);
    }
    
    public List<LNEArticle> loadEditionSelections(Calendar date)
    {
        String convertedDate = LNEPreferences.STORE_DATE_FORMAT.format(date.getTime());
        Set<String> articleIds = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITION_PREFIX + convertedDate, null);
        
        if (articleIds != null) {
            // Ids whose JSON is absent from PRESS_ARTICLES are silently left out.
            return loadArticlesByIds(articleIds);
        } else {
            // Pas d'articles sélectionnés pour l'édition
            return null;
        }
    }
    
    
    /**
     * No size limit is enforced here. Articles are grouped by date, e.g. A and B on day D and C on
     * day E give {D: [A, B], E: [C]}. Each article.date must be non-null.
     */
    public void saveLast50Selected(List<LNEArticle> last50Articles) throws ParseException
    {
        Set<String> last50ArticlesIds = new HashSet<>();
        Map<String, List<String>> articlesInPressEdition = new HashMap<>();

        String date;
        for (LNEArticle article : last50Articles) {
            last50ArticlesIds.add(article.id);

            date = LNEPreferences.STORE_DATE_FORMAT.format(article.date.getTime());
            List<String> idsOfEditionArticles = articlesInPressEdition.get(date);
            if (idsOfEditionArticles == null) { idsOfEditionArticles = new ArrayList<>(); }

            idsOfEditionArticles.add(article.id);
            // The put is needed only when the list was created just above; for an existing list it
            // re-puts the same instance.
            articlesInPressEdition.put(date, idsOfEditionArticles);
        }

        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        // The last-50 set is replaced whole, while the per-date edition sets below are merged with
        // what is already stored.
        prefEditor.putStringSet(PressPrefKeys.PRESS_LAST_50_SELECTIONS, last50ArticlesIds);
        
        for (String dateOfEdition : articlesInPressEdition.keySet()) {
            // Reads the committed values; the only pending change in this editor is the last-50
            // key.
            Set<String> articlesOfEdition = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITION_PREFIX + dateOfEdition, new HashSet<String>());
            Set<String> newArticles = new HashSet<>(articlesOfEdition);
            newArticles.addAll(articlesInPressEdition.get(dateOfEdition));
            prefEditor.putStringSet(PressPrefKeys.PRESS_EDITION_PREFIX + dateOfEdition, newArticles);
        }
        
        // Applied before the pruning below, so pruning can remove the out-of-range editions merged
        // here.
        prefEditor.apply();
        
        // Mise à jour de l'historique de presse
        addToPressHistory(articlesInPressEdition.keySet());
        // After history and last-50 are stored, so cleanSaveArticles keeps these articles' JSON.
        updateArticles(last50Articles);
    }
    
    public List<LNEArticle> loadLast50Selected()
    {
        Set<String> last50ArticlesIds = m_prefManager.getStringSet(PressPrefKeys.PRESS_LAST_50_SELECTIONS, null);
        // A null id set (never saved) passes through and gives null.
        return loadArticlesByIds(last50ArticlesIds);
    }
    
    public void saveFavorites(List<LNEArticle> favoriteArticles)
    {
        Set<String> articlesIds = new HashSet<>();
        for (LNEArticle article : favoriteArticles) {
            articlesIds.add(article.id);
        }
        
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putStringSet(PressPrefKeys.PRESS_FAVORITES, articlesIds);
        prefEditor.apply();
        
        // After the id set is stored, so the new favorites' JSON is kept by cleanSaveArticles.
        updateArticles(favoriteArticles);
    }

    public List<LNEArticle> loadFavorites()
    {
        // Returns null both when no favorites were ever saved and when none of their JSON is
        // found, never an empty list.
        Set<String> favoritesIds = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, null);
    
        if (favoritesIds != null) {
            // Scans every stored article; an id without stored JSON is silently skipped.
            Set<String> allArticlesJson = m_prefManager.getStringSet(PressPrefKeys.PRESS_ARTICLES, new HashSet<String>()); 
            List<LNEArticle> favoriteArticles = new ArrayList<>();
            for (String articleJson : allArticlesJson) {
                LNEArticle article = m_jsonMagic.fromJson(articleJson, LNEArticle.class);
                if (favoritesIds.contains(article.id)) { 
                    article.favorite = true;
                    favoriteArticles.add(article);
                }
            }
            if (favoriteArticles.size() == 0) { return null; }
            else {
                Collections.sort(favoriteArticles);
                return favoriteArticles;
            }
        } else {
            return null;
        }        
    }
    
    public void addToFavorites(LNEArticle article)
    {
        Set<String> favorites = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, new HashSet<String>());
        Set<String> newFavorites = new HashSet<>(favorites);
        // Only the id is stored here; the article shows up in loadFavorites only if its JSON is
        // already in PRESS_ARTICLES.
        newFavorites.add(article.id);
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putStringSet(PressPrefKeys.PRESS_FAVORITES, newFavorites);
        prefEditor.apply();
        article.favorite = true;
    }

    public void removeFromFavorites(LNEArticle article)
    {
        Set<String> favorites = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, new HashSet<String>());
        Set<String> newFavorites = new HashSet<>(favorites);
        newFavorites.remove(article.id);
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        prefEditor.putStringSet(PressPrefKeys.PRESS_FAVORITES, newFavorites);
        prefEditor.apply();
        // An empty list merges nothing and only triggers cleanSaveArticles, which drops the JSON
        // of articles no longer referenced by last-50, favorites or history.
        updateArticles(new ArrayList<LNEArticle>());
    }
    
    /**
     * Applique les informations de favoris aux articles de la liste passée en
     * paramètres.
     * @param articles La liste d'articles
     */
    public void applyFavoritism(List<LNEArticle> articles)
    {
        Set<String> savedFavorites = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, new HashSet<String>());
        for (LNEArticle article : articles) {
            // Sets the flag both ways, clearing it for articles that are not favorites.
            article.favorite = savedFavorites.contains(article.id);
        }
    }
    
    private List<LNEArticle> loadArticlesByIds(Set<String> articlesIds)
    {        
        // Si la liste d'articles n'est pas nulle, on va la construire
        if (articlesIds != null) {
            // - On créé une nouvelle liste des Identifiants dont on retire un
            // à un à chaque fois que le sauvegarde est retrouvée
            HashSet<String> undoneIds = new HashSet<>(articlesIds);
            
            // - On charge les articles par leur JSon : il faut ensuite
            // retrouver les articles qui ont cet ID et les recréer...
            Set<String> allArticlesJson = m_prefManager.getStringSet(PressPrefKeys.PRESS_ARTICLES, new HashSet<String>());
            Set<String> favorites = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, new HashSet<String>());

            // - Création de la liste retournée
            List<LNEArticle> selectedArticles = new ArrayList<>();

            // - ... on les recréé donc
            for (String articleJson : allArticlesJson) {
                LNEArticle foundArticle = m_jsonMagic.fromJson(articleJson, LNEArticle.class);
                
                // Only the first JSON found for an id is used; its removal from undoneIds lets the
                // loop stop once all are found.
                if (undoneIds.contains(foundArticle.id)) {
                    undoneIds.remove(foundArticle.id);
                    foundArticle.favorite = favorites.contains(foundArticle.id); 
                    selectedArticles.add(foundArticle);
                }
                
                // Si on a récupéré tous les articles choisis : on stoppe là la recherche !! 
                if(undoneIds.size() == 0) { break; }
            }
            
            // Sorted by LNEArticle's natural order, not by set order.
            Collections.sort(selectedArticles);
            
            return selectedArticles;

        } else {
            return null;
        }
    }
    
    /**
     * Adds the dates, then drops every date outside the history range together with its edition
     * entry. If a stored date fails to parse, the exception leaves the editor unapplied and
     * nothing is written.
     */
    private void addToPressHistory(Set<String> dates) throws ParseException
    {
        Set<String> previousDates = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITIONS_DATES, new HashSet<String>());
        Set<String> newDatesSet = new HashSet<>(previousDates);
        newDatesSet.addAll(dates);
                
        SharedPreferences.Editor prefEditor = m_prefManager.edit();

        // Maintenant que la liste des historiques est mises à jour : on va supprimer les historiques
        // trop vieux !    
        Calendar todayCalendar = Calendar.getInstance();

        // On itère sur l'ensemble d'origine et on modifie une copie
        HashSet<String> img2newDates = new HashSet<>(newDatesSet);
        
        // Iterates over the original set and removes from the copy, so the loop never modifies the
        // set it walks.
        for (String datStrISO : newDatesSet) {
            Calendar calendar = Calendar.getInstance();
                       
            calendar.setTime(LNEPreferences.STORE_DATE_FORMAT.parse(datStrISO));
            
            if (! isWithinHistoryRange(todayCalendar, calendar)) {
                // Retrait de la liste des dates de premier niveau
                img2newDates.remove(datStrISO);
                
                // Quoi qu'il en soit : on supprime la sauvegarde qui correspond...
                prefEditor.remove(PressPrefKeys.PRESS_EDITION_PREFIX + datStrISO);
            }
        }
        
        // Stockage des enregistrements (ou non) de nouvelles dates
        prefEditor.putStringSet(PressPrefKeys.PRESS_EDITIONS_DATES, img2newDates);
        prefEditor.apply();
    }
    
    /**
     * Indique si une date est dans la plage de date couverte par l'application
     * @param now La date actuelle
     * @param test La date à tester
     * @return true si la date testée est dans la plage de l'applicaton
     */
    private boolean isWithinHistoryRange(Calendar now, Calendar test)
    {
        // The casts make the product long before multiplying: 86,400,000 * 9 = 777,600,000 ms,
        // i.e. up to 9 days before now is kept. A date after now gives a negative difference and
        // is always kept.
        return (now.getTimeInMillis()) - (test.getTimeInMillis()) <= (long) MILLIS_IN_DAY * (long) (MAX_DAYS_IN_HISTORY - 1);
    }
    
    /**
     * Fonction qui gère (merge) une nouvelle version partielle de la liste des
     * articles.
     * 
     * @param articles Les articles à merger
     */
    private void updateArticles(List<LNEArticle> articles)
    {        
        // Copied because matches are removed below; the caller's list stays intact.
        List<LNEArticle> updatedArticles = new ArrayList<>(articles);
        Set<String> currentArticlesSet = m_prefManager.getStringSet(PressPrefKeys.PRESS_ARTICLES, new HashSet<String>());
        List<LNEArticle> savedArticlesToKeep = new ArrayList<>();
        
        for (String articleJson : currentArticlesSet) {
            LNEArticle savedArticle = m_jsonMagic.fromJson(articleJson, LNEArticle.class);
            boolean upToDate = false;
            for (LNEArticle newArticle : updatedArticles) {
                // Identity is decided by LNEArticle.equals, not by comparing JSON.
                if (savedArticle.equals(newArticle)) {
                    // La version JSON de l'article correspond à la version standard : il faut comparer les dates
                    updatedArticles.remove(newArticle);
                    // On equal update dates the new version wins. Both updateDate values must be
                    // non-null.
                    if (savedArticle.updateDate.compareTo(newArticle.updateDate) <= 0) {
                        // Article plus récent
                        savedArticlesToKeep.add(newArticle);
                    } else {
                        savedArticlesToKeep.add(savedArticle);
                    }
                    upToDate = true;
                    break;
                }
            }
            if (!upToDate) {
                // L'article n'est en double ni remplacé par le nouveau... donc intouché (et peut être retiré 
                // si dans cleanSaveArticles) 
                savedArticlesToKeep.add(savedArticle);
            }
        }
        
        // On ajoute les articles réellement nouveaux (ceux qui n'ont d'équivalent dans la liste de base)
        for (LNEArticle newArticle : updatedArticles) {
            // Saved articles come first, then new ones; cleanSaveArticles keeps the first match
            // per id.
            savedArticlesToKeep.add(newArticle);
        }
        
        // On remet tout !
        cleanSaveArticles(savedArticlesToKeep);
    }
    
    /**
     * Nettoie la liste des (id d')articles qu'il faut garder dans
     * SharedPreferences.<br/>
     * 
     * Récupère les identifiants des articles des history, favoris et last50, puis
     * recherche ces articles dans la liste passée en paramètre pour n'en garder
     * que la dernière version, stockée en JSON dans SharedPreferences.<br/><br/>
     * 
     * Les articles qui ne sont plus référencés par les history, favoris ou last50
     * ne sont plus sauvegardés.
     * 
     * @param lastArticles list of LNEArticle : source plus récente d'articles
     */
    private void cleanSaveArticles(List<LNEArticle> lastArticles)
    {                      
        // Mutates lastArticles, which here is always the list built inside updateArticles.
        String idArticle;
        
        Set<String> allIds = new HashSet<>();
        
        Set<String> last50Articles = m_prefManager.getStringSet(PressPrefKeys.PRESS_LAST_50_SELECTIONS, new HashSet<String>());
        allIds.addAll(last50Articles);
        Set<String> favorites = m_prefManager.getStringSet(PressPrefKeys.PRESS_FAVORITES, new HashSet<String>());
        allIds.addAll(favorites);
        // Allons chercher tous les jours... et tous les articles !
        Set<String> datesHistory = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITIONS_DATES, new HashSet<String>());
        // Edition entries of dates pruned from the history are not read, so their articles are
        // dropped unless referenced elsewhere.
        for(String dateHist : datesHistory) {
            Set<String> articles = m_prefManager.getStringSet(PressPrefKeys.PRESS_EDITION_PREFIX+dateHist, new HashSet<String>());
            allIds.addAll(articles);
        }
        
        HashSet<String> articlesJson = new HashSet<>();

        // On recherche les articles par leurs Identifants
        for (String id : allIds) {            
            for (LNEArticle article : lastArticles) {
                idArticle = article.id;
                if (idArticle.equals(id)) {
                    // Removing and then breaking at once avoids modifying the list during its
                    // iteration, and shortens later searches.
                    lastArticles.remove(article);   // Sortie immédiate de la boucle après le retrait
                    articlesJson.add(m_jsonMagic.toJson(article));  // NE SURTOUT PAS RETIRER !!
                    break;
                }
            }
        }

       
        // On corrige la liste des jsons (la liste de strings) en remplaçant l'intégralité
        SharedPreferences.Editor prefEditor = m_prefManager.edit();
        // Replaces the whole article set, so any article not referenced by last-50, favorites or
        // history is discarded.
        prefEditor.putStringSet(PressPrefKeys.PRESS_ARTICLES, articlesJson);
        prefEditor.apply();
    }

    /** Noms des clefs utilisées par cette classe */
    private static class PressPrefKeys
    {
        public static final String PRESS_CATEGORIES = "PRESS_CATEGORIES";
        public static final String PRESS_FAVORITES = "PRESS_FAVORITES";
        public static final String PRESS_ARTICLES = "PRESS_ARTICLES";
        public static final String PRESS_LAST_50_SELECTIONS = "PRESS_LAST_50_SELECTIONS";
        public static final String PRESS_EDITIONS_DATES = "PRESS_EDITIONS_DATES";
        /** Préfixe, suivi de la date d'une édition */
        public static final String PRESS_EDITION_PREFIX = "PRESS_EDITION_";
    }
}
