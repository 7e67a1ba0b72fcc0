/*
 * Logs a user in and then, before reporting success, fetches the user's latest selected articles
 * and favorites. process sends a loginUser request. handleResponse parses the reply into an
 * LNEUser and starts a PressLast50SelectedProcessor, with this object as that processor's
 * callback. Favorites arrive through onFavoriteRefresh, and then onPressLast50Selected or
 * onPressLast50SelectedFailure calls notifyLoginSuccess, which hands everything collected so far
 * to the LoginCallback. Any failure before the nested fetch starts goes to onLoginFailure instead,
 * and the sync flag is passed back unchanged in every callback.
 */
package com.elvavia.lne.webservices.classic.processors;

import com.elvavia.lne.manager.models.LNEArticle;
import com.elvavia.lne.manager.models.LNEUser;
import com.elvavia.lne.webservices.classic.callbacks.LoginCallback;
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
 * Logs in the User and returns up to date Data.
 *
 */
public class LoginProcessor extends Processor implements PressLast50SelectedCallback {

    private final String m_deviceId;
    private final String m_userEmail;
    private final String m_userPassword;
    /**
     * Not used for any decision here; it is passed as the first argument of every LoginCallback
     * call, so the caller gets back the value it gave the constructor.
     */
    public final boolean sync;

    /**
     * May be null. Every use is guarded, so without a callback the whole chain still runs and its
     * results are dropped. setCallback can replace it while a request is in flight.
     */
    private LoginCallback m_callback;

    /**
     * Set by handleResponse and read by gatherUpToDateData for the user id, so it must be assigned
     * before the nested fetch starts.
     */
    private LNEUser m_user;
    /**
     * These three lists stay null until the nested processor delivers them. notifyLoginSuccess
     * passes whatever is set at that moment, so on the failure path m_last50Selected reaches the
     * callback as null.
     */
    private List<LNEArticle> m_last50Selected;
    private List<LNEArticle> m_pressReviewFavorites;
    private List<LNEArticle> m_webSiteFavorites;

    public LoginProcessor(QueueProvider provider, String deviceId,
                          String userEmail, String userPassword, boolean sync,
                          LoginCallback callback) {

        super(provider);

        m_deviceId = deviceId;
        m_userEmail = userEmail;
        m_userPassword = userPassword;
        this.sync = sync;

        m_callback = callback;
    }

    public void setCallback(LoginCallback callback) {
        m_callback = callback;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            JSONObject jsonData = new JSONObject();
            // The email, password and device id all travel in the request body. The server's reply
            // is handled in handleResponse.
            jsonData.put("cmd", "loginUser");
            jsonData.put("mail", m_userEmail);
            jsonData.put("password", m_userPassword);
            jsonData.put("deviceID", m_deviceId);

            UTF8JsonRequest request =
                    new UTF8JsonRequest("https://ws.example/ws/ws.php", jsonData,
                                        this, this);
            request.setShouldCache(false);

            sendRequest(request);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onLoginFailure(sync, e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onLoginFailure(sync, exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // The parser gets the stored email and password along with the reply. Any of the three
            // checked exceptions caught below goes to onLoginFailure and stops the chain before
            // the nested fetch.
            m_user = LNEParserFactory.parseLogin(response,
                                                 m_userEmail,
                                                 m_userPassword);

            gatherUpToDateData();

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onLoginFailure(sync, e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onLoginFailure(sync, e);
        } catch (ParseException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onLoginFailure(sync, e);
        }

    }

    private void gatherUpToDateData() {
        // Reuses this processor's provider and registers this object as the callback, so the
        // results flow back into the PressLast50SelectedCallback methods below.
        PressLast50SelectedProcessor pressLast50SelectedProcessor =
                new PressLast50SelectedProcessor(getProvider(), m_user.userId, this);
        pressLast50SelectedProcessor.process();
    }

    /**
     * Called when ALL up to date data have been gathered and
     * final success can be called.
     */
    private void notifyLoginSuccess() {

        if(m_callback != null)
            m_callback.onLoginSuccess(sync, m_user,
                                      m_last50Selected,
                                      m_pressReviewFavorites,
                                      m_webSiteFavorites);

    }

    /* PressLast50SelectedCallback */

    @Override
    public void onFavoriteRefresh(List<LNEArticle> pressReviewFavorites,
                                  List<LNEArticle> webSiteFavorites) {
        // Only stores the lists and does not notify. Completion is signalled afterwards by
        // onPressLast50Selected or its failure counterpart.
        m_pressReviewFavorites = pressReviewFavorites;
        m_webSiteFavorites = webSiteFavorites;
    }

    @Override
    public void onPressLast50SelectedFailure(Throwable exception) {
        // When selection fails, still report the login as successful
        exception.printStackTrace();
        notifyLoginSuccess();
    }

    @Override
    public void onPressLast50Selected(List<LNEArticle> last50Selected) {
        // Stored before notifying so that notifyLoginSuccess includes it.
        m_last50Selected = last50Selected;
        notifyLoginSuccess();
    }

}
