/*
 * Hosts a single f_painting fragment through SingleActivity and sends the back button to that
 * fragment's exit dialog instead of closing.
 */
package com.dranoro.animator.painting;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class a_painting extends SingleActivity {

    private final f_painting mFragment = new f_painting();

    @Override
    protected Fragment createFragment() {
        return mFragment;
    }

    @Override
    public void onBackPressed() {
        mFragment.createExitDialog(getSupportFragmentManager());
    }

}
