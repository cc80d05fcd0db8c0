package com.dranoro.animator.painting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** The painting tests' shared steps: a fresh database, a project, the open screen, touches on cells, stored rows. */
public abstract class PaintingSupport {

    /** The palette a new project starts with (the editable copy of the first built-in one); its first colour paints first. */
    public static final int[] PALETTE = ImmutablePaletteColors.PALETTE_1.getColors();
    public static final int INK = PALETTE[0];

    protected ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Closes the screen, so that its grids' render threads end. */
    @After
    public void closeScreen() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the LiveData holds a value the test accepts, and returns it. */
    static <T> T await(LiveData<T> data, Predicate<T> accept) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        TestSupport.waitFor("stored data", () -> seen.get() != null && accept.test(seen.get()));
        data.removeObserver(observer);
        return seen.get();
    }

    /** A project made as the gallery makes one; the given frames replace its blank frame. */
    static ProjectInfoWithFrames newProject(String name, int width, int height, int[][]... frames) {
        new GalleryViewModel(app()).generateNewProject(name, width, height);
        ProjectRepository repository = new ProjectRepository(app());
        long id = await(repository.getAllProjectsWithFirstFrame(), l -> !l.isEmpty()).get(0).getIdProject();
        ProjectInfoWithFrames stored = load(id, p -> true);
        if (frames.length > 0) {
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
            repository.insertFramesByIdProject(id, more);
            stored = load(id, p -> p.getFrames().size() == frames.length && Arrays.deepEquals(sorted(p).get(0).getFrame(), frames[0]));
        }
        return stored;
    }

    /** The stored project, once it satisfies the test's condition. */
    static ProjectInfoWithFrames load(long id, Predicate<ProjectInfoWithFrames> accept) {
        return await(new ProjectRepository(app()).getProjectWithFramesByID(id), accept);
    }

    static List<Frame> sorted(ProjectInfoWithFrames project) {
        List<Frame> frames = new ArrayList<>(project.getFrames());
        frames.sort(new FrameComparator());
        return frames;
    }

    /** Pauses the screen and waits until the first frame is stored as the given cells. */
    void saved(ProjectInfoWithFrames project, int[][] cells) {
        screen.pause();
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(sorted(p).get(0).getFrame(), cells));
    }

    /** A width x height frame of one colour. */
    public static int[][] filled(int width, int height, int color) {
        int[][] frame = new int[height][width];
        for (int[] row : frame) Arrays.fill(row, color);
        return frame;
    }

    /** Opens the painting screen as the gallery does; returns when frame and palette show. */
    a_painting open(ProjectInfoWithFrames project) {
        ProjectInfo info = project.getProjectInfo();
        return open(f_painting.newIntent(app(), info.getIdProject(), info.getWidth(), info.getHeight()));
    }

    /** The grids' surfaces are made available as the host would (NOTES §5). */
    a_painting open(Intent intent) {
        screen = Robolectric.buildActivity(a_painting.class, intent).setup();
        a_painting activity = screen.get();
        for (int id : new int[]{R.id.pixelGird_painting_2, R.id.pixelGird_painting_1}) {
            PixelGird grid = activity.findViewById(id);
            grid.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), grid.getWidth(), grid.getHeight());
        }
        TextView palette = activity.findViewById(R.id.info_frame2);
        TestSupport.waitFor("painting screen", () -> palette.getText().length() > 1);
        return activity;
    }

    static PixelGird grid(a_painting activity) {
        return activity.findViewById(R.id.pixelGird_painting_1);
    }

    /** Screen point of a cell's centre, or past the grid for indices beyond it: the grid is centred in its view. */
    public static float[] point(PixelGird grid, float row, float column) {
        int columns = (int) field(grid, "quantityColumns");
        int rows = (int) field(grid, "quantityRows");
        int cell = (int) field(grid, "cellSize");
        return new float[]{(column + 0.5f) * cell + (grid.getWidth() - columns * cell) / 2f,
                (row + 0.5f) * cell + (grid.getHeight() - rows * cell) / 2f};
    }

    /**
     * A tap on a button after a pause: ImageButton_custom's gesture detector takes a second tap on the
     * same button within the double-tap timeout as a double tap, which it does not report.
     */
    static void press(View button) {
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        TestSupport.tap(button);
    }

    /** A finger down on the first cell, moved to each next one by a plain move, lifted on the last; cells as row, column pairs. */
    public static void stroke(PixelGird grid, int... cells) {
        long down = SystemClock.uptimeMillis();
        for (int k = 0; k < cells.length; k += 2) {
            float[] p = point(grid, cells[k], cells[k + 1]);
            send(grid, down, down + 10L * k, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p[0], p[1]);
        }
        float[] p = point(grid, cells[cells.length - 2], cells[cells.length - 1]);
        send(grid, down, down + 10L * cells.length, MotionEvent.ACTION_UP, p[0], p[1]);
    }

    /** A tap beside the grid's top-left corner. */
    static void tapBeside(PixelGird grid) {
        long now = SystemClock.uptimeMillis();
        send(grid, now, now, MotionEvent.ACTION_DOWN, 1, 1);
        send(grid, now, now + 50, MotionEvent.ACTION_UP, 1, 1);
    }

    public static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The cells as rows of text joined by '/': '.' white, "#*+" for the given colours in turn, '?' for others. */
    public static String art(int[][] cells, int... inks) {
        StringBuilder text = new StringBuilder();
        for (int[] row : cells) {
            if (text.length() > 0) text.append('/');
            for (int cell : row) {
                char c = cell == Color.WHITE ? '.' : '?';
                for (int k = inks.length - 1; k >= 0; k--) if (cell == inks[k]) c = "#*+".charAt(k);
                text.append(c);
            }
        }
        return text.toString();
    }

    /** The inverse of art. */
    public static int[][] cells(String art, int... inks) {
        String[] rows = art.split("/");
        int[][] cells = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            cells[i] = new int[rows[i].length()];
            for (int j = 0; j < rows[i].length(); j++) {
                int k = "#*+".indexOf(rows[i].charAt(j));
                cells[i][j] = k < 0 ? Color.WHITE : inks[k];
            }
        }
        return cells;
    }

    /** A private field's value, for state the screen shows only by drawing it. */
    public static Object field(Object owner, String name) {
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
        idle(0);
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.color);
    }

    /**
     * Runs a step that stores the project, then waits until the screen has reloaded it (which redraws
     * the grid from the stored frame, and resets an open settings dialog), so later touches are not undone.
     */
    static void reloading(a_painting activity, Runnable step) {
        LiveData<ProjectInfoWithFrames> project = new ViewModelProvider(activity).get(PaintingViewModel.class).getProjectInfoWithFrames();
        ProjectInfoWithFrames before = project.getValue();
        step.run();
        TestSupport.waitFor("project reloaded", () -> project.getValue() != before);
    }

    /** A view of the dialog shown under a tag. */
    static View inDialog(FragmentActivity activity, String tag, int id) {
        idle(0);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null) throw new AssertionError("no dialog " + tag);
        return dialog.requireView().findViewById(id);
    }

    /** Taps a plain button of a dialog. */
    static void click(FragmentActivity activity, String tag, int id) {
        inDialog(activity, tag, id).performClick();
        idle(0);
    }
}
