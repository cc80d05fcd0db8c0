package com.dranoro.animator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The colour rules of the palette strip: the contrasting marker colour and the palette order. */
@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {

    @Test
    public void oppositeColourTurnsHueAbout180AndMirrorsOrRaisesSaturationAndValue() {
        // hue, saturation, value in; hue, saturation, value out (a grey has no hue)
        float[][] cases = {{30, 0.2f, 0.7f, 150, 0.8f, 0.3f}, {300, 0.5f, 0.5f, 120, 0.9f, 0.9f}, {200, 1f, 0.1f, 0, 0f, 0.9f}};
        for (float[] c : cases) {
            float[] out = new float[3];
            Color.colorToHSV(ColorTools.getOppositeColor(Color.HSVToColor(new float[]{c[0], c[1], c[2]})), out);
            assertEquals(c[3], out[0], 1.5f);
            assertEquals(c[4], out[1], 0.01f);
            assertEquals(c[5], out[2], 0.01f);
        }
    }

    private static double length(int color) {
        return Math.sqrt(Color.red(color) * Color.red(color) + Color.green(color) * Color.green(color) + Color.blue(color) * Color.blue(color));
    }

    @Test
    public void sortPaletteKeepsEveryColourOnceInHueBandsOfAlternatingBrightness() {
        for (int size : new int[]{0, 1, 47, 48, 59, 60, 100, 256}) {
            List<Integer> colors = new ArrayList<>();
            for (int k = 0; k < size; k++) {
                colors.add(Color.HSVToColor(new float[]{k * 359f / size, 0.3f + k * 7 % 10 / 15f, 0.35f + k * 3 % 10 / 16f}));
            }
            List<Integer> sorted = ColorTools.sortPalette(new ArrayList<>(colors));
            assertEquals(size, sorted.size());
            assertEquals(new HashSet<>(colors), new HashSet<>(sorted));
            if (size != 100) continue;
            // 100 colours: a first band of the 12 lowest hues, then bands of 8; brightness rises, then falls.
            assertEquals(new HashSet<>(colors.subList(0, 12)), new HashSet<>(sorted.subList(0, 12)));
            assertEquals(new HashSet<>(colors.subList(12, 20)), new HashSet<>(sorted.subList(12, 20)));
            for (int k = 1; k < 20; k++) {
                double before = length(sorted.get(k - 1));
                double next = length(sorted.get(k));
                if (k != 12) assertTrue(k < 12 ? before <= next : before >= next);
            }
        }
    }
}
