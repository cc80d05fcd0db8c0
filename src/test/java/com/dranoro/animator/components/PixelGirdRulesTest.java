package com.dranoro.animator.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.dranoro.animator.R;
import com.dranoro.animator.painting.PaintingSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** PixelGird's drawing rules, on a grid of its own of 20-pixel cells, touched as the screen's grid is. */
@RunWith(RobolectricTestRunner.class)
public class PixelGirdRulesTest extends PaintingSupport {

    private PixelGird grid;
    private int changes;

    private void make(int columns, int rows) {
        grid = new PixelGird(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.grid_columns, "" + columns).addAttribute(R.attr.grid_rows, "" + rows).build());
        grid.measure(View.MeasureSpec.makeMeasureSpec(columns * 20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows * 20, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, columns * 20, rows * 20);
        grid.setListenerPixelGird(new PixelGird.ListenerPixelGird() {
            public void selectedColor(int color) {
            }

            public void changedScaleAndLocation(float scale, float moveX, float moveY, boolean changed) {
            }

            public void changedArrayGrid(int[][] colorArray) {
                changes++;
            }

            public void downEvent() {
            }

            public void copyEvent(int[][] copyArrayColor) {
            }
        });
        grid.startRenderThread();
        grid.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), columns * 20, rows * 20);
        grid.setColor(INK);
    }

    @After
    public void stopRendering() {
        if (grid != null) grid.stopRenderThread();
    }

    private List<int[]> inked() {
        List<int[]> cells = new ArrayList<>();
        int[][] list = grid.getColorList();
        for (int i = 0; i < list.length; i++) {
            for (int j = 0; j < list[i].length; j++) if (list[i][j] == INK) cells.add(new int[]{i, j});
        }
        return cells;
    }

    @Test
    public void floodFillVariantsFillOnlyTheFourConnectedRegionOnANonSquareGrid() {
        make(10, 6);
        grid.setMode(PixelGird.BUCKET);
        // A diagonal wall: the fill must not pass between its corner-touching cells.
        int[][] walls = cells(".....*..../....*...../...*....../..*......./.*......../*.........", INK, Color.BLACK);
        int[] variants = {PixelGird.FULL_FILL, PixelGird.PARTIAL_FILL, PixelGird.CHECKERBOARD_FILL, PixelGird.OUTLINE_FILL};
        String[] expected = {".....*####/....*#####/...*######/..*#######/.*########/*#########",
                ".....*.#.#/....*#####/...*.#.#.#/..*#######/.*.#.#.#.#/*#########",
                ".....*#.#./....*#.#.#/...*#.#.#./..*#.#.#.#/.*#.#.#.#./*#.#.#.#.#",
                ".....*####/....*#...#/...*#....#/..*#.....#/.*#......#/*#########"};
        for (int k = 0; k < variants.length; k++) {
            grid.setColorList(walls);
            grid.fillOutlineColorList(variants[k]);
            changes = 0;
            stroke(grid, 2, 8);
            assertEquals(expected[k], art(grid.getColorList(), INK, Color.BLACK));
            assertEquals(1, changes);
        }
        // Filling a cell that already has the brush colour changes nothing and reports nothing.
        changes = 0;
        stroke(grid, 0, 9);
        assertEquals(expected[3], art(grid.getColorList(), INK, Color.BLACK));
        assertEquals(0, changes);
    }

    @Test
    public void linesReachBothEndsOneCellPerStepAndCirclesAreRoundAndClipped() {
        make(16, 16);
        grid.setMode(PixelGird.FIGURE);
        grid.drawFigure(PixelGird.LINE);
        for (int[] end : new int[][]{{8, 15}, {15, 12}, {14, 1}, {1, 3}, {0, 15}, {9, 0}, {2, 8}}) {
            grid.setColorList(filled(16, 16, Color.WHITE));
            stroke(grid, 8, 8, end[0], end[1]);
            List<int[]> cells = inked();
            boolean steep = Math.abs(end[0] - 8) > Math.abs(end[1] - 8);
            int major = steep ? 0 : 1;
            int steps = Math.abs(end[major] - 8);
            assertEquals(steps + 1, cells.size());
            for (int s = 0; s <= steps; s++) {
                int along = 8 + Integer.signum(end[major] - 8) * s;
                assertEquals(1, cells.stream().filter(c -> c[major] == along).count());
            }
            assertTrue(grid.getColorList()[end[0]][end[1]] == INK && grid.getColorList()[8][8] == INK);
        }
        // A line dragged past the edge stops at the grid.
        grid.setColorList(filled(16, 16, Color.WHITE));
        stroke(grid, 8, 8, 8, 22);
        assertEquals(8, inked().size());

        for (int type : new int[]{PixelGird.CIRCLE_OUTLINE, PixelGird.CIRCLE_FILLED}) {
            grid.drawFigure(type);
            for (int r = 1; r <= 6; r++) {
                grid.setColorList(filled(16, 16, Color.WHITE));
                stroke(grid, 8 - r, 8, 8 + r, 8);
                int[][] list = grid.getColorList();
                int top = 16;
                int left = 16;
                for (int[] c : inked()) {
                    // Round: the same under a quarter turn and a flip about the centre.
                    assertTrue(list[c[1]][c[0]] == INK && list[16 - c[0]][c[1]] == INK);
                    top = Math.min(top, c[0]);
                    left = Math.min(left, c[1]);
                }
                assertEquals(8 - r, top);
                assertEquals(8 - r, left);
                assertEquals(type == PixelGird.CIRCLE_FILLED ? INK : Color.WHITE, list[8][8]);
            }
        }
        // A circle about a cell on the edge is cut by the grid.
        grid.setColorList(filled(16, 16, Color.WHITE));
        stroke(grid, 0, 0, 0, 6);
        assertTrue(grid.getColorList()[3][3] == INK && inked().stream().allMatch(c -> c[0] <= 3));
    }

    @Test
    public void brushRingsAreClippedAndSymmetryMirrorsAboutAxesOnCellsOrBetweenThem() {
        make(9, 7);
        grid.setMode(PixelGird.DRAWING);
        grid.setBrushSize(1);
        stroke(grid, 0, 0);
        stroke(grid, 6, 8);
        grid.setBrushSize(0);
        // Nine columns: the vertical axis runs through the middle of column 4; seven rows: the other through row 3.
        grid.setSymmetryModeX(PixelGird.X_ON);
        stroke(grid, 3, 1);
        stroke(grid, 5, 4);
        grid.setSymmetryModeY(PixelGird.Y_ON);
        stroke(grid, 1, 2);
        stroke(grid, 6, 0, 6, 2);
        assertEquals("###...###/###...#../........./.#.....#./........./..#.#.###/###...###", art(grid.getColorList(), INK));
    }
}
