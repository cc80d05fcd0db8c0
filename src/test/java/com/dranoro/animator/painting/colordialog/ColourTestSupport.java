package com.dranoro.animator.painting.colordialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.converters.Converters;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.gallery.GalleryViewModel;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Date;

import static org.junit.Assert.assertTrue;

/** What the colour tests share: database reads, a new project, finger touches at a point, the host's draw pass. */
public final class ColourTestSupport {

    private ColourTestSupport() {
    }

    /** The app's Room database as SQLite, for reading rows back (on the main thread, past Room's guard). */
    public static SupportSQLiteDatabase db() {
        try {
            Method get = Class.forName("com.dranoro.animator.database.ProjectRoomDatabase")
                    .getDeclaredMethod("getDatabase", android.content.Context.class);
            get.setAccessible(true);
            return ((RoomDatabase) get.invoke(null, RuntimeEnvironment.getApplication())).getOpenHelper().getWritableDatabase();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row, or null when there is no row. */
    public static String value(String sql, Object... args) {
        try (Cursor c = db().query(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static long count(String sql, Object... args) {
        String v = value(sql, args);
        return v == null ? -1 : Long.parseLong(v);
    }

    public static int[] paletteColors(long id) {
        String v = value("SELECT colors FROM palette_table WHERE id_palette = ?", id);
        return v == null ? null : Converters.stringColorsToIntColors(v);
    }

    /** Makes a project through the gallery's view model, waits for it and the seeded palettes, returns its id. */
    public static long newProject(int width, int height) {
        Application app = RuntimeEnvironment.getApplication();
        new GalleryViewModel(app).generateNewProject("colours", width, height);
        TestSupport.waitFor("project and palettes", () ->
                count("SELECT COUNT(*) FROM project_info_table") == 1 && count("SELECT COUNT(*) FROM palette_table") == 42);
        return count("SELECT id_project FROM project_info_table");
    }

    /** A finger at (x, y) of the view: down, optional moves, up. */
    public static void stroke(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(down, down + i * 10L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's draw pass: Robolectric lays views out but never draws them, and MultiColorPicker reports from onDraw. */
    public static void frame(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends View> T find(DialogFragment dialog, int id) {
        return dialog.getDialog().getWindow().getDecorView().findViewById(id);
    }

    public static DialogFragment shown(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
    }

    /** Types into the open RenameDialog and taps its submit button. */
    public static void rename(FragmentActivity activity, String text) {
        DialogFragment d = shown(activity, "rename_dialog");
        EditText field = find(d, R.id.rename);
        field.setText(text);
        find(d, R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a view the user can see. */
    public static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row showing this palette name, scrolled into view. */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.paletteName)).getText().toString())) return item;
        }
        return null;
    }


    /** Stores a user palette as the generator does and returns its id once it is in. */
    public static long userPalette(String name, int... colours) {
        Palette p = new Palette();
        p.setDate(new Date());
        p.setName(name);
        p.setColors(colours);
        p.setMutable(true);
        new ProjectRepository(RuntimeEnvironment.getApplication()).insertPalette(p);
        TestSupport.waitFor(name, () -> count("SELECT COUNT(*) FROM palette_table WHERE name_palette = ?", name) == 1);
        return count("SELECT id_palette FROM palette_table WHERE name_palette = ?", name);
    }

}
