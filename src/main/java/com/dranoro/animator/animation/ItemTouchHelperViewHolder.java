/*
 * Callbacks a list item view holder gets when selected and when cleared.
 */
package com.dranoro.animator.animation;

public interface ItemTouchHelperViewHolder {
        void onItemSelected();
        void onItemClear();
}
