/*
 * Lets DiffUtil compare an old and a new texture list, both given at construction. Items are
 * matched by texture id, and matched items are checked for changes by their frame array.
 */
package com.dranoro.animator.painting;

import androidx.recyclerview.widget.DiffUtil;

import com.dranoro.animator.database.entity.Texture;

import java.util.Arrays;
import java.util.List;

/**
 * Compares two texture lists for TextureRecyclerAdapter: the same texture by id, the same
 * contents by its pixels.
 */
public class TextureDiffCallBack extends DiffUtil.Callback {

    private final List<Texture> mOldList;
    private final List<Texture> mNewList;

    public TextureDiffCallBack(List<Texture> oldList, List<Texture> newList) {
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
        return mOldList.get(oldItemPosition).getIdTexture() == mNewList.get(newItemPosition).getIdTexture();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Two textures with the same id count as unchanged only when their frame arrays match
        // element by element, nested arrays included; deepEquals also treats two null frames as
        // equal.
        return Arrays.deepEquals(mOldList.get(oldItemPosition).getTextureFrame(),
                mNewList.get(newItemPosition).getTextureFrame());
    }
}
