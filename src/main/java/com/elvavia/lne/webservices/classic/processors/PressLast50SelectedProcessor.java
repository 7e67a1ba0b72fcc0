/*
 * Fetches a user's most recently selected articles. It builds on FavoriteRefreshProcessor, which
 * supplies m_userId and m_callback. The request is built in processAfterRefresh, an override of a
 * FavoriteRefreshProcessor hook, so when it runs is decided by that class. LoginProcessor starts
 * it through the inherited process. Replies are parsed into LNEArticle lists for
 * onPressLast50Selected, and every error ends in onPressLast50SelectedFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.PressLast50SelectedCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the 50 latest selected articles.
 *
 */
public class PressLast50SelectedProcessor extends FavoriteRefreshProcessor<PressLast50SelectedCallback> {

    public PressLast50SelectedProcessor(QueueProvider provider, String userId,
                                        PressLast50SelectedCallback callback) {
        super(provider, userId, callback);
    }

    /**
     * Writes the inherited field directly, replacing the callback used both by the request failure
     * paths and by the later parse step.
     */
    @Override
    public void setCallback(PressLast50SelectedCallback callback) {
        m_callback = callback;
    }

    /* FavoriteRefreshProcessor */

    @Override
    public void processAfterRefresh() {

        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "getLastSelectedCards");
            // Only the user id is sent. No count parameter goes with it, so the number of articles
            // returned is up to the server.
            jsonData.put("userID", m_userId);

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressLast50SelectedFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onPressLast50SelectedFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // Same parser as the press edition reply. The ParseException caught below comes from
            // this call.
            List<LNEArticle> answer = LNEParserFactory.parseFullArticlesList(response);

            if(m_callback != null)
                m_callback.onPressLast50Selected(answer);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressLast50SelectedFailure(e);
        } catch (ParseException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressLast50SelectedFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressLast50SelectedFailure(e);
        }

    }

}
