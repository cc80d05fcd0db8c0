// Stand-in for the Play Billing Library 3.x API as the app calls it (a billing service: the 3.x
// artifact is not served here).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final JSONObject mInfo;

    /** A purchase as the store describes it: productId, purchaseState, acknowledged, purchaseToken. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mInfo = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return mInfo.optString("productId");
    }

    public int getPurchaseState() {
        return mInfo.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return mInfo.optBoolean("acknowledged", false);
    }

    public String getPurchaseToken() {
        return mInfo.optString("purchaseToken");
    }

    public static class PurchasesResult {
        private final BillingResult mBillingResult;
        private final List<Purchase> mPurchaseList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchaseList) {
            mBillingResult = billingResult;
            mPurchaseList = purchaseList;
        }

        public int getResponseCode() {
            return mBillingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return mPurchaseList;
        }
    }
}
