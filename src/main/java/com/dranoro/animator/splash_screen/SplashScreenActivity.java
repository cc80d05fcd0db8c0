/*
 * Supplies SplashScreenFragment through createFragment and gives onBackPressed an empty body, so
 * the back button does nothing here.
 */
package com.dranoro.animator.splash_screen;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class SplashScreenActivity extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        return new SplashScreenFragment();
    }

    @Override
    public void onBackPressed() {}

}
