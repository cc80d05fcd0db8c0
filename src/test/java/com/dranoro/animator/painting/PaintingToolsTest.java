package com.dranoro.animator.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dranoro.animator.R;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing tools: what the user's touches leave in the grid and, after a pause, in the database. */
@RunWith(RobolectricTestRunner.class)
public class PaintingToolsTest extends PaintingSupport {

    /** Checks the grid and, after a pause, the stored frame against the picture. */
    private void shows(ProjectInfoWithFrames project, PixelGird grid, String picture, int... inks) {
        assertEquals(picture, art(grid.getColorList(), inks));
        saved(project, cells(picture, inks));
    }

    @Test
    public void pencilPaintsItsFourSizesOnTapsAndTheCellsAlongADrag() {
        ProjectInfoWithFrames project = newProject("pencil", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        int[][] sizes = {{R.id.ib_pencil_size_4, 10, 4}, {R.id.ib_pencil_size_3, 3, 12},
                {R.id.ib_pencil_size_2, 2, 7}, {R.id.ib_pencil_size_1, 2, 2}};
        for (int[] size : sizes) {
            press(a.findViewById(R.id.ib_pencil));
            assertTrue(a.findViewById(R.id.pencil_settings).isShown());
            press(a.findViewById(size[0]));
            stroke(grid, size[1], size[2]);
        }
        // An L-shaped drag of plain moves, then a tap beside the grid that paints nothing.
        stroke(grid, 9, 10, 9, 12, 9, 14, 12, 14, 14, 14);
        tapBeside(grid);
        shows(project, grid, "................/......###.#####./..#...###.#####./......###.#####./"
                + "..........#####./..........#####./................/.#######......../.#######......../"
                + ".#######..#####./.#######......#./.#######......#./.#######......#./.#######......#./"
                + "..............#./................", INK);
    }

    @Test
    public void eraserPaintsWhiteAndThePaintColourComesBackWithTheNextTool() {
        ProjectInfoWithFrames project = newProject("eraser", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        stroke(grid, 4, 2, 4, 12);
        press(a.findViewById(R.id.ib_eraser));
        stroke(grid, 4, 5);
        stroke(grid, 4, 8, 4, 10);
        // A swatch chosen while erasing is remembered but does not paint yet.
        press(swatch(a, PALETTE[3]));
        stroke(grid, 4, 12);
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 8, 8);
        String blank = "................/";
        shows(project, grid, blank + blank + blank + blank + "..###.##...#..../" + blank + blank + blank
                + "........*......./" + blank + blank + blank + blank + blank + blank + "................", INK, PALETTE[3]);
    }

    @Test
    public void bucketFillsTheTouchedRegionByEachOfItsFourVariants() {
        int[][] boxes = new int[16][16];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                boxes[i][j] = i % 8 == 0 || i % 8 == 7 || j % 8 == 0 || j % 8 == 7 ? Color.BLACK : Color.WHITE;
            }
        }
        ProjectInfoWithFrames project = newProject("bucket", 16, 16, boxes);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        int[][] variants = {{R.id.ib_bucket_full, 3, 3}, {R.id.ib_bucket_part, 3, 11},
                {R.id.ib_bucket_part2, 11, 3}, {R.id.ib_bucket_part3, 11, 11}};
        for (int[] variant : variants) {
            press(a.findViewById(R.id.ib_bucket));
            assertTrue(a.findViewById(R.id.bucket_settings).isShown());
            press(a.findViewById(variant[0]));
            stroke(grid, variant[1], variant[2]);
        }
        tapBeside(grid);
        shows(project, grid, "****************/*######**######*/*######**#.#.#.*/*######**######*/"
                + "*######**#.#.#.*/*######**######*/*######**#.#.#.*/****************/****************/"
                + "*#.#.#.**######*/*.#.#.#**#....#*/*#.#.#.**#....#*/*.#.#.#**#....#*/*#.#.#.**#....#*/"
                + "*.#.#.#**######*/****************", INK, Color.BLACK);
    }

    @Test
    public void lineAndTheFourShapesAreDrawnFromTheDragsFirstCellToItsLast() {
        ProjectInfoWithFrames project = newProject("shapes", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        press(a.findViewById(R.id.ib_line));
        // The preview follows the finger; only the figure to the last cell stays.
        stroke(grid, 1, 1, 1, 9, 3, 9);
        int[][] shapes = {{R.id.ib_rect_border, 5, 1, 12, 12, 8, 5}, {R.id.ib_rect_fill, 5, 8, 2, 14, 7, 10},
                {R.id.ib_circle_border, 10, 1, 15, 9, 14, 5}, {R.id.ib_circle_fill, 10, 9, 12, 15, 14, 13}};
        for (int[] s : shapes) {
            press(a.findViewById(R.id.ib_shapes));
            assertTrue(a.findViewById(R.id.shape_settings).isShown());
            press(a.findViewById(s[0]));
            stroke(grid, s[1], s[2], s[3], s[4], s[5], s[6]);
        }
        shows(project, grid, "................/.###............/....####......../........##....../"
                + "................/.#####..###...../.#...#..###...../.#...#..###...../.#####........../"
                + "................/..###.....###.../.#...#...#####../.#...#...#####../.#...#...#####../"
                + "..###.....###.../................", INK);
    }

    @Test
    public void pipetteTakesTheTouchedCellsColourAndReturnsToTheLineTool() {
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = PALETTE[5];
        frame[0][15] = PALETTE[9];
        ProjectInfoWithFrames project = newProject("pipette", 16, 16, frame);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        press(a.findViewById(R.id.ib_line));
        press(a.findViewById(R.id.ib_pipka));
        stroke(grid, 0, 0);
        stroke(grid, 3, 2, 3, 6);
        press(a.findViewById(R.id.ib_pipka));
        // An empty (white) cell gives no colour: the pipette stays until a coloured cell is touched.
        stroke(grid, 8, 8);
        stroke(grid, 0, 15);
        stroke(grid, 5, 2, 7, 2);
        String blank = "................/";
        shows(project, grid, "#..............*/" + blank + blank + "..#####........./" + blank
                + "..*............./..*............./..*............./" + blank + blank + blank + blank
                + blank + blank + blank + "................", PALETTE[5], PALETTE[9]);
    }

    @Test
    public void moveTool_pansAndZoomsTheGridAndTheBackgroundGridFollows() {
        ProjectInfoWithFrames project = newProject("move", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        press(a.findViewById(R.id.ib_move));
        // One finger drags the picture three cells to the left.
        float[] from = point(grid, 8, 8);
        float[] to = point(grid, 8, 5);
        long down = SystemClock.uptimeMillis();
        send(grid, down, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        send(grid, down, down + 30, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, from[1]);
        send(grid, down, down + 60, MotionEvent.ACTION_MOVE, to[0], to[1]);
        assertEquals(View.INVISIBLE, background.getVisibility());
        send(grid, down, down + 90, MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 8, 8);

        // Two fingers spread apart about the centre: the picture doubles in size.
        press(a.findViewById(R.id.ib_move));
        ViewConfiguration config = ViewConfiguration.get(a);
        float span = config.getScaledMinimumScalingSpan() + 4 * config.getScaledTouchSlop() + 20;
        float cx = grid.getWidth() / 2f;
        float cy = grid.getHeight() / 2f;
        float[][] spans = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_POINTER_DOWN | 0x100, 20},
                {MotionEvent.ACTION_MOVE, span}, {MotionEvent.ACTION_MOVE, 2 * span},
                {MotionEvent.ACTION_POINTER_UP | 0x100, 2 * span}, {MotionEvent.ACTION_UP, 2 * span}};
        for (float[] s : spans) fingers(grid, (int) s[0], cx - s[1] / 2, cx + s[1] / 2, cy);
        assertEquals(2f, (float) field(grid, "mScaleFactor"), 0.01f);
        assertEquals(field(grid, "mScaleFactor"), field(background, "mScaleFactor"));
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));
        assertEquals(View.VISIBLE, background.getVisibility());

        // The screen point of cell (12, 8) now shows the content halfway between it and the centre.
        press(a.findViewById(R.id.ib_pencil));
        float[] p = point(grid, 12, 8);
        float[] origin = point(grid, 0, 0);
        float cell = point(grid, 1, 1)[0] - origin[0];
        int row = Math.round((cy + (p[1] - cy) / 2 - origin[1]) / cell);
        int column = Math.round((cx + (p[0] - cx) / 2 - origin[0]) / cell);
        stroke(grid, 12, 8);
        int[][] expected = filled(16, 16, Color.WHITE);
        expected[8][11] = INK;
        expected[row][column + 3] = INK;
        shows(project, grid, art(expected, INK), INK);
    }

    /** A touch event of one finger (down, up) or two at (x0, y) and (x1, y). */
    private static void fingers(View view, int action, float x0, float x1, float y) {
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            props[k].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = k == 0 ? x0 : x1;
            coords[k].y = y;
            coords[k].pressure = 1;
            coords[k].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    @Test
    public void undoStepsBackThroughTheChangesAndIsDisabledWithNothingToUndo() {
        ProjectInfoWithFrames project = newProject("undo", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        View undo = a.findViewById(R.id.ib_undo);
        String blank = art(grid.getColorList());
        press(undo);
        assertEquals(blank, art(grid.getColorList()));
        stroke(grid, 1, 1);
        String one = art(grid.getColorList(), INK);
        stroke(grid, 3, 1, 3, 5);
        String two = art(grid.getColorList(), INK);
        press(a.findViewById(R.id.ib_bucket));
        stroke(grid, 10, 10);
        for (String before : new String[]{two, one, blank, blank}) {
            press(undo);
            assertEquals(before, art(grid.getColorList(), INK));
        }
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 6, 6);
        int[][] expected = filled(16, 16, Color.WHITE);
        expected[6][6] = INK;
        shows(project, grid, art(expected, INK), INK);
    }

    @Test
    public void symmetryMirrorsStrokesAboutTheAxesSetInSettingsAndMovedBySymMove() {
        ProjectInfoWithFrames project = newProject("symmetry", 16, 16);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        toggleInSettings(a, R.id.sym_h);
        assertTrue(a.findViewById(R.id.symmetry_box).isShown());
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 2, 3);
        stroke(grid, 5, 1, 5, 3);
        toggleInSettings(a, R.id.sym_v);
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 9, 1);
        // The axes are dragged to the middle of cell (4, 4); mirror images beside the grid are dropped.
        press(a.findViewById(R.id.sym_move));
        stroke(grid, 10, 10, 4, 4);
        press(a.findViewById(R.id.ib_pencil));
        stroke(grid, 2, 2);
        stroke(grid, 2, 12);
        toggleInSettings(a, R.id.sym_h);
        toggleInSettings(a, R.id.sym_v);
        assertEquals(View.GONE, a.findViewById(R.id.symmetry_box).getVisibility());
        stroke(grid, 13, 13);
        String blank = "................/";
        shows(project, grid, blank + blank + "..##..#.....#.../" + blank + blank + ".###........###./"
                + ".##...#.....#.#./" + blank + blank + ".#............#./" + blank + blank + blank
                + ".............#../" + blank + "................", INK);
    }

    /** Opens the settings dialog, taps one of its toggles and saves. */
    private static void toggleInSettings(a_painting a, int toggle) {
        reloading(a, () -> press(a.findViewById(R.id.ib_settings)));
        press(inDialog(a, "settings_dialog", toggle));
        reloading(a, () -> click(a, "settings_dialog", R.id.save));
    }
}
