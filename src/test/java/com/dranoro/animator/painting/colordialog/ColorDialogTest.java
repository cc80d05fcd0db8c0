/*
 * Drives the colour dialog opened from the painting screen. It covers picking on the wheel and
 * brightness bar, the hex code with the clipboard, and the back side's palette list with its sort,
 * select, rename, delete, reset, create and edit actions. Each test starts from a reset database
 * with one 8 x 8 project and waits for the palette strip to fill. Results are read from the
 * dialog's views, the painting view model, the strip's adapter and SQL queries. Results that
 * arrive later are awaited with TestSupport.waitFor. The flip between the dialog's sides is run
 * out by idling the main looper.
 */
package com.dranoro.animator.painting.colordialog;

import static com.dranoro.animator.painting.colordialog.ColourTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.PaletteGenerator.ActivityPaletteGenerator;
import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.painting.PaintingViewModel;
import com.dranoro.animator.painting.PaletteAdapter;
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

import java.time.Duration;
import java.util.Date;

/** The colour dialog's jobs, opened from the painting screen's ib_color. */
@RunWith(RobolectricTestRunner.class)
public class ColorDialogTest {

    /**
     * The controller is kept so a test can pause and resume the screen.
     */
    private ActivityController<a_painting> screen;
    private a_painting painting;
    private RecyclerView strip;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        long id = newProject(8, 8);
        // The intent carries the new project's id and its 8 x 8 size.
        screen = Robolectric.buildActivity(a_painting.class, f_painting.newIntent(RuntimeEnvironment.getApplication(), id, 8, 8)).setup();
        painting = screen.get();
        strip = painting.findViewById(R.id.palette);
        // A filled strip shows the palette has loaded before any test opens the dialog.
        TestSupport.waitFor("the palette strip", () -> strip.getAdapter().getItemCount() > 0);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    private ColorDialog openDialog() {
        TestSupport.tap(painting.findViewById(R.id.ib_color));
        // shown finds the dialog by tag and gives null once it is closed.
        return (ColorDialog) shown(painting, ColorDialog.COLOR_DIALOG);
    }

    private int paintColour() {
        // The view model is taken from the painting activity, so it is the one the screen paints
        // with.
        return new ViewModelProvider(painting).get(PaintingViewModel.class).get_color_value();
    }

    private static String hex(ColorDialog dialog) {
        return ((TextView) find(dialog, R.id.tempColorCode)).getText().toString();
    }

    @Test
    public void wheelAndBrightnessBarPickTheColourThatTheIndicatorSetsForPainting() {
        ColorDialog dialog = openDialog();
        View wheel = find(dialog, R.id.colorPicker);
        SeekBar bar = find(dialog, R.id.value);
        // r is 0.8 of the smaller half-side: r / 2 lies inside the wheel, and 1.1 r lies past its
        // rim.
        float cx = wheel.getWidth() / 2f, cy = wheel.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
        String before = hex(dialog);

        // a touch far outside the wheel does not grab the marker
        stroke(wheel, 1, 1, 5, 5);
        frame(wheel);
        assertEquals(before, hex(dialog));

        // grab the wheel at 45 degrees, drag past the rim at 120 degrees (green), then darken with the bar
        double a = Math.toRadians(45), b = Math.toRadians(120);
        // The marker is grabbed inside the wheel and let go outside it. The asserts below expect
        // hue 120 with full saturation.
        stroke(wheel, cx + (float) (r / 2 * Math.cos(a)), cy + (float) (r / 2 * Math.sin(a)),
                cx + (float) (r * 1.1 * Math.cos(b)), cy + (float) (r * 1.1 * Math.sin(b)));
        frame(wheel);
        // A tap at 30 % of the bar must give a progress strictly between 10 and 50.
        stroke(bar, bar.getWidth() * 0.3f, bar.getHeight() / 2f);
        int darkness = bar.getProgress();
        assertTrue(darkness > 10 && darkness < 50);
        frame(wheel);
        String picked = hex(dialog);
        assertNotEquals(before, picked);

        // The indicator click closes the dialog and hands the colour to the painting screen.
        click(find(dialog, R.id.color_indicator));
        assertNull(shown(painting, ColorDialog.COLOR_DIALOG));
        int colour = paintColour();
        // The code shows the colour's low 24 bits as six upper-case hex digits.
        assertEquals(picked, String.format("#%06X", 0xFFFFFF & colour));
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        assertEquals(120, hsv[0], 2);
        assertEquals(1, hsv[1], 0.02);
        // Brightness falls as the bar rises: progress 30 gives a value of 0.7.
        assertEquals(1 - darkness / 100f, hsv[2], 0.02);
        // the painting screen takes the new colour into its palette strip
        assertTrue(((PaletteAdapter) strip.getAdapter()).isPalletContainsColor(colour));
    }

    @Test
    public void hexCodeIsTypedCopiedAndPastedThroughTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) painting.getSystemService(Context.CLIPBOARD_SERVICE);
        ColorDialog dialog = openDialog();
        String before = hex(dialog);

        click(find(dialog, R.id.tempColorCode));
        // Clicking the code opens a rename dialog that starts with the current code. The typed
        // lower-case code comes back in upper case.
        assertEquals(before, ((TextView) find(shown(painting, "rename_dialog"), R.id.rename)).getText().toString());
        rename(painting, "#12ab34");
        assertEquals("#12AB34", hex(dialog));
        click(find(dialog, R.id.tempColorCode));
        rename(painting, "#12AB3G");
        // A code with a non-hex digit is ignored, and the last good code stays.
        assertEquals("#12AB34", hex(dialog));

        click(find(dialog, R.id.copy));
        assertEquals("#12AB34", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "#C0FFEE"));
        click(find(dialog, R.id.paste));
        assertEquals("#C0FFEE", hex(dialog));
        clipboard.setPrimaryClip(ClipData.newPlainText("", "coffee"));
        click(find(dialog, R.id.paste));
        // Pasting text that is not a code leaves the shown code as it was.
        assertEquals("#C0FFEE", hex(dialog));

        click(find(dialog, R.id.color_indicator));
        assertEquals(0xFFC0FFEE, paintColour());
        // Only the colour confirmed by the indicator joins the strip; #12AB34, shown earlier, does
        // not.
        assertFalse(((PaletteAdapter) strip.getAdapter()).isPalletContainsColor(0xFF12AB34));
    }

    private long projectPalette() {
        // Reads palette_index through the count helper; setUp created the one project.
        return count("SELECT palette_index FROM project_info_table");
    }

    private void stripShows(int... colours) {
        PaletteAdapter adapter = (PaletteAdapter) strip.getAdapter();
        TestSupport.waitFor("the strip to show the palette", () -> {
            // The item count must equal the number of arguments, so a colour passed twice needs
            // two strip entries.
            if (adapter.getItemCount() != colours.length) return false;
            for (int c : colours) if (!adapter.isPalletContainsColor(c)) return false;
            return true;
        });
    }

    private RecyclerView flipToPalettes(ColorDialog dialog) {
        click(find(dialog, R.id.flipFront));
        // The idle lets the flip finish before the front side's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, find(dialog, R.id.dialog_front).getVisibility());
        return find(dialog, R.id.paletteList);
    }

    @Test
    public void backSideListsSortsSelectsRenamesDeletesAndResetsPalettes() {
        long warm = userPalette("Warm", Color.RED, 0xFFFF8000, Color.YELLOW);
        long cold = userPalette("Cold", Color.BLUE, Color.CYAN);
        long first = projectPalette();
        // The project's own palette is rewritten as "Mine" with black and white, made mutable,
        // with reset set and reset index 1. This gives the later reset a change to undo.
        Palette changed = new Palette();
        changed.setIdPalette(first);
        changed.setName("Mine");
        changed.setDate(new Date());
        changed.setColors(new int[]{Color.BLACK, Color.WHITE});
        changed.setMutable(true);
        changed.setReset(true);
        changed.setResetIndex(1);
        new ProjectRepository(RuntimeEnvironment.getApplication()).updatePalette(changed);
        stripShows(Color.BLACK, Color.WHITE);
        ColorDialog dialog = openDialog();
        RecyclerView list = flipToPalettes(dialog);
        // Unsorted, the list holds every built-in palette plus the two user palettes.
        assertEquals(ImmutablePaletteColors.values().length + 2, list.getAdapter().getItemCount());
        CheckBox sort = find(dialog, R.id.sort);
        click(sort);
        // The sort box narrows the list to the two user palettes; the changed built-in "Mine" is
        // not among them.
        assertEquals(2, list.getAdapter().getItemCount());
        assertNull(row(list, "Mine"));

        // select "Cold": the project takes it, the strip shows it
        click(row(list, "Cold").findViewById(R.id.palettePreview));
        TestSupport.waitFor("the project to take Cold", () -> projectPalette() == cold);
        stripShows(Color.BLUE, Color.CYAN);

        click(row(list, "Warm").findViewById(R.id.paletteName));
        rename(painting, "Sunset");
        TestSupport.waitFor("the rename", () -> "Sunset".equals(value("SELECT name_palette FROM palette_table WHERE id_palette = ?", warm)));

        // delete "Cold": cancel first, then confirm; the project falls back to the first built-in palette
        click(row(list, "Cold").findViewById(R.id.delete));
        click(find(shown(painting, "deleteDialog"), R.id.cancel));
        click(row(list, "Cold").findViewById(R.id.delete));
        click(find(shown(painting, "deleteDialog"), R.id.submit));
        // The project moves to id ImmutablePaletteColors.values().length + 1, and the strip goes
        // back to the black and white given to "Mine".
        TestSupport.waitFor("the delete", () -> paletteColors(cold) == null && projectPalette() == ImmutablePaletteColors.values().length + 1);
        stripShows(Color.BLACK, Color.WHITE);

        // reset the built-in palette, changed before
        click(sort);
        // Unsorted again, the list holds the built-ins plus the remaining user palette.
        assertEquals(ImmutablePaletteColors.values().length + 1, list.getAdapter().getItemCount());
        // On the changed built-in the delete button resets it, bringing back the reset name and
        // the PALETTE_1 colours.
        click(row(list, "Mine").findViewById(R.id.delete));
        click(find(shown(painting, "deleteDialog"), R.id.submit));
        TestSupport.waitFor("the reset", () -> "29.0".equals(value("SELECT name_palette FROM palette_table WHERE id_palette = ?", first)));
        assertArrayEquals(ImmutablePaletteColors.PALETTE_1.getColors(), paletteColors(first));
        stripShows(ImmutablePaletteColors.PALETTE_1.getColors());

        click(find(dialog, R.id.flipBack));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, find(dialog, R.id.dialog_front).getVisibility());
        assertEquals(View.GONE, find(dialog, R.id.dialog_back).getVisibility());
    }

    @Test
    public void createEmptyAndEditOpenTheGeneratorForANewOrThatPalette() {
        long warm = userPalette("Warm", Color.RED, 0xFFFF8000, Color.YELLOW);
        ColorDialog dialog = openDialog();
        RecyclerView list = flipToPalettes(dialog);
        click(find(dialog, R.id.createEmpty));
        // Both buttons start ActivityPaletteGenerator for a result; the intents are taken in click
        // order.
        Intent create = shadowOf(painting).getNextStartedActivityForResult().intent;
        // Warm is selected before edit is tapped, and the last assert shows the project took it.
        click(row(list, "Warm").findViewById(R.id.palettePreview));
        click(row(list, "Warm").findViewById(R.id.edit));
        Intent edit = shadowOf(painting).getNextStartedActivityForResult().intent;

        assertEquals(ActivityPaletteGenerator.class.getName(), create.getComponent().getClassName());
        // Each intent is started as its own activity: create opens with no colours, and edit with
        // Warm's three.
        RecyclerView empty = Robolectric.buildActivity(ActivityPaletteGenerator.class, create).setup().get().findViewById(R.id.paletteView);
        assertEquals(0, empty.getAdapter().getItemCount());
        assertEquals(ActivityPaletteGenerator.class.getName(), edit.getComponent().getClassName());
        RecyclerView edited = Robolectric.buildActivity(ActivityPaletteGenerator.class, edit).setup().get().findViewById(R.id.paletteView);
        TestSupport.waitFor("Warm in the generator", () -> edited.getAdapter().getItemCount() == 3);
        assertEquals(warm, projectPalette());
    }

    @Test
    public void afterTheGeneratorTripThePickerFollowsTheChosenPalette() {
        userPalette("Warm", Color.RED, 0xFFFF8000, Color.YELLOW);
        ColorDialog dialog = openDialog();
        RecyclerView list = flipToPalettes(dialog);
        // the generator opens on top of the painting screen; back returns to the open dialog
        click(find(dialog, R.id.createEmpty));
        PaintingViewModel model = new ViewModelProvider(painting).get(PaintingViewModel.class);
        // The current values are kept so the new ones after the resume can be told apart by
        // identity.
        Object project = model.getProjectInfoWithFrames().getValue(), palettes = model.getMutablePaletteLiveData().getValue();
        // The pause and resume stand for leaving for the generator and coming back.
        screen.pause().resume();
        // the pause stores frame and palette; both reloads scroll the list before a row is looked for
        TestSupport.waitFor("the reloads", () -> model.getProjectInfoWithFrames().getValue() != project
                && model.getMutablePaletteLiveData().getValue() != palettes);
        click(row(list, "Warm").findViewById(R.id.palettePreview));
        stripShows(Color.RED, 0xFFFF8000, Color.YELLOW);
        click(find(dialog, R.id.flipBack));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After Warm is chosen, the picker shows its first colour, red.
        assertEquals("#FF0000", hex(dialog));
        click(find(dialog, R.id.color_indicator));
        assertEquals(Color.RED, paintColour());
    }

    /** A row's edit button, read without a scroll that would let a reload redraw the list. */
    private static int edit(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives only rows that are laid out, so the rows read
        // must be on screen.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.edit).getVisibility();
    }

    @Test
    public void amongTheUserPalettesTheMarkMovesWithATapAndWithTheProject() {
        long warm = userPalette("Warm", Color.RED, 0xFFFF8000, Color.YELLOW);
        long cold = userPalette("Cold", Color.BLUE, Color.CYAN);
        ColorDialog dialog = openDialog();
        RecyclerView list = flipToPalettes(dialog);
        // With sort on, only the two user palettes remain; row 0's name tells their order.
        click(find(dialog, R.id.sort));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        boolean warmFirst = "Warm".equals(((TextView) first.findViewById(R.id.paletteName)).getText().toString());
        PaintingViewModel model = new ViewModelProvider(painting).get(PaintingViewModel.class);
        Object project = model.getProjectInfoWithFrames().getValue();
        // Tapping row 1's preview shows its edit button at once.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.palettePreview));
        assertEquals(View.VISIBLE, edit(list, 1));
        // the tap sets the index on the shown project at once; the saved one comes back as a new value
        TestSupport.waitFor("the project to take it", () -> model.getProjectInfoWithFrames().getValue() != project
                && model.getProjectInfoWithFrames().getValue().getProjectInfo().getPaletteIndex() == (warmFirst ? cold : warm));
        // The project takes the other palette: the mark leaves the row that had it.
        ((PaletteListAdapter) list.getAdapter()).setSelectedPalette(warmFirst ? warm : cold);
        // The idle lets the adapter rebind, so the edit button leaves row 1 and shows on row 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, edit(list, 1));
        assertEquals(View.VISIBLE, edit(list, 0));
    }
}
