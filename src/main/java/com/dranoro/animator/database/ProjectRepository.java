/*
 * Gives callers one object for reading and writing the project database: the constructor obtains
 * the shared ProjectRoomDatabase and its ProjectDAO once, and every other method delegates to that
 * DAO. Reads hand back the DAO's LiveData unchanged, so callers observe results instead of
 * receiving them directly. Writes are wrapped in a Runnable and queued on
 * ProjectRoomDatabase.databaseWriteExecutor. They return at once and report neither completion nor
 * failure. Because that executor has four threads, they may run in any order relative to each
 * other.
 */
package com.dranoro.animator.database;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.dranoro.animator.database.dao.ProjectDAO;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.FrameInfo;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;

import java.util.List;

public class ProjectRepository {
    private ProjectDAO mProjectDAO;
    private ProjectRoomDatabase mProjectRoomDatabase;

    /**
     * Fetched once in the constructor, so every call to getAllProjectsWithFirstFrame returns this
     * same LiveData instance, while the other getters go back to the DAO on each call.
     */
    private LiveData<List<ProjectInfo>> mAllProjectsWithFirstFrame;


    /**
     * The first repository created in the process triggers the database build inside getDatabase;
     * later ones reuse the same database and DAO.
     */
    public ProjectRepository(Application application) {
        mProjectRoomDatabase = ProjectRoomDatabase.getDatabase(application);
        mProjectDAO = mProjectRoomDatabase.getProjectDAO();
        mAllProjectsWithFirstFrame = mProjectDAO.getAllProjectsWithFirstFrame();
    }

    public LiveData<List<ProjectInfo>> getAllProjectsWithFirstFrame() {
        return mAllProjectsWithFirstFrame;
    }

    /**
     * Nothing is cached here: each call asks the DAO again, unlike getAllProjectsWithFirstFrame.
     */
    public LiveData<ProjectInfoWithFrames> getProjectWithFramesByID(long idProject) {
        return mProjectDAO.getProjectWithFramesByID(idProject);
    }

    public LiveData<List<Texture>> getAllTextureByIdProject(long idProject) {
        return mProjectDAO.getAllTextureByIdProject(idProject);
    }

    /**
     * Passes the id straight to the DAO's getPaletteByIndex; no conversion happens in this class.
     */
    public LiveData<Palette> getPaletteById(long idPalette) {
        return mProjectDAO.getPaletteByIndex(idPalette);
    }

    public LiveData<List<Palette>> getAllMutablePalette() {
        return mProjectDAO.getAllMutablePalette();
    }

    public LiveData<List<Palette>> getAllImmutablePalette() {
        return mProjectDAO.getAllImmutablePalette();
    }

    public LiveData<List<PurchaseData>> getAllPurchaseData() {
        return mProjectDAO.getAllPurchaseData();
    }

    /**
     * Queues the same DAO call that ProjectRoomDatabase.initDB makes for projects read from
     * assets. The object is captured by reference, so any change the caller makes to it before the
     * worker thread runs is what gets stored.
     */
    public void insertProjectWithFramesAndTexture(final SerializableProject serializableProject) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertProjectWithFramesAndTexture(serializableProject);
            }
        });
    }

    public void insertProjectWithFrames(final ProjectInfoWithFrames projectInfoWithFrames) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertProjectWithFrames(projectInfoWithFrames);
            }
        });
    }

    /**
     * The list is handed to the worker thread as is and read later on another thread, so the
     * caller must not modify it after this call.
     */
    public void insertFramesByIdProject(final long idProject, final List<Frame> frameList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertFramesByIdProject(idProject, frameList);
            }
        });
    }

    /**
     * If this is queued right after an insert or update of the same frames, the two tasks can land
     * on different pool threads, so the delete is not guaranteed to run second; writes whose order
     * matters must not rely on the order of these calls.
     */
    public void deleteFrames(final List<Frame> frameList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.deleteFrames(frameList);
            }
        });
    }

    /**
     * Any exception thrown by the DAO is raised on the pool thread and never reaches this caller.
     */
    public void updateAllPurchaseData(final List<PurchaseData> purchaseDataList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateAllPurchaseData(purchaseDataList);
            }
        });
    }

    public void insertFrame(final Frame frame) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertFrame(frame);
            }
        });
    }

    public void insertListFrames(final List<Frame> frameList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertListFrames(frameList);
            }
        });
    }

    public void insertTexture(final Texture texture) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertTexture(texture);
            }
        });
    }

    public void insertListTextures(final List<Texture> textureList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertListTextures(textureList);
            }
        });
    }

    public void insertPalette(final Palette palette) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertPalette(palette);
            }
        });
    }

    public void insertPurchaseData(final PurchaseData purchaseData) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.insertPurchaseData(purchaseData);
            }
        });
    }

    /**
     * Returns before the row changes; a caller that needs the new values should observe one of the
     * LiveData getters instead of reading right after this call.
     */
    public void updateProject(final ProjectInfo projectInfo) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateProject(projectInfo);
            }
        });
    }

    public void updateFrame(final Frame frame) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateFrame(frame);
            }
        });
    }

    public void updateFrameInfo(final FrameInfo frameInfo) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateFrameInfo(frameInfo);
            }
        });
    }

    public void updateListFrameInfo(final List<FrameInfo> frameInfoList) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateListFrameInfo(frameInfoList);
            }
        });
    }

    public void updateTexture(final Texture texture) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updateTexture(texture);
            }
        });
    }

    public void updatePalette(final Palette palette) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.updatePalette(palette);
            }
        });
    }

    public void deleteProject(final ProjectInfo projectInfo) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.deleteProject(projectInfo);
            }
        });
    }

    public void deleteFrame(final Frame frame) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.deleteFrame(frame);
            }
        });
    }

    public void deleteTexture(final Texture texture) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.deleteTexture(texture);
            }
        });
    }

    /**
     * Every write here follows the same pattern. A new write method should also go through
     * databaseWriteExecutor, because getDatabase does not enable main-thread queries and Room
     * rejects them on the main thread.
     */
    public void deletePalette(final Palette palette) {
        ProjectRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mProjectDAO.deletePalette(palette);
            }
        });
    }
}
