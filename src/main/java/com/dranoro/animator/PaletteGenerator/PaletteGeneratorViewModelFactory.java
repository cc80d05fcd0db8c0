/*
 * Lets ViewModelProvider build a PaletteGeneratorViewModel, which needs the Application. Whatever
 * class is requested, create returns that one kind of ViewModel, cast to T.
 */
package com.dranoro.animator.PaletteGenerator;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class PaletteGeneratorViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;

    public PaletteGeneratorViewModelFactory(@NonNull Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new PaletteGeneratorViewModel(mApplication);
    }
}
