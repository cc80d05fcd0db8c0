/*
 * Stores one animation project's settings for Java serialization: an id, name, date, width and
 * height, a delay value, a frame count, the first frame as a 2D int array, several int settings
 * for grid, dot, checkers and background, a palette index and a selection flag. Each field has a
 * plain getter and setter with no checks, so callers own any range rules. Arrays and Date objects
 * are stored and returned by reference and are not copied.
 */
package com.dranoro.animator.database.entity;

import java.io.Serializable;
import java.util.Date;

public class ProjectInfo implements Serializable {

    /**
     * Java serialization checks this value on read, and objects written under a different value
     * fail with InvalidClassException, so changing it breaks reading previously saved projects.
     */
    private static final long serialVersionUID = 2;

    private long mIdProject;
    private int mWidth;
    private int mDelayMs;
    /**
     * Kept apart from any frame list: nothing here updates it when frames are added or removed,
     * for example in ProjectInfoWithFrames.
     */
    private int countFrames;
    private Date mDate;
    private int mHeight;
    private String mNameProject;
    /**
     * Row and column lengths are not checked against mWidth or mHeight here, so a jagged or
     * mismatched array is accepted as is.
     */
    private int[][] mFirstFrame;
    private int mColorGrid_normal;
    private int mColorGrid_Bold;
    private int mColorDot;
    private int mBackgroundAlpha;
    private int mBackgroundFrame;
    private int mGridType;
    private int mPixelType;
    private long mPaletteIndex;
    private int mCheckersType;
    private int mCheckersColor_1;
    private int mCheckersColor_2;
    /**
     * Not transient, so the selection flag is serialized with the rest of the project.
     */
    private boolean mSelected;


    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public long getIdProject() {
        return mIdProject;
    }

    public Date getDate() {
        return mDate;
    }

    /**
     * The Date is kept by reference, so mutating it later also changes this project's date.
     */
    public void setDate(Date date) {
        mDate = date;
    }

    public void setIdProject(long idProject) {
        mIdProject = idProject;
    }

    public String getNameProject() {

        return mNameProject;
    }

    public void setNameProject(String nameProject) {
        mNameProject = nameProject;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {

        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getDelayMs() {
        return mDelayMs;
    }

    public void setDelayMs(int delayMs) {
        mDelayMs = delayMs;
    }

    public int getCountFrames() {
        return countFrames;
    }

    public void setCountFrames(int countFrames) {
        this.countFrames = countFrames;
    }

    /**
     * Returns the stored array itself, so writes through the result change this object's frame.
     */
    public int[][] getFirstFrame() {
        return mFirstFrame;
    }

    public void setFirstFrame(int[][] firstFrame) {
        this.mFirstFrame = firstFrame;
    }

    public int getColorGrid_Bold() {
        return mColorGrid_Bold;
    }

    public void setColorGrid_Bold(int colorGrid_Bold) {
        mColorGrid_Bold = colorGrid_Bold;
    }

    public int getColorGrid_normal() {
        return mColorGrid_normal;
    }

    public void setColorGrid_normal(int colorGrid_normal) {
        mColorGrid_normal = colorGrid_normal;
    }

    public int getColorDot() {
        return mColorDot;
    }

    public void setColorDot(int colorDot) {
        mColorDot = colorDot;
    }

    public int getGridType() {
        return mGridType;
    }

    public void setGridType(int gridType) {
        mGridType = gridType;
    }

    public int getPixelType() {
        return mPixelType;
    }

    public void setPixelType(int pixelType) {
        this.mPixelType = pixelType;
    }

    public int getBackgroundFrame() {
        return mBackgroundFrame;
    }

    public void setBackgroundFrame(int backgroundFrame) {
        this.mBackgroundFrame = backgroundFrame;
    }

    public int getBackgroundAlpha() {
        return mBackgroundAlpha;
    }

    public void setBackgroundAlpha(int backgroundAlpha) {
        mBackgroundAlpha = backgroundAlpha;
    }

    public int getCheckersType() {
        return mCheckersType;
    }

    public void setCheckersType(int checkersType) {
        mCheckersType = checkersType;
    }

    public int getCheckersColor_1() {
        return mCheckersColor_1;
    }

    public void setCheckersColor_1(int checkersColor_1) {
        mCheckersColor_1 = checkersColor_1;
    }

    public int getCheckersColor_2() {
        return mCheckersColor_2;
    }

    public void setCheckersColor_2(int checkersColor_2) {
        mCheckersColor_2 = checkersColor_2;
    }

    public long getPaletteIndex() {
        return mPaletteIndex;
    }

    public void setPaletteIndex(long paletteIndex) {
        mPaletteIndex = paletteIndex;
    }
}
