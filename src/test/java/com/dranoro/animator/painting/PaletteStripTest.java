package com.dranoro.animator.painting;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The palette strip: swatches set the colour, new colours join the palette up to 256, long presses delete. */
@RunWith(RobolectricTestRunner.class)
public class PaletteStripTest {

    private ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void closeScreen() {
        close(screen);
    }

    private static boolean has(int[] colors, int color) {
        return Arrays.stream(colors).anyMatch(c -> c == color);
    }

    @Test
    public void swatchesSetTheColourNewColoursAreAddedUpTo256AndLongPressDeletes() {
        int x = 0xFF123456;
        int y = 0xFF654321;
        int[][] frame = filled(16, 16, Color.WHITE);
        frame[0][0] = x;
        frame[0][1] = y;
        ProjectInfoWithFrames project = newProject("palette", 16, 16, frame);
        // The project's palette is filled up to 255 colours.
        long paletteId = project.getProjectInfo().getPaletteIndex();
        ProjectRepository repository = new ProjectRepository(app());
        Palette palette = await("palette", repository.getPaletteById(paletteId), p -> true);
        int[] colors = Arrays.copyOf(PALETTE, 255);
        for (int k = PALETTE.length; k < 255; k++) colors[k] = Color.rgb(k, 200, 100);
        palette.setColors(colors);
        repository.updatePalette(palette);
        await("255 colours", repository.getPaletteById(paletteId), p -> p.getColors().length == 255);

        screen = open(project);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        TextView info = a.findViewById(R.id.info_frame2);
        assertEquals("Palette 29.0 [255]", info.getText().toString());
        press(swatch(a, PALETTE[6]));
        tapCell(grid, 16, 16, 1, 1);
        press(swatch(a, PALETTE[7]));
        tapCell(grid, 16, 16, 1, 2);

        // A colour picked from the picture that the palette lacks joins it, as its 256th.
        press(a.findViewById(R.id.ib_pipka));
        tapCell(grid, 16, 16, 0, 0);
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        tapCell(grid, 16, 16, 2, 2);
        // A 257th is refused and the colour stays.
        press(a.findViewById(R.id.ib_pipka));
        tapCell(grid, 16, 16, 0, 1);
        assertEquals("A palette holds 256 colours at most.", ShadowToast.getTextOfLatestToast());
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        tapCell(grid, 16, 16, 2, 3);

        TestSupport.longPress(swatch(a, PALETTE[6]));
        dialog(a, "deleteDialog").requireView().findViewById(R.id.cancel).performClick();
        assertEquals("Palette 29.0 [256]", info.getText().toString());
        TestSupport.longPress(swatch(a, PALETTE[6]));
        dialog(a, "deleteDialog").requireView().findViewById(R.id.submit).performClick();
        assertEquals("Palette 29.0 [255]", info.getText().toString());
        // Deleting the chosen colour chooses its neighbour in the strip.
        press(swatch(a, PALETTE[7]));
        int[] strip = ((PaletteAdapter) ((RecyclerView) a.findViewById(R.id.palette)).getAdapter()).getPalett().getColors();
        int at = 0;
        while (strip[at] != PALETTE[7]) at++;
        int neighbour = at + 1 < strip.length ? strip[at + 1] : strip[at - 1];
        TestSupport.longPress(swatch(a, PALETTE[7]));
        dialog(a, "deleteDialog").requireView().findViewById(R.id.submit).performClick();
        assertEquals("Palette 29.0 [254]", info.getText().toString());
        tapCell(grid, 16, 16, 2, 4);

        int[][] expected = filled(16, 16, Color.WHITE);
        expected[0][0] = x;
        expected[0][1] = y;
        expected[1][1] = PALETTE[6];
        expected[1][2] = PALETTE[7];
        expected[2][2] = x;
        expected[2][3] = x;
        expected[2][4] = neighbour;
        assertEquals(Arrays.deepToString(expected), Arrays.deepToString(grid.getColorList()));
        screen.pause();
        Palette stored = await("stored palette", repository.getPaletteById(paletteId), p -> p.getColors().length == 254 && has(p.getColors(), x));
        assertFalse(has(stored.getColors(), PALETTE[6]));
        assertFalse(has(stored.getColors(), PALETTE[7]));
        assertFalse(has(stored.getColors(), y));
        assertTrue(has(stored.getColors(), neighbour));
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(sorted(p).get(0).getFrame(), expected));
    }
}
