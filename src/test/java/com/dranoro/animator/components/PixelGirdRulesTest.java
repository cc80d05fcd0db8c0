package com.dranoro.animator.components;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

import com.dranoro.animator.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The drawing rules of PixelGird, on a grid of its own touched as the screen's grid is. */
@RunWith(RobolectricTestRunner.class)
public class PixelGirdRulesTest {

    private static final int INK = 0xFF307D23;
    private static final int WALL = Color.BLACK;
    private PixelGird grid;
    private int columns;
    private int rows;
    private final List<int[][]> told = new ArrayList<>();

    /** A grid of 20-pixel cells, measured, with its surface available and a listener that records each change it reports. */
    private PixelGird make(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.grid_columns, String.valueOf(columns))
                .addAttribute(R.attr.grid_rows, String.valueOf(rows)).build();
        grid = new PixelGird(RuntimeEnvironment.getApplication(), attrs);
        grid.measure(View.MeasureSpec.makeMeasureSpec(columns * 20, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows * 20, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, columns * 20, rows * 20);
        grid.setListenerPixelGird(new PixelGird.ListenerPixelGird() {
            @Override
            public void selectedColor(int color) {
            }

            @Override
            public void changedScaleAndLocation(float scale, float moveX, float moveY, boolean changed) {
            }

            @Override
            public void changedArrayGrid(int[][] colorArray) {
                told.add(colorArray);
            }

            @Override
            public void downEvent() {
            }

            @Override
            public void copyEvent(int[][] copyArrayColor) {
            }
        });
        grid.startRenderThread();
        grid.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), columns * 20, rows * 20);
        grid.setColor(INK);
        return grid;
    }

    @After
    public void stopRendering() {
        if (grid != null) grid.stopRenderThread();
    }

    private void drag(int[] from, int[] to) {
        stroke(grid, columns, rows, from, to);
    }

    private void clear() {
        grid.setColorList(filled(columns, rows, Color.WHITE));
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
        int[][] walls = cells(lines(".....*....", "....*.....", "...*......", "..*.......", ".*........", "*........."), INK, WALL);
        int[] variants = {PixelGird.FULL_FILL, PixelGird.PARTIAL_FILL, PixelGird.CHECKERBOARD_FILL, PixelGird.OUTLINE_FILL};
        String[] expected = {
                lines(".....*####", "....*#####", "...*######", "..*#######", ".*########", "*#########"),
                lines(".....*.#.#", "....*#####", "...*.#.#.#", "..*#######", ".*.#.#.#.#", "*#########"),
                lines(".....*#.#.", "....*#.#.#", "...*#.#.#.", "..*#.#.#.#", ".*#.#.#.#.", "*#.#.#.#.#"),
                lines(".....*####", "....*#...#", "...*#....#", "..*#.....#", ".*#......#", "*#########")};
        for (int k = 0; k < variants.length; k++) {
            grid.setColorList(walls);
            grid.fillOutlineColorList(variants[k]);
            told.clear();
            tapCell(grid, 10, 6, 2, 8);
            assertEquals(expected[k], art(grid.getColorList(), INK, WALL));
            assertEquals(1, told.size());
        }
        // Filling a cell that already has the brush colour changes nothing and reports nothing.
        told.clear();
        tapCell(grid, 10, 6, 0, 9);
        assertEquals(expected[3], art(grid.getColorList(), INK, WALL));
        assertEquals(0, told.size());
    }

    @Test
    public void linesReachBothEndsOneCellPerStepAndCirclesAreRoundAndClipped() {
        make(16, 16);
        grid.setMode(PixelGird.FIGURE);
        grid.drawFigure(PixelGird.LINE);
        int[][] ends = {{8, 15}, {15, 12}, {14, 1}, {1, 3}, {0, 15}, {9, 0}, {2, 8}};
        for (int[] end : ends) {
            clear();
            drag(new int[]{8, 8}, end);
            List<int[]> cells = inked();
            int steps = Math.max(Math.abs(end[0] - 8), Math.abs(end[1] - 8));
            assertEquals(steps + 1, cells.size());
            boolean steep = Math.abs(end[0] - 8) > Math.abs(end[1] - 8);
            for (int s = 0; s <= steps; s++) {
                int along = 8 + Integer.signum(steep ? end[0] - 8 : end[1] - 8) * s;
                assertEquals(1, cells.stream().filter(c -> (steep ? c[0] : c[1]) == along).count());
            }
            assertEquals(INK, grid.getColorList()[end[0]][end[1]]);
            assertEquals(INK, grid.getColorList()[8][8]);
        }
        // A line dragged past the edge stops at the grid.
        clear();
        drag(new int[]{8, 8}, new int[]{8, 22});
        assertEquals(8, inked().size());

        for (int type : new int[]{PixelGird.CIRCLE_OUTLINE, PixelGird.CIRCLE_FILLED}) {
            grid.drawFigure(type);
            for (int r = 1; r <= 6; r++) {
                clear();
                drag(new int[]{8 - r, 8}, new int[]{8 + r, 8});
                int[][] list = grid.getColorList();
                int top = 16;
                int left = 16;
                for (int[] c : inked()) {
                    // Round: the same under a quarter turn and a flip about the centre.
                    assertEquals(INK, list[c[1]][c[0]]);
                    assertEquals(INK, list[16 - c[0]][c[1]]);
                    top = Math.min(top, c[0]);
                    left = Math.min(left, c[1]);
                }
                assertEquals(8 - r, top);
                assertEquals(8 - r, left);
                assertEquals(type == PixelGird.CIRCLE_FILLED ? INK : Color.WHITE, list[8][8]);
            }
        }
        // A circle around a cell on the edge is cut by the grid.
        clear();
        drag(new int[]{0, 0}, new int[]{0, 6});
        assertTrue(inked().stream().anyMatch(c -> c[0] == 3 && c[1] == 3));
        assertTrue(inked().stream().allMatch(c -> c[0] <= 3));
    }

    @Test
    public void brushRingsAreClippedAndSymmetryMirrorsAboutAxesOnCellsOrBetweenThem() {
        make(9, 7);
        grid.setMode(PixelGird.DRAWING);
        grid.setBrushSize(1);
        tapCell(grid, 9, 7, 0, 0);
        tapCell(grid, 9, 7, 6, 8);
        grid.setBrushSize(0);
        // Nine columns: the vertical axis runs through the middle of column 4.
        grid.setSymmetryModeX(PixelGird.X_ON);
        tapCell(grid, 9, 7, 3, 1);
        tapCell(grid, 9, 7, 5, 4);
        grid.setSymmetryModeY(PixelGird.Y_ON);
        tapCell(grid, 9, 7, 1, 2);
        drag(new int[]{6, 0}, new int[]{6, 2});
        assertEquals(lines(
                "###...###",
                "###...#..",
                ".........",
                ".#.....#.",
                ".........",
                "..#.#.###",
                "###...###"), art(grid.getColorList(), INK));
    }
}
