/*
 * Tests UtilTools under Robolectric's native graphics mode, so bitmaps hold real pixels that can
 * be read back. frameToBitmap must scale a grid of colours, indexed row first, into square blocks.
 * calculateSizeFactorBitmap must give the whole scale factor that fits the longer side into the
 * requested size.
 */
package com.dranoro.animator.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilToolsTest {

    @Test
    public void frameToBitmapBlowsEachCellUpToASquareBlock() {
        int[][] cells = {
                {Color.RED, Color.GREEN, Color.TRANSPARENT},
                {Color.BLUE, Color.WHITE, Color.BLACK}};
        Bitmap big = UtilTools.frameToBitmap(cells, 4);
        assertEquals(12, big.getWidth());
        assertEquals(8, big.getHeight());
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 12; x++) {
                // The grid is indexed row then column, so pixel (x, y) comes from cells[y/4][x/4];
                // 3 wide by 2 high at factor 4 gives 12 by 8.
                assertEquals("pixel " + x + "," + y, cells[y / 4][x / 4], big.getPixel(x, y));
            }
        }
        Bitmap same = UtilTools.frameToBitmap(cells, 1);
        assertEquals(3, same.getWidth());
        assertEquals(2, same.getHeight());
        assertEquals(Color.BLACK, same.getPixel(2, 1));
    }

    @Test
    public void sizeFactorIsWholeTimesTheLongerSideFitsTheRequestNeverBelowOnce() {
        // 500 over the longer side 32 is 15.6, floored to 15. For 7 by 3, 200/7 is 28.6, giving
        // 28. For 300 by 10, 200/300 floors to 0, which is raised to 1.
        assertEquals(15, UtilTools.calculateSizeFactorBitmap(32, 16, 500));
        assertEquals(15, UtilTools.calculateSizeFactorBitmap(16, 32, 500));
        assertEquals(10, UtilTools.calculateSizeFactorBitmap(20, 20, 200));
        assertEquals(28, UtilTools.calculateSizeFactorBitmap(7, 3, 200));
        assertEquals(1, UtilTools.calculateSizeFactorBitmap(300, 10, 200));
    }
}
