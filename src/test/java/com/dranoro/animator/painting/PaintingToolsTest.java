/*
 * Drives the painting screen's tools with simulated touches and checks the pixel grid against text
 * pictures. Each test opens a project with start, picks tools with press, and paints with draw at
 * (row, column) cells. Each test except the long-press one ends with shows, which compares the
 * grid first and then the stored frame. In the pictures rows are joined by '/', '#' is the first
 * ink passed, '*' the second and '.' any other colour. The move test builds its own MotionEvents
 * through fingers, because pans and pinches need pixel positions and a second pointer.
 */
package com.dranoro.animator.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drawing tools: what the user's touches leave in the grid and, after a pause, in the database. */
@RunWith(RobolectricTestRunner.class)
public class PaintingToolsTest extends PaintingSupport {

    /** Checks the grid and, after a pause, the stored frame against the picture. */
    private void shows(String picture, int... inks) {
        assertEquals(picture, art(grid.getColorList(), inks));
        saved(cells(picture, inks));
    }

    @Test
    public void pencilPaintsFourSizesAndDrags() {
        start("pencil", 16, 16);
        // Each row holds a size button and the cell the brush centres on. The picture shows size 4
        // as a 7 x 7 square: row 10, column 4 covers rows 7 to 13 and columns 1 to 7. Size 3 is 5
        // x 5, size 2 is 3 x 3 and size 1 is one cell.
        int[][] sizes = {{R.id.ib_pencil_size_4, 10, 4}, {R.id.ib_pencil_size_3, 3, 12},
                {R.id.ib_pencil_size_2, 15, 15}, {R.id.ib_pencil_size_1, 2, 2}};
        for (int[] size : sizes) {
            // The pencil menu is reopened for every size, and its panel must be showing before the
            // size button is pressed.
            press(R.id.ib_pencil);
            assertTrue(a.findViewById(R.id.pencil_settings).isShown());
            press(size[0]);
            draw(size[1], size[2]);
        }
        // The 3 x 3 brush in the corner is cut by the grid; an L-shaped drag of plain moves; a tap beside the grid.
        draw(9, 10, 9, 12, 9, 14, 12, 14, 14, 14);
        // This point lies outside the grid and must leave the picture as it is.
        draw(-2, -2);
        shows("................/..........#####./..#.......#####./..........#####./"
                + "..........#####./..........#####./................/.#######......../.#######......../"
                + ".#######..#####./.#######......#./.#######......#./.#######......#./.#######......#./"
                + "..............##/..............##", INK);
    }

    @Test
    public void longPressOnThePencilShowsAndHidesTheBrushSizesAfterDrawing() {
        start("brush", 8, 8);
        View sizes = a.findViewById(R.id.pencil_settings);
        // The grid is touched first; the sizes must still be hidden afterwards.
        draw(2, 2);
        assertFalse(sizes.isShown());
        for (boolean shown : new boolean[]{true, false}) {
            // Each wait runs past the double-tap timeout before the next gesture. The first long
            // press shows the sizes and the second hides them.
            idle(ViewConfiguration.getDoubleTapTimeout() + 50);
            TestSupport.longPress(a.findViewById(R.id.ib_pencil));
            assertEquals(shown, sizes.isShown());
        }
    }

    @Test
    public void eraserPaintsWhiteUntilAnotherToolIsChosen() {
        start("eraser", 16, 16);
        // Before any tool is pressed this stroke inks row 4 from column 2 to 12.
        draw(4, 2, 4, 12);
        press(R.id.ib_eraser);
        draw(4, 5);
        // The eraser whitens column 5 and columns 8 to 10 of that row.
        draw(4, 8, 4, 10);
        // A swatch chosen while erasing is remembered but does not paint yet.
        press(swatch(PALETTE[3]));
        // The eraser is still active, so column 12 goes white; only the pencil press lets (8, 8)
        // take PALETTE[3], shown as '*'.
        draw(4, 12);
        press(R.id.ib_pencil);
        draw(8, 8);
        String blank = "................/";
        shows(blank + blank + blank + blank + "..###.##...#..../" + blank + blank + blank
                + "........*......./" + blank + blank + blank + blank + blank + blank + "................", INK, PALETTE[3]);
    }

    @Test
    public void bucketFillsByItsFourVariants() {
        int[][] boxes = new int[16][16];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // Black rows and columns 0, 7, 8 and 15 split the frame into four closed 6 x 6
                // white boxes, one for each variant.
                boxes[i][j] = i % 8 == 0 || i % 8 == 7 || j % 8 == 0 || j % 8 == 7 ? Color.BLACK : Color.WHITE;
            }
        }
        start("bucket", 16, 16, boxes);
        // Each variant is paired with a cell in a different box. The full variant fills its whole
        // box. The part variant leaves white only the cells whose row and column are both even.
        // Part2 fills the cells whose row plus column is even, and part3 fills only the box's edge
        // cells.
        int[][] variants = {{R.id.ib_bucket_full, 3, 3}, {R.id.ib_bucket_part, 3, 11},
                {R.id.ib_bucket_part2, 11, 3}, {R.id.ib_bucket_part3, 11, 11}};
        for (int[] variant : variants) {
            press(R.id.ib_bucket);
            assertTrue(a.findViewById(R.id.bucket_settings).isShown());
            press(variant[0]);
            draw(variant[1], variant[2]);
        }
        draw(-2, -2);
        shows("****************/*######**######*/*######**#.#.#.*/*######**######*/"
                + "*######**#.#.#.*/*######**######*/*######**#.#.#.*/****************/****************/"
                + "*#.#.#.**######*/*.#.#.#**#....#*/*#.#.#.**#....#*/*.#.#.#**#....#*/*#.#.#.**#....#*/"
                + "*.#.#.#**######*/****************", INK, Color.BLACK);
    }

    @Test
    public void lineAndFourShapesFollowTheDrag() {
        start("shapes", 16, 16);
        press(R.id.ib_line);
        // The preview follows the finger; only the figure to the last cell stays.
        draw(1, 1, 1, 9, 3, 9);
        // Each row holds a shape button and three cells. The shape spans the first and last cells,
        // and the middle cell is only passed over: the border rectangle covers rows 5 to 8 and
        // columns 1 to 5.
        int[][] shapes = {{R.id.ib_rect_border, 5, 1, 12, 12, 8, 5}, {R.id.ib_rect_fill, 5, 8, 2, 14, 7, 10},
                {R.id.ib_circle_border, 10, 1, 15, 9, 14, 5}, {R.id.ib_circle_fill, 10, 9, 12, 15, 14, 13}};
        for (int[] s : shapes) {
            press(R.id.ib_shapes);
            assertTrue(a.findViewById(R.id.shape_settings).isShown());
            press(s[0]);
            draw(s[1], s[2], s[3], s[4], s[5], s[6]);
        }
        shows("................/.###............/....####......../........##....../"
                + "................/.#####..###...../.#...#..###...../.#...#..###...../.#####........../"
                + "................/..###.....###.../.#...#...#####../.#...#...#####../.#...#...#####../"
                + "..###.....###.../................", INK);
    }

    @Test
    public void pipetteTakesAColourAndReturnsToTheTool() {
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = PALETTE[5];
        frame[0][15] = PALETTE[9];
        start("pipette", 16, 16, frame);
        press(R.id.ib_line);
        // The line tool is chosen first so the return to it after each pipette use can be seen.
        press(R.id.ib_pipka);
        // Taking PALETTE[5] at (0, 0) hands back to the line tool, which then draws row 3 from
        // column 2 to 6.
        draw(0, 0);
        draw(3, 2, 3, 6);
        press(R.id.ib_pipka);
        // An empty (white) cell gives no colour: the pipette stays until a coloured cell is touched.
        draw(8, 8);
        draw(0, 15);
        // PALETTE[9], taken at (0, 15), draws column 2 from row 5 to 7, shown as '*'.
        draw(5, 2, 7, 2);
        String blank = "................/";
        shows("#..............*/" + blank + blank + "..#####........./" + blank
                + "..*............./..*............./..*............./" + blank + blank + blank + blank
                + blank + blank + blank + "................", PALETTE[5], PALETTE[9]);
    }

    @Test
    public void movePansAndZoomsWithTheBackgroundGrid() {
        start("move", 16, 16);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        press(R.id.ib_move);
        // One finger drags the picture three cells to the left; the background grid is hidden meanwhile.
        float[] from = point(8, 8);
        float[] to = point(8, 5);
        float cx = grid.getWidth() / 2f;
        float cy = grid.getHeight() / 2f;
        // Each row pairs an action with the finger's x; a midway move comes between the down and
        // the final move.
        float[][] pan = {{MotionEvent.ACTION_DOWN, from[0]}, {MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2},
                {MotionEvent.ACTION_MOVE, to[0]}, {MotionEvent.ACTION_UP, to[0]}};
        for (float[] e : pan) fingers((int) e[0], e[1], 0, from[1]);
        // After the pan the background shows again and has the grid's horizontal offset.
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));
        press(R.id.ib_pencil);
        // With the picture three cells left, the touch at screen cell (8, 8) lands on column 11,
        // the cell expected below.
        draw(8, 8);
        // Two fingers spread apart about the centre: the picture doubles in size.
        press(R.id.ib_move);
        ViewConfiguration config = ViewConfiguration.get(a);
        // The span adds room above the minimum scaling span and the touch slop, so the pinch
        // counts as a scale gesture.
        float span = config.getScaledMinimumScalingSpan() + 4 * config.getScaledTouchSlop() + 20;
        // Or-ing 0x100 puts pointer index 1 into the action, since ACTION_POINTER_INDEX_SHIFT is
        // 8. The fingers start 20 px apart and then move to span and 2 * span apart, a ratio of 2.
        float[][] pinch = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_POINTER_DOWN | 0x100, 20},
                {MotionEvent.ACTION_MOVE, span}, {MotionEvent.ACTION_MOVE, 2 * span},
                {MotionEvent.ACTION_POINTER_UP | 0x100, 2 * span}, {MotionEvent.ACTION_UP, 2 * span}};
        // Both fingers sit on y = cy, symmetric about cx, so the zoom centres on the grid's
        // middle.
        for (float[] e : pinch) fingers((int) e[0], cx - e[1] / 2, cx + e[1] / 2, cy);
        assertEquals(2f, (float) field(grid, "mScaleFactor"), 0.01f);
        assertEquals(field(grid, "mScaleFactor"), field(background, "mScaleFactor"));
        assertEquals(field(grid, "mMoveX"), field(background, "mMoveX"));
        int[][] expected = filled(16, 16, Color.WHITE);
        // The zoom changes no cells, so only the pencil cell from before the pinch is expected.
        expected[8][11] = INK;
        shows(art(expected, INK), INK);
    }

    /** A touch of one finger at (x0, y), or on a pointer action of two fingers at (x0, y) and (x1, y). */
    private void fingers(int action, float x0, float x1, float y) {
        // DOWN and UP carry one pointer, and so does a MOVE with x1 of 0, as in the pan. Pointer
        // actions and a MOVE with x1 set carry two. The pinch's final ACTION_UP therefore sends
        // one pointer at x0.
        int count = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE && x1 == 0 ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = k == 0 ? x0 : x1;
            coords[k].y = y;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal; the meta state, edge flags and flags are 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        grid.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so it is not touched after this.
        event.recycle();
        // The short idle lets the grid handle each event before the next one comes.
        idle(30);
    }

    @Test
    public void undoStepsBackUntilNothingIsLeft() {
        start("undo", 16, 16);
        View undo = a.findViewById(R.id.ib_undo);
        // Without inks every cell prints as '.', which gives the blank picture.
        String blank = art(grid.getColorList());
        // An undo with no history must leave the grid blank.
        press(undo);
        assertEquals(blank, art(grid.getColorList()));
        draw(1, 1);
        String one = art(grid.getColorList(), INK);
        draw(3, 1, 3, 5);
        String two = art(grid.getColorList(), INK);
        press(R.id.ib_bucket);
        draw(10, 10);
        // The undos step back past the fill, the drag and the tap. The fourth finds nothing left,
        // and the grid stays blank.
        for (String before : new String[]{two, one, blank, blank}) {
            press(undo);
            assertEquals(before, art(grid.getColorList(), INK));
        }
        press(R.id.ib_pencil);
        draw(6, 6);
        // Only the new pencil cell remains, in the grid and in the stored frame.
        int[][] expected = filled(16, 16, Color.WHITE);
        expected[6][6] = INK;
        shows(art(expected, INK), INK);
    }

    @Test
    public void symmetryMirrorsAboutAxesFromSettingsAndSymMove() {
        start("symmetry", 16, 16);
        // The horizontal mode mirrors column c to 15 - c, so (2, 3) also inks (2, 12).
        toggleInSettings(R.id.sym_h);
        assertTrue(a.findViewById(R.id.symmetry_box).isShown());
        press(R.id.ib_pencil);
        draw(2, 3);
        draw(5, 1, 5, 3);
        // With the vertical mode on as well, row r mirrors to 15 - r: (9, 1) also inks (9, 14),
        // (6, 1) and (6, 14).
        toggleInSettings(R.id.sym_v);
        press(R.id.ib_pencil);
        draw(9, 1);
        // The axes are dragged to the middle of cell (4, 4); mirror images beside the grid are dropped.
        press(R.id.sym_move);
        // The axes now map column c to 8 - c and row r to 8 - r. (2, 2) adds (2, 6), (6, 2) and
        // (6, 6); (2, 12) adds (6, 12), and its images at column -4 fall off.
        draw(10, 10, 4, 4);
        press(R.id.ib_pencil);
        draw(2, 2);
        draw(2, 12);
        toggleInSettings(R.id.sym_h);
        toggleInSettings(R.id.sym_v);
        assertEquals(View.GONE, a.findViewById(R.id.symmetry_box).getVisibility());
        // With both modes off, (13, 13) inks only itself.
        draw(13, 13);
        String blank = "................/";
        shows(blank + blank + "..##..#.....#.../" + blank + blank + ".###........###./"
                + ".##...#.....#.#./" + blank + blank + ".#............#./" + blank + blank + blank
                + ".............#../" + blank + "................", INK);
    }
}
