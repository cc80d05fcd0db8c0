/*
 * Opens the tutorial screen by giving the SingleActivity base the TutorialFragment instance held
 * in a field.
 */
package com.dranoro.animator.Tutorial;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class ActivityTutorial extends SingleActivity {
    private final TutorialFragment tutorialFragment = new TutorialFragment();

    @Override
    protected Fragment createFragment() {
        return tutorialFragment;
    }

}
