/*
 * Factory that builds AnimationViewModel with a project id, start position and delay, which the
 * default ViewModel factory cannot supply.
 */
package com.dranoro.animator.animation;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class AnimationViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;
    private long mIdProject;
    private int mPosition;
    private int mDelay;

    public AnimationViewModelFactory(Application application, long idProject, int positionValue,
                                      int delayValue) {
        mApplication = application;
        mIdProject = idProject;
        mPosition = positionValue;
        mDelay = delayValue;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked; this factory always builds an AnimationViewModel, and the
        // cast is unchecked.
        return (T) new AnimationViewModel(mApplication, mIdProject, mPosition, mDelay);
    }
}
