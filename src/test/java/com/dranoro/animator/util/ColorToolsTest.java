package com.dranoro.animator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The colour rules of the palette strip: the contrasting marker colour and the palette order. */
@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {

    private static float[] hsv(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Test
    public void oppositeColourTurnsHueAboutA180AndMirrorsOrRaisesSaturationAndValue() {
        float[][] cases = {{30, 0.2f, 0.7f, 150, 0.8f, 0.3f}, {300, 0.5f, 0.5f, 120, 0.9f, 0.9f},
                {200, 1f, 0.1f, 20, 0f, 0.9f}};
        for (float[] c : cases) {
            float[] out = hsv(ColorTools.getOppositeColor(Color.HSVToColor(new float[]{c[0], c[1], c[2]})));
            if (c[4] > 0) assertEquals(c[3], out[0], 1.5f);
            assertEquals(c[4], out[1], 0.01f);
            assertEquals(c[5], out[2], 0.01f);
        }
    }

    @Test
    public void sortPaletteKeepsEveryColourOnceInHueBandsOfAlternatingBrightness() {
        for (int size : new int[]{0, 1, 47, 48, 59, 60, 100, 256}) {
            List<Integer> colors = new ArrayList<>();
            for (int k = 0; k < size; k++) {
                colors.add(Color.HSVToColor(new float[]{k * 359f / Math.max(size, 1), 0.3f + (k * 7 % 10) / 15f, 0.35f + (k * 3 % 10) / 16f}));
            }
            List<Integer> sorted = ColorTools.sortPalette(new ArrayList<>(colors));
            List<Integer> a = new ArrayList<>(sorted);
            List<Integer> b = new ArrayList<>(colors);
            Collections.sort(a);
            Collections.sort(b);
            assertEquals("size " + size, b, a);
            if (size == 100) {
                // 100 colours: a first band of 12, then bands of 8, by hue; brightness rises, then falls.
                assertEquals(set(colors.subList(0, 12)), set(sorted.subList(0, 12)));
                assertEquals(set(colors.subList(12, 20)), set(sorted.subList(12, 20)));
                for (int k = 1; k < 12; k++) assertTrue(length(sorted.get(k - 1)) <= length(sorted.get(k)));
                for (int k = 13; k < 20; k++) assertTrue(length(sorted.get(k - 1)) >= length(sorted.get(k)));
            }
        }
    }

    private static java.util.Set<Integer> set(List<Integer> colors) {
        return new java.util.HashSet<>(colors);
    }

    private static double length(int color) {
        return Math.sqrt(Color.red(color) * Color.red(color) + Color.green(color) * Color.green(color) + Color.blue(color) * Color.blue(color));
    }
}
