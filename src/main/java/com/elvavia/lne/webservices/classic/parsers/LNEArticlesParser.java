/*
 * Turns a JSON response into a sorted list of articles plus a total count, and extends this to
 * purchases by also collecting document identifiers. Both methods first run the inherited success
 * check, so an error response raises WebServiceException before any card is read. Each card is
 * read field by field with optional getters. Missing fields therefore become null, empty lists or
 * defaults rather than errors.
 */
package com.elvavia.lne.webservices.classic.parsers;

import android.util.Pair;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LNEArticlesParser extends LNEParser {

    public SegmentedListParsingResult<LNEArticle> pullParseArticles(JSONObject jsonObject) throws JSONException, ParseException,
            WebServiceException {
        checkSuccess(jsonObject);
        // The total comes from totalArticles, else from totalResults. optInt without a default
        // yields 0 when totalResults is absent, so a response lacking both keys reports a total of
        // 0.
        int totalArticles = jsonObject.optInt("totalArticles", -1);
        if (totalArticles == -1)
            totalArticles = jsonObject.optInt("totalResults");
        // getJSONArray throws JSONException when cards is missing or not an array, which fails the
        // whole parse.
        JSONArray jsonArrayCards = jsonObject.getJSONArray("cards");
        List<LNEArticle> articles = new ArrayList<>();
        for (int i = 0; i < jsonArrayCards.length(); ++i) {
            // Fields start at defaults so that a card whose reading throws JSONException still
            // produces an article, holding whatever was read before the exception.
            String articleId = null;
            int cardType = 0;
            Calendar date = null;
            String language = null;
            Calendar updateDate = null;
            List<String> authors = null;
            String title = null;
            String subtitle = null;
            String header = null;
            List<String> sections = null;
            String sourceURL = null;
            String sourceName = null;
            String imageURL = null;
            String caption = null;
            String htmlContent = null;
            boolean isExt = false;
            boolean isSelected = false;
            try {
                // getJSONObject throws if the element is not an object; the catch below handles
                // it, and the article is built from the initial nulls.
                JSONObject jsonArticle = jsonArrayCards.getJSONObject(i);
                // optString with a null fallback returns null when the key is absent; optInt gives
                // cardType -1 in that case.
                articleId = jsonArticle.optString("ID", null);
                cardType = jsonArticle.optInt("cardType", -1);
                String dateS = jsonArticle.optString("date", null);
                if (dateS != null) {
                    date = Calendar.getInstance();
                    // A ParseException from the date format is not caught here; it propagates and
                    // aborts the whole list, unlike JSON errors.
                    date.setTime(LNEArticle.ARTICLE_DATE_FORMAT.parse(dateS));
                }
                language = jsonArticle.optString("language", null);
                String updateDateS = jsonArticle.optString("updateDate", null);
                if (updateDateS != null) {
                    updateDate = Calendar.getInstance();
                    updateDate.setTime(LNEArticle.ARTICLE_DATE_FORMAT.parse(updateDateS));
                }
                // Both lists are created before they are filled, so a card read without error
                // always gets non-null authors and sections, possibly empty; missing entries are
                // skipped.
                authors = new ArrayList<>();
                JSONArray authorsArray = jsonArticle.optJSONArray("authors");
                if (authorsArray != null) {
                    for (int j = 0; j < authorsArray.length(); ++j) {
                        String author = authorsArray.optString(j, null);
                        if (author != null)
                            authors.add(author);
                    }
                }
                title = jsonArticle.optString("title", null);
                subtitle = jsonArticle.optString("subtitle", null);
                header = jsonArticle.optString("header", null);
                sections = new ArrayList<>();
                JSONArray sectionsArray = jsonArticle.optJSONArray("sections");
                if (sectionsArray != null) {
                    for (int j = 0; j < sectionsArray.length(); ++j) {
                        String section = sectionsArray.optString(j, null);
                        if (section != null)
                            sections.add(section);
                    }
                }
                sourceURL = jsonArticle.optString("sourceURL", null);
                sourceName = jsonArticle.optString("sourceName", null);
                imageURL = jsonArticle.optString("imageURL", null);
                caption = jsonArticle.optString("caption", null);
                htmlContent = jsonArticle.optString("HTMLContent", null);
                // ext counts as true only when it is the integer 1; a missing key defaults to 0
                // and yields false.
                isExt = jsonArticle.optInt("ext", 0) == 1;
                // optBoolean defaults to false when selected is absent.
                isSelected = jsonArticle.optBoolean("selected");
            }
            catch (JSONException exception) {
                // A JSON error on one card is printed and the loop goes on, so the partly filled
                // article is still added below.
                exception.printStackTrace();
            }
            LNEArticle article = new LNEArticle(articleId, cardType, date, language,
                    updateDate, authors, title, subtitle, header, sections, sourceURL, sourceName,
                    imageURL, caption, htmlContent, isExt, isSelected);
            articles.add(article);
        }
        // When the count is still -1, the number of parsed cards is used instead; for example,
        // three cards give a total of 3.
        if (totalArticles == -1)
            totalArticles = articles.size();
        // Sorts by LNEArticle's natural ordering, so the result order can differ from the
        // response's card order.
        Collections.sort(articles);
        // The total comes from the response and is not checked against the list size.
        return new SegmentedListParsingResult<>(articles, totalArticles);
    }

    /**
     * Reads the same object twice: once for articles via pullParseArticles, dropping its total,
     * and once for the documents array, collected into a set so duplicate identifiers collapse. A
     * missing documents array gives an empty set.
     */
    public Pair<List<LNEArticle>, Set<String>> pullParsePurchasedItems(JSONObject jsonObject) throws ParseException,
            WebServiceException, JSONException {
        List<LNEArticle> purchasedArticles = pullParseArticles(jsonObject).partialList;
        Set<String> purchasedDocuments = new HashSet<>();
        JSONArray purchasedDocumentsJSON = jsonObject.optJSONArray("documents");
        if(purchasedDocumentsJSON != null) {
            for (int i = 0; i < purchasedDocumentsJSON.length(); ++i) {
                purchasedDocuments.add(purchasedDocumentsJSON.getString(i));
            }
        }
        return new Pair<>(purchasedArticles, purchasedDocuments);
    }
}
