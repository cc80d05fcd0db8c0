/*
 * Builds EncoderViewModel instances for ViewModelProvider, passing along the application, project
 * id and watermark bitmap given to this factory's constructor. create ignores the requested class
 * and returns an EncoderViewModel, cast unchecked to T.
 */
package com.dranoro.animator.encoder;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class EncoderViewModelFactory  implements ViewModelProvider.Factory
{
    private Application mApplication;
    private long mIdProject;
    private Bitmap mBitmapWaterMark;

    public EncoderViewModelFactory(Application application, long idProject, Bitmap bitmap)
    {
        mApplication = application;
        mIdProject = idProject;
        mBitmapWaterMark = bitmap;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
    {
        //noinspection unchecked
        return (T) new EncoderViewModel(mApplication, mIdProject, mBitmapWaterMark);
    }
}
