/*
 * Drives the palette generator screen under Robolectric. The tests pick harmony colours from the
 * wheel, darken them with the value bar, edit the palette by sorting, removing and long-press
 * replacing, and save to the database, including the round trip from the painting screen. Helpers
 * open the generator for a palette id, read the colours held by the preview adapter, and scroll a
 * list before fetching a swatch. Touch, dialog and database helpers such as frame, click, stroke,
 * shown, find, rename, count and paletteColors come from the static import of ColourTestSupport.
 */
package com.dranoro.animator.PaletteGenerator;

import static com.dranoro.animator.painting.colordialog.ColourTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.painting.ColorPickerDialog;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PaletteGeneratorTest {

    /**
     * The database is reset both before and after each test, so no palette written by one test
     * reaches another.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * setup() takes the activity through create, start and resume, so the returned screen is laid
     * out and ready for touches.
     */
    static ActivityPaletteGenerator open(long paletteId) {
        return Robolectric.buildActivity(ActivityPaletteGenerator.class,
                FragmentPaletteGenerator.newIntent(RuntimeEnvironment.getApplication(), paletteId)).setup().get();
    }

    static int[] palette(ActivityPaletteGenerator generator) {
        RecyclerView view = generator.findViewById(R.id.paletteView);
        // Reads the colours that the preview adapter holds right now, not the database, so edits
        // show up here before any save.
        return ((PalettePreviewAdapter) view.getAdapter()).getPalette().getColors();
    }

    static View swatch(RecyclerView list, int position) {
        // Scrolling and then idling the looper lets RecyclerView lay out and bind the holder;
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.color);
    }

    private static String hueAndSaturation(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        // Keys a colour by its hue, rounded to a whole degree, and its saturation, rounded to one
        // decimal, ignoring value. The % 360 sends a hue that rounds to 360 back to 0, so pure red
        // gives "0/1.0".
        return Math.round(hsv[0]) % 360 + "/" + Math.round(hsv[1] * 10) / 10f;
    }

    private static Set<String> keys(int[] colours) {
        Set<String> keys = new HashSet<>();
        for (int c : colours) keys.add(hueAndSaturation(c));
        return keys;
    }

    @Test
    public void sixHarmonyModesAndTheValueBarGiveColoursThatTapsAddOnce() {
        ActivityPaletteGenerator generator = open(FragmentPaletteGenerator.NEW_PALETTE);
        Spinner mode = generator.findViewById(R.id.mode);
        View wheel = generator.findViewById(R.id.multiColorPicker);
        RecyclerView selected = generator.findViewById(R.id.selectedColors);
        String[][] modes = {
                {"0/1.0", "340/1.0", "320/1.0", "20/1.0", "40/1.0"},  // analogous
                {"0/1.0", "180/1.0"},                                 // complementary
                {"0/1.0", "120/1.0", "240/1.0"},                      // triad
                {"0/1.0", "90/1.0", "180/1.0", "270/1.0"},            // square
                {"0/1.0", "0/0.8", "0/0.6", "0/0.4", "0/0.2"},        // monochromatic
                {"0/1.0", "72/1.0", "144/1.0", "216/1.0", "288/1.0"}, // free
        };
        // Taps 24 swatches across the six modes (5+2+3+4+5+5). Taking away five repeated reds and
        // one repeated 180 leaves the 18 colours asserted below.
        for (int m = 0; m < modes.length; m++) {
            mode.setSelection(m);
            shadowOf(Looper.getMainLooper()).idle();
            frame(wheel);
            // The selected-colours strip shows one swatch per marker of the mode, for example two
            // for complementary.
            assertEquals(modes[m].length, selected.getAdapter().getItemCount());
            for (int i = 0; i < modes[m].length; i++) click(swatch(selected, i));
            assertTrue(keys(palette(generator)).containsAll(java.util.Arrays.asList(modes[m])));
        }
        // red, the first marker of every mode, and the 180 of complementary and square were added once
        assertEquals(18, palette(generator).length);

        SeekBar value = generator.findViewById(R.id.value);
        // Dragging to the middle of the value bar sets its progress near half; the check only asks
        // that it lie strictly between 30 and 70.
        stroke(value, value.getWidth() / 2f, value.getHeight() / 2f);
        int darkness = value.getProgress();
        assertTrue(darkness > 30 && darkness < 70);
        frame(wheel);
        click(swatch(selected, 0));
        int[] colours = palette(generator);
        // A darker red differs from the full-brightness red already stored, so it becomes the 19th
        // colour and sits at index 0.
        assertEquals(19, colours.length);
        float[] hsv = new float[3];
        Color.colorToHSV(colours[0], hsv);
        // The bar reads as darkness: progress p gives HSV value 1 - p/100, so 50 gives 0.5, within
        // 0.01.
        assertEquals(1 - darkness / 100f, hsv[2], 0.01);
    }

    private static double length(int c) {
        // Euclidean length of the RGB triple, used as the order the sort button has to produce;
        // black gives 0 and white about 441.7.
        return Math.sqrt(Color.red(c) * Color.red(c) + Color.green(c) * Color.green(c) + Color.blue(c) * Color.blue(c));
    }

    /** Fills a new palette with the five analogous colours and a darker red. */
    private static ActivityPaletteGenerator generatorWithColours() {
        ActivityPaletteGenerator generator = open(FragmentPaletteGenerator.NEW_PALETTE);
        View wheel = generator.findViewById(R.id.multiColorPicker);
        RecyclerView selected = generator.findViewById(R.id.selectedColors);
        frame(wheel);
        for (int i = 0; i < 5; i++) click(swatch(selected, i));
        SeekBar value = generator.findViewById(R.id.value);
        // 0.6 of the bar's width darkens the red enough that it becomes a sixth, distinct colour.
        stroke(value, value.getWidth() * 0.6f, value.getHeight() / 2f);
        frame(wheel);
        click(swatch(selected, 0));
        assertEquals(6, palette(generator).length);
        return generator;
    }

    @Test
    public void aNewPaletteKeepsItsColoursWhenTheScreenIsRecreated() {
        ActivityController<ActivityPaletteGenerator> screen = Robolectric.buildActivity(ActivityPaletteGenerator.class,
                FragmentPaletteGenerator.newIntent(RuntimeEnvironment.getApplication(), FragmentPaletteGenerator.NEW_PALETTE)).setup();
        frame(screen.get().findViewById(R.id.multiColorPicker));
        RecyclerView selected = screen.get().findViewById(R.id.selectedColors);
        click(swatch(selected, 0));
        click(swatch(selected, 1));
        int[] chosen = palette(screen.get());
        // recreate destroys and rebuilds the activity, so the two chosen colours have to come back
        // through the rebuilt screen.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int[] kept = palette(screen.get());
        // Both arrays are sorted because only the set of colours has to survive, not their order.
        java.util.Arrays.sort(chosen);
        java.util.Arrays.sort(kept);
        assertEquals(2, chosen.length);
        assertArrayEquals(chosen, kept);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tintingTheSwatchIconsLeavesTheAddIconElsewhereAsItIs() {
        ActivityPaletteGenerator generator = generatorWithColours();
        Bitmap plain = BitmapFactory.decodeResource(generator.getResources(), R.drawable.ic_baseline_add_24);
        Drawable fresh = ContextCompat.getDrawable(generator, R.drawable.ic_baseline_add_24);
        Bitmap drawn = Bitmap.createBitmap(fresh.getIntrinsicWidth(), fresh.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        fresh.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        fresh.draw(new Canvas(drawn));
        // Compares the centre pixel of the raw resource with a freshly loaded and drawn copy of
        // the same drawable, so a tint put on the palette's swatch icons must not change how the
        // icon draws anywhere else.
        assertEquals(plain.getPixel(plain.getWidth() / 2, plain.getHeight() / 2), drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    public void sortRemoveModeAndLongPressReplaceEditThePalette() {
        ActivityPaletteGenerator generator = generatorWithColours();
        RecyclerView view = generator.findViewById(R.id.paletteView);

        click(generator.findViewById(R.id.sort));
        int[] sorted = palette(generator);
        // Each colour's RGB length must be no greater than the next one's.
        for (int i = 1; i < sorted.length; i++) assertTrue(length(sorted[i - 1]) <= length(sorted[i]));

        click(generator.findViewById(R.id.delete));
        // Delete mode shows the remove badge in the row that holds the swatch.
        assertEquals(View.VISIBLE, ((View) swatch(view, 0).getParent()).findViewById(R.id.remove).getVisibility());
        click(swatch(view, 0));
        // Tapping position 0 twice removes the first two sorted colours, because the second tap
        // hits the colour that moved up; sorted[2..5] remain.
        click(swatch(view, 0));
        int[] left = palette(generator);
        assertArrayEquals(java.util.Arrays.copyOfRange(sorted, 2, 6), left);

        // Pressing delete again leaves remove mode, so the next tap on a swatch changes nothing.
        click(generator.findViewById(R.id.delete));
        click(swatch(view, 0));
        assertArrayEquals(left, palette(generator));
        TestSupport.longPress(swatch(view, 1));
        DialogFragment picker = shown(generator, ColorPickerDialog.COLOR_PICKER_DIALOG);
        // The picker opens on the long-pressed colour as six hex digits without alpha, so
        // 0xFF102030 shows #102030.
        assertEquals(String.format("#%06X", 0xFFFFFF & left[1]), ((TextView) find(picker, R.id.tempColorCode)).getText().toString());
        click(find(picker, R.id.tempColorCode));
        // A code that is not valid hex is entered first; only the second, valid code is kept when
        // the colour is confirmed.
        rename(generator, "#0102GG");
        click(find(picker, R.id.tempColorCode));
        rename(generator, "#010203");
        click(find(picker, R.id.color_indicator));
        assertNull(shown(generator, ColorPickerDialog.COLOR_PICKER_DIALOG));
        // Confirming puts the new colour, with full alpha, back into the same slot.
        left[1] = 0xFF010203;
        assertArrayEquals(left, palette(generator));
    }

    @Test
    public void saveUpdatesAnEditedPaletteThatThePaintingStripShowsAndStoresANewOneUnderItsName() {
        long project = newProject(8, 8);
        ActivityController<a_painting> painting = Robolectric.buildActivity(a_painting.class,
                f_painting.newIntent(RuntimeEnvironment.getApplication(), project, 8, 8)).setup();
        RecyclerView strip = painting.get().findViewById(R.id.palette);
        TestSupport.waitFor("the palette strip", () -> strip.getAdapter().getItemCount() > 0);
        // The single project's palette_index is read through count and used as the id of the
        // palette the strip shows.
        long paletteId = count("SELECT palette_index FROM project_info_table");
        int[] before = paletteColors(paletteId);
        TestSupport.tap(painting.get().findViewById(R.id.ib_color));
        DialogFragment dialog = shown(painting.get(), "color dialog fragment");
        click(find(dialog, R.id.flipFront));
        // Half a second of looper time lets the dialog turn to its palette side before the list is
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView list = find(dialog, R.id.paletteList);
        click(row(list, ImmutablePaletteColors.PALETTE_1.getName()).findViewById(R.id.edit));
        // The edit button starts the generator for a result. Its Intent is replayed into a
        // separately built generator, while the painting screen is paused and stopped as if
        // covered.
        Intent edit = shadowOf(painting.get()).getNextStartedActivityForResult().intent;
        painting.pause().stop();

        ActivityPaletteGenerator editor = Robolectric.buildActivity(ActivityPaletteGenerator.class, edit).setup().get();
        RecyclerView view = editor.findViewById(R.id.paletteView);
        // The palette loads in the background, so the test waits until the preview holds every
        // stored colour.
        TestSupport.waitFor("the palette in the generator", () -> view.getAdapter().getItemCount() == before.length);
        TestSupport.longPress(swatch(view, 0));
        DialogFragment picker = shown(editor, ColorPickerDialog.COLOR_PICKER_DIALOG);
        click(find(picker, R.id.tempColorCode));
        rename(editor, "#010203");
        click(find(picker, R.id.color_indicator));
        click(editor.findViewById(R.id.save));
        // Saving an edited palette finishes the editor at once; the database write is awaited
        // afterwards, and the count stays the same because one colour was replaced, not added.
        assertTrue(editor.isFinishing());
        TestSupport.waitFor("the update", () -> contains(paletteColors(paletteId), 0xFF010203));
        assertEquals(before.length, paletteColors(paletteId).length);

        // back in the painting screen the strip shows the changed colours, and pausing keeps them
        painting.restart().resume();
        // Restarting and resuming has to reload the strip from the updated palette.
        TestSupport.waitFor("the strip", () -> ((PaletteAdapter) strip.getAdapter()).isPalletContainsColor(0xFF010203));
        painting.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor("the palette kept", () -> contains(paletteColors(paletteId), 0xFF010203));

        // a new palette: nothing to save while empty; an empty name gets a generated one
        ActivityPaletteGenerator generator = open(FragmentPaletteGenerator.NEW_PALETTE);
        click(generator.findViewById(R.id.save));
        assertNull(shown(generator, "rename_dialog"));
        generator = generatorWithColours();
        int[] colours = palette(generator);
        click(generator.findViewById(R.id.save));
        // An empty name is submitted through the rename dialog.
        rename(generator, "");
        assertTrue(generator.isFinishing());
        TestSupport.waitFor("the new palette", () -> count("SELECT COUNT(*) FROM palette_table WHERE mutable = 1 AND reset = 0") == 1);
        String name = value("SELECT name_palette FROM palette_table WHERE mutable = 1 AND reset = 0");
        // The generated name has to match the pattern of fixed symbols, the colour count, a
        // two-digit date pair joined by / and a two-digit time pair joined by :.
        assertTrue(name, name.matches("\\uD83D\\uDD256\\|\\uD83D\\uDCC5 \\d\\d/\\d\\d \\| \\u231A \\d\\d:\\d\\d"));
        // The stored colours have to keep the generator's exact order, not just the same set.
        assertArrayEquals(colours, paletteColors(count("SELECT id_palette FROM palette_table WHERE mutable = 1 AND reset = 0")));
    }

    private static boolean contains(int[] colours, int colour) {
        for (int c : colours) if (c == colour) return true;
        return false;
    }

    @Test
    public void anEditedPaletteLosesItsDuplicatesAndTakesColoursUpTo256ThenShowsTheMaxToast() {
        // 255 distinct colours, 0xFF000000 to 0xFF0000FE, plus a repeat of index 7 make 256 stored
        // values; loading drops the repeat, leaving 255.
        int[] stored = new int[256];
        for (int i = 0; i < 255; i++) stored[i] = 0xFF000000 | i;
        stored[255] = stored[7];
        long id = userPalette("Full", stored);
        ActivityPaletteGenerator editor = open(id);
        RecyclerView view = editor.findViewById(R.id.paletteView);
        TestSupport.waitFor("the stored palette", () -> view.getAdapter().getItemCount() == 255);
        frame(editor.findViewById(R.id.multiColorPicker));
        RecyclerView selected = editor.findViewById(R.id.selectedColors);
        // The first tap fills the 256th slot with no toast. The second tap is refused: the size
        // stays 256 and the max-colours toast appears.
        click(swatch(selected, 0));
        assertEquals(256, palette(editor).length);
        assertNull(ShadowToast.getLatestToast());
        click(swatch(selected, 1));
        assertEquals(256, palette(editor).length);
        assertEquals(editor.getString(R.string.max_color_palette), ShadowToast.getTextOfLatestToast());
    }
}
