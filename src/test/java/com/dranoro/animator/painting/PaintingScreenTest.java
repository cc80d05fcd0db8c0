/*
 * Robolectric tests drive the painting screen much as a user would, then check its grid, labels,
 * dialogs and the stored rows. Each test first builds a project in a fresh database, or lets the
 * gallery open one, and then opens the screen through PaintingSupport. PaintingSupport holds the
 * screen, activity, grid and project fields that every helper shares. Touches go through press,
 * draw, send and click, and every one is followed by an idle of the main looper. Because database
 * writes land later, results are read through await or waitFor predicates. Pausing the screen
 * flushes the drawing to storage before stored frames are compared.
 */
package com.dranoro.animator.painting;

import static org.junit.Assert.*;
import static com.dranoro.animator.TestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.animation.f_animation;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.*;
import com.dranoro.animator.gallery.a_gallery;
import com.dranoro.animator.util.ColorTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Textures, the palette strip, the settings dialog, the labels and leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class PaintingScreenTest extends PaintingSupport {

    /**
     * A and B are the inks that art and cells map to '#' and '*'; any other colour reads as '.'
     * when written and as '?' when read back.
     */
    private static final int A = PALETTE[2];
    private static final int B = PALETTE[4];
    /**
     * One white row of 16 cells plus the '/' separator that cells splits on, so PATTERNS has 16
     * rows: five blank, the pair at 5-6, five blank, the pair at 12-13 and two blank.
     */
    private static final String BLANK = "................/";
    /** Two 2 x 3 patterns to copy: at rows 5-6, columns 5-7, and at rows 12-13, columns 1-3. */
    private static final String PATTERNS = BLANK + BLANK + BLANK + BLANK + BLANK + ".....#*#......../.....*#*......../"
            + BLANK + BLANK + BLANK + BLANK + BLANK + ".#**............/.###............/" + BLANK + BLANK;

    /**
     * Polls the project's texture LiveData until accept approves a list, so a check passes only
     * once the asynchronous insert or delete has landed.
     */
    private static List<Texture> textures(long id, Predicate<List<Texture>> accept) {
        return await(repository().getAllTextureByIdProject(id), accept);
    }

    /**
     * Throws ClassCastException for a view that is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void texturesAreCopiedPastedTurnedChosenAndDeleted() {
        start("textures", 16, 16, cells(PATTERNS, A, B));
        long id = project.getProjectInfo().getIdProject();
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        // From here on, a drag marks a rectangle from its first cell to its last and copies its
        // coloured cells as a texture.
        press(R.id.ib_select_tool);
        // A selection of white cells only copies nothing.
        draw(0, 9, 2, 12, 4, 15);
        // Rows 4-7 and columns 4-8 surround the first pattern with a white margin, and only the 2
        // x 3 coloured part is stored.
        draw(4, 4, 6, 6, 7, 8);
        // Waiting for exactly one row also confirms that the blank selection inserted none.
        textures(id, list -> list.size() == 1);
        draw(11, 0, 13, 2, 14, 4);
        List<Texture> two = textures(id, list -> list.size() == 2);
        // The list gives the later copy first: index 0 is the pattern from rows 12-13.
        assertEquals("#**/###,#*#/*#*", art(two.get(0).getTextureFrame(), A, B) + "," + art(two.get(1).getTextureFrame(), A, B));
        // The adapter follows the database on its own schedule, so its count is awaited
        // separately.
        TestSupport.waitFor("textures shown", () -> shown.getAdapter().getItemCount() == 2);
        idle(100);
        // The label reads position plus one over the item count.
        assertEquals("1/2", text(shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.number)));
        // A tap on a row reaches a listener that the screen may set.
        int[] tapped = {-1};
        ((TextureRecyclerAdapter) shown.getAdapter()).setItemClickListener(p -> tapped[0] = p);
        shown.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(0, tapped[0]);

        // Each paste lands with its last row and column one cell above and left of the tapped
        // cell, as the expected picture shows: tapping (10,10) puts the 2 x 3 texture at rows 8-9,
        // columns 7-9.
        press(R.id.ib_paste);
        draw(10, 10);
        press(R.id.ib_paste);
        // Paste takes what the grid holds from the screen's texture list, which follows the database.
        press(R.id.ib_rotate);
        // Turning the 2 x 3 texture yields three rows; the wait covers the grid picking up the
        // changed list.
        TestSupport.waitFor("the turned texture held", () -> ((int[][]) field(grid, "mCopyColorList")).length == 3);
        press(R.id.ib_mirror);
        TestSupport.waitFor("the mirrored texture held", () -> art((int[][]) field(grid, "mCopyColorList"), A, B).equals("##/*#/*#"));
        press(R.id.ib_paste);
        draw(15, 15);

        // A slow swipe up the list by one item chooses the second texture, which is pasted, then deleted.
        press(R.id.ib_paste);
        float x = shown.getWidth() / 2f;
        float y = shown.getHeight() - 1;
        float slop = ViewConfiguration.get(a).getScaledTouchSlop();
        // This ends the finger 2 * slop + 1 pixels above the list's top, so the travel equals the
        // list height plus the slop.
        float up = y - 2 * slop - shown.getHeight();
        long down = SystemClock.uptimeMillis();
        send(shown, down, down, MotionEvent.ACTION_DOWN, x, y);
        // The first move past the slop lets the list take the finger from the row.
        send(shown, down, down + 100, MotionEvent.ACTION_MOVE, x, y - 2 * slop);
        // The long gaps between events keep the swipe slow.
        send(shown, down, down + 1000, MotionEvent.ACTION_MOVE, x, up);
        send(shown, down, down + 2000, MotionEvent.ACTION_UP, x, up);
        // Gives the scroll time to settle before the next paste picks up the chosen texture.
        idle(500);
        press(R.id.ib_paste);
        draw(3, 15);
        press(R.id.ib_paste);
        press(R.id.ib_delete);
        click("deleteDialog", R.id.submit);
        // The survivor is stored turned and mirrored, so turning and mirroring were written back
        // to its row.
        textures(id, list -> list.size() == 1 && art(list.get(0).getTextureFrame(), A, B).equals("##/*#/*#"));
        TestSupport.waitFor("one texture shown", () -> shown.getAdapter().getItemCount() == 1);
        press(R.id.ib_paste);
        // Puts the remaining 3 x 2 texture at rows 0-2, columns 4-5.
        draw(3, 6);

        String picture = "....##........../....*#......#*#./....*#......*#*./" + BLANK + BLANK
                + ".....#*#......../.....*#*......../" + BLANK + ".......#**....../.......###....../" + BLANK + BLANK
                + ".#**.........##./.###.........*#./.............*#./................";
        assertEquals(picture, art(grid.getColorList(), A, B));
        // Pauses the screen and waits until the first frame is stored with the same picture.
        saved(cells(picture, A, B));
    }

    @Test
    public void textureLimitsOf45And50() throws Exception {
        // The project is made but not opened, so the 43 rows already exist when the screen loads
        // its list.
        project = newProject("limits", 16, 16, cells(PATTERNS, A, B));
        long id = project.getProjectInfo().getIdProject();
        for (int k = 0; k < 43; k++) {
            Texture texture = new Texture();
            texture.setProjectInfoID(id);
            // Distinct dates give each inserted row its own place in any ordering by date.
            texture.setDate(new Date(k));
            texture.setTextureFrame(new int[][]{{A, B}, {B, A}});
            repository().insertTexture(texture);
        }
        textures(id, list -> list.size() == 43);
        open(project);
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        press(R.id.ib_select_tool);
        // With k = 0 the list grows to 44 and no toast has been shown yet. With k = 1 it reaches
        // 45 and the toast reads "Textures left: 5". With k = 6 it reaches 50 and reads 0. With k
        // = 7 the copy is refused.
        for (int k = 0; k <= 7; k++) {
            int count = 43 + k;
            TestSupport.waitFor("textures shown", () -> shown.getAdapter().getItemCount() == count);
            draw(4, 4, 6, 6, 7, 8);
            assertEquals(k == 0 ? null : k == 7 ? "No room for more textures: delete one first." : "Textures left: " + (6 - k),
                    ShadowToast.getTextOfLatestToast());
            // No new row is awaited after the refused copy.
            if (k < 7) textures(id, list -> list.size() == count + 1);
        }
        // The pause gives a late insert time to show before the count of 50 is checked.
        Thread.sleep(300);
        assertEquals(50, textures(id, list -> true).size());
    }

    @Test
    public void paletteStripSetsAddsUpTo256AndDeletes() {
        // Two colours placed in the picture at (0,0) and (0,1) that the padded palette does not
        // hold.
        int x = 0xFF123456;
        int y = 0xFF654321;
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = x;
        frame[0][1] = y;
        project = newProject("palette", 16, 16, frame);
        // The project's palette is filled up to 255 colours.
        long paletteId = project.getProjectInfo().getPaletteIndex();
        Palette palette = await(repository().getPaletteById(paletteId), p -> true);
        // copyOf pads to 255 with zeros. The loop fills every padded slot with rgb(k, 200, 100),
        // whose red part differs for each k.
        int[] colors = Arrays.copyOf(PALETTE, 255);
        for (int k = PALETTE.length; k < 255; k++) colors[k] = Color.rgb(k, 200, 100);
        palette.setColors(colors);
        repository().updatePalette(palette);
        await(repository().getPaletteById(paletteId), p -> p.getColors().length == 255);

        open(project);
        View info = a.findViewById(R.id.info_frame2);
        // The bracketed count follows the stored palette's size.
        assertEquals("Palette 29.0 [255]", text(info));
        press(swatch(PALETTE[6]));
        draw(1, 1);
        press(swatch(PALETTE[7]));
        draw(1, 2);
        // A colour picked from the picture that the palette lacks joins it as its 256th; a 257th is refused.
        press(R.id.ib_pipka);
        // Picking x from cell (0,0) adds it to the palette, and the next draw paints with x.
        draw(0, 0);
        assertEquals("Palette 29.0 [256]", text(info));
        draw(2, 2);
        press(R.id.ib_pipka);
        // y would be the 257th colour, so it is refused and x stays chosen: (2,3) is painted with
        // x.
        draw(0, 1);
        assertEquals("A palette holds 256 colours at most.", ShadowToast.getTextOfLatestToast());
        draw(2, 3);
        TestSupport.longPress(swatch(PALETTE[6]));
        click("deleteDialog", R.id.cancel);
        assertEquals("Palette 29.0 [256]", text(info));
        TestSupport.longPress(swatch(PALETTE[6]));
        // Confirming removes the colour from the palette, but cells already painted with it keep
        // it, as (1,1) shows.
        click("deleteDialog", R.id.submit);
        assertEquals("Palette 29.0 [255]", text(info));

        int[][] expected = filled(16, 16, Color.WHITE);
        int[][] painted = {{0, 0, x}, {0, 1, y}, {1, 1, PALETTE[6]}, {1, 2, PALETTE[7]}, {2, 2, x}, {2, 3, x}};
        for (int[] c : painted) expected[c[0]][c[1]] = c[2];
        assertArrayEquals(expected, grid.getColorList());
        saved(expected);
        // The stored palette is awaited at 255 colours, so it reflects the deletion, not the
        // 256-colour state.
        List<Integer> stored = ColorTools.IntArrayToArrayList(await(repository().getPaletteById(paletteId), p -> p.getColors().length == 255).getColors());
        assertTrue(stored.contains(x) && stored.contains(PALETTE[7]) && !stored.contains(y) && !stored.contains(PALETTE[6]));

        // Deleting the chosen colour hands on the palette without it.
        int[][] handed = new int[1][];
        ((PaletteAdapter) ((RecyclerView) a.findViewById(R.id.palette)).getAdapter()).setOnPaletteChange(p -> handed[0] = p.getColors());
        press(swatch(x));
        // x is chosen first, so the long press deletes the chosen colour and the adapter hands on
        // the new palette.
        TestSupport.longPress(swatch(x));
        click("deleteDialog", R.id.submit);
        assertFalse(ColorTools.IntArrayToArrayList(handed[0]).contains(x));
    }

    /**
     * The second frame has A at its top-left corner and the third has B at its bottom-right
     * corner, so a background grid shows which frame it copies.
     */
    private static ProjectInfoWithFrames threeFrames(String name) {
        int[][] second = filled(16, 16, Color.WHITE);
        second[0][0] = A;
        int[][] third = filled(16, 16, Color.WHITE);
        third[15][15] = B;
        return newProject(name, 16, 16, filled(16, 16, Color.WHITE), second, third);
    }

    /** A finger put down on a seek bar of the settings dialog at a fraction of its track and lifted there. */
    private int slide(int bar, float fraction) {
        SeekBar seek = (SeekBar) inDialog("settings_dialog", bar);
        // The x is measured inside the padded track: a 200-pixel bar with 10-pixel padding on each
        // side at fraction 0.5 gives 10 + 0.5 * 180 = 100.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) send(seek, down, down + 30 * k, actions[k], x, seek.getHeight() / 2f);
        // Returns the progress the bar took from the touch, which the test then uses to derive
        // expected values.
        return seek.getProgress();
    }

    /** Types a colour code into the open colour picker through its code dialog. */
    private void type(String picker, String code) {
        // The code field opens a rename_dialog whose text field takes the typed code.
        click(picker, R.id.tempColorCode);
        ((EditText) inDialog("rename_dialog", R.id.rename)).setText(code);
        click("rename_dialog", R.id.submit);
    }

    @Test
    public void settingsAreStoredAndShownByTheScreen() {
        project = threeFrames("settings");
        long id = project.getProjectInfo().getIdProject();
        open(project);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        // With no background frame chosen yet, the background grid stays hidden.
        assertEquals(View.INVISIBLE, background.getVisibility());

        // Opening settings stores and reloads the project, so the wait keeps that reload from
        // resetting the dialog after the taps below.
        reloading(() -> press(R.id.ib_settings));
        idle(100);
        RecyclerView frames = (RecyclerView) inDialog("settings_dialog", R.id.rv_frame_selector);
        // Position 2 is the third frame, stored as background frame 2.
        frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bitmap).performClick();
        int alphaProgress = slide(R.id.sb_frame_alpha, 0.5f);
        press(inDialog("settings_dialog", R.id.grid_dot));
        // Colour 1: blue is typed and copied, a mistyped code is ignored, red is chosen; colour 3 gets the copied blue.
        click("settings_dialog", R.id.ib_grid_color_indicator_1);
        type("color 1", "#0000FF");
        click("color 1", R.id.copy);
        type("color 1", "#12345");
        // The five-digit code leaves the field on the last valid colour.
        assertEquals("#0000FF", text(inDialog("color 1", R.id.tempColorCode)));
        type("color 1", "#FF0000");
        click("color 1", R.id.color_indicator);
        click("settings_dialog", R.id.ib_grid_color_indicator_2);
        type("color 2", "#00FF00");
        click("color 2", R.id.color_indicator);
        click("settings_dialog", R.id.ib_grid_color_indicator_3);
        click("color 3", R.id.paste);
        click("color 3", R.id.color_indicator);
        click("settings_dialog", R.id.checkers_type);
        int hue = slide(R.id.checkers_hue, 0.6f);
        int contrast = slide(R.id.checkers_contrast, 0.9f);
        // The later checks only mean something if each slider has moved away from its start.
        assertTrue(alphaProgress > 0 && hue > 0 && contrast > 50000);
        click("settings_dialog", R.id.save);

        // The stored alpha is the progress divided by 2.5 plus 60, as an int: progress 50 gives
        // 80, and the grid's alpha is then 0.80.
        int alpha = (int) (alphaProgress / 2.5f + 60);
        ProjectInfo stored = load(id, p -> p.getProjectInfo().getBackgroundFrame() == 2).getProjectInfo();
        // The dot grid is stored as 1, the loop below shows lines as 0 and none as 2, and the dot
        // colour is the blue pasted into colour 3.
        assertArrayEquals(new int[]{alpha, 1, Color.RED, Color.GREEN, Color.BLUE, PixelGird.CHECKERS},
                new int[]{stored.getBackgroundAlpha(), stored.getGridType(), stored.getColorGrid_Bold(),
                        stored.getColorGrid_normal(), stored.getColorDot(), stored.getCheckersType()});
        float[] hsv = new float[3];
        Color.colorToHSV(stored.getCheckersColor_1(), hsv);
        assertEquals(hue, hsv[0], 1f);
        // Saturation follows contrast scaled to 0..1, minus one half and doubled: contrast 90000
        // gives (0.9 - 0.5) * 2 = 0.8.
        assertEquals((contrast / 100000f - 0.5f) * 2, hsv[1], 0.01f);

        TestSupport.waitFor("background frame shown", () -> text(a.findViewById(R.id.info_frame)).contains("Background"));
        assertEquals("Frame 1 \nBackground frame 3", text(a.findViewById(R.id.info_frame)));
        assertEquals(View.VISIBLE, background.getVisibility());
        // The background grid shows frame 3, whose bottom-right cell is B.
        assertEquals(B, background.getColorList()[15][15]);
        assertEquals(alpha / 100f, grid.getAlpha(), 0.001f);
        // The grid's private drawing state is compared, since these settings show only in how the
        // grid draws.
        assertArrayEquals(new Object[]{PixelGird.DELIMITER_CIRCLE, Color.RED, Color.GREEN, Color.BLUE, PixelGird.CHECKERS,
                        stored.getCheckersColor_1(), stored.getCheckersColor_2()},
                new Object[]{field(grid, "typeDelimiter"), ((Paint) field(grid, "paintLineBold")).getColor(),
                        ((Paint) field(grid, "paintLine")).getColor(), ((Paint) field(grid, "paintDelimiterPoint")).getColor(),
                        field(grid, "typeCheckers"), field(grid, "checkersColor_1"), field(grid, "checkersColor_2")});
        // Lines, then no grid.
        for (int[] type : new int[][]{{R.id.grid_sq, 0, PixelGird.DELIMITER_GRID}, {R.id.grid_null, 2, PixelGird.DELIMITER_NONE}}) {
            reloading(() -> press(R.id.ib_settings));
            press(inDialog("settings_dialog", type[0]));
            click("settings_dialog", R.id.save);
            load(id, p -> p.getProjectInfo().getGridType() == type[1]);
            TestSupport.waitFor("grid type shown", () -> field(grid, "typeDelimiter").equals(type[2]));
        }
    }

    @Test
    public void labelsShowFramesPaletteAndTouchedCell() throws Exception {
        project = threeFrames("labels");
        open(project);
        View frame = a.findViewById(R.id.info_frame);
        assertEquals("Frame 1", text(frame));
        assertEquals("Palette 29.0 [29]", text(a.findViewById(R.id.info_frame2)));
        // The touched cell shows while a finger moves on the grid; beside the grid and on lifting, none.
        long down = SystemClock.uptimeMillis();
        // {1, 1} is a raw screen point beside the grid, not a cell.
        float[][] moves = {point(2, 3), point(5, 7), {1, 1}, point(12, 9), point(12, 9)};
        // A move shows "row:column"; the first touch, a point beside the grid and the lift show
        // nothing.
        String[] shown = {"", "5:7", "", "12:9", ""};
        for (int k = 0; k < moves.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            send(grid, down, down + 20 * k, action, moves[k][0], moves[k][1]);
            assertEquals(shown[k], text(a.findViewById(R.id.info_frame3)));
        }

        // The animation screen hands back frame 3: the tool row fades out and back in, and the labels follow.
        View tools = a.findViewById(R.id.main_tool_box);
        press(R.id.ib_animation);
        idle(600);
        // By 600 ms the tool row has faded fully out.
        assertEquals(0f, tools.getAlpha(), 0f);
        Intent animation = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.dranoro.animator.animation.a_animation", animation.getComponent().getClassName());
        // The screen is paused and stopped as when covered, and then receives the animation
        // screen's result as on return.
        screen.pause().stop();
        shadowOf(a).receiveResult(animation, Activity.RESULT_OK,
                new Intent().putExtra((String) ReflectionHelpers.getStaticField(f_animation.class, "EXTRA_CURRENT_POSITION"), 2));
        screen.restart().start().resume();
        TestSupport.waitFor("frame 3 shown", () -> text(frame).startsWith("Frame 3"));
        idle(600);
        assertEquals("Frame 3 \nBackground frame 1", text(frame));
        assertEquals(1f, tools.getAlpha(), 0f);
        // The grid now holds the third stored frame.
        assertArrayEquals(sorted(project).get(2).getFrame(), grid.getColorList());

        // A position past the last frame, as after frames were deleted there, becomes the last frame's.
        press(R.id.ib_animation);
        idle(600);
        animation = shadowOf(a).getNextStartedActivityForResult().intent;
        screen.pause().stop();
        shadowOf(a).receiveResult(animation, Activity.RESULT_OK,
                new Intent().putExtra((String) ReflectionHelpers.getStaticField(f_animation.class, "EXTRA_CURRENT_POSITION"), 5));
        screen.restart().start().resume();
        PaintingViewModel model = new androidx.lifecycle.ViewModelProvider(a).get(PaintingViewModel.class);
        // With three frames the last index is 2, so position 5 is clamped to it.
        TestSupport.waitFor("the last frame's position", () -> model.getFrame_index() == 2);
        assertTrue(text(frame).startsWith("Frame 3 "));
        // The drawing goes to frame 3, and pausing stores it there; the expected copy changes only
        // cell (1,1).
        draw(1, 1);
        screen.pause();
        int[][] third = sorted(project).get(2).getFrame();
        third[1][1] = grid.getColorList()[1][1];
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(sorted(p).get(2).getFrame(), third));
    }

    private static View firstItem(a_gallery gallery, int id) {
        RecyclerView list = gallery.findViewById(R.id.recycler_gallery);
        // The gallery list fills from the database later, so the first row is awaited before it is
        // used.
        TestSupport.waitFor("gallery item", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void exitSavesAndTheGalleryPreviewShowsTheDrawing() {
        // The gallery is set up before the project exists, so its list has to pick up the new row.
        ActivityController<a_gallery> galleryScreen = Robolectric.buildActivity(a_gallery.class).setup();
        a_gallery gallery = galleryScreen.get();
        project = newProject("exit", 16, 16);
        firstItem(gallery, R.id.gi_project_preview).performClick();
        idle(0);
        firstItem(gallery, R.id.open).performClick();
        idle(0);
        // The intent the gallery started is the one reused to open the painting screen.
        Intent painting = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // The gallery is paused and stopped as when covered by the painting screen.
        galleryScreen.pause().stop();

        open(painting);
        draw(3, 4);
        // A stroke along row 10 from column 2 to column 13; the fill below marks the same cells
        // with its exclusive end of 14.
        draw(10, 2, 10, 13);
        // Back, then cancel: the painting stays open.
        a.onBackPressed();
        click("exitDialog", R.id.cancel);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click("exitDialog", R.id.submit);
        assertTrue(a.isFinishing());
        // Destroying the finished screen ends its render threads before the stored frame is read.
        screen.pause().stop().destroy();

        int[][] expected = filled(16, 16, Color.WHITE);
        expected[3][4] = INK;
        Arrays.fill(expected[10], 2, 14, INK);
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(p.getProjectInfo().getFirstFrame(), expected));
        galleryScreen.restart().start().resume();
        TestSupport.waitFor("preview redrawn", () -> {
            Bitmap shown = ((BitmapDrawable) ((ImageView) firstItem(gallery, R.id.gi_project_preview)).getDrawable()).getBitmap();
            // f is pixels per cell, and getPixel takes x then y: on a 160-pixel preview f is 10,
            // so (40, 30) is row 3, column 4.
            int f = shown.getWidth() / 16;
            // Column 14 of row 10 lies one past the stroke, so it stays white.
            return shown.getPixel(4 * f, 3 * f) == INK && shown.getPixel(13 * f, 10 * f) == INK && shown.getPixel(14 * f, 10 * f) == Color.WHITE;
        });
    }
}
