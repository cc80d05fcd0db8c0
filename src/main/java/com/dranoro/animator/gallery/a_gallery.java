/*
 * Opens the gallery screen by having SingleActivity host a new f_gallery.
 */
package com.dranoro.animator.gallery;

import androidx.fragment.app.Fragment;

import com.dranoro.animator.SingleActivity;

public class a_gallery extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        return new f_gallery();
    }

}
