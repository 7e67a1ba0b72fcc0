/*
 * Sends a user's chosen interest for each press category to the backend and reports whether the
 * server accepted it. process turns each LNEPressCategory into a small JSON object inside an
 * updatePressCategories request. handleResponse only checks the reply for success through
 * LNEParserFactory.parseSuccess, so the success callback carries no data. JSON and service errors,
 * including transport errors, go to onPressCategoriesUpdateFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesUpdateCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates the User's Selection of Interests by asking the backend to
 * put it in its database.
 *
 */
public class PressCategoriesUpdateProcessor extends Processor {

    private final String m_userId;
    /**
     * Stored as given and read only when process runs, so its contents at that moment are what get
     * sent. It must be non-null, because the loop iterates it directly.
     */
    private final List<LNEPressCategory> m_pressCategories;

    /**
     * Nullable. Each use is guarded.
     */
    private PressCategoriesUpdateCallback m_callback;

    public PressCategoriesUpdateProcessor(QueueProvider provider, String userId,
                                          List<LNEPressCategory> pressCategories,
                                          PressCategoriesUpdateCallback callback) {
        super(provider);

        m_userId = userId;
        m_pressCategories = pressCategories;

        m_callback = callback;
    }

    public void setCallback(PressCategoriesUpdateCallback callback) {
        m_callback = callback;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "updatePressCategories");
            jsonData.put("userID", m_userId);

            JSONArray categories = new JSONArray();

            JSONObject jsonCategory;

            // Each category becomes one entry. For example, two categories with ids 3 and 7 give
            // an array of two objects, each pairing categoryID with that category's
            // currentInterestId under categoryValues. An empty list sends an empty array.
            for(LNEPressCategory category:m_pressCategories) {
                jsonCategory = new JSONObject();
                jsonCategory.put("categoryID", category.id);
                jsonCategory.put("categoryValues", category.currentInterestId);

                categories.put(jsonCategory);
            }

            // The array is attached only after the loop. A JSONException on any category stops the
            // whole request and reports a failure.
            jsonData.put("categories", categories);

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesUpdateFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onPressCategoriesUpdateFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // Called only for its exceptions, and any return value is ignored.
            // onPressCategoriesUpdated fires only when this returns without throwing.
            LNEParserFactory.parseSuccess(response);

            if(m_callback != null)
                m_callback.onPressCategoriesUpdated();

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesUpdateFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesUpdateFailure(e);
        }

    }
}
