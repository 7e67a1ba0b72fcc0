/*
 * Fetches the press articles for one user and one edition date. process sends getPressCards with
 * the user id and the date formatted by EDITION_DATE_FORMAT. handleResponse parses the reply into
 * a list of LNEArticle objects for onPressEdition. Any JSON, parse or service error becomes
 * onPressEditionFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.webservices.classic.callbacks.PressEditionCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.providers.QueueProvider;
import com.elvavia.lne.webservices.classic.requests.UTF8JsonRequest;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the Press Edition at specified Date.
 *
 */
public class PressEditionProcessor extends Processor {

    private final String m_userId;
    /**
     * Must be non-null when process runs. It is exposed through getEditionDate, so the requested
     * date can be read back from the processor.
     */
    private final Calendar m_editionDate;

    /**
     * Nullable. Each use is guarded, so without a callback both the list and the errors are
     * dropped.
     */
    private PressEditionCallback m_callback;

    public PressEditionProcessor(QueueProvider provider, String userId,
                                 Calendar editionDate,
                                 PressEditionCallback callback) {
        super(provider);

        m_userId = userId;
        m_editionDate = editionDate;

        m_callback = callback;
    }

    public void setCallback(PressEditionCallback callback) {
        m_callback = callback;
    }

    public Calendar getEditionDate() {
        return m_editionDate;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "getPressCards");
            jsonData.put("userID", m_userId);
            // The Calendar is turned into a Date and formatted with EDITION_DATE_FORMAT, which is
            // not declared in this class.
            jsonData.put("editionDate", EDITION_DATE_FORMAT.format(m_editionDate.getTime()));

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressEditionFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onPressEditionFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // The same full-article parser is used for the last-selected list. The ParseException
            // caught below can only come from this call.
            List<LNEArticle> answer = LNEParserFactory.parseFullArticlesList(response);

            if(m_callback != null)
                m_callback.onPressEdition(answer);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressEditionFailure(e);
        } catch (ParseException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressEditionFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onPressEditionFailure(e);
        }

    }
}
