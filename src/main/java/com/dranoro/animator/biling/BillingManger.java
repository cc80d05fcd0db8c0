/*
 * Wraps a Play Billing client for a single in-app product, driven by the lifecycle it is
 * registered on. ON_CREATE builds the client and connects; a successful setup fetches product
 * details into a map keyed by product ID and queries owned purchases. launchBillingFlow needs that
 * map entry. New purchases from onPurchasesUpdated and owned ones from queryPurchases are
 * acknowledged if purchased and not yet acknowledged, then reported to a PurchaseListener, which
 * must be set first or a RuntimeException is thrown. ON_RESUME reconnects and ON_DESTROY closes
 * the connection.
 */
package com.dranoro.animator.biling;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManger implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {

    /**
     * Volatile together with the double-checked lock in getInstance, so other threads see a fully
     * constructed instance.
     */
    private static volatile BillingManger INSTANCE;

    private static final String TAG = "BillingManger";

    /**
     * Context used to build the billing client in create.
     */
    private Application mApplication;
    private BillingClient mBillingClient;


    /**
     * Required by onPurchasesUpdated and queryPurchases; both throw when it is null.
     */
    private PurchaseListener mPurchaseListener;
    /**
     * Null until the first successful details response, then replaced wholesale by each later one.
     */
    private Map<String, SkuDetails> mStringSkuDetailsMap;

    // response code
    public static final int PURCHASE_OK = 211;
    /**
     * These codes are the class's own, passed to getPurchasesResponseCode rather than the
     * library's response codes.
     */
    public static final int PURCHASE_CANCELED = 212;
    public static final int PURCHASE_ERROR = 213;


    public BillingManger(Application application) {
        mApplication = application;
    }

    /**
     * Only the application from the first call is kept; once INSTANCE exists, later arguments are
     * ignored.
     */
    public static BillingManger getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingManger.class) {
                // The second check inside the lock ensures two threads that both saw null create
                // only one instance.
                if (INSTANCE == null) {
                    INSTANCE = new BillingManger(application);
                }
            }
        }
        return INSTANCE;
    }

    /*
     ON_CREATE EVENT
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // A new client is built on every ON_CREATE and reports purchase updates to this object.
        mBillingClient = BillingClient.newBuilder(mApplication)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            // The setup result arrives asynchronously in onBillingSetupFinished.
            mBillingClient.startConnection(this);
        }
    }

    /*
      ON_RESUME EVENT
    */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        // startConnection does nothing if create has not built the client yet or the client is
        // already connected.
        startConnection();
    }

    /*
    ON_DESTROY EVENT
   */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // Only a connected client is ended; a disconnected one is left as it is.
        if (mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            mBillingClient.endConnection();
        }
    }


    /*
    PurchasesUpdatedListener
    This is a listener for updates to purchases.
    These updates could come from user initiating purchase
    from an activity started with launchBillingFlow
     or a user purchasing products from Play.
    */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Thrown before the result is inspected, so even a cancel or an error needs a listener set
        // before any purchase flow completes.
        if (mPurchaseListener == null) {
            throw new RuntimeException(BillingManger.class.getSimpleName() +
                    ": need setPurchaseListener(PurchaseListener purchaseListener)");
        }
        // success
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

            // For each purchase: acknowledge, report PURCHASE_OK, then hand it over, so two
            // purchases produce two PURCHASE_OK calls.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
                mPurchaseListener.getPurchasesResponseCode(PURCHASE_OK);
                mPurchaseListener.bought(purchase);
            }

            // Handle an error caused by a user cancelling the purchase flow.
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            mPurchaseListener.getPurchasesResponseCode(PURCHASE_CANCELED);
        } else {
            mPurchaseListener.getPurchasesResponseCode(PURCHASE_ERROR);
            // Handle any other error codes.
        }
    }


    /*
     BillingClientStateListener
     Overrides onBillingSetupFinished() and onBillingServiceDisconnected()
     to handle the state of the connection to Google Play.
   */
    // Called when the setup of the connection has finished
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // The BillingClient is ready. You can query purchases here.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The details query completes asynchronously, while queryPurchases runs synchronously
            // right after it.
            querySkuDetails();  // get all type MAP<ID, SKU>
            queryPurchases(); // get all purchases
        }
    }

    // Called when connection broke
    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; the next ON_RESUME calls startConnection.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    // Get a list of SKU products with a name, description, and price for each.
    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails");
        // Only the one ID from SKU is requested, so the map holds at most that entry.
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU.PREMIUM_SKU);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(skuList).build();

        Log.i(TAG, "querySkuDetailsAsync");
        // The response is delivered to onSkuDetailsResponse on this object.
        mBillingClient.querySkuDetailsAsync(params, this);
    }

    //skuDetailsAsync callback
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult == null) {
            Log.d(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // MAP<ID, SKU>
                mStringSkuDetailsMap = new HashMap<>();
                for (SkuDetails skuDetails : list) {
                    mStringSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                Log.i(TAG, "onSkuDetailsResponse: count " + mStringSkuDetailsMap.size());
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                // Errors are only logged and the map keeps its previous value, possibly null, in
                // which case launchBillingFlow logs and returns.
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These response codes are not expected.
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
            default:
                Log.d(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }


    // List of in-app purchases that the user currently owns.
    private void queryPurchases() {
        // Called from onBillingSetupFinished, so the listener has to be set before the connection
        // setup finishes.
        if (mPurchaseListener == null) {
            throw new RuntimeException(BillingManger.class.getSimpleName() +
                    ": need setPurchaseListener(PurchaseListener purchaseListener)");
        }

        if (!mBillingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        // Synchronous query limited to in-app products; subscriptions are not included.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Log.d(TAG, "queryPurchases: null purchase result");
        } else {
            if (result.getPurchasesList() == null) {
                Log.d(TAG, "queryPurchases: null purchase list");
            } else {

                // purchase list
                for (Purchase purchase : result.getPurchasesList()) {
                    // Each owned purchase goes through acknowledgment before the list is reported.
                    handlePurchase(purchase);
                }

                // The whole list goes to the listener without filtering by state, so pending
                // purchases are included and an empty list is reported as is.
                mPurchaseListener.getPurchases(result.getPurchasesList()); // purchase list
                Log.d(TAG, "queryPurchases(): count " + result.getPurchasesList().size());
            }
        }
    }

    /*
    Acknowledges a purchased, not yet acknowledged purchase
    using BillingClient#acknowledgePurchase()
     */
    private void handlePurchase(Purchase purchase) {
        // Pending purchases are skipped; they are acknowledged once a later update or query shows
        // them as PURCHASED.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The outcome arrives in onAcknowledgePurchaseResponse, which only logs it.
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }


    /*
    AcknowledgePurchaseResponseListener
    */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // A failed acknowledgment is not retried here; the next queryPurchases tries again because
        // isAcknowledged is still false.
        Log.d(TAG, "acknowledgePurchase: "
                + billingResult.getResponseCode() + " "
                + billingResult.getDebugMessage());
    }


    public void startConnection() {
        // try reconnect
        if (mBillingClient != null && !mBillingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            mBillingClient.startConnection(this);
        }
    }


    /*
     launch the PBL purchase UI using the following code
     */
    public void launchBillingFlow(Activity activity, String scuId) {
        // Needs a connected client and details already fetched for this ID; otherwise it only
        // logs, and the listener hears nothing.
        if (mBillingClient != null && mBillingClient.isReady()) {
            if (mStringSkuDetailsMap != null && mStringSkuDetailsMap.get(scuId) != null) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(mStringSkuDetailsMap.get(scuId))
                        .build();
                // The purchase result comes back through onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, flowParams);
            } else {
                Log.e(TAG, "mStringSkuDetailsMap.get(scuId) == null");
            }
        } else {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
    }

    /**
     * Must be called before setup finishes or a purchase update arrives, or those paths throw.
     */
    public void setPurchaseListener(PurchaseListener purchaseListener) {
        mPurchaseListener = purchaseListener;
    }

    /**
     * getPurchasesResponseCode receives the PURCHASE_* codes, bought receives each new purchase,
     * and getPurchases receives the owned list queried after setup.
     */
    public interface PurchaseListener {
        void getPurchasesResponseCode(int responseCode);

        void bought(Purchase purchase);

        void getPurchases(List<Purchase> purchases);
    }


}
