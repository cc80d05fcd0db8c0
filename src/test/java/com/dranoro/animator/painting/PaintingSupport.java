package com.dranoro.animator.painting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.gallery.GalleryViewModel;
import com.dranoro.animator.util.FrameComparator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The painting tests' shared steps: a project, the open screen, touches on grid cells, stored rows. */
public final class PaintingSupport {

    private PaintingSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the LiveData holds a value the test accepts, and returns it. */
    static <T> T await(String what, LiveData<T> data, Predicate<T> accept) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        try {
            TestSupport.waitFor(what, () -> seen.get() != null && accept.test(seen.get()));
        } finally {
            data.removeObserver(observer);
        }
        return seen.get();
    }

    /** A blank project made as the gallery makes one; frames (row-major colours) replace its first frame and add more. */
    static ProjectInfoWithFrames newProject(String name, int width, int height, int[][]... frames) {
        new GalleryViewModel(app()).generateNewProject(name, width, height);
        ProjectRepository repository = new ProjectRepository(app());
        List<ProjectInfo> projects = await("project " + name, repository.getAllProjectsWithFirstFrame(),
                list -> list.stream().anyMatch(p -> name.equals(p.getNameProject())));
        long id = projects.stream().filter(p -> name.equals(p.getNameProject())).findFirst().get().getIdProject();
        if (frames.length > 0) {
            ProjectInfoWithFrames stored = load(id, p -> true);
            Frame first = stored.getFrames().get(0);
            first.setFrame(frames[0]);
            repository.updateFrame(first);
            List<Frame> more = new ArrayList<>();
            for (int f = 1; f < frames.length; f++) {
                Frame frame = new Frame();
                frame.setFrameNumber(f + 1);
                frame.setFrame(frames[f]);
                more.add(frame);
            }
            if (!more.isEmpty()) repository.insertFramesByIdProject(id, more);
            ProjectInfo info = stored.getProjectInfo();
            info.setCountFrames(frames.length);
            repository.updateProject(info);
        }
        return load(id, p -> p.getFrames().size() == Math.max(1, frames.length)
                && (frames.length == 0 || java.util.Arrays.deepEquals(sorted(p).get(0).getFrame(), frames[0])));
    }

    /** The stored project, once it satisfies the test's condition. */
    static ProjectInfoWithFrames load(long id, Predicate<ProjectInfoWithFrames> accept) {
        return await("stored project " + id, new ProjectRepository(app()).getProjectWithFramesByID(id), accept);
    }

    static List<Frame> sorted(ProjectInfoWithFrames project) {
        List<Frame> frames = new ArrayList<>(project.getFrames());
        Collections.sort(frames, new FrameComparator());
        return frames;
    }

    /** A width x height frame filled with one colour. */
    public static int[][] filled(int width, int height, int color) {
        int[][] frame = new int[height][width];
        for (int[] row : frame) java.util.Arrays.fill(row, color);
        return frame;
    }

    /**
     * Opens the painting screen as the gallery does and waits until the frame and palette show.
     * The grids' surfaces are made available as the host would (NOTES §5).
     */
    static ActivityController<a_painting> open(ProjectInfoWithFrames project) {
        ProjectInfo info = project.getProjectInfo();
        return open(f_painting.newIntent(app(), info.getIdProject(), info.getWidth(), info.getHeight()));
    }

    static ActivityController<a_painting> open(android.content.Intent intent) {
        ActivityController<a_painting> controller = Robolectric.buildActivity(a_painting.class, intent).setup();
        a_painting activity = controller.get();
        for (int id : new int[]{R.id.pixelGird_painting_2, R.id.pixelGird_painting_1}) {
            PixelGird grid = activity.findViewById(id);
            grid.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), grid.getWidth(), grid.getHeight());
        }
        android.widget.TextView palette = activity.findViewById(R.id.info_frame2);
        TestSupport.waitFor("painting screen loaded", () -> palette.getText().length() > 1);
        return controller;
    }

    static PixelGird grid(a_painting activity) {
        return activity.findViewById(R.id.pixelGird_painting_1);
    }

    /** Screen point of a cell's centre: the grid is centred in its view, cells square. */
    public static float[] point(PixelGird grid, int columns, int rows, float row, float column) {
        int w = grid.getWidth();
        int h = grid.getHeight();
        int cell;
        if (columns > rows) {
            cell = w / columns;
            if (cell * rows > h) cell = h / rows;
        } else if (columns < rows) {
            cell = h / rows;
            if (cell * columns > w) cell = w / columns;
        } else {
            cell = Math.min(w, h) / columns;
        }
        return new float[]{(column + 0.5f) * cell + (w - columns * cell) / 2f,
                (row + 0.5f) * cell + (h - rows * cell) / 2f};
    }

    /**
     * A tap on a button after a pause: ImageButton_custom's gesture detector takes a second tap on the
     * same button within the double-tap timeout as a double tap, which it does not report.
     */
    static void press(View button) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        TestSupport.tap(button);
    }

    /** A finger put down on the first cell, moved through the others one plain move each, lifted on the last. */
    public static void stroke(PixelGird grid, int columns, int rows, int[]... cells) {
        long down = SystemClock.uptimeMillis();
        for (int k = 0; k < cells.length; k++) {
            float[] p = point(grid, columns, rows, cells[k][0], cells[k][1]);
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(grid, down, down + 20L * k, action, p[0], p[1]);
        }
        float[] last = point(grid, columns, rows, cells[cells.length - 1][0], cells[cells.length - 1][1]);
        send(grid, down, down + 20L * cells.length, MotionEvent.ACTION_UP, last[0], last[1]);
    }

    /** A tap on one cell: down and up without a move. */
    public static void tapCell(PixelGird grid, int columns, int rows, int row, int column) {
        stroke(grid, columns, rows, new int[]{row, column});
    }

    public static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colours of the palette a new project starts with (the editable copy of the first built-in one). */
    static final int[] PALETTE = ImmutablePaletteColors.PALETTE_1.getColors();
    /** The colour the screen starts with: the palette's first. */
    static final int INK = PALETTE[0];

    /** The cells as text: '.' white, then "#*+o" for the given colours in turn, '?' for any other. */
    public static String art(int[][] cells, int... inks) {
        StringBuilder text = new StringBuilder();
        for (int[] row : cells) {
            for (int cell : row) {
                char c = cell == Color.WHITE ? '.' : '?';
                for (int k = inks.length - 1; k >= 0; k--) if (cell == inks[k]) c = "#*+o".charAt(k);
                text.append(c);
            }
            text.append('\n');
        }
        return text.toString();
    }

    /** Rows of text as cells, the inverse of art. */
    public static int[][] cells(String rows, int... inks) {
        String[] lines = rows.split("\n");
        int[][] cells = new int[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            cells[i] = new int[lines[i].length()];
            for (int j = 0; j < lines[i].length(); j++) {
                int k = "#*+o".indexOf(lines[i].charAt(j));
                cells[i][j] = k < 0 ? Color.WHITE : inks[k];
            }
        }
        return cells;
    }

    public static String lines(String... rows) {
        return String.join("\n", rows) + "\n";
    }

    /** A private field's value, for state the screen shows only by drawing it. */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The palette strip's swatch of a colour, scrolled into view. */
    static View swatch(a_painting activity, int color) {
        RecyclerView strip = activity.findViewById(R.id.palette);
        int position = ((PaletteAdapter) strip.getAdapter()).getColorPosition(color);
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(position);
        return holder.itemView.findViewById(R.id.color);
    }

    /** The dialog shown under a tag, once it is on screen. */
    static DialogFragment dialog(androidx.fragment.app.FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null) throw new AssertionError("no dialog " + tag + " in " + activity.getSupportFragmentManager().getFragments());
        return dialog;
    }

    /** Closes the screen so the grids' render threads end. */
    static void close(ActivityController<a_painting> controller) {
        if (controller == null) return;
        a_painting activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }
}
