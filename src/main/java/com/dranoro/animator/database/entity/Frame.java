/*
 * Room row for one animation frame in the frames table: a two-dimensional colour grid, its order
 * number, the id of its owning project and two flags. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.dranoro.animator.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity(tableName = "frames")
public class Frame implements Serializable {

    /**
     * Serialized frames can only be read back by a class whose value here is the same, 3L.
     */
    private static final long serialVersionUID = 3L;

    /**
     * 0 means "not yet saved": on insert, Room's autoGenerate assigns a fresh id when this field
     * is 0, which the constructor sets.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_frame")
    private long mIdFrame;

    @ColumnInfo(name = "frame_number")
    private int mFrameNumber;

    @ColumnInfo(name = "frame")
    private int[][] mFrame;

    /**
     * Indexed because frames are looked up by owning project, as in the relation load of
     * ProjectDAO.getProjectWithFramesByID.
     */
    @ColumnInfo(name = "project_id", index = true)
    private long mProjectInfoID;

    @ColumnInfo(name = "selected")
    private boolean mSelected;

    @ColumnInfo(name = "exceptions")
    private boolean mExceptions;

    public Frame() {
        mIdFrame = 0;
    }

    public long getIdFrame() {
        return mIdFrame;
    }

    public void setIdFrame(long idFrame) {
        mIdFrame = idFrame;
    }

    public int getFrameNumber() {
        return mFrameNumber;
    }

    public void setFrameNumber(int frameNumber) {
        mFrameNumber = frameNumber;
    }

    public int[][] getFrame() {
        return mFrame;
    }

    public void setFrame(int[][] frame) {
        mFrame = frame;
    }

    public long getProjectInfoID() {
        return mProjectInfoID;
    }

    public void setProjectInfoID(long projectInfoID) {
        mProjectInfoID = projectInfoID;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isExceptions() {
        return mExceptions;
    }

    public void setExceptions(boolean exceptions) {
        mExceptions = exceptions;
    }
}
