/*
 * Holds the one in-app product ID that BillingManger requests details for.
 */
package com.dranoro.animator.biling;

public class SKU {
    // product ID
    public static final String PREMIUM_SKU = "premium_ads_free";
}
