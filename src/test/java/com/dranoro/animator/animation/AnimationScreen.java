package com.dranoro.animator.animation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.ProjectRoomDatabase;
import com.dranoro.animator.database.converters.Converters;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.gallery.GalleryViewModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the animation tests share: a project in the database, the open screen, and its rows read back. */
final class AnimationScreen {

    static final int W = 4, H = 3;

    private AnimationScreen() {
    }

    /** A W x H project named {@code name}: its first frame is white, then one frame per colour. */
    static long createProject(String name, int... colours) {
        Application app = RuntimeEnvironment.getApplication();
        new GalleryViewModel(app).generateNewProject(name, W, H);
        settle("project " + name, () -> projectId(name) > 0);
        long id = projectId(name);
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            Frame frame = new Frame();
            frame.setFrameNumber(i + 2);
            frame.setExceptions(true);
            frame.setFrame(grid(colours[i]));
            frames.add(frame);
        }
        new ProjectRepository(app).insertFramesByIdProject(id, frames);
        settle("frames", () -> frameColours(id).size() == colours.length + 1);
        return id;
    }

    static int[][] grid(int colour) {
        int[][] grid = new int[H][W];
        for (int[] row : grid) Arrays.fill(row, colour);
        return grid;
    }

    static ActivityController<a_animation> open(long id, int position, int delayMs) {
        ActivityController<a_animation> controller = Robolectric.buildActivity(a_animation.class,
                f_animation.newIntent(RuntimeEnvironment.getApplication(), id, position, delayMs, W, H)).setup();
        waitSaved(controller.get());
        return controller;
    }

    static f_animation fragment(a_animation activity) {
        return (f_animation) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Waits until the screen has taken the database's answer and unlocked its buttons. */
    static void waitSaved(a_animation activity) {
        settle("the screen to unlock", () -> fragment(activity).isDataRecordingFinished()
                && !((RecyclerView) activity.findViewById(R.id.recycler_animation)).isAnimating());
    }

    /** TestSupport.waitFor, moving the clock on before each look so that the list's animations end. */
    static void settle(String what, BooleanSupplier condition) {
        TestSupport.waitFor(what, () -> {
            idleFor(50);
            return condition.getAsBoolean();
        });
    }

    static Cursor query(String sql, Object... args) {
        try {
            Method get = ProjectRoomDatabase.class.getDeclaredMethod("getDatabase", android.content.Context.class);
            get.setAccessible(true);
            RoomDatabase db = (RoomDatabase) get.invoke(null, RuntimeEnvironment.getApplication());
            return db.getOpenHelper().getReadableDatabase().query(sql, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static long projectId(String name) {
        try (Cursor c = query("SELECT id_project FROM project_info_table WHERE name_project = ?", name)) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    /** The stored frames in frame-number order, each as "number:colour of its top-left cell", with "x" for left out. */
    static List<String> frameColours(long id) {
        List<String> out = new ArrayList<>();
        try (Cursor c = query("SELECT frame_number, exceptions_frame, frame FROM frame_table"
                + " WHERE project_info_id = ? ORDER BY frame_number", id)) {
            while (c.moveToNext()) {
                int[][] grid = Converters.byteArrayToIntArray(c.getBlob(2));
                out.add(c.getInt(0) + ":" + Integer.toHexString(grid[0][0]) + (c.getInt(1) == 0 ? "x" : ""));
            }
        }
        return out;
    }

    static int[][] storedGrid(long id, int frameNumber) {
        try (Cursor c = query("SELECT frame FROM frame_table WHERE project_info_id = ? AND frame_number = ?",
                id, frameNumber)) {
            return c.moveToFirst() ? Converters.byteArrayToIntArray(c.getBlob(0)) : null;
        }
    }

    /** Each row of the strip as "number|time stamp|colour of the thumbnail", with "|*" on the selected one. */
    static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            ImageView thumbnail = row.findViewById(R.id.frame_bitmap);
            int colour = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(1, 1);
            out.add(((TextView) row.findViewById(R.id.frame_number)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.text_timestamp)).getText() + "|"
                    + Integer.toHexString(colour) + (thumbnail.getAlpha() == 1f ? "|*" : ""));
        }
        return out;
    }

    /** The row that shows the frame at this position. */
    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Moves the clock on, e.g. past the double-tap timeout before a button is tapped again. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down and up on the view at once, with no time for anything else to happen. */
    static void press(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static void reset() throws Exception {
        TestSupport.resetDatabase();
    }
}
