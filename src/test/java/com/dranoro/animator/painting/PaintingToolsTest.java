package com.dranoro.animator.painting;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Drawing tools of the painting screen: what the user's touches leave in the grid and, after a pause, in the database. */
@RunWith(RobolectricTestRunner.class)
public class PaintingToolsTest {

    private ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void closeScreen() {
        close(screen);
    }

    private a_painting start(ProjectInfoWithFrames project) {
        screen = open(project);
        return screen.get();
    }

    /** Pauses the screen and returns the first frame as stored. */
    private int[][] saved(ProjectInfoWithFrames project, int[][] expected) {
        screen.pause();
        return sorted(load(project.getProjectInfo().getIdProject(),
                p -> Arrays.deepEquals(sorted(p).get(0).getFrame(), expected))).get(0).getFrame();
    }

    @Test
    public void pencilPaintsItsFourSizesOnTapsAndTheCellsAlongADrag() {
        ProjectInfoWithFrames project = newProject("pencil", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        int[][] sizes = {{R.id.ib_pencil_size_4, 10, 4}, {R.id.ib_pencil_size_3, 3, 12},
                {R.id.ib_pencil_size_2, 2, 7}, {R.id.ib_pencil_size_1, 2, 2}};
        for (int[] size : sizes) {
            press(a.findViewById(R.id.ib_pencil));
            assertTrue(a.findViewById(R.id.pencil_settings).isShown());
            press(a.findViewById(size[0]));
            tapCell(grid, 16, 16, size[1], size[2]);
        }
        // An L-shaped drag of plain moves: along row 9, then down column 14.
        stroke(grid, 16, 16, new int[]{9, 10}, new int[]{9, 12}, new int[]{9, 14}, new int[]{12, 14}, new int[]{14, 14});
        // A tap beside the grid paints nothing.
        long now = SystemClock.uptimeMillis();
        send(grid, now, now, MotionEvent.ACTION_DOWN, 1, 1);
        send(grid, now, now + 50, MotionEvent.ACTION_UP, 1, 1);

        String expected = lines(
                "................",
                "......###.#####.",
                "..#...###.#####.",
                "......###.#####.",
                "..........#####.",
                "..........#####.",
                "................",
                ".#######........",
                ".#######........",
                ".#######..#####.",
                ".#######......#.",
                ".#######......#.",
                ".#######......#.",
                ".#######......#.",
                "..............#.",
                "................");
        assertEquals(expected, art(grid.getColorList(), INK));
        assertEquals(expected, art(saved(project, cells(expected, INK)), INK));
    }

    @Test
    public void eraserPaintsWhiteAndThePaintColourComesBackWithTheNextTool() {
        ProjectInfoWithFrames project = newProject("eraser", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        stroke(grid, 16, 16, new int[]{4, 2}, new int[]{4, 12});
        press(a.findViewById(R.id.ib_eraser));
        tapCell(grid, 16, 16, 4, 5);
        stroke(grid, 16, 16, new int[]{4, 8}, new int[]{4, 10});
        // A swatch chosen while erasing is remembered but does not paint yet.
        int other = PALETTE[3];
        press(swatch(a, other));
        tapCell(grid, 16, 16, 4, 12);
        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 8, 8);

        String expected = lines(
                "................",
                "................",
                "................",
                "................",
                "..###.##...#....",
                "................",
                "................",
                "................",
                "........*.......",
                "................",
                "................",
                "................",
                "................",
                "................",
                "................",
                "................");
        assertEquals(expected, art(grid.getColorList(), INK, other));
        assertEquals(expected, art(saved(project, cells(expected, INK, other)), INK, other));
    }

    @Test
    public void bucketFillsTheTouchedRegionByEachOfItsFourVariants() {
        int border = Color.BLACK;
        int[][] boxes = new int[16][16];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                boolean edge = i % 8 == 0 || i % 8 == 7 || j % 8 == 0 || j % 8 == 7;
                boxes[i][j] = edge ? border : Color.WHITE;
            }
        }
        ProjectInfoWithFrames project = newProject("bucket", 16, 16, boxes);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        int[][] variants = {{R.id.ib_bucket_full, 3, 3}, {R.id.ib_bucket_part, 3, 11},
                {R.id.ib_bucket_part2, 11, 3}, {R.id.ib_bucket_part3, 11, 11}};
        for (int[] variant : variants) {
            press(a.findViewById(R.id.ib_bucket));
            assertTrue(a.findViewById(R.id.bucket_settings).isShown());
            press(a.findViewById(variant[0]));
            tapCell(grid, 16, 16, variant[1], variant[2]);
        }
        // A tap beside the grid fills nothing.
        long now = SystemClock.uptimeMillis();
        send(grid, now, now, MotionEvent.ACTION_DOWN, 1, 1);
        send(grid, now, now + 50, MotionEvent.ACTION_UP, 1, 1);

        String expected = lines(
                "****************",
                "*######**######*",
                "*######**#.#.#.*",
                "*######**######*",
                "*######**#.#.#.*",
                "*######**######*",
                "*######**#.#.#.*",
                "****************",
                "****************",
                "*#.#.#.**######*",
                "*.#.#.#**#....#*",
                "*#.#.#.**#....#*",
                "*.#.#.#**#....#*",
                "*#.#.#.**#....#*",
                "*.#.#.#**######*",
                "****************");
        assertEquals(expected, art(grid.getColorList(), INK, border));
        assertEquals(expected, art(saved(project, cells(expected, INK, border)), INK, border));
    }

    @Test
    public void lineAndTheFourShapesAreDrawnFromTheDragsFirstCellToItsLast() {
        ProjectInfoWithFrames project = newProject("shapes", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        press(a.findViewById(R.id.ib_line));
        // The preview follows the finger; only the figure to the last cell stays.
        stroke(grid, 16, 16, new int[]{1, 1}, new int[]{1, 9}, new int[]{3, 9});
        int[][] shapes = {{R.id.ib_rect_border, 5, 1, 12, 12, 8, 5}, {R.id.ib_rect_fill, 5, 8, 2, 14, 7, 10},
                {R.id.ib_circle_border, 10, 1, 15, 9, 14, 5}, {R.id.ib_circle_fill, 10, 9, 12, 15, 14, 13}};
        for (int[] s : shapes) {
            press(a.findViewById(R.id.ib_shapes));
            assertTrue(a.findViewById(R.id.shape_settings).isShown());
            press(a.findViewById(s[0]));
            stroke(grid, 16, 16, new int[]{s[1], s[2]}, new int[]{s[3], s[4]}, new int[]{s[5], s[6]});
        }

        String expected = lines(
                "................",
                ".###............",
                "....####........",
                "........##......",
                "................",
                ".#####..###.....",
                ".#...#..###.....",
                ".#...#..###.....",
                ".#####..........",
                "................",
                "..###.....###...",
                ".#...#...#####..",
                ".#...#...#####..",
                ".#...#...#####..",
                "..###.....###...",
                "................");
        assertEquals(expected, art(grid.getColorList(), INK));
        assertEquals(expected, art(saved(project, cells(expected, INK)), INK));
    }

    @Test
    public void pipetteTakesTheTouchedCellsColourAndReturnsToTheLineTool() {
        int first = PALETTE[5];
        int second = PALETTE[9];
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = first;
        frame[0][15] = second;
        ProjectInfoWithFrames project = newProject("pipette", 16, 16, frame);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        press(a.findViewById(R.id.ib_line));
        press(a.findViewById(R.id.ib_pipka));
        tapCell(grid, 16, 16, 0, 0);
        stroke(grid, 16, 16, new int[]{3, 2}, new int[]{3, 6});
        press(a.findViewById(R.id.ib_pipka));
        // An empty (white) cell gives no colour: the pipette stays until a coloured cell is touched.
        tapCell(grid, 16, 16, 8, 8);
        tapCell(grid, 16, 16, 0, 15);
        stroke(grid, 16, 16, new int[]{5, 2}, new int[]{7, 2});

        String expected = lines(
                "#..............*",
                "................",
                "................",
                "..#####.........",
                "................",
                "..*.............",
                "..*.............",
                "..*.............",
                "................",
                "................",
                "................",
                "................",
                "................",
                "................",
                "................",
                "................");
        assertEquals(expected, art(grid.getColorList(), first, second));
        assertEquals(expected, art(saved(project, cells(expected, first, second)), first, second));
    }

    @Test
    public void moveTool_pansAndZoomsTheGridAndTheBackgroundGridFollows() {
        ProjectInfoWithFrames project = newProject("move", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        press(a.findViewById(R.id.ib_move));
        // One finger drags the picture three cells to the left.
        float[] from = point(grid, 16, 16, 8, 8);
        float[] to = point(grid, 16, 16, 8, 5);
        long down = SystemClock.uptimeMillis();
        send(grid, down, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        send(grid, down, down + 30, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, from[1]);
        send(grid, down, down + 60, MotionEvent.ACTION_MOVE, to[0], to[1]);
        assertEquals(View.INVISIBLE, background.getVisibility());
        send(grid, down, down + 90, MotionEvent.ACTION_UP, to[0], to[1]);
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));

        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 8, 8);
        assertEquals(INK, grid.getColorList()[8][11]);

        // Two fingers spread apart around the centre: the picture doubles in size.
        press(a.findViewById(R.id.ib_move));
        pinch(grid, 2);
        assertEquals(2f, (float) field(grid, "mScaleFactor"), 0.01f);
        assertEquals(field(grid, "mScaleFactor"), field(background, "mScaleFactor"));
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));
        assertEquals(View.VISIBLE, background.getVisibility());

        press(a.findViewById(R.id.ib_pencil));
        int[][] before = PaintingSupport.filled(16, 16, Color.WHITE);
        before[8][11] = INK;
        // A tap on the screen point of cell (12, 8) now lands half as far from the view's centre.
        float[] p = point(grid, 16, 16, 12, 8);
        float cx = grid.getWidth() / 2f;
        float cy = grid.getHeight() / 2f;
        int[] cell = cellAt(grid, 16, 16, cx + (p[0] - cx) / 2, cy + (p[1] - cy) / 2);
        tapCell(grid, 16, 16, 12, 8);
        before[cell[0]][cell[1] + 3] = INK;
        assertEquals(art(before, INK), art(grid.getColorList(), INK));
        assertEquals(art(before, INK), art(saved(project, before), INK));
    }

    @Test
    public void undoStepsBackThroughTheChangesAndIsDisabledWithNothingToUndo() {
        ProjectInfoWithFrames project = newProject("undo", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        View undo = a.findViewById(R.id.ib_undo);
        String blank = art(grid.getColorList(), INK);
        press(undo);
        assertEquals(blank, art(grid.getColorList(), INK));

        tapCell(grid, 16, 16, 1, 1);
        String one = art(grid.getColorList(), INK);
        stroke(grid, 16, 16, new int[]{3, 1}, new int[]{3, 5});
        String two = art(grid.getColorList(), INK);
        press(a.findViewById(R.id.ib_bucket));
        tapCell(grid, 16, 16, 10, 10);
        press(undo);
        assertEquals(two, art(grid.getColorList(), INK));
        press(undo);
        assertEquals(one, art(grid.getColorList(), INK));
        press(undo);
        assertEquals(blank, art(grid.getColorList(), INK));
        press(undo);
        assertEquals(blank, art(grid.getColorList(), INK));

        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 6, 6);
        int[][] expected = filled(16, 16, Color.WHITE);
        expected[6][6] = INK;
        assertEquals(art(expected, INK), art(grid.getColorList(), INK));
        assertEquals(art(expected, INK), art(saved(project, expected), INK));
    }

    @Test
    public void symmetryMirrorsStrokesAboutTheAxesSetInSettingsAndMovedBySymMove() {
        ProjectInfoWithFrames project = newProject("symmetry", 16, 16);
        a_painting a = start(project);
        PixelGird grid = grid(a);
        toggleInSettings(a, R.id.sym_h);
        assertTrue(a.findViewById(R.id.symmetry_box).isShown());
        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 2, 3);
        stroke(grid, 16, 16, new int[]{5, 1}, new int[]{5, 3});

        toggleInSettings(a, R.id.sym_v);
        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 9, 1);

        // The axes are dragged to the middle of cell (4, 4).
        press(a.findViewById(R.id.sym_move));
        stroke(grid, 16, 16, new int[]{10, 10}, new int[]{4, 4});
        press(a.findViewById(R.id.ib_pencil));
        tapCell(grid, 16, 16, 2, 2);
        // Mirror images that fall beside the grid are dropped.
        tapCell(grid, 16, 16, 2, 12);

        toggleInSettings(a, R.id.sym_h);
        toggleInSettings(a, R.id.sym_v);
        assertEquals(View.GONE, a.findViewById(R.id.symmetry_box).getVisibility());
        tapCell(grid, 16, 16, 13, 13);

        String expected = lines(
                "................",
                "................",
                "..##..#.....#...",
                "................",
                "................",
                ".###........###.",
                ".##...#.....#.#.",
                "................",
                "................",
                ".#............#.",
                "................",
                "................",
                "................",
                ".............#..",
                "................",
                "................");
        assertEquals(expected, art(grid.getColorList(), INK));
        assertEquals(expected, art(saved(project, cells(expected, INK)), INK));
    }

    /** Opens the settings dialog, taps one of its toggles and saves. */
    private static void toggleInSettings(a_painting a, int toggle) {
        press(a.findViewById(R.id.ib_settings));
        androidx.fragment.app.DialogFragment settings = dialog(a, "settings_dialog");
        press(settings.requireView().findViewById(toggle));
        settings.requireView().findViewById(R.id.save).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The cell under a screen point of the unmoved, unzoomed grid. */
    private static int[] cellAt(PixelGird grid, int columns, int rows, float x, float y) {
        float[] origin = point(grid, columns, rows, 0, 0);
        float[] next = point(grid, columns, rows, 1, 1);
        float cell = next[0] - origin[0];
        return new int[]{(int) Math.floor((y - origin[1]) / cell + 0.5f), (int) Math.floor((x - origin[0]) / cell + 0.5f)};
    }

    /** Two fingers on a horizontal line through the view's centre, their span growing by the factor. */
    private static void pinch(PixelGird grid, float factor) {
        ViewConfiguration config = ViewConfiguration.get(grid.getContext());
        float start = 20;
        float span = config.getScaledMinimumScalingSpan() + 4 * config.getScaledTouchSlop() + 20;
        float cx = grid.getWidth() / 2f;
        float cy = grid.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        twoFingers(grid, down, MotionEvent.ACTION_DOWN, cx - start / 2, cx, cy);
        twoFingers(grid, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - start / 2, cx + start / 2, cy);
        twoFingers(grid, down, MotionEvent.ACTION_MOVE, cx - span / 2, cx + span / 2, cy);
        twoFingers(grid, down, MotionEvent.ACTION_MOVE, cx - span * factor / 2, cx + span * factor / 2, cy);
        twoFingers(grid, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - span * factor / 2, cx + span * factor / 2, cy);
        twoFingers(grid, down, MotionEvent.ACTION_UP, cx - span * factor / 2, cx, cy);
    }

    private static void twoFingers(View view, long down, int action, float x0, float x1, float y) {
        int count = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) ? 1 : 2;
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
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
