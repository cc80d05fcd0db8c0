/*
 * Loads and shows one interstitial ad at a time for users who are not premium, then runs a task
 * supplied by the caller once the ad is closed or cannot be shown. The loaded ad, the in-progress
 * flag and the pending task are static, so every instance shares them. A load must finish before
 * show can display anything; otherwise show runs the task immediately. The premium flag blocks
 * both loading and showing.
 */
package com.dranoro.animator.biling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;

public class AdvertisingManagerNewAPI {
    /**
     * Starts true, so until setPremium(false) is called, load only logs and show runs the task at
     * once without an ad.
     */
    private static volatile boolean sPremium = true;
    /**
     * Set before the asynchronous request and cleared in both load callbacks, so repeated load
     * calls while one request is pending send no second request.
     */
    private static volatile boolean sAdsLoadProcess = false;

    private static final String TAG = "AdvertisingNewAPI";
    private static final String AD_UNIT_ID_VIDEO = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Holds at most one ready ad. It is cleared once the ad is shown or fails to show, which lets
     * the next load fetch a fresh one.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Stored by show and consumed exactly once by handleTask, which clears it after running.
     */
    private static AdTask mAdTask;


    public void load(final Context context) {
        // Three guards: premium, an ad already cached, or a load in flight. Any one of them sends
        // the call to the logging branch instead.
        if (!isPremium() && mInterstitialAd == null && !sAdsLoadProcess) {
            sAdsLoadProcess = true;
            InterstitialAd.load(context, AD_UNIT_ID_VIDEO,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            sAdsLoadProcess = false;
                            Log.d(TAG, "onAdLaded ID -> " + AD_UNIT_ID_VIDEO);
                            mInterstitialAd = interstitialAd;
                            // Attaching the full-screen callback at load time means every later
                            // show reports back through it, which is how the stored task gets run.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // The failed ad is dropped so a later load can replace it, and
                                    // the task still runs so the caller is not left waiting.
                                    mInterstitialAd = null;
                                    Log.d(TAG, "The ad failed to show.");
                                    handleTask();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                    Log.d(TAG, "The ad was shown.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d(TAG, "The ad was dismissed.");
                                    // The task runs on dismissal rather than on showing, so the
                                    // caller's next action follows the closed ad.
                                    handleTask();
                                }
                            });


                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            sAdsLoadProcess = false;
                            Log.d(TAG, loadAdError.getMessage());
                            // Clearing the reference here lets the next load call retry from
                            // scratch.
                            mInterstitialAd = null;
                            Log.e(TAG, String.format(Locale.getDefault(), "domain: %s, code: %d, message: %s",
                                    loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                        }
                    });
        } else {
            Log.d(TAG, "Load ad CANCEL: premium -> " + isPremium()
                    + "  mInterstitialAd != null -> " + (mInterstitialAd != null)
                    + "  sAdsLoadProcess == " + sAdsLoadProcess );
        }
    }

    public void show(Activity activity, AdTask adTask) {
        // The task must be stored before branching because, in the show path, it runs later from
        // the ad's callback.
        mAdTask = adTask;
        if (mInterstitialAd != null && !isPremium()) {
            mInterstitialAd.show(activity);
        } else {
            Log.d(TAG, "Show ad CANCEL: premium -> " + isPremium() + " mInterstitialAd == null -> " + (mInterstitialAd == null));
            // With no ready ad or a premium user, the task runs synchronously inside show.
            handleTask();
        }

    }

    private void handleTask() {
        // Run then clear, so one show call produces one execution of its task.
        mAdTask.execute();
        mAdTask = null;
    }

    public static boolean isPremium() {
        return sPremium;
    }


    public interface AdTask {
        void execute();
    }

    public static void setPremium(boolean premium) {
        sPremium = premium;
    }
}
