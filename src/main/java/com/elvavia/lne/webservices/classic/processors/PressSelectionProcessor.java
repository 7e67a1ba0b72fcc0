/*
 * Uploads the selected and favorite flags of a set of articles for one user and edition date.
 * process serialises each LNEArticle into a card object inside an updatePressCards request.
 * handleResponse only checks the reply through parseSuccess and then calls
 * onPressSelectionUploaded with no data. Every error, from building the JSON to the server reply,
 * goes to onPressSelectionFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.PressSelectionCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the article's selection state (selected and/or favorite)
 * in the backend.
 *
 */
public class PressSelectionProcessor extends Processor {

    private final String m_userId;
    private final Calendar m_editionDate;
    /**
     * Read once, when process builds the request. It must be non-null, and an empty list sends an
     * empty cards array.
     */
    private final List<LNEArticle> m_pressArticles;

    /**
     * Nullable. Each use is guarded.
     */
    private PressSelectionCallback m_callback;

    public PressSelectionProcessor(QueueProvider provider, String userId, Calendar editionDate,
                                   List<LNEArticle> pressArticles,
                                   PressSelectionCallback callback) {
        super(provider);

        m_userId = userId;
        m_editionDate = editionDate;
        m_pressArticles = pressArticles;

        m_callback = callback;
    }

    public void setCallback(PressSelectionCallback callback) {
        m_callback = callback;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "updatePressCards");
            jsonData.put("userID", m_userId);
            // Formatted the same way as in PressEditionProcessor, so an upload and a fetch for the
            // same Calendar send the same editionDate string. m_editionDate must be non-null.
            jsonData.put("editionDate", EDITION_DATE_FORMAT.format(m_editionDate.getTime()));

            JSONArray cards = new JSONArray();

            JSONObject jsonCard;

            // Each article adds one card. For example, an article with id 12, selected true and
            // favorite false becomes a card with cardID 12, cardSelected true and cardFavorite
            // false. Every article in the list is sent, whether or not its flags changed.
            for(LNEArticle article:m_pressArticles) {
                jsonCard = new JSONObject();
                jsonCard.put("cardID", article.id);
                jsonCard.put("cardSelected", article.selected);
                jsonCard.put("cardFavorite", article.favorite);

                cards.put(jsonCard);
            }

            jsonData.put("cards", cards);

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressSelectionFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onPressSelectionFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // Success means only that parseSuccess did not throw. Its return value is not used.
            LNEParserFactory.parseSuccess(response);

            if(m_callback != null)
                m_callback.onPressSelectionUploaded();

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressSelectionFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressSelectionFailure(e);
        }

    }
}
