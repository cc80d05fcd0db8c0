package com.dranoro.animator.painting;

import static com.dranoro.animator.TestSupport.await;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.gallery.GalleryViewModel;
import com.dranoro.animator.painting.colordialog.ColourTestSupport;
import com.dranoro.animator.util.FrameComparator;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** The painting tests' shared steps: a fresh database, a project, the open screen, touches on cells, stored rows. */
abstract class PaintingSupport {

    /** A new project's palette (the editable copy of the first built-in one); its first colour paints first. */
    static final int[] PALETTE = ImmutablePaletteColors.PALETTE_1.getColors();
    static final int INK = PALETTE[0];

    ActivityController<a_painting> screen;
    ProjectInfoWithFrames project;
    a_painting a;
    PixelGird grid;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    /** Closes the screen, which ends its grids' render threads. */
    @After
    public void closeScreen() {
        if (screen != null && !screen.get().isDestroyed()) screen.pause().stop().destroy();
    }

    static void idle(long ms) {
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ProjectRepository repository() {
        return new ProjectRepository(RuntimeEnvironment.getApplication());
    }

    /** A project made as the gallery makes one; the given frames replace its blank frame. */
    static ProjectInfoWithFrames newProject(String name, int width, int height, int[][]... frames) {
        new GalleryViewModel(RuntimeEnvironment.getApplication()).generateNewProject(name, width, height);
        // The seeded palettes are written past Room, so a palette read before them is not read again until another write.
        TestSupport.waitFor("the seeded palettes", () ->
                ColourTestSupport.count("SELECT COUNT(*) FROM palette_table") == 2 * ImmutablePaletteColors.values().length);
        long id = await(repository().getAllProjectsWithFirstFrame(), l -> !l.isEmpty()).get(0).getIdProject();
        ProjectInfoWithFrames stored = load(id, p -> true);
        if (frames.length == 0) return stored;
        stored.getFrames().get(0).setFrame(frames[0]);
        repository().updateFrame(stored.getFrames().get(0));
        List<Frame> more = new ArrayList<>();
        for (int f = 1; f < frames.length; f++) {
            more.add(new Frame());
            more.get(f - 1).setFrameNumber(f + 1);
            more.get(f - 1).setFrame(frames[f]);
        }
        repository().insertFramesByIdProject(id, more);
        return load(id, p -> p.getFrames().size() == frames.length && Arrays.deepEquals(sorted(p).get(0).getFrame(), frames[0]));
    }

    static ProjectInfoWithFrames load(long id, Predicate<ProjectInfoWithFrames> accept) {
        return await(repository().getProjectWithFramesByID(id), accept);
    }

    static List<Frame> sorted(ProjectInfoWithFrames project) {
        List<Frame> frames = new ArrayList<>(project.getFrames());
        frames.sort(new FrameComparator());
        return frames;
    }

    void start(String name, int width, int height, int[][]... frames) {
        open(project = newProject(name, width, height, frames));
    }

    void press(int button) {
        press(a.findViewById(button));
    }

    /** Pauses the screen; waits until the first frame is stored so. */
    void saved(int[][] cells) {
        screen.pause();
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(sorted(p).get(0).getFrame(), cells));
    }

    static int[][] filled(int width, int height, int color) {
        int[][] frame = new int[height][width];
        for (int[] row : frame) Arrays.fill(row, color);
        return frame;
    }

    /** Opens the painting screen as the gallery does; returns when frame and palette show. */
    a_painting open(ProjectInfoWithFrames project) {
        return open(f_painting.newIntent(RuntimeEnvironment.getApplication(), project.getProjectInfo().getIdProject(),
                project.getProjectInfo().getWidth(), project.getProjectInfo().getHeight()));
    }

    /** The grids' surfaces are made available as the host would (NOTES §5). */
    a_painting open(Intent intent) {
        screen = Robolectric.buildActivity(a_painting.class, intent).setup();
        a = screen.get();
        for (int id : new int[]{R.id.pixelGird_painting_2, R.id.pixelGird_painting_1}) {
            grid = a.findViewById(id);
            grid.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), grid.getWidth(), grid.getHeight());
        }
        TextView palette = a.findViewById(R.id.info_frame2);
        TestSupport.waitFor("painting screen", () -> palette.getText().length() > 1);
        return a;
    }

    /** Screen point of a cell's centre (or past the grid): the grid is centred in its view. */
    float[] point(float row, float column) {
        int cell = (int) field(grid, "cellSize");
        return new float[]{(column + 0.5f) * cell + (grid.getWidth() - (int) field(grid, "quantityColumns") * cell) / 2f,
                (row + 0.5f) * cell + (grid.getHeight() - (int) field(grid, "quantityRows") * cell) / 2f};
    }

    /** A tap after a pause: ImageButton_custom takes a second quick tap on it as an unreported double tap. */
    static void press(View button) {
        idle(ViewConfiguration.getDoubleTapTimeout() + 50);
        TestSupport.tap(button);
    }

    /** A finger down on the first cell, moved to each next by a plain move, lifted on the last; cells as row, column pairs. */
    void draw(int... cells) {
        long down = SystemClock.uptimeMillis();
        for (int k = 0; k <= cells.length; k += 2) {
            float[] p = point(cells[Math.min(k, cells.length - 2)], cells[Math.min(k + 1, cells.length - 1)]);
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            send(grid, down, down + 10L * k, action, p[0], p[1]);
        }
    }

    static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle(0);
    }

    /** The cells as rows of text joined by '/': '.' white, "#*" for the given colours, '?' for others. */
    static String art(int[][] cells, int... inks) {
        StringBuilder text = new StringBuilder();
        for (int[] row : cells) {
            if (text.length() > 0) text.append('/');
            for (int cell : row) {
                char c = cell == Color.WHITE ? '.' : '?';
                for (int k = inks.length - 1; k >= 0; k--) if (cell == inks[k]) c = "#*".charAt(k);
                text.append(c);
            }
        }
        return text.toString();
    }

    static int[][] cells(String art, int... inks) {
        String[] rows = art.split("/");
        int[][] cells = new int[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            cells[i] = new int[rows[i].length()];
            for (int j = 0; j < rows[i].length(); j++) {
                int k = "#*".indexOf(rows[i].charAt(j));
                cells[i][j] = k < 0 ? Color.WHITE : inks[k];
            }
        }
        return cells;
    }

    /** A private field's value, for state the screen shows only by drawing it. */
    static Object field(Object owner, String name) {
        return org.robolectric.util.ReflectionHelpers.getField(owner, name);
    }

    /** The palette strip's swatch of a colour. */
    View swatch(int color) {
        RecyclerView strip = a.findViewById(R.id.palette);
        int position = ((PaletteAdapter) strip.getAdapter()).getColorPosition(color);
        strip.scrollToPosition(position);
        idle(0);
        return strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.color);
    }

    /**
     * Runs a step that stores the project, then waits until the screen has reloaded it: the reload redraws
     * the grid from the stored frame and resets an open settings dialog, which must not undo later touches.
     */
    void reloading(Runnable step) {
        LiveData<ProjectInfoWithFrames> loaded = new ViewModelProvider(a).get(PaintingViewModel.class).getProjectInfoWithFrames();
        ProjectInfoWithFrames before = loaded.getValue();
        step.run();
        TestSupport.waitFor("project reloaded", () -> loaded.getValue() != before);
    }

    /** Opens the settings dialog, taps one of its toggles and saves. */
    void toggleInSettings(int toggle) {
        reloading(() -> press(R.id.ib_settings));
        press(inDialog("settings_dialog", toggle));
        reloading(() -> click("settings_dialog", R.id.save));
    }

    View inDialog(String tag, int id) {
        idle(0);
        return ((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).requireView().findViewById(id);
    }

    void click(String tag, int id) {
        inDialog(tag, id).performClick();
        idle(0);
    }
}
