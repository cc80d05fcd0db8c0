// Stand-in for the Play Billing Library 3.x API as the app calls it (a billing service: the 3.x
// artifact is not served here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
