/*
 * Contract for fetching a user's catalog or store catalog for a folder, optionally ordered and
 * filtered by ids, or one publication's catalog, plus updating several users at once and decoding
 * sync and device JSON replies.
 */
package com.elvavia.immanager;

import com.elvavia.IMObjects.IMUser;
import com.elvavia.thread.IMCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

interface IMRequestCatalog{
    void requestCatalog(IMUser user, int idFolder, IMCallback callback, String orderField, String orderDir, JSONArray filter_ids);
    void requestStoreCatalog(IMUser user, int idFolder, IMCallback callback, String orderField, String orderDir, JSONArray filter_ids);
    void requestCatalogForPublication(IMUser user, int idFolder, String publicationId , IMCallback callback, JSONArray filter_ids);
    void update(List<IMUser> user, int idFolder, IMCallback callback, String orderField, String orderDir, JSONArray filter_ids);
    void decodeSync(JSONObject JsonSync, IMCallback callback)throws Exception;
    void decodeDeviceInformation(JSONObject jsonDevice, IMUser user)throws Exception;
}
