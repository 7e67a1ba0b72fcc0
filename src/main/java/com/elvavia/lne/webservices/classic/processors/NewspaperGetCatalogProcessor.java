/*
 * Requests the document catalog for the current device and turns the reply into LNEDocument
 * objects tied to a storage location. process builds a nested JSON payload: the device identity
 * from IMDevice, wrapped in an anonymous auth block that Crypto encrypts and hex-encodes, plus
 * ordering parameters and app metadata. The request posts to the AppConfig URL and gets a raw
 * string back. The anonymous listener parses that string into JSON, passes it to handleResponse,
 * then calls done. Parsed documents go to onGetCatalog, and errors while building, parsing or
 * interpreting the reply go to onGetCatalogFailure.
 */
package com.elvavia.lne.webservices.classic.processors;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elvavia.adeliveryappconfig.AppConfig;
import com.elvavia.common.deviceutility.IMDevice;
import com.elvavia.common.deviceutility.InfoForSignature;
import com.elvavia.immanager.LNEDocument;
import com.elvavia.lne.utils.data.AppInfoUtils;
import com.elvavia.lne.utils.data.Crypto;
import com.elvavia.lne.webservices.classic.LNERequestQueue;
import com.elvavia.lne.webservices.classic.callbacks.NewspaperGetCatalogCallback;
import com.elvavia.lne.webservices.classic.exceptions.WebServiceException;
import com.elvavia.lne.webservices.classic.parsers.LNEParserFactory;
import com.elvavia.lne.webservices.classic.requests.ImmUTF8StringRequest;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the magazine's catalog.
 *
 */
public class NewspaperGetCatalogProcessor extends Processor {

    /**
     * Used both to initialise IMDevice and to read this app's version name from the package
     * manager.
     */
    private final Context m_appContext;
    /**
     * Given to parseDocuments with every reply and exposed through getDocStorage.
     */
    private final String m_docStorage;

    /**
     * Nullable. Each use is guarded, so without a callback both results and errors are dropped.
     */
    private NewspaperGetCatalogCallback m_callback;

    public NewspaperGetCatalogProcessor(LNERequestQueue queue,
                        NewspaperGetCatalogCallback callback, Context appContext, String docStorage) {
        // Built on an LNERequestQueue passed in directly, not on a QueueProvider.
        super(queue);

        m_callback = callback;
        m_appContext = appContext;
        m_docStorage = docStorage;
    }
    public String getDocStorage() {
        return m_docStorage;
    }

    public void setCallback(NewspaperGetCatalogCallback callback) {
        m_callback = callback;
    }

    /* Processor */

    @Override
    public void process() {

        try {

            // getOrInit receives the four AppConfig values bundled in an InfoForSignature. The
            // returned device supplies the id, signature, manufacturer and model sent below.
            IMDevice imDevice = IMDevice.getOrInit(
                    m_appContext,
                    new InfoForSignature(
                            AppConfig.isIMMAPP_WITH_BDD_and_DRM_SPECIAL_KEY_coherent(),
                            AppConfig.getIMMAPP_WITH_BDD(),
                            AppConfig.getDRM_SPECIAL_KEY(),
                            AppConfig.getDRM_KEY_TO_BE_COMPUTED()));

            JSONObject currentDeviceJSON = new JSONObject();
            currentDeviceJSON.put("id", imDevice.getDeviceId());
            currentDeviceJSON.put("sgn", imDevice.getDeviceSignature());
            currentDeviceJSON.put("sgn_ver", "6.0");
            currentDeviceJSON.put("manufacturer", imDevice.getDeviceManufacturer());
            currentDeviceJSON.put("model", imDevice.getDeviceModel());

            // The device block is nested inside an auth object whose mode is anonymous, so this
            // call carries no user credentials.
            JSONObject currentAuthJSONValue = new JSONObject();
            currentAuthJSONValue.put("mode", "anonymous");
            currentAuthJSONValue.put("device", currentDeviceJSON);

            JSONObject currentAuthJSON = new JSONObject();
            currentAuthJSON.put("crypted", "jdly");
            new Crypto();
            // The auth object is serialised to a string, encrypted and hex-encoded. Only this hex
            // string, not the plain JSON, is sent under "value".
            currentAuthJSON.put("value",
                    Crypto.bytesToHex(Crypto.encrypt(currentAuthJSONValue.toString())));

            // Asks for results ordered by kiosk_startdate, descending, as a one-element array of
            // order rules.
            JSONObject currentOrderMode = new JSONObject();
            currentOrderMode.put("field", "kiosk_startdate");
            currentOrderMode.put("direction", "DESC");

            JSONArray currentOrderModeArray = new JSONArray();
            currentOrderModeArray.put(currentOrderMode);

            JSONObject currentParams = new JSONObject();
            currentParams.put("orderMode", currentOrderModeArray);
            currentParams.put("nbByPage", "0");
            currentParams.put("page", "");

            JSONObject jsonData = new JSONObject();
            jsonData.put("cmd", "KioskListShopDocs");
            jsonData.put("params", currentParams);
            jsonData.put("auth", currentAuthJSON);
            jsonData.put("dlylib", "5.7");
            // getPackageInfo can throw NameNotFoundException, which is caught below and reported
            // as a catalog failure.
            jsonData.put("ver", m_appContext.getPackageManager().getPackageInfo(m_appContext.getPackageName(), 0).versionName);
            jsonData.put("os", AppInfoUtils.OS);
            jsonData.put("immAppId",AppConfig.getIMMAPPID());


            // The reply arrives as a raw string rather than JSON, so the listener below does the
            // JSON parsing itself.
            ImmUTF8StringRequest request =
                    new ImmUTF8StringRequest(Request.Method.POST, AppConfig.getURL_AUTH(), jsonData,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // A body that is not valid JSON fails here and is reported
                                        // directly, without reaching handleResponse.
                                        NewspaperGetCatalogProcessor.this.
                                                handleResponse(new JSONObject(response));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        if (m_callback != null)
                                            m_callback.onGetCatalogFailure(e);
                                    }
                                    // Runs after both outcomes of the parse, whether it succeeded
                                    // or was reported as a failure.
                                    done();
                                }
                            }, this);

            request.setShouldCache(false);

            sendRequest(request);

        } catch (JSONException e) {
            e.printStackTrace();
            if (m_callback != null)
                m_callback.onGetCatalogFailure(e);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (m_callback != null)
                m_callback.onGetCatalogFailure(e);
        }

    }

    @Override
    protected void handleError(Exception exception) {
        if(m_callback != null)
            m_callback.onGetCatalogFailure(exception);
    }

    @Override
    protected void handleResponse(JSONObject response) {

        try {

            // The storage location is handed to the parser with the reply. ParseException and
            // WebServiceException can only come from this call.
            ArrayList<LNEDocument> answer = LNEParserFactory.parseDocuments(response, m_docStorage);

            if(m_callback != null)
                m_callback.onGetCatalog(answer);

        } catch(JSONException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onGetCatalogFailure(e);
        } catch (ParseException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onGetCatalogFailure(e);
        } catch (WebServiceException e) {
            e.printStackTrace();
            if(m_callback != null)
                m_callback.onGetCatalogFailure(e);
        }

    }

}
