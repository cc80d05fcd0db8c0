package com.dranoro.animator.painting;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.animation.a_animation;
import com.dranoro.animator.animation.f_animation;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The settings dialog and what the painting screen then shows; the frame labels above the grid. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndLabelsTest {

    private ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void closeScreen() {
        close(screen);
    }

    private static ProjectInfoWithFrames threeFrames(String name) {
        int[][] second = filled(16, 16, Color.WHITE);
        second[0][0] = PALETTE[2];
        int[][] third = filled(16, 16, Color.WHITE);
        third[15][15] = PALETTE[4];
        return newProject(name, 16, 16, filled(16, 16, Color.WHITE), second, third);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger put down on the seek bar at a fraction of its track and lifted there. */
    private static int slide(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(bar, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(bar, down, down + 30, MotionEvent.ACTION_MOVE, x, y);
        send(bar, down, down + 60, MotionEvent.ACTION_UP, x, y);
        return bar.getProgress();
    }

    private static DialogFragment openPicker(a_painting a, View settings, int indicator, String tag) {
        settings.findViewById(indicator).performClick();
        return dialog(a, tag);
    }

    /** Types a colour code into the picker through its code dialog. */
    private static void type(a_painting a, DialogFragment picker, String code) {
        picker.requireView().findViewById(R.id.tempColorCode).performClick();
        DialogFragment typing = dialog(a, "rename_dialog");
        ((EditText) typing.requireView().findViewById(R.id.rename)).setText(code);
        typing.requireView().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(DialogFragment picker) {
        picker.requireView().findViewById(R.id.color_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsDialogSetsBackgroundFrameGridCheckersAndThePaintingScreenShowsThem() {
        ProjectInfoWithFrames project = threeFrames("settings");
        long id = project.getProjectInfo().getIdProject();
        screen = open(project);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        PixelGird background = a.findViewById(R.id.pixelGird_painting_2);
        assertEquals(View.INVISIBLE, background.getVisibility());

        press(a.findViewById(R.id.ib_settings));
        idle(100);
        DialogFragment settings = dialog(a, "settings_dialog");
        View v = settings.requireView();
        RecyclerView frames = v.findViewById(R.id.rv_frame_selector);
        assertEquals(3, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.bitmap).performClick();
        int alphaProgress = slide(v.findViewById(R.id.sb_frame_alpha), 0.5f);
        press(v.findViewById(R.id.grid_dot));
        // Colour 1: blue is typed and copied, a mistyped code is ignored, red is chosen.
        DialogFragment picker = openPicker(a, v, R.id.ib_grid_color_indicator_1, "color 1");
        type(a, picker, "#0000FF");
        picker.requireView().findViewById(R.id.copy).performClick();
        type(a, picker, "#12345");
        assertEquals("#0000FF", ((TextView) picker.requireView().findViewById(R.id.tempColorCode)).getText().toString());
        type(a, picker, "#FF0000");
        choose(picker);
        picker = openPicker(a, v, R.id.ib_grid_color_indicator_2, "color 2");
        type(a, picker, "#00FF00");
        choose(picker);
        // Colour 3: the copied blue is pasted.
        picker = openPicker(a, v, R.id.ib_grid_color_indicator_3, "color 3");
        picker.requireView().findViewById(R.id.paste).performClick();
        choose(picker);
        v.findViewById(R.id.checkers_type).performClick();
        int hue = slide(v.findViewById(R.id.checkers_hue), 0.6f);
        int contrast = slide(v.findViewById(R.id.checkers_contrast), 0.9f);
        assertTrue(alphaProgress > 0 && hue > 0 && contrast > 50000);
        v.findViewById(R.id.save).performClick();

        int alpha = (int) (alphaProgress / 2.5f + 60);
        ProjectInfo stored = load(id, p -> p.getProjectInfo().getBackgroundFrame() == 2).getProjectInfo();
        assertEquals(alpha, stored.getBackgroundAlpha());
        assertEquals(1, stored.getGridType());
        assertEquals(Color.RED, stored.getColorGrid_Bold());
        assertEquals(Color.GREEN, stored.getColorGrid_normal());
        assertEquals(Color.BLUE, stored.getColorDot());
        assertEquals(PixelGird.CHECKERS, stored.getCheckersType());
        float[] hsv = new float[3];
        Color.colorToHSV(stored.getCheckersColor_1(), hsv);
        assertEquals(hue, hsv[0], 1f);
        assertEquals((contrast / 100000f - 0.5f) * 2, hsv[1], 0.01f);
        assertNotEquals(stored.getCheckersColor_1(), stored.getCheckersColor_2());

        TextView label = a.findViewById(R.id.info_frame);
        TestSupport.waitFor("background frame shown", () -> label.getText().toString().contains("Background"));
        assertEquals("Frame 1 \nBackground frame 3", label.getText().toString());
        assertEquals(View.VISIBLE, background.getVisibility());
        assertEquals(PALETTE[4], background.getColorList()[15][15]);
        assertEquals(alpha / 100f, grid.getAlpha(), 0.001f);
        assertEquals(PixelGird.DELIMITER_CIRCLE, field(grid, "typeDelimiter"));
        assertEquals(Color.RED, ((Paint) field(grid, "paintLineBold")).getColor());
        assertEquals(Color.GREEN, ((Paint) field(grid, "paintLine")).getColor());
        assertEquals(Color.BLUE, ((Paint) field(grid, "paintDelimiterPoint")).getColor());
        assertEquals(PixelGird.CHECKERS, field(grid, "typeCheckers"));
        assertEquals(stored.getCheckersColor_1(), field(grid, "checkersColor_1"));
        assertEquals(stored.getCheckersColor_2(), field(grid, "checkersColor_2"));

        // Lines, then no grid.
        for (int[] type : new int[][]{{R.id.grid_sq, 0, PixelGird.DELIMITER_GRID}, {R.id.grid_null, 2, PixelGird.DELIMITER_NONE}}) {
            press(a.findViewById(R.id.ib_settings));
            idle(100);
            DialogFragment again = dialog(a, "settings_dialog");
            press(again.requireView().findViewById(type[0]));
            again.requireView().findViewById(R.id.save).performClick();
            load(id, p -> p.getProjectInfo().getGridType() == type[1]);
            TestSupport.waitFor("grid type shown", () -> field(grid, "typeDelimiter").equals(type[2]));
        }
    }

    @Test
    public void labelsShowFrameBackgroundFramePaletteAndTouchedCell() throws Exception {
        ProjectInfoWithFrames project = threeFrames("labels");
        screen = open(project);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        TextView frame = a.findViewById(R.id.info_frame);
        TextView palette = a.findViewById(R.id.info_frame2);
        TextView cell = a.findViewById(R.id.info_frame3);
        assertEquals("Frame 1", frame.getText().toString());
        assertEquals("Palette 29.0 [29]", palette.getText().toString());

        long down = SystemClock.uptimeMillis();
        float[] p = point(grid, 16, 16, 2, 3);
        send(grid, down, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        p = point(grid, 16, 16, 5, 7);
        send(grid, down, down + 20, MotionEvent.ACTION_MOVE, p[0], p[1]);
        assertEquals("5:7", cell.getText().toString());
        // Beside the grid no cell is named.
        send(grid, down, down + 40, MotionEvent.ACTION_MOVE, 1, p[1]);
        assertEquals("", cell.getText().toString());
        p = point(grid, 16, 16, 12, 9);
        send(grid, down, down + 60, MotionEvent.ACTION_MOVE, p[0], p[1]);
        assertEquals("12:9", cell.getText().toString());
        send(grid, down, down + 80, MotionEvent.ACTION_UP, p[0], p[1]);
        assertEquals("", cell.getText().toString());

        // The animation screen hands back frame 3: the tool row fades out and back in, and the labels follow.
        View tools = a.findViewById(R.id.main_tool_box);
        press(a.findViewById(R.id.ib_animation));
        idle(600);
        assertEquals(0f, tools.getAlpha(), 0f);
        Intent animation = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(a_animation.class.getName(), animation.getComponent().getClassName());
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
}
