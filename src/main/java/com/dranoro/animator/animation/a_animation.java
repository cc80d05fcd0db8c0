/*
 * Hosts the f_animation fragment through SingleActivity and takes over the back button. Back
 * leaves through the fragment only when it reports that data recording is finished; otherwise a
 * long toast is shown.
 */
package com.dranoro.animator.animation;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.R;
import com.dranoro.animator.SingleActivity;
import com.dranoro.animator.util.DialogTools;

public class a_animation extends SingleActivity {

    private Toast mToast;

    @Override
    protected Fragment createFragment() {
        return new f_animation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once and reused, so that it can be cancelled once recording is done.
        mToast = DialogTools.getCustomToast(this, R.string.back_animation);
        mToast.setDuration(Toast.LENGTH_LONG);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onBackPressed() {
        // The cast requires the container's fragment to be f_animation, as createFragment
        // supplies.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (currentFragment != null) {
            // super.onBackPressed() is never called, so back does nothing by default; with no
            // fragment present, nothing happens at all.
            if (((f_animation) currentFragment).isDataRecordingFinished()) {
                mToast.cancel();
                ((f_animation) currentFragment).sendPositionResult();
            } else {
                mToast.show();
            }
        }
    }
}
