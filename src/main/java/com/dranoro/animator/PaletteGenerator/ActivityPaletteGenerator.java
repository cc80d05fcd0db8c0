/*
 * Hosts FragmentPaletteGenerator as the single fragment of its activity.
 */
package com.dranoro.animator.PaletteGenerator;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class ActivityPaletteGenerator extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        return new FragmentPaletteGenerator();
    }

}
