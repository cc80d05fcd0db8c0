/*
 * Checks PixelGird's drawing rules: the fill variants against a diagonal wall, lines and circles
 * drawn from the centre cell, and bold grid lines on a 20-cell side. It also checks that the
 * surface can be destroyed once the render thread stops. The fill and figure tests paint through
 * the screen's tools and read the grid's colour list. They undo after each figure so the next one
 * starts from the same grid. The last two tests reach private members by reflection.
 */
package com.dranoro.animator.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.dranoro.animator.R;
import com.dranoro.animator.components.PixelGird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The grid's drawing rules: flood fill variants, lines and circles, grid lines, the render thread. */
@RunWith(RobolectricTestRunner.class)
public class PixelGirdRulesTest extends PaintingSupport {

    /**
     * Collects {row, column} of every INK cell in row-major order.
     */
    private static List<int[]> inked(PixelGird grid) {
        List<int[]> cells = new ArrayList<>();
        int[][] list = grid.getColorList();
        for (int i = 0; i < list.length; i++) {
            for (int j = 0; j < list[i].length; j++) if (list[i][j] == INK) cells.add(new int[]{i, j});
        }
        return cells;
    }

    @Test
    public void floodFillsKeepToTheFourConnectedRegion() {
        // A diagonal wall: the fill must not pass between its corner-touching cells.
        String walls = ".....*..../....*...../...*....../..*......./.*......../*.........";
        // Width 10 and height 6 match the six rows of ten characters.
        start("fill", 10, 6, cells(walls, INK, Color.BLACK));
        int[] variants = {R.id.ib_bucket_full, R.id.ib_bucket_part, R.id.ib_bucket_part2, R.id.ib_bucket_part3};
        String[] expected = {".....*####/....*#####/...*######/..*#######/.*########/*#########",
                ".....*.#.#/....*#####/...*.#.#.#/..*#######/.*.#.#.#.#/*#########",
                ".....*#.#./....*#.#.#/...*#.#.#./..*#.#.#.#/.*#.#.#.#./*#.#.#.#.#",
                ".....*####/....*#...#/...*#....#/..*#.....#/.*#......#/*#########"};
        for (int k = 0; k < variants.length; k++) {
            press(R.id.ib_bucket);
            press(variants[k]);
            // (2, 8) lies right of the wall. The undo after each of the first three variants
            // restores the walls, and part3's outline stays for the next checks.
            draw(2, 8);
            assertEquals(expected[k], art(grid.getColorList(), INK, Color.BLACK));
            if (k < 3) press(R.id.ib_undo);
        }
        // Filling a cell of the brush colour changes nothing and adds no undo step.
        draw(0, 9);
        assertEquals(expected[3], art(grid.getColorList(), INK, Color.BLACK));
        // One undo restores the bare walls, which shows the no-op fill added no step.
        press(R.id.ib_undo);
        assertEquals(walls, art(grid.getColorList(), INK, Color.BLACK));
    }

    @Test
    public void linesStepCellByCellAndCirclesAreRound() {
        start("figures", 16, 16);
        press(R.id.ib_line);
        // The ends cover each side and diagonal, and (8, 22) lies beyond the grid.
        for (int[] end : new int[][]{{8, 15}, {15, 12}, {14, 1}, {1, 3}, {0, 15}, {9, 0}, {2, 8}, {8, 22}}) {
            draw(8, 8, end[0], end[1]);
            List<int[]> cells = inked(grid);
            // major is 0 when the row distance is larger, else 1, so ties go to the column.
            int major = Math.abs(end[0] - 8) > Math.abs(end[1] - 8) ? 0 : 1;
            // One cell per step along the longer side, from the first cell to the last or to the grid's edge.
            int steps = Math.abs(Math.min(end[major], 15) - 8);
            assertEquals(steps + 1, cells.size());
            for (int s = 0; s <= steps; s++) {
                int along = 8 + Integer.signum(end[major] - 8) * s;
                assertEquals(1, cells.stream().filter(c -> c[major] == along).count());
            }
            press(R.id.ib_undo);
        }
        for (int type : new int[]{R.id.ib_circle_border, R.id.ib_circle_fill}) {
            press(R.id.ib_shapes);
            press(type);
            for (int r = 1; r <= 6; r++) {
                // The drag along column 8 from row 8 - r to 8 + r centres the circle on (8, 8).
                // For r = 6 its top row and left column are both 2.
                draw(8 - r, 8, 8 + r, 8);
                int[][] list = grid.getColorList();
                int top = 16;
                int left = 16;
                for (int[] c : inked(grid)) {
                    // Round: the same under a quarter turn and a flip about the centre.
                    assertTrue(list[c[1]][c[0]] == INK && list[16 - c[0]][c[1]] == INK);
                    top = Math.min(top, c[0]);
                    left = Math.min(left, c[1]);
                }
                assertEquals(8 - r, top);
                assertEquals(8 - r, left);
                // The centre cell tells the filled circle from the border.
                assertEquals(type == R.id.ib_circle_fill ? INK : Color.WHITE, list[8][8]);
                press(R.id.ib_undo);
            }
        }
        // A circle about a cell on the edge is cut by the grid.
        draw(0, 0, 0, 6);
        assertTrue(grid.getColorList()[3][3] == INK && inked(grid).stream().allMatch(c -> c[0] <= 3));
    }

    @Test
    public void gridLinesFitSidesThatAreNoMultipleOfEight() throws Exception {
        start("lines", 20, 20);
        grid.drawPixelDelimiter(PixelGird.DELIMITER_GRID);
        Method drawField = PixelGird.class.getDeclaredMethod("drawField", Canvas.class, int[][].class, boolean.class);
        drawField.setAccessible(true);
        // drawField is private and is called on an offscreen bitmap of the grid's size. Bold lines
        // at 0, 8 and 16 on both axes give six lines of four floats each.
        drawField.invoke(grid, new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888)),
                grid.getColorList(), false);
        // Lines 0, 8 and 16 of each side are bold.
        assertEquals(6 * 4, ((float[]) field(grid, "mPointsLinesBold")).length);
    }

    @Test
    public void theSurfaceGoesOnceTheRenderThreadHasStopped() throws Exception {
        start("surface", 8, 8);
        // The thread is read before stopping so the test can wait for it to end.
        Thread render = (Thread) field(grid, "mRender");
        grid.stopRenderThread();
        render.join(5000);
        // The destroy callback runs on its own daemon thread. If it blocked, the join would time
        // out and the assertion fail, and the test would not hang.
        Thread destroy = new Thread(() -> grid.onSurfaceTextureDestroyed(null));
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(5000);
        assertFalse(destroy.isAlive());
    }
}
