/*
 * Room data-access layer for projects, their frames and textures, palettes and purchase records.
 * Abstract methods carry Room annotations and Room generates their bodies. The concrete methods
 * compose those calls and set the new project's id on each child row before inserting it. Read
 * queries return LiveData, so observers are handed fresh results when the tables they read change.
 * Methods marked @Transaction run their group of writes as one unit, so an exception part-way
 * rolls back every write in that group.
 */
package com.dranoro.animator.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.dranoro.animator.database.SerializableProject;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.FrameInfo;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;

import java.util.List;

/**
 * Declared as an abstract class rather than an interface so it can hold concrete helper methods,
 * which call the generated abstract ones.
 */
@Dao
public abstract class ProjectDAO {

    /**
     * One row per project, newest first.
     */
    @Query("SELECT * FROM project_info ORDER BY date DESC")
    public abstract LiveData<List<ProjectInfo>> getAllProjectsWithFirstFrame();

    /**
     * The result is a relation object, so Room loads the project row and its frames with separate
     * queries; the transaction keeps both reads consistent with each other.
     */
    @Transaction
    @Query("SELECT * FROM project_info WHERE id_project = :idProject")
    public abstract LiveData<ProjectInfoWithFrames> getProjectWithFramesByID(long idProject);

    @Delete
    public abstract void deleteProject(ProjectInfo projectInfo);

    @Delete
    public abstract void deleteFrame(Frame frame);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertFrame(Frame frame);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertListFrames(List<Frame> listFrames);


    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateFrame(Frame frame);

    /**
     * Partial update: Room matches FrameInfo's id_frame against Frame's primary key and writes
     * only frame_number and exceptions. The frame grid, project_id and selected are left as they
     * are.
     */
    @Update(entity = Frame.class, onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateFrameInfo(FrameInfo frameInfo);

    @Update(entity = Frame.class)
    public abstract void updateListFrameInfo(List<FrameInfo> listFrameInfo);

    // -----------------------------------------------------PALETTE-------------------------------------------------------------
    @Query("SELECT * FROM palette WHERE inMutable = 0")
    public abstract LiveData<List<Palette>> getAllImmutablePalette();

    /**
     * The inMutable column holds Palette.isMutable, stored by Room as the integer 0 or 1; this
     * query takes the rows where it is true, and the one above takes those where it is false.
     */
    @Query("SELECT * FROM palette WHERE inMutable = 1")
    public abstract LiveData<List<Palette>> getAllMutablePalette();

    @Query("SELECT * FROM palette WHERE id_palette = :idPalette")
    public abstract LiveData<Palette> getPaletteByIndex(long idPalette);

    /**
     * No conflict strategy is given, so Room's default ABORT applies and inserting an existing
     * id_palette throws.
     */
    @Insert
    public abstract void insertPalette(Palette palette);

    @Update
    public abstract void updatePalette(Palette palette);

    @Delete
    public abstract void deletePalette(Palette palette);

    // ---------------------------------------------------------------TEXTURE----------------------------------------------------------

    @Query("SELECT * FROM texture WHERE project_id = :idProject")
    public abstract LiveData<List<Texture>> getAllTextureByIdProject(long idProject);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertTexture(Texture texture);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertListTextures(List<Texture> listTextures);

    @Update
    public abstract void updateTexture(Texture texture);

    @Delete
    public abstract void deleteTexture(Texture texture);

    // --------------SERIALIZABLE-------------------

    // --------метод для добавления проекта в БД----------------
    @Insert
    public abstract long insertProject(ProjectInfo projectInfo);

    /**
     * The list must hold at least one frame, because frames.get(0) throws
     * IndexOutOfBoundsException on an empty list. The first frame's grid is copied onto the
     * project before the insert so the project row carries it.
     */
    @Transaction
    public long insertProjectWithFrames(ProjectInfoWithFrames projectWithFrames) {
        ProjectInfo projectInfo = projectWithFrames.getProjectInfo();
        List<Frame> frames = projectWithFrames.getFrames();

        // Вставляем проект в базу данных
        projectInfo.setFirstFrame(frames.get(0).getFrame());
        // insertProject returns the new row id; every frame is then pointed at that id before its
        // own insert.
        long projectId = insertProject(projectInfo);

        // Вставляем фреймы, связанные с этим проектом
        for (Frame frame : frames) {
            frame.setProjectInfoID(projectId);  // Установка связи с проектом
            insertFrame(frame);  // Вставляем фрейм в базу данных
        }

        return projectId;
    }

    @Transaction
    public long insertProjectWithFramesAndTexture(SerializableProject serializableProject) {

        // Вставляем проект в базу данных
        ProjectInfo projectInfo = serializableProject.getProjectInfoWithFrames().getProjectInfo();
        // With 21 built-in constants this sets the palette index to 21 + 1 = 22, one above the
        // largest reset index those constants carry (1 through 21).
        projectInfo.setPaletteIndex(ImmutablePaletteColors.values().length + 1);
        // установить первый кадр
        projectInfo.setFirstFrame(serializableProject.getProjectInfoWithFrames().getFrames().get(0).getFrame());
        long projectId = insertProject(projectInfo);

        // Вставляем фреймы, связанные с этим проектом
        for (Frame frame : serializableProject.getProjectInfoWithFrames().getFrames()) {
            frame.setProjectInfoID(projectId);  // Установка связи с проектом
            insertFrame(frame);  // Вставляем фрейм в базу данных
        }

        // вставляем текстуры, связанные с этим проектом
        for (Texture texture : serializableProject.getTextures()) {
            // The texture gets the same freshly generated project id as the frames, so both sets
            // of rows link to the one new project.
            texture.setProjectInfoID(projectId);
            insertTexture(texture);
        }
        return projectId;
    }

    // -------метод для добавления фреймов проекта в БД-------------------
    public void insertFramesByIdProject(long idProject, List<Frame> frames) {
        // The caller's Frame objects are changed in place. The ids are set first so that the
        // single insertListFrames call writes the whole list with the same project_id.
        for (int i = 0; i < frames.size(); i++) {
            frames.get(i).setProjectInfoID(idProject);
        }
        insertListFrames(frames);
    }

    public void deleteFrames(List<Frame> frames) {
        for (int i = 0; i < frames.size(); i++) {
            deleteFrame(frames.get(i));
        }
    }

    @Update
    public abstract void updateProject(ProjectInfo projectInfo);

    // ---------------PurchaseData------------------------

    @Insert
    public abstract void insertPurchaseData(PurchaseData purchaseData);

    @Query("SELECT * FROM purchase_data")
    public abstract LiveData<List<PurchaseData>> getAllPurchaseData();

    @Query("DELETE FROM purchase_data")
    public abstract void deleteAllPurchaseData();

    // Вставка списка покупок, удаляя старые данные перед вставкой
    @Transaction
    public void updateAllPurchaseData(List<PurchaseData> purchaseDataList) {
        // Clearing the table first means it holds exactly the given list afterwards; an empty list
        // leaves it empty. Inside the transaction, a failed insert also restores the deleted rows.
        deleteAllPurchaseData();  // Удаляем все записи

        for (PurchaseData purchaseData : purchaseDataList) {
            insertPurchaseData(purchaseData);  // Вставляем каждую покупку
        }
    }
}
