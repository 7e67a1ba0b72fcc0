/*
 * Fetches the press categories for one user and returns them through PressCategoriesCallback.
 * process sends getPressCategories with the user id. handleResponse parses the reply, and a null
 * result is reported as a failure rather than as an empty success. Errors from building the
 * request, from transport and from parsing all end in onPressCategoriesFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEPressCategory;
import com.elvavia.lne.webservices.classic.callbacks.PressCategoriesCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the Press Categories and the associated Interests.
 *
 */
public class PressCategoriesProcessor extends Processor {

    /**
     * The only request parameter besides the command name.
     */
    private final String m_userId;

    /**
     * Nullable. Each use is guarded, and setCallback can replace it before the reply arrives.
     */
    private PressCategoriesCallback m_callback;

    public PressCategoriesProcessor(QueueProvider provider, String userId,
                                    PressCategoriesCallback callback) {
        super(provider);

        m_userId = userId;
        m_callback = callback;
    }

    public void setCallback(PressCategoriesCallback callback) {
        m_callback = callback;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "getPressCategories");
            jsonData.put("userID", m_userId);

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onPressCategoriesFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            List<LNEPressCategory> answer =
                    LNEParserFactory.parsePressCategories(response);

            // With no callback set, the parsed answer is discarded, and that includes the denied
            // case.
            if(m_callback != null) {
                // A null from the parser is treated as the server refusing the request, so the
                // callback gets an exception with a fixed message instead of a null list.
                if (answer != null)
                    m_callback.onPressCategories(answer);
                else {
                    Exception exception = new Exception("Press Categories gathering denied by server");
                    m_callback.onPressCategoriesFailure(exception);
                }
            }

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressCategoriesFailure(e);
        }

    }

}
