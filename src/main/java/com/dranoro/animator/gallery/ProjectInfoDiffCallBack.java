/*
 * Tells DiffUtil which gallery rows are the same project and which of them changed, comparing the
 * old and new lists held from construction. DiffUtil reads both lists by position while the diff
 * runs.
 */
package com.dranoro.animator.gallery;

import androidx.recyclerview.widget.DiffUtil;

import com.dranoro.animator.database.entity.ProjectInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Compares two project lists for GalleryRecyclerAdapter: the same project by id, the same
 * contents by the fields that a row shows.
 */
public class ProjectInfoDiffCallBack extends DiffUtil.Callback {

    private final List<ProjectInfo> mOldList;
    private final List<ProjectInfo> mNewList;

    public ProjectInfoDiffCallBack(List<ProjectInfo> oldList, List<ProjectInfo> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the project id alone, so a renamed project stays the same row and only its
        // contents count as changed.
        return mOldList.get(oldItemPosition).getIdProject() == mNewList.get(newItemPosition).getIdProject();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        ProjectInfo oldItem = mOldList.get(oldItemPosition);
        ProjectInfo newItem = mNewList.get(newItemPosition);
        // String.valueOf turns a null name or date into the text "null", so two nulls compare
        // equal without an explicit check. deepEquals compares the first-frame arrays element by
        // element at every nesting level.
        return String.valueOf(oldItem.getNameProject()).equals(String.valueOf(newItem.getNameProject()))
                && oldItem.getWidth() == newItem.getWidth()
                && oldItem.getHeight() == newItem.getHeight()
                && oldItem.getCountFrames() == newItem.getCountFrames()
                && String.valueOf(oldItem.getDate()).equals(String.valueOf(newItem.getDate()))
                && Arrays.deepEquals(oldItem.getFirstFrame(), newItem.getFirstFrame());
    }
}
