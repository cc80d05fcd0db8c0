/*
 * Holds one saved texture for Java serialization: an id, a date, a 2D int pixel array, a long
 * project-info id and a selection flag.
 */
package com.dranoro.animator.database.entity;

import java.io.Serializable;
import java.util.Date;

public class Texture implements Serializable {
    /**
     * Changing this value makes previously serialized textures unreadable.
     */
    private static final long serialVersionUID = 4;

    private long mIdTexture;
    private Date mDate;
    private int[][] mTextureFrame;
    private long mProjectInfoID;
    private boolean mSelected;


    public long getIdTexture() {
        return mIdTexture;
    }

    public void setIdTexture(long idTexture) {
        mIdTexture = idTexture;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public int[][] getTextureFrame() {
        return mTextureFrame;
    }

    public void setTextureFrame(int[][] textureFrame) {
        mTextureFrame = textureFrame;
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
}
