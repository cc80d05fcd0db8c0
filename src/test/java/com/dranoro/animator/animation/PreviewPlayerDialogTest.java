/*
 * Runs the animation screen's preview player in Robolectric and checks both playback and the delay
 * bar. The test stores a project whose rows, as asserted at the end, are four frames: white, red,
 * green and blue. It excludes the second frame through its row checkbox, opens the preview dialog
 * and records which frame number and top-left colour it shows while playing. It then moves the
 * delay bar, closes the dialog with the back key, and checks the row labels and the delay stored
 * in the database.
 */
package com.dranoro.animator.animation;

import static com.dranoro.animator.TestSupport.tap;
import static com.dranoro.animator.animation.AnimationScreen.*;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.components.PixelGird;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PreviewPlayerDialogTest {

    @Before
    public void setUp() throws Exception {
        // Resetting both before and after each test keeps it independent of what earlier tests in
        // the run left behind and leaves nothing for later ones.
        reset();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void previewPlaysTheIncludedFramesAndItsBarSetsTheDelay() {
        long id = createProject("Loop", Color.RED, Color.GREEN, Color.BLUE);
        ActivityController<a_animation> screen = open(id, 0, 200);
        a_animation activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        // Row 1 is the second frame; ticking its checkbox leaves it out of playback, and the final
        // rows show it marked with "*". Waiting for the save matters because the player reads the
        // project after this point.
        tap(row(list, 1).findViewById(R.id.exception_checkbox));
        waitSaved(activity);
        tap(activity.findViewById(R.id.ib_preview));
        // The preview dialog is found by the fragment tag "settings_dialog", as the cast on the
        // next line shows.
        settle("the player", () -> activity.getSupportFragmentManager().findFragmentByTag("settings_dialog") != null);
        PreviewPlayerDialog dialog = (PreviewPlayerDialog) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog");
        TextView number = dialog.requireView().findViewById(R.id.play_frame_number);
        PixelGird grid = dialog.requireView().findViewById(R.id.pixelgird_animation);

        // The second frame is left out: the player shows 1, 3, 4 and starts again.
        View play = dialog.requireView().findViewById(R.id.play);
        play.performClick();
        List<String> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10_000;
        // Each pass advances the looper a little and records the pair of frame number and top-left
        // cell colour only when it differs from the last one recorded, so one frame held on screen
        // counts once. The loop ends after five distinct steps or after 10 s of wall-clock time.
        while (shown.size() < 5 && System.currentTimeMillis() < end) {
            idleFor(1);
            // Integer.toHexString of an opaque colour gives eight digits with alpha ff first, so
            // the green frame 3 reads "3:ff00ff00".
            String now = number.getText() + ":" + Integer.toHexString(grid.getColorList()[0][0]);
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(now)) shown.add(now);
        }
        // A second click on the same control stops playback; the player then goes back to frame 1,
        // as the wait below checks.
        play.performClick();
        assertEquals(Arrays.asList("1:ffffffff", "3:ff00ff00", "4:ff0000ff", "1:ffffffff", "3:ff00ff00"), shown);
        settle("the player to stop", () -> number.getText().toString().equals("1"));

        // A delay of nought is raised to the least one, 0.05 s; then the bar's middle gives 0.5 s.
        SeekBar bar = dialog.requireView().findViewById(R.id.sb_delay);
        TextView title = dialog.requireView().findViewById(R.id.sb_delay_title);
        // A fraction of 0 puts the finger at the bar's left edge inside its padding.
        slide(bar, 0);
        assertEquals("Delay: 0.05 s", title.getText().toString());
        slide(bar, 0.5f);
        assertEquals("Delay: 0.50 s", title.getText().toString());
        // Back is sent as a down and then an up event to the dialog's window, as a hardware key
        // would send it.
        dialog.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle("the player to close", () -> activity.getSupportFragmentManager().findFragmentByTag("settings_dialog") == null);
        // Rows read as number|delay|top-left colour|mark. The included rows count up in steps of
        // the 0.5 s delay (0.5, 1.0, 1.5), while the excluded row shows a blank delay and the "*"
        // mark.
        assertEquals(Arrays.asList("1|0.5 s|ffffffff", "2| |ffff0000|*", "3|1.0 s|ff00ff00", "4|1.5 s|ff0000ff"),
                rows(list));
        // The screen is paused before the stored delay is polled; 0.5 s is stored as 500
        // milliseconds.
        screen.pause();
        settle("the stored delay", () -> delay(id) == 500);
    }

    private static int delay(long id) {
        // The cursor is closed by try-with-resources; the project row is assumed to exist, since
        // the result of moveToFirst is not checked.
        try (Cursor c = query("SELECT delay_ms FROM project_info_table WHERE id_project = ?", id)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** A finger put on the bar at this fraction of its width and lifted. */
    private static void slide(SeekBar bar, float fraction) {
        // The fraction is taken across the track between the paddings. For example, a 300 px bar
        // with 16 px padding on each side gives 16 + 0.5 × 268 = 150 at 0.5.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        // Down, move and up share one down time and one x, so the bar sees a single touch that
        // ends where it began. The pause after each event lets the bar handle it before the next
        // one.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
            idleFor(20);
        }
    }
}
