package com.dranoro.animator.painting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.animation.f_animation;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.gallery.a_gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Textures, the palette strip, the settings dialog, the labels and leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class PaintingScreenTest extends PaintingSupport {

    private static final int A = PALETTE[2];
    private static final int B = PALETTE[4];
    /** Two patterns to copy: 2 x 3 at rows 5-6, columns 5-7, and 2 x 3 at rows 12-13, columns 1-3. */
    private static final String PATTERNS = "................/................/................/................/"
            + "................/.....#*#......../.....*#*......../................/................/"
            + "................/................/................/.#**............/.###............/"
            + "................/................";

    private static List<Texture> textures(long id, Predicate<List<Texture>> accept) {
        return await(new ProjectRepository(app()).getAllTextureByIdProject(id), accept);
    }

    private static String frameOf(Texture texture) {
        return art(texture.getTextureFrame(), A, B);
    }

    @Test
    public void selectCopiesTexturesThatArePastedRotatedMirroredChosenAndDeleted() {
        ProjectInfoWithFrames project = newProject("textures", 16, 16, cells(PATTERNS, A, B));
        long id = project.getProjectInfo().getIdProject();
        a_painting a = open(project);
        PixelGird grid = grid(a);
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        press(a.findViewById(R.id.ib_select_tool));
        // A selection of white cells only copies nothing.
        stroke(grid, 0, 9, 2, 12, 4, 15);
        stroke(grid, 4, 4, 6, 6, 7, 8);
        textures(id, list -> list.size() == 1);
        stroke(grid, 11, 0, 13, 2, 14, 4);
        List<Texture> two = textures(id, list -> list.size() == 2);
        assertEquals("#**/###", frameOf(two.get(0)));
        assertEquals("#*#/*#*", frameOf(two.get(1)));
        TestSupport.waitFor("textures shown", () -> shown.getAdapter().getItemCount() == 2);
        assertTrue(a.findViewById(R.id.copy_box).isShown());
        idle(100);
        assertEquals("1/2", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.number)).getText().toString());

        press(a.findViewById(R.id.ib_paste));
        stroke(grid, 10, 10);
        press(a.findViewById(R.id.ib_paste));
        press(a.findViewById(R.id.ib_rotate));
        textures(id, list -> list.get(0).getTextureFrame().length == 3);
        press(a.findViewById(R.id.ib_mirror));
        assertEquals("##/*#/*#", frameOf(textures(id, list -> list.get(0).getTextureFrame()[1][0] == B).get(0)));
        press(a.findViewById(R.id.ib_paste));
        stroke(grid, 15, 15);

        // A slow swipe up the list by one item chooses the second texture, which is pasted, then deleted.
        press(a.findViewById(R.id.ib_paste));
        float x = shown.getWidth() / 2f;
        float y = shown.getHeight() - 1;
        float up = y - ViewConfiguration.get(a).getScaledTouchSlop() - shown.getHeight();
        long down = SystemClock.uptimeMillis();
        send(shown, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(shown, down, down + 1000, MotionEvent.ACTION_MOVE, x, up);
        send(shown, down, down + 2000, MotionEvent.ACTION_UP, x, up);
        idle(500);
        press(a.findViewById(R.id.ib_paste));
        stroke(grid, 3, 15);
        press(a.findViewById(R.id.ib_paste));
        press(a.findViewById(R.id.ib_delete));
        click(a, "deleteDialog", R.id.submit);
        assertEquals("##/*#/*#", frameOf(textures(id, list -> list.size() == 1).get(0)));
        TestSupport.waitFor("one texture shown", () -> shown.getAdapter().getItemCount() == 1);
        press(a.findViewById(R.id.ib_paste));
        stroke(grid, 3, 6);

        String picture = "....##........../....*#......#*#./....*#......*#*./................/"
                + "................/.....#*#......../.....*#*......../................/.......#**....../"
                + ".......###....../................/................/.#**.........##./.###.........*#./"
                + ".............*#./................";
        assertEquals(picture, art(grid.getColorList(), A, B));
        saved(project, cells(picture, A, B));
    }

    @Test
    public void copiesPast44ShowHowManyRemainAndPast50AreRefused() throws Exception {
        ProjectInfoWithFrames project = newProject("limits", 16, 16, cells(PATTERNS, A, B));
        long id = project.getProjectInfo().getIdProject();
        ProjectRepository repository = new ProjectRepository(app());
        for (int k = 0; k < 43; k++) {
            Texture texture = new Texture();
            texture.setProjectInfoID(id);
            texture.setDate(new Date(k));
            texture.setTextureFrame(new int[][]{{A, B}, {B, A}});
            repository.insertTexture(texture);
        }
        textures(id, list -> list.size() == 43);
        a_painting a = open(project);
        PixelGird grid = grid(a);
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        TestSupport.waitFor("43 textures shown", () -> shown.getAdapter().getItemCount() == 43);
        press(a.findViewById(R.id.ib_select_tool));
        for (int k = 0; k <= 6; k++) {
            stroke(grid, 4, 4, 6, 6, 7, 8);
            assertEquals(k == 0 ? null : "Textures left: " + (6 - k), ShadowToast.getTextOfLatestToast());
            int count = 44 + k;
            textures(id, list -> list.size() == count);
            TestSupport.waitFor("textures shown", () -> shown.getAdapter().getItemCount() == count);
        }
        stroke(grid, 4, 4, 6, 6, 7, 8);
        assertEquals("No room for more textures: delete one first.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(50, textures(id, list -> true).size());
    }

    private static boolean has(int[] colors, int color) {
        return Arrays.stream(colors).anyMatch(c -> c == color);
    }

    @Test
    public void swatchesSetTheColourNewColoursAreAddedUpTo256AndLongPressDeletes() {
        int x = 0xFF123456;
        int y = 0xFF654321;
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = x;
        frame[0][1] = y;
        ProjectInfoWithFrames project = newProject("palette", 16, 16, frame);
        // The project's palette is filled up to 255 colours.
        long paletteId = project.getProjectInfo().getPaletteIndex();
        ProjectRepository repository = new ProjectRepository(app());
        Palette palette = await(repository.getPaletteById(paletteId), p -> true);
        int[] colors = Arrays.copyOf(PALETTE, 255);
        for (int k = PALETTE.length; k < 255; k++) colors[k] = Color.rgb(k, 200, 100);
        palette.setColors(colors);
        repository.updatePalette(palette);
        await(repository.getPaletteById(paletteId), p -> p.getColors().length == 255);

        a_painting a = open(project);
        PixelGird grid = grid(a);
        TextView info = a.findViewById(R.id.info_frame2);
        assertEquals("Palette 29.0 [255]", info.getText().toString());
        press(swatch(a, PALETTE[6]));
        stroke(grid, 1, 1);
        press(swatch(a, PALETTE[7]));
        stroke(grid, 1, 2);
        // A colour picked from the picture that the palette lacks joins it as its 256th; a 257th is refused.
        press(a.findViewById(R.id.ib_pipka));
        stroke(grid, 0, 0);
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        stroke(grid, 2, 2);
        press(a.findViewById(R.id.ib_pipka));
        stroke(grid, 0, 1);
        assertEquals("A palette holds 256 colours at most.", ShadowToast.getTextOfLatestToast());
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        stroke(grid, 2, 3);

        TestSupport.longPress(swatch(a, PALETTE[6]));
        click(a, "deleteDialog", R.id.cancel);
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        TestSupport.longPress(swatch(a, PALETTE[6]));
        click(a, "deleteDialog", R.id.submit);
        assertEquals("Palette 29.0 [255]", info.getText().toString());
        // Deleting the chosen colour chooses its neighbour in the strip.
        press(swatch(a, PALETTE[7]));
        int[] strip = ((PaletteAdapter) ((RecyclerView) a.findViewById(R.id.palette)).getAdapter()).getPalett().getColors();
        int at = 0;
        while (strip[at] != PALETTE[7]) at++;
        int neighbour = at + 1 < strip.length ? strip[at + 1] : strip[at - 1];
        TestSupport.longPress(swatch(a, PALETTE[7]));
        click(a, "deleteDialog", R.id.submit);
        assertEquals("Palette 29.0 [254]", info.getText().toString());
        stroke(grid, 2, 4);

        int[][] expected = filled(16, 16, Color.WHITE);
        int[][] painted = {{0, 0, x}, {0, 1, y}, {1, 1, PALETTE[6]}, {1, 2, PALETTE[7]}, {2, 2, x}, {2, 3, x}, {2, 4, neighbour}};
        for (int[] c : painted) expected[c[0]][c[1]] = c[2];
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(grid.getColorList()));
        saved(project, expected);
        int[] stored = await(repository.getPaletteById(paletteId), p -> p.getColors().length == 254).getColors();
        assertTrue(has(stored, x) && has(stored, neighbour));
        assertFalse(has(stored, y) || has(stored, PALETTE[6]) || has(stored, PALETTE[7]));
    }

    private static ProjectInfoWithFrames threeFrames(String name) {
        int[][] second = filled(16, 16, Color.WHITE);
        second[0][0] = A;
        int[][] third = filled(16, 16, Color.WHITE);
        third[15][15] = B;
        return newProject(name, 16, 16, filled(16, 16, Color.WHITE), second, third);
    }

    /** A finger put down on the seek bar at a fraction of its track and lifted there. */
    private static int slide(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) send(bar, down, down + 30 * k, actions[k], x, bar.getHeight() / 2f);
        return bar.getProgress();
    }

    /** Types a colour code into the open colour picker through its code dialog. */
    private static void type(a_painting a, String picker, String code) {
        click(a, picker, R.id.tempColorCode);
        ((EditText) inDialog(a, "rename_dialog", R.id.rename)).setText(code);
        click(a, "rename_dialog", R.id.submit);
    }

    @Test
    public void settingsDialogSetsBackgroundFrameGridCheckersAndThePaintingScreenShowsThem() {
        ProjectInfoWithFrames project = threeFrames("settings");
        long id = project.getProjectInfo().getIdProject();
        a_painting a = open(project);
        PixelGird grid = grid(a);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        assertEquals(View.INVISIBLE, background.getVisibility());

        reloading(a, () -> press(a.findViewById(R.id.ib_settings)));
        idle(100);
        RecyclerView frames = (RecyclerView) inDialog(a, "settings_dialog", R.id.rv_frame_selector);
        assertEquals(3, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bitmap).performClick();
        int alphaProgress = slide((SeekBar) inDialog(a, "settings_dialog", R.id.sb_frame_alpha), 0.5f);
        press(inDialog(a, "settings_dialog", R.id.grid_dot));
        // Colour 1: blue is typed and copied, a mistyped code is ignored, red is chosen.
        click(a, "settings_dialog", R.id.ib_grid_color_indicator_1);
        type(a, "color 1", "#0000FF");
        click(a, "color 1", R.id.copy);
        type(a, "color 1", "#12345");
        assertEquals("#0000FF", ((TextView) inDialog(a, "color 1", R.id.tempColorCode)).getText().toString());
        type(a, "color 1", "#FF0000");
        click(a, "color 1", R.id.color_indicator);
        click(a, "settings_dialog", R.id.ib_grid_color_indicator_2);
        type(a, "color 2", "#00FF00");
        click(a, "color 2", R.id.color_indicator);
        // Colour 3: the copied blue is pasted.
        click(a, "settings_dialog", R.id.ib_grid_color_indicator_3);
        click(a, "color 3", R.id.paste);
        click(a, "color 3", R.id.color_indicator);
        click(a, "settings_dialog", R.id.checkers_type);
        int hue = slide((SeekBar) inDialog(a, "settings_dialog", R.id.checkers_hue), 0.6f);
        int contrast = slide((SeekBar) inDialog(a, "settings_dialog", R.id.checkers_contrast), 0.9f);
        assertTrue(alphaProgress > 0 && hue > 0 && contrast > 50000);
        click(a, "settings_dialog", R.id.save);

        int alpha = (int) (alphaProgress / 2.5f + 60);
        ProjectInfo stored = load(id, p -> p.getProjectInfo().getBackgroundFrame() == 2).getProjectInfo();
        assertArrayEquals(new int[]{alpha, 1, Color.RED, Color.GREEN, Color.BLUE, PixelGird.CHECKERS},
                new int[]{stored.getBackgroundAlpha(), stored.getGridType(), stored.getColorGrid_Bold(),
                        stored.getColorGrid_normal(), stored.getColorDot(), stored.getCheckersType()});
        float[] hsv = new float[3];
        Color.colorToHSV(stored.getCheckersColor_1(), hsv);
        assertEquals(hue, hsv[0], 1f);
        assertEquals((contrast / 100000f - 0.5f) * 2, hsv[1], 0.01f);

        TextView label = a.findViewById(R.id.info_frame);
        TestSupport.waitFor("background frame shown", () -> label.getText().toString().contains("Background"));
        assertEquals("Frame 1 \nBackground frame 3", label.getText().toString());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(B, background.getColorList()[15][15]);
        assertEquals(alpha / 100f, grid.getAlpha(), 0.001f);
        assertArrayEquals(new Object[]{PixelGird.DELIMITER_CIRCLE, Color.RED, Color.GREEN, Color.BLUE, PixelGird.CHECKERS,
                        stored.getCheckersColor_1(), stored.getCheckersColor_2()},
                new Object[]{field(grid, "typeDelimiter"), ((Paint) field(grid, "paintLineBold")).getColor(),
                        ((Paint) field(grid, "paintLine")).getColor(), ((Paint) field(grid, "paintDelimiterPoint")).getColor(),
                        field(grid, "typeCheckers"), field(grid, "checkersColor_1"), field(grid, "checkersColor_2")});

        // Lines, then no grid.
        for (int[] type : new int[][]{{R.id.grid_sq, 0, PixelGird.DELIMITER_GRID}, {R.id.grid_null, 2, PixelGird.DELIMITER_NONE}}) {
            reloading(a, () -> press(a.findViewById(R.id.ib_settings)));
            press(inDialog(a, "settings_dialog", type[0]));
            click(a, "settings_dialog", R.id.save);
            load(id, p -> p.getProjectInfo().getGridType() == type[1]);
            TestSupport.waitFor("grid type shown", () -> field(grid, "typeDelimiter").equals(type[2]));
        }
    }

    @Test
    public void labelsShowFrameBackgroundFramePaletteAndTouchedCell() throws Exception {
        ProjectInfoWithFrames project = threeFrames("labels");
        a_painting a = open(project);
        PixelGird grid = grid(a);
        TextView frame = a.findViewById(R.id.info_frame);
        TextView cell = a.findViewById(R.id.info_frame3);
        assertEquals("Frame 1", frame.getText().toString());
        assertEquals("Palette 29.0 [29]", ((TextView) a.findViewById(R.id.info_frame2)).getText().toString());
        // The touched cell shows while a finger moves on the grid; beside the grid and on lifting, none.
        long down = SystemClock.uptimeMillis();
        float[][] moves = {point(grid, 2, 3), point(grid, 5, 7), {1, 1}, point(grid, 12, 9), point(grid, 12, 9)};
        String[] shown = {null, "5:7", "", "12:9", ""};
        for (int k = 0; k < moves.length; k++) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == moves.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            send(grid, down, down + 20 * k, action, moves[k][0], moves[k][1]);
            if (shown[k] != null) assertEquals(shown[k], cell.getText().toString());
        }

        // The animation screen hands back frame 3: the tool row fades out and back in, and the labels follow.
        View tools = a.findViewById(R.id.main_tool_box);
        press(a.findViewById(R.id.ib_animation));
        idle(600);
        assertEquals(0f, tools.getAlpha(), 0f);
        Intent animation = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.dranoro.animator.animation.a_animation", animation.getComponent().getClassName());
        screen.pause().stop();
        java.lang.reflect.Field key = f_animation.class.getDeclaredField("EXTRA_CURRENT_POSITION");
        key.setAccessible(true);
        shadowOf(a).receiveResult(animation, Activity.RESULT_OK, new Intent().putExtra((String) key.get(null), 2));
        screen.restart().start().resume();
        TestSupport.waitFor("frame 3 shown", () -> frame.getText().toString().startsWith("Frame 3"));
        idle(600);
        assertEquals("Frame 3 \nBackground frame 1", frame.getText().toString());
        assertEquals(1f, tools.getAlpha(), 0f);
        assertArrayEquals(sorted(project).get(2).getFrame(), grid.getColorList());
    }

    private static RecyclerView.ViewHolder firstItem(a_gallery gallery) {
        RecyclerView list = gallery.findViewById(R.id.recycler_gallery);
        TestSupport.waitFor("gallery item", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void backAsksThenOkSavesAndReturnsToTheGalleryWhosePreviewShowsTheDrawing() {
        ActivityController<a_gallery> galleryScreen = Robolectric.buildActivity(a_gallery.class).setup();
        a_gallery gallery = galleryScreen.get();
        ProjectInfoWithFrames project = newProject("exit", 16, 16);
        firstItem(gallery).itemView.findViewById(R.id.gi_project_preview).performClick();
        idle(0);
        firstItem(gallery).itemView.findViewById(R.id.open).performClick();
        idle(0);
        Intent painting = shadowOf(gallery).getNextStartedActivityForResult().intent;
        galleryScreen.pause().stop();

        a_painting a = open(painting);
        PixelGird grid = grid(a);
        stroke(grid, 3, 4);
        stroke(grid, 10, 2, 10, 13);
        // Back, then cancel: the painting stays open.
        a.onBackPressed();
        click(a, "exitDialog", R.id.cancel);
        assertFalse(a.isFinishing());
        a.onBackPressed();
        click(a, "exitDialog", R.id.submit);
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();

        int[][] expected = filled(16, 16, Color.WHITE);
        expected[3][4] = INK;
        Arrays.fill(expected[10], 2, 14, INK);
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(p.getProjectInfo().getFirstFrame(), expected));
        galleryScreen.restart().start().resume();
        TestSupport.waitFor("preview redrawn", () -> {
            ImageView preview = firstItem(gallery).itemView.findViewById(R.id.gi_project_preview);
            Bitmap bitmap = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            int f = bitmap.getWidth() / 16;
            return bitmap.getPixel(4 * f, 3 * f) == INK && bitmap.getPixel(13 * f, 10 * f) == INK
                    && bitmap.getPixel(14 * f, 10 * f) == Color.WHITE;
        });
    }
}
