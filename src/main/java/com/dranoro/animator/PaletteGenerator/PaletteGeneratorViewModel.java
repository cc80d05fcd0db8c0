/*
 * Holds a ProjectRepository built from the application and passes palette reads, updates and
 * inserts straight to it. The fragment observes getPalette's LiveData for an existing palette, and
 * calls updatePalette or insertPalette from its save path before closing the activity.
 */
package com.dranoro.animator.PaletteGenerator;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Palette;

public class PaletteGeneratorViewModel extends AndroidViewModel {
    private static final String TAG = "PaletteGeneratorViewModel";
    private ProjectRepository mProjectRepository;

    public PaletteGeneratorViewModel(Application application) {
        super(application);
        mProjectRepository = new ProjectRepository(application);
    }

    public LiveData<Palette> getPalette(long id) {
        return mProjectRepository.getPaletteById(id);
    }


    public void updatePalette(Palette palette) {
        mProjectRepository.updatePalette(palette);
    }

    public void insertPalette(Palette palette) {
        mProjectRepository.insertPalette(palette);
    }

}
