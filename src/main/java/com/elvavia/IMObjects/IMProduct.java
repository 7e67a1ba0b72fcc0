package com.elvavia.IMObjects;

import com.elvavia.billing.util.Purchase;
import com.elvavia.immanager.IMCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMProduct {

    public enum ProductType { CONSUMABLE, RESTORABLE, SUBSCRIPTION }

    /**
     * ORDER_ID and G_ORDER_ID are the same key, "orderId"; the receipt is read through G_ORDER_ID.
     */
    private static class JSONFields {
        private static final String PRODUCT_ID = "productId";
        private static final String COMMAND_ID = "commandId";
        private static final String ORDER_ID = "orderId";
        private static final String RECEIPT = "receipt";
        private static final String OFFER_REF = "offerRef";
        private static final String DOC_IDS = "docIds";
        private static final String PRODUCT_TYPE = "productType";
        private static final String G_ORDER_ID = "orderId";
        private static final String G_PURCHASE_TOKEN = "purchaseToken";
    }

    public final String productId;
    public final String offerRef;
    public final ProductType productType;

    /**
     * Never null: both constructor paths assign a list.
     */
    private final List<Object> m_items;
    private String m_commandId;
    private String m_jsonReceipt;
    private String m_orderId;
    private String m_purchaseToken;


    public static String getProductIdFromJSON(JSONObject jsonObject) throws JSONException {
        return jsonObject.getString(JSONFields.PRODUCT_ID);
    }

    public static String getOrderIdFromGoogleReceipt(String jsonReceipt) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonReceipt);
        return jsonObject.getString(JSONFields.G_ORDER_ID);
    }

    public IMProduct(String productId, String productType, String offerRef, List<Object> items) {
        // The type text is upper-cased before valueOf, so "consumable" gives CONSUMABLE; an
        // unknown name throws IllegalArgumentException.
        this(productId, ProductType.valueOf(productType.toUpperCase()), offerRef, items);
    }

    public IMProduct(String productId, ProductType productType, String offerRef, List<Object> items) {
        this.productId = productId;
        this.productType = productType;
        this.offerRef = offerRef;
        this.m_items = items == null ? new ArrayList<Object>() : items;
    }

    public IMProduct(JSONObject jsonObject, IMCatalog catalog) throws JSONException {
        this.productId = jsonObject.getString(JSONFields.PRODUCT_ID);
        this.productType = ProductType.valueOf(
                jsonObject.getString(JSONFields.PRODUCT_TYPE).toUpperCase().toUpperCase());
        // An absent offerRef, commandId or receipt defaults to null.
        this.offerRef = jsonObject.optString(JSONFields.OFFER_REF, null);
        m_commandId = jsonObject.optString(JSONFields.COMMAND_ID, null);
        m_jsonReceipt = jsonObject.optString(JSONFields.RECEIPT, null);
        // A stored receipt is parsed at once; one lacking orderId or purchaseToken makes the
        // constructor throw.
        if (m_jsonReceipt != null) {
            parseReceipt();
        }

        // Only catalog objects that are IMDocuments whose DlysDocId appears in docIds are kept;
        // docIds must be present or this throws.
        List objects = Arrays.asList(catalog.getObjectForProductId(productId));
        JSONArray docIds = jsonObject.getJSONArray(JSONFields.DOC_IDS);
        this.m_items = new ArrayList<Object>();
        for (Object item : objects) {
            if (item instanceof IMDocument) {
                IMDocument document = (IMDocument)item;
                for (int i = 0; i < docIds.length(); ++i) {
                    String docId = docIds.getString(i);
                    if (document.getDlysDocId().equals(docId)) {
                        m_items.add(document);
                        break;
                    }
                }
            }
        }
    }

    public void setCommandId(String commandId) {
        this.m_commandId = commandId;
    }

    public String getCommandId() {
        return m_commandId;
    }
    public void setReceipt(Purchase purchase) throws JSONException {
        this.m_jsonReceipt = purchase.getOriginalJson();
        parseReceipt();
    }

    /**
     * Overwrites both the order id and the purchase token from the current receipt.
     */
    private void parseReceipt() throws JSONException {
        JSONObject jsonReceipt = new JSONObject(m_jsonReceipt);
        m_orderId = jsonReceipt.getString(JSONFields.G_ORDER_ID);
        m_purchaseToken = jsonReceipt.getString(JSONFields.G_PURCHASE_TOKEN);
    }

    public String getOrderId() {
        return m_orderId;
    }

    public String getPurchaseToken() {
        return m_purchaseToken;
    }

    public <T> List<T> getItemsOfType(Class<T> klass) {
        List<T> items = new ArrayList<T>();
        for (Object item : m_items) {
            // Subclasses match too; the unchecked cast holds because each item passed
            // isAssignableFrom.
            if (klass.isAssignableFrom(item.getClass())) {
                items.add((T)item);
            }
        }
        return items;
    }

    public List<Object> getItems() {
        // Returns a copy, so callers cannot change this product's items.
        return new ArrayList<Object>(this.m_items);
    }

    public String toJSONString() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(JSONFields.PRODUCT_ID, productId);
        jsonObject.put(JSONFields.OFFER_REF, offerRef);

        if (m_commandId != null) {
            jsonObject.put(JSONFields.COMMAND_ID, m_commandId);
        }

        if (m_jsonReceipt != null) {
            jsonObject.put(JSONFields.RECEIPT, m_jsonReceipt);
        }

        List<String> docsId = new ArrayList<String>();
        for(Object item : m_items) {
            if (item instanceof IMDocument) {
                docsId.add(((IMDocument)item).getDlysDocId());
            }
        }
        // docIds is written only when at least one document is present.
        if (docsId.size() > 0) {
            JSONArray docIds = new JSONArray(docsId);
            jsonObject.put(JSONFields.DOC_IDS, docIds);
        }

        // Written as name(), which the upper-casing constructor reads back.
        jsonObject.put(JSONFields.PRODUCT_TYPE, productType.name());

        return jsonObject.toString();
    }

    public boolean isConsumable() {
        return productType == ProductType.CONSUMABLE;
    }

    /**
     * The raw receipt JSON, or null when none was set.
     */
    public String getFullReceipt() {
        return m_jsonReceipt;
    }

    public JSONArray getDocIdsJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (IMDocument document : getItemsOfType(IMDocument.class)) {
            jsonArray.put(document.getDlysDocId());
        }
        return jsonArray;
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof IMProduct) {
            IMProduct product = (IMProduct )that;
            if (product.getItems().size() == this.getItems().size()) {
                for (IMDocument thatDoc : product.getItemsOfType(IMDocument.class)) {
                    boolean found = false;
                    for (IMDocument thisDoc : this.getItemsOfType(IMDocument.class)) {
                        if (thatDoc.getDlysDocId().equals(thisDoc.getDlysDocId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }
}
