/*
 * Dialog and toast helpers. dialogSizeSet gives a dialog container the requested dp size for the
 * current orientation, clamped to the screen size minus a fixed gap, and converts the result to
 * pixels with the display density. ConvertDpintoPx does the same dp-to-pixel step on its own, and
 * the getCustomToast overloads build a short toast centered on the screen.
 */
package com.dranoro.animator.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

public class DialogTools {

    /**
     * Margin in dp that the dialog leaves free below the screen size in each dimension.
     */
    private final static int DIALOG_SIZE_GAP_DP = 40;

    public static void dialogSizeSet(DialogFragment dialog, ConstraintLayout dialogContainer,
                                     final int NORMAL_WIDTH_DP,     final int NORMAL_HEIGHT_DP,
                                     final int LANDSCAPE_WIDTH_DP,  final int LANDSCAPE_HEIGHT_DP) {
        // The container must already have layout params, because their height and width fields are
        // written without a null check.
        if (dialog == null) return;
        if (dialogContainer == null) return;

        DisplayMetrics dm = dialog.getResources().getDisplayMetrics();

        ViewGroup.LayoutParams params = dialogContainer.getLayoutParams();

        // Screen size in dp, truncated; for example, 1080 px at density 3 gives 360 dp.
        int height_DP = (int) (dm.heightPixels / dm.density);
        int width_DP = (int) (dm.widthPixels / dm.density);

        Configuration configuration = dialog.getResources().getConfiguration();

        int HEIGHT_PX = -1;
        int WIDTH_PX = -1;

        Log.d("dialogSizeSet", "init:\n" + "portraitMaxWidthDP:" + NORMAL_WIDTH_DP + "\n" + "portraitMaxHeightDP:" + NORMAL_HEIGHT_DP +
                "\n" + "landscapeMaxWidthDP" + LANDSCAPE_WIDTH_DP + "\n" + "landscapeMaxHeightDP" + LANDSCAPE_HEIGHT_DP + "\n");

        //LANDSCAPE
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Log.d("dialogSizeSet", "orientation:LANDSCAPE\n");

            // Each dimension uses the requested size when the screen minus 40 dp exceeds it, and
            // otherwise uses the screen minus 40 dp. For a 360 by 640 dp screen with a requested
            // width of 400 and height of 500, the width becomes 320 dp and the height 500 dp, each
            // then multiplied by the density.
            if (height_DP - DIALOG_SIZE_GAP_DP > LANDSCAPE_HEIGHT_DP) {
                HEIGHT_PX = (int) (LANDSCAPE_HEIGHT_DP * dm.density);
                params.height = HEIGHT_PX;
            } else {
                HEIGHT_PX = (int) ((height_DP - DIALOG_SIZE_GAP_DP) * dm.density);
                params.height = HEIGHT_PX;
            }

            if (width_DP - DIALOG_SIZE_GAP_DP > LANDSCAPE_WIDTH_DP) {
                WIDTH_PX = (int) (LANDSCAPE_WIDTH_DP * dm.density);
                params.width = WIDTH_PX;
            } else {
                WIDTH_PX = (int) ((width_DP - DIALOG_SIZE_GAP_DP) * dm.density);
                params.width = WIDTH_PX;
            }

        }

        //PORTRAIT
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            Log.d("dialogSizeSet", "orientation:PORTRAIT\n");

            // Height
            if (height_DP - DIALOG_SIZE_GAP_DP > NORMAL_HEIGHT_DP) {
                // Portrait applies the same clamp as landscape, but uses the NORMAL sizes. If the
                // orientation is neither landscape nor portrait, the params stay as they are and
                // the log shows -1 for both.
                HEIGHT_PX = (int) (NORMAL_HEIGHT_DP * dm.density);
                params.height = HEIGHT_PX;
            } else {
                HEIGHT_PX = (int) ((height_DP - DIALOG_SIZE_GAP_DP) * dm.density);
                params.height = HEIGHT_PX;
            }

            // Width
            if (width_DP - DIALOG_SIZE_GAP_DP > NORMAL_WIDTH_DP) {
                WIDTH_PX = (int) (NORMAL_WIDTH_DP * dm.density);
                params.width = WIDTH_PX;
            } else {
                WIDTH_PX = (int) ((width_DP - DIALOG_SIZE_GAP_DP) * dm.density);
                params.width = WIDTH_PX;
            }

        }

        Log.d("dialogSizeSet", "Screen height:" + height_DP + " width:" + width_DP + " \n");
        Log.d("dialogSizeSet", "params{HEIGHT:" + (HEIGHT_PX / dm.density) + " WIDTH:" + (WIDTH_PX / dm.density) + "}\n");

        // Setting the edited params back on the container is what makes it lay out again at the
        // new size.
        dialogContainer.setLayoutParams(params);
    }

    ////////////////////////////////////////convertCoords
    public static Integer ConvertDpintoPx(int DP, DisplayMetrics dm) {

        // A null result for 0 dp or missing metrics means callers must check before unboxing. The
        // conversion truncates, so 3 dp at density 2.625 gives 7.875 and returns 7.
        if (DP == 0) {
            return null;
        }

        if (dm == null) {
            return null;
        }

        return (int) (DP * dm.density);
    }

    public static Toast getCustomToast(@NonNull Activity activity, int text) {
        Log.d("getCustomToast", "Activity:" + (activity == null ? ("null") : ("not null \t"))
                + "R: " + text);
        // Here text is a string resource id. The toast uses the application context and is only
        // returned, so the caller must call show().
        Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER | Gravity.CLIP_HORIZONTAL, 0,0 );
        return toast;
    }

    public static Toast getCustomToast(@NonNull Activity activity, String text) {
        Log.d("getCustomToast", "Activity:" + (activity == null ? ("null") : ("not null \t"))
                + "R: " + text);
        Toast toast = Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER | Gravity.CLIP_HORIZONTAL, 0,0 );
        return toast;
    }
}
