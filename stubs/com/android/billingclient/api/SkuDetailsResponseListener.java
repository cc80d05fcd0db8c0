// Stand-in for the Play Billing Library 3.x API as the app calls it (a billing service: the 3.x
// artifact is not served here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
