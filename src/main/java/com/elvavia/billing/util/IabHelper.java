/*
 * Wraps the store's billing service for one app. startSetup binds to the service and reports
 * whether in-app billing is supported, and every later call uses that bound service. Inventory
 * queries and consumption each run on a new thread, guarded by one busy flag, and post their
 * results back through a main-looper handler. A purchase takes two calls: launchPurchaseFlow opens
 * the store's screen and remembers the request code and listener, and handleActivityResult must
 * receive the activity's result to finish it. Each purchase is accepted only once its signature
 * verifies, and dispose unbinds and drops the pending listener.
 */
package com.elvavia.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * In-app billing over the store's billing service (API version 3): setup, owned purchases,
 * purchase flow and consumption. A purchase counts only when the store's signature of it checks
 * against the app's public key.
 */
public class IabHelper {
    /**
     * The codes 0 and 3 come from the store, while the negative codes are made only by this helper
     * for local failures, cancellation and bad signatures.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_ERROR = -1000;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Every call asks for version 3 and item type "inapp", so only one-time in-app items are
     * handled here.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Listener calls are posted here because the inventory and consume work runs on plain threads.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is null until the service connects, and again after a disconnect or dispose; a call
     * made while it is null throws inside a try, and the method reports IABHELPER_ERROR.
     */
    private IInAppBillingService mService;
    private ServiceConnection mConnection;
    /**
     * startAsync sets this flag and finish or flagEndAsync clears it; while it is true, new
     * inventory or consume calls fail at once.
     */
    private boolean mAsyncInProgress;
    /**
     * These hold the request code and listener of the purchase in flight; handleActivityResult
     * matches on the code and clears the listener, so each outcome is delivered once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so the binding does not hold on to the caller's
        // activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                // A null binder leaves the code at 3 and a remote exception turns it into
                // IABHELPER_ERROR; only a store answer of 0 reports success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (Exception e) {
                    response = IABHELPER_ERROR;
                }
                listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later calls fail through their catch blocks until the
                // service connects again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the bind is refused, the connection is dropped so dispose will not unbind it, and
        // the listener hears code 3 on the caller's thread.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            mConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    public void dispose() {
        // The service is unbound only if it was bound, but the fields are cleared either way, so a
        // late purchase result is then ignored by handleActivityResult.
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        mService = null;
        mPurchaseListener = null;
    }

    public void flagEndAsync() {
        mAsyncInProgress = false;
    }

    /** Reads the owned purchases on a worker thread; the listener hears on the main thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The call is refused on the caller's thread while another inventory or consume call still
        // holds the busy flag.
        if (!startAsync()) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_ERROR, "Another operation is in progress."), null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = new Inventory();
                try {
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    result = new IabResult(response, response == 0 ? "Inventory refreshed." : "Inventory refresh failed.");
                    ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The loop stops on a non-zero response or a missing list, and it keeps an
                    // item only if its signature verifies, so an item that fails is dropped while
                    // the result still reports success.
                    for (int i = 0; response == 0 && data != null && i < data.size(); i++) {
                        if (verify(data.get(i), signatures.get(i))) {
                            inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
                        }
                    }
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Inventory refresh failed: " + e);
                }
                // The busy flag is cleared before the listener is posted, so the listener can
                // start another async call.
                finish(result);
                final IabResult finalResult = result;
                final Inventory finalInventory = inventory;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /** Opens the store's purchase screen; handleActivityResult reads its answer. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            // The code and listener are saved only after the store accepts the request, so a
            // refused request leaves no pending purchase.
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The activity must pass its onActivityResult arguments to handleActivityResult, or
            // the listener never hears the outcome.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Unable to buy item: " + e), null);
        }
    }

    /** Reads the purchase screen's answer; false when the result is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before any callback, so a second result with the same code
        // returns false.
        mPurchaseListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as success, so the outcome then rests on the
        // signature check.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase = null;
        try {
            // Malformed JSON is only logged; purchase stays null, and the branch below reports
            // IABHELPER_VERIFICATION_FAILED.
            purchase = purchaseData != null ? new Purchase(purchaseData, signature) : null;
        } catch (Exception e) {
            Log.e(getClass().getName(), "purchase data", e);
        }
        // A non-zero store code is passed on first, then missing data or a bad signature, and only
        // then success.
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), purchase);
        } else if (purchase == null || !verify(purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed."), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), purchase);
        }
        return true;
    }

    /** Consumes a purchase on a worker thread; the listener hears on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        if (!startAsync()) {
            listener.onConsumeFinished(purchase, new IabResult(IABHELPER_ERROR, "Another operation is in progress."));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // A null purchase skips the service and reports IABHELPER_ERROR, and the
                    // listener still gets that same null back.
                    int response = purchase == null ? IABHELPER_ERROR
                            : mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == 0 ? "Consumed." : "Consumption failed.");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_ERROR, "Consumption failed: " + e);
                }
                finish(result);
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Being synchronized makes the check and the set one step, so two threads cannot both claim
     * the flag.
     */
    private synchronized boolean startAsync() {
        if (mAsyncInProgress) {
            return false;
        }
        mAsyncInProgress = true;
        return true;
    }

    private void finish(IabResult result) {
        Log.d(getClass().getName(), result.toString());
        flagEndAsync();
    }

    /** Checks the store's signature (SHA1 with RSA) of purchase data against the public key. */
    private boolean verify(String data, String signature) {
        // An empty key, data or signature fails outright, so a helper built without a key accepts
        // no purchase.
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from base64 X.509 form again on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            // The signature covers the UTF-8 bytes of the exact JSON string the store sent, which
            // Purchase keeps unparsed for this reason.
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(IabHelper.class.getName(), "signature", e);
            return false;
        }
    }
}
