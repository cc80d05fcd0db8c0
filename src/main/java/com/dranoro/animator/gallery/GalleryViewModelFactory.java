/*
 * Lets ViewModelProvider build a GalleryViewModel, which needs the Application. create ignores the
 * requested class and always returns that one kind, cast to T.
 */
package com.dranoro.animator.gallery;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class GalleryViewModelFactory implements ViewModelProvider.Factory {

    private Application mApplication;

    public GalleryViewModelFactory(@NonNull Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) new GalleryViewModel(mApplication);
    }
}
