/*
 * Builds category lists from JSON responses after the inherited success check. Web categories are
 * numbered from 1 in response order, and a synthetic homepage entry goes first, whose count sums
 * the others. Press categories keep their array index as their number and carry a string value
 * instead of a count.
 */
package com.elvavia.lne.webservices.classic.parsers;

import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.manager.models.LNEWebCategory;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LNECategoriesParser extends LNEParser {

    public List<LNEWebCategory> pullParseWebSiteCategories(JSONObject jsonObject)
            throws JSONException, WebServiceException {
        checkSuccess(jsonObject);
        JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");
        List<LNEWebCategory> webCategories = new ArrayList<>();
        int totalArticles = 0;
        boolean hasUnknownTotalArticles = false;
        for(int i = 0; i < jsonArrayCategories.length(); ++i) {
            JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
            // getString throws when categoryID or categoryTitle is missing, which fails the whole
            // list.
            String categoryId = jsonCategory.getString("categoryID");
            String categoryTitle = jsonCategory.getString("categoryTitle");
            String totalArticlesS = jsonCategory.optString("totalArticles", null);
            Integer catArticleCount;
            if(totalArticlesS != null) {
                // Integer.valueOf throws NumberFormatException on a non-numeric count; that
                // exception is unchecked and not declared here.
                catArticleCount = Integer.valueOf(totalArticlesS);
                totalArticles += catArticleCount;
            }
            else {
                hasUnknownTotalArticles = true;
                catArticleCount = null;
            }
            LNEWebCategory category = new LNEWebCategory(categoryId, categoryTitle, i + 1, catArticleCount);
            webCategories.add(category);
        }
        // A single category without a count sets the homepage total to Integer.MAX_VALUE. For
        // example, counts 5, 7 and one missing give MAX_VALUE, while 5 and 7 alone give 12.
        if(hasUnknownTotalArticles)
            totalArticles = Integer.MAX_VALUE;
        // The homepage uses id "0" and number 0 and is inserted first. This shifts the parsed
        // categories to indexes 1 and up, matching their numbers.
        LNEWebCategory homepage = new LNEWebCategory("0", "Accueil", 0, totalArticles);
        webCategories.add(0, homepage);
        return webCategories;
    }

    public List<LNEPressCategory> pullParsePressCategories(JSONObject jsonObject)
            throws JSONException, WebServiceException {
        checkSuccess(jsonObject);
        JSONArray jsonArrayCategories = jsonObject.getJSONArray("categories");
        List<LNEPressCategory> pressCategories = new ArrayList<>();
        for(int i = 0; i < jsonArrayCategories.length(); ++i) {
            JSONObject jsonCategory = jsonArrayCategories.getJSONObject(i);
            String categoryId = jsonCategory.getString("categoryID");
            String categoryTitle = jsonCategory.getString("categoryTitle");
            // A missing categoryValues defaults to the string "0". Numbering here starts at 0,
            // since no homepage entry is added.
            String categoryValue = jsonCategory.optString("categoryValues", "0");
            LNEPressCategory category = new LNEPressCategory(categoryId, categoryTitle, i, categoryValue);
            pressCategories.add(category);
        }
        return pressCategories;
    }
}
