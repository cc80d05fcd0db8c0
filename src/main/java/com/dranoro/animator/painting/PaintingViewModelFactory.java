/*
 * Builds PaintingViewModel with the application and a project id, which the default
 * ViewModelProvider factory cannot supply.
 */
package com.dranoro.animator.painting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PaintingViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;
    private long mIdProject;

    public PaintingViewModelFactory(@NonNull Application application, long id_project) {
        mApplication = application;
        mIdProject = id_project;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Ignores modelClass and always builds a PaintingViewModel, so the unchecked cast holds
        // only when that class is requested.
        return (T) new PaintingViewModel(mApplication, mIdProject);
    }
}
