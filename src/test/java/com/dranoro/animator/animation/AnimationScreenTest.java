/*
 * Drives the animation screen under Robolectric through the shared AnimationScreen helpers. Each
 * test builds a project in the database, opens the screen, and acts on the frame strip or a button
 * with taps, instant presses or hand-built touch streams. It then checks both the stored frames
 * and the rows shown. Every change is followed by waitSaved, because the buttons stay locked until
 * the database answers. The last test also builds the painting screen and passes the animation
 * screen's result back to it by hand.
 */
package com.dranoro.animator.animation;

import static com.dranoro.animator.TestSupport.tap;
import static com.dranoro.animator.animation.AnimationScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.dialogs.DeleteDialog;
import com.dranoro.animator.painting.a_painting;
import com.dranoro.animator.painting.f_painting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The jobs of the animation screen's frame strip and buttons, and the way back to the painting screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AnimationScreenTest {

    @Before
    public void setUp() throws Exception {
        // projectId looks a project up by name and takes the first match, so a project left over
        // from another test could be found in place of the new one.
        reset();
    }

    @After
    public void tearDown() throws Exception {
        // Resetting afterwards too leaves an empty database for whatever test class runs next.
        reset();
    }

    @Test
    public void stripShowsTheFramesInOrderAndATapSelectsOne() {
        // Three colours give four frames: white first, then red, green and blue as frames 2 to 4.
        long id = createProject("Walk", Color.RED, Color.GREEN, Color.BLUE);
        // A start position past the end selects the last frame.
        a_animation activity = open(id, 9, 200).get();
        assertEquals("Frames of Walk", ((TextView) activity.findViewById(R.id.title_animation)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        // Each time stamp is the row's place times the 200 ms delay, so 1 gives 0.2 s and 4 gives
        // 0.8 s. The selected row is the one drawn at full alpha.
        assertEquals(Arrays.asList("1|0.2 s|ffffffff", "2|0.4 s|ffff0000", "3|0.6 s|ff00ff00", "4|0.8 s|ff0000ff|*"),
                rows(list));

        // Position 1 is the second row, the red frame 2.
        tap(row(list, 1));
        // The rows redraw only after the tap is handled, so the check waits for the mark to move
        // before reading the whole strip.
        settle("the selection", () -> rows(list).get(1).endsWith("*"));
        assertEquals(Arrays.asList("1|0.2 s|ffffffff", "2|0.4 s|ffff0000|*", "3|0.6 s|ff00ff00", "4|0.8 s|ff0000ff"),
                rows(list));
    }

    @Test
    public void addPutsAnEmptyFrameAndAddCopyACopyAfterTheCurrentOne() {
        long id = createProject("Run", Color.RED, Color.GREEN, Color.BLUE);
        // Position 1 starts with the red frame 2 selected, so the copy should land right after it.
        a_animation activity = open(id, 1, 200).get();
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        // press sends down and up without moving the clock, so the add press that follows arrives
        // while the copy is still being saved.
        press(activity.findViewById(R.id.ib_add_copy));
        // A tap on add while the copy is being saved finds the buttons off and adds nothing.
        press(activity.findViewById(R.id.ib_add));
        waitSaved(activity);
        // The red copy becomes frame 3 and green and blue move to 4 and 5. Exactly one frame more
        // shows that the add press did nothing.
        assertEquals(Arrays.asList("1:ffffffff", "2:ffff0000", "3:ffff0000", "4:ff00ff00", "5:ff0000ff"),
                frameColours(id));

        // Selects row 3, the green frame 4, so the empty frame should go in as frame 5.
        tap(row(list, 3));
        tap(activity.findViewById(R.id.ib_add));
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffffffff", "2:ffff0000", "3:ffff0000", "4:ff00ff00", "5:ffffffff",
                "6:ff0000ff"), frameColours(id));
        // The new empty frame is the one selected, and the time stamps still rise by 0.2 s per
        // row.
        assertEquals(Arrays.asList("1|0.2 s|ffffffff", "2|0.4 s|ffff0000", "3|0.6 s|ffff0000", "4|0.8 s|ff00ff00",
                "5|1.0 s|ffffffff|*", "6|1.2 s|ff0000ff"), rows(list));
    }

    @Test
    public void deleteRemovesTheCurrentFrameUntilOneIsLeft() {
        // Three frames to start with: white, red and green.
        long id = createProject("Jump", Color.RED, Color.GREEN);
        a_animation activity = open(id, 1, 200).get();
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        tap(activity.findViewById(R.id.ib_delete));
        deleteDialog(activity).requireView().findViewById(R.id.cancel).performClick();
        settle("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("deleteDialog") == null);
        // Cancel leaves all three frames in place.
        assertEquals(3, frameColours(id).size());

        // Moves the clock past the double-tap window before the delete button is tapped again.
        idleFor(400);
        tap(activity.findViewById(R.id.ib_delete));
        deleteDialog(activity).requireView().findViewById(R.id.submit).performClick();
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffffffff", "2:ff00ff00"), frameColours(id));
        // After the red frame at position 1 goes, the selection falls back to row 0. That makes
        // the white frame the next one the delete button removes.
        assertEquals(Arrays.asList("1|0.2 s|ffffffff|*", "2|0.4 s|ff00ff00"), rows(list));

        idleFor(400);
        tap(activity.findViewById(R.id.ib_delete));
        deleteDialog(activity).requireView().findViewById(R.id.submit).performClick();
        waitSaved(activity);
        // The second delete removed the white frame, and green closes up to number 1.
        assertEquals(Arrays.asList("1:ff00ff00"), frameColours(id));
        assertEquals(Arrays.asList("1|0.2 s|ff00ff00|*"), rows(list));
        // With one frame left the button is off.
        idleFor(400);
        tap(activity.findViewById(R.id.ib_delete));
        idleFor(400);
        // Had the button still been on, the tap would have opened the dialog again.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deleteDialog"));
    }

    private static DeleteDialog deleteDialog(a_animation activity) {
        // The dialog appears through a fragment transaction, not at once, so this waits until the
        // fragment manager holds it.
        settle("the delete dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("deleteDialog") != null);
        return (DeleteDialog) activity.getSupportFragmentManager().findFragmentByTag("deleteDialog");
    }

    @Test
    public void aCheckedBoxLeavesItsFrameOut() {
        long id = createProject("Blink", Color.RED, Color.GREEN, Color.BLUE);
        a_animation activity = open(id, 0, 200).get();
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        // Ticking row 1's box stores the red frame with its exceptions flag at 0, which
        // frameColours marks with "x".
        tap(row(list, 1).findViewById(R.id.exception_checkbox));
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffffffff", "2:ffff0000x", "3:ff00ff00", "4:ff0000ff"), frameColours(id));
        tap(row(list, 3).findViewById(R.id.exception_checkbox));
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffffffff", "2:ffff0000x", "3:ff00ff00", "4:ff0000ffx"), frameColours(id));
        // Rows that are left out show no time stamp, and later rows count only the frames kept.
        // Frame 3 is the second kept frame, so it shows 0.4 s. The row whose box was ticked last
        // is selected.
        assertEquals(Arrays.asList("1|0.2 s|ffffffff", "2| |ffff0000", "3|0.4 s|ff00ff00", "4| |ff0000ff|*"),
                rows(list));
    }

    @Test
    public void aLongPressDragMovesAFrameAndTheNewOrderIsSaved() {
        long id = createProject("Wave", Color.RED, Color.GREEN, Color.BLUE);
        a_animation activity = open(id, 0, 200).get();
        RecyclerView list = activity.findViewById(R.id.recycler_animation);
        // Frames move only up and down the strip: a sideways drag leaves the order alone.
        drag(list, 0, 0, 150);
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffffffff", "2:ffff0000", "3:ff00ff00", "4:ff0000ff"), frameColours(id));
        // A fast drag jumps two places at once.
        drag(list, 0, 2.3f, 0);
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffff0000", "2:ff00ff00", "3:ffffffff", "4:ff0000ff"), frameColours(id));
        // Blue at row 3 goes 1.3 rows up to third place, past white.
        drag(list, 3, -1.3f, 0);
        waitSaved(activity);
        assertEquals(Arrays.asList("1:ffff0000", "2:ff00ff00", "3:ff0000ff", "4:ffffffff"), frameColours(id));
        // The row just dragged ends up selected.
        assertEquals(Arrays.asList("1|0.2 s|ffff0000", "2|0.4 s|ff00ff00", "3|0.6 s|ff0000ff|*", "4|0.8 s|ffffffff"),
                rows(list));
    }

    /** A long press on the row at this position, then a move of so many rows (and pixels sideways). */
    private static void drag(RecyclerView list, int position, float rows, float sideways) {
        // findViewHolderForAdapterPosition needs the row to be laid out, so the position must be
        // one the strip already shows.
        View row = row(list, position);
        // getLeft and getTop are relative to the list, so x and y are in the coordinates the
        // list's touch events use.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // For a row 100 px tall, rows = 2.3 puts the finger 230 px below the row's centre.
        float to = y + rows * row.getHeight();
        // All events share one down time so the list sees them as a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        // Waiting past the long-press timeout turns the held finger into a drag before anything
        // moves.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        touch(list, down, MotionEvent.ACTION_MOVE, x, y + 1);
        // The whole distance arrives as one move event, which is how the test gets a fast drag
        // that skips more than one row.
        touch(list, down, MotionEvent.ACTION_MOVE, x + sideways, to);
        // Lifting at the end point drops the row there, and the new order is then saved.
        touch(list, down, MotionEvent.ACTION_UP, x + sideways, to);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // The event time is now while the down time stays fixed, so the events read as one gesture
        // running on.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Lets the main looper run what the event queued before the next event arrives.
        idleFor(20);
    }

    @Test
    public void backReturnsTheSelectedFrameToThePaintingScreen() {
        long id = createProject("Hop", Color.RED, Color.GREEN, Color.BLUE);
        ActivityController<a_painting> painting = Robolectric.buildActivity(a_painting.class,
                f_painting.newIntent(RuntimeEnvironment.getApplication(), id, W, H)).setup();
        TextView info = painting.get().findViewById(R.id.info_frame);
        String label = painting.get().getString(R.string.painting_frame_info);
        // The painting screen loads frame 1 on its own, so its info text is the sign that it has
        // finished loading.
        settle("the painting screen", () -> info.getText().toString().startsWith(label + " 1"));

        ActivityController<a_animation> screen = openFrom(painting);
        a_animation activity = screen.get();
        // Selects row 2, the green frame 3; the copy then becomes frame 4.
        tap(row(activity.findViewById(R.id.recycler_animation), 2));
        press(activity.findViewById(R.id.ib_add_copy));
        // Back while the copy is being saved only asks to wait.
        pressBack(activity);
        // The refusal shows as a toast, and the screen stays open.
        assertEquals(activity.getString(R.string.back_animation), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        waitSaved(activity);
        pressBack(activity);
        returnTo(painting, screen);
        // Frame 4 is the green copy, so the painting grid must be all green.
        settle("frame 4 on the painting screen", () -> info.getText().toString().startsWith(label + " 4"));
        PixelGird grid = painting.get().findViewById(R.id.pixelGird_painting_1);
        assertArrayEquals(grid(Color.GREEN), grid.getColorList());

        // The exit button returns the frame tapped last.
        screen = openFrom(painting);
        tap(row(screen.get().findViewById(R.id.recycler_animation), 1));
        tap(screen.get().findViewById(R.id.animation_exit));
        returnTo(painting, screen);
        // Row 1 is the red frame 2.
        settle("frame 2 on the painting screen", () -> info.getText().toString().startsWith(label + " 2"));
        assertArrayEquals(grid(Color.RED), grid.getColorList());

        // So does a double tap on a frame.
        screen = openFrom(painting);
        RecyclerView list = screen.get().findViewById(R.id.recycler_animation);
        tap(row(list, 1));
        // The second tap comes with no clock change between, so it counts as a double tap on the
        // same row.
        tap(row(list, 1));
        assertTrue(screen.get().isFinishing());
        // The result names position 1, the row that was double-tapped.
        assertEquals(1, f_animation.showPosition(shadowOf(screen.get()).getResultIntent()));
    }

    /** Taps the painting screen's animation button and starts the screen it asks for. */
    private static ActivityController<a_animation> openFrom(ActivityController<a_painting> painting) {
        // Moves the clock past the double-tap window left by taps made earlier.
        idleFor(400);
        tap(painting.get().findViewById(R.id.ib_animation));
        // Gives the button's handler time to ask for the animation screen.
        idleFor(600);
        ShadowActivity.IntentForResult started = shadowOf(painting.get()).getNextStartedActivityForResult();
        assertEquals(a_animation.class.getName(), started.intent.getComponent().getClassName());
        // Pauses and stops the painting screen as the system would once another screen covers it.
        painting.pause().stop();
        // Building from the captured intent opens the screen with exactly the project, position
        // and sizes that the painting screen sent.
        ActivityController<a_animation> screen = Robolectric.buildActivity(a_animation.class, started.intent).setup();
        waitSaved(screen.get());
        return screen;
    }

    /** Closes the finished animation screen and hands its result to the painting screen, as the host does. */
    private static void returnTo(ActivityController<a_painting> painting, ActivityController<a_animation> screen) {
        assertTrue(screen.get().isFinishing());
        // The shadow is taken before destroy so that its result code and result intent can still
        // be read.
        ShadowActivity finished = shadowOf(screen.get());
        screen.pause().stop().destroy();
        // The result is delivered against the intent that started the screen, and the painting
        // screen is then resumed so it can act on the result.
        shadowOf(painting.get()).receiveResult(screen.getIntent(), finished.getResultCode(), finished.getResultIntent());
        painting.start().resume();
    }

    private static void pressBack(a_animation activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the toast or the finish that the key press caused go through before the caller
        // checks.
        idleFor(20);
    }
}
