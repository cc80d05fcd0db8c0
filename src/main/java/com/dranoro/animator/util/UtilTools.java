/*
 * Pixel-art grid helpers: a deep copy of a row-major color grid, scaling a grid into a bitmap by
 * drawing each cell as a square block, and choosing an integer scale factor for a target size.
 */
package com.dranoro.animator.util;

import android.graphics.Bitmap;
import android.util.Log;

public class UtilTools {

    private static final String TAG = "UtilTools";

    public static int[][] cloneColorList(int[][] colorList) {
        // Each row is cloned separately, so edits to the copy never reach the source rows. The
        // grid needs at least one row, because row 0 sets the initial width.
        int[][] result = new int[colorList.length][colorList[0].length];

        for (int i = 0; i < colorList.length; i++) {
            result[i] = colorList[i].clone();
        }

        return result;
    }

    public static Bitmap  frameToBitmap (int[][] colorList, int sizeFact) {
        // The pixel count and bitmap size are based on row 0, so every row must have the same
        // length. Each cell becomes a sizeFact by sizeFact block: a 2 by 2 grid with sizeFact 3
        // gives a 6 by 6 bitmap of 36 pixels.
        int[] pixels = new int[colorList.length * sizeFact * colorList[0].length * sizeFact];
        int idx = 0;

        for (int y = 0; y < colorList.length; y++) {
            // Each grid row is written sizeFact times in a row, and inside each pass every cell is
            // written sizeFact times side by side.
            for (int p = sizeFact; p > 0; p--) {
                for (int x = 0; x < colorList[y].length; x++) {
                    for (int n = sizeFact; n > 0; n--) {
                        pixels[idx + (n - 1)] = colorList[y][x];
                    }
                    idx += sizeFact;
                }
            }
        }

        return Bitmap.createBitmap(pixels, colorList[0].length * sizeFact, colorList.length * sizeFact, Bitmap.Config.ARGB_8888);
    }

    public static int calculateSizeFactorBitmap(int widthPixArt, int heightPixArt, int requestedSize) {

        int sizeFactor;

        // The longer side decides the factor, so the scaled image fits within requestedSize. A 16
        // by 24 grid with a request of 500 gives 500 / 24 = 20, producing 320 by 480.
        if (widthPixArt >= heightPixArt)
            sizeFactor = requestedSize / widthPixArt;
        else
            sizeFactor = requestedSize / heightPixArt;

        Log.d(TAG, "calculateSizeFactorBitmap(" + widthPixArt + ", " + heightPixArt + ", " + requestedSize + ") sizeFactor = " + sizeFactor);
        // A grid larger than the request would give 0, for example 64 wide with a request of 32,
        // so the factor is raised to at least 1.
        return Math.max(sizeFactor, 1);
    }


}
