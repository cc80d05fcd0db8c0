/*
 * Hosts a new FragmentEncoder as the single fragment that SingleActivity requests through
 * createFragment.
 */
package com.dranoro.animator.encoder;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class ActivityEncoder extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        return new FragmentEncoder();
    }
}
