/*
 * Pins down ColorTools' colour maths using Robolectric's Color and Bitmap: the opposite of a
 * colour in HSV, palette sorting for small and large lists, palette extraction from a bitmap, and
 * three comparators. The helpers hsv and length turn a colour into its HSV parts or its RGB
 * distance from black. Most assertions compare through these helpers with tolerances rather than
 * comparing exact ints.
 */
package com.dranoro.animator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ColorToolsTest {

    private static float[] hsv(int colour) {
        float[] hsv = new float[3];
        Color.colorToHSV(colour, hsv);
        return hsv;
    }

    /**
     * Euclidean length of the RGB vector, with alpha ignored: black is 0 and white is about 441.7.
     */
    private static double length(int c) {
        return Math.sqrt(Color.red(c) * Color.red(c) + Color.green(c) * Color.green(c) + Color.blue(c) * Color.blue(c));
    }

    @Test
    public void oppositeColourMirrorsHueAroundHalfTurnAndSaturationAndValueAroundOneButMiddlesGoHigh() {
        // Hue 30 comes back near 150 and hue 300 near 120, which is 180 minus the hue, taken as a
        // size. Saturation 0.2 and value 0.3 map to one minus themselves. The middling saturation
        // 0.55 and value 0.45 both come back at 0.9.
        float[] o = hsv(ColorTools.getOppositeColor(Color.HSVToColor(new float[]{30, 0.2f, 0.45f})));
        assertEquals(150, o[0], 2);
        assertEquals(0.8f, o[1], 0.01);
        assertEquals(0.9f, o[2], 0.01);
        o = hsv(ColorTools.getOppositeColor(Color.HSVToColor(new float[]{300, 0.55f, 0.3f})));
        assertEquals(120, o[0], 2);
        assertEquals(0.9f, o[1], 0.01);
        assertEquals(0.7f, o[2], 0.01);
        // Pure red at value 0.2 gives grey 204, which is 0.8 of 255 in every channel.
        assertEquals(Color.rgb(204, 204, 204), ColorTools.getOppositeColor(Color.HSVToColor(new float[]{0, 1, 0.2f})));
        assertEquals(Color.BLACK, ColorTools.getOppositeColor(Color.WHITE));
    }

    @Test
    public void sortPaletteOrdersSmallPalettesByLengthAndLargeOnesInHueBandsOfAlternateDirection() {
        List<Integer> small = new ArrayList<>(Arrays.asList(Color.WHITE, Color.RED, 0xFF404040, Color.BLACK, 0xFF00FF80, Color.BLUE));
        List<Integer> sorted = ColorTools.sortPalette(small);
        assertEquals(6, sorted.size());
        assertTrue(sorted.containsAll(small));
        // With six colours, only RGB length decides the order: each colour is at least as long as
        // the one before it.
        for (int i = 1; i < sorted.size(); i++) assertTrue(length(sorted.get(i - 1)) <= length(sorted.get(i)));
        assertEquals(0, ColorTools.sortPalette(new ArrayList<>()).size());

        // 100 colours: 12 bands, the first takes the 4 left over; bands follow hue, lengths go up, down, up...
        List<Integer> many = new ArrayList<>();
        // Hues step by 3.6 degrees, so the 100 colours span 0 to 356.4. Saturation and value cycle
        // through ten levels from 0.3 to 0.9 (via i*7%10 and i*3%10), so lengths vary within each
        // band.
        for (int i = 0; i < 100; i++) many.add(Color.HSVToColor(new float[]{i * 3.6f, 0.3f + (i * 7 % 10) / 15f, 0.3f + (i * 3 % 10) / 15f}));
        List<Integer> given = new ArrayList<>(many);
        // A fixed seed scrambles the input the same way on every run.
        Collections.shuffle(many, new java.util.Random(5));
        sorted = ColorTools.sortPalette(many);
        assertEquals(100, sorted.size());
        assertTrue(sorted.containsAll(given));
        int start = 0;
        float lastHue = -1;
        for (int band = 0; band < 12; band++) {
            // 100 colours in 12 bands of 8 leave 4 over, which go to band 0, so it holds 12: 12 +
            // 11*8 = 100.
            int end = start + (band == 0 ? 12 : 8);
            for (int i = start; i < end; i++) {
                // No hue may fall below the highest hue of the earlier bands; the 0.01 slack
                // covers rounding in the HSV round trip.
                assertTrue(hsv(sorted.get(i))[0] >= lastHue - 0.01f);
                if (i > start) {
                    double step = length(sorted.get(i)) - length(sorted.get(i - 1));
                    // Even bands must not shrink in length, and odd bands must not grow.
                    assertTrue("band " + band, band % 2 == 0 ? step >= 0 : step <= 0);
                }
            }
            for (int i = start; i < end; i++) lastHue = Math.max(lastHue, hsv(sorted.get(i))[0]);
            start = end;
        }
    }

    @Test
    public void aBitmapPaletteTakesEveryColourOfASmallPictureAndSamplesALargerOne() {
        // Red appears twice in the 2 by 2 picture, yet the palette holds it once: three entries,
        // fewer than the 256 asked for.
        Bitmap three = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.RED}, 2, 2, Bitmap.Config.ARGB_8888);
        int[] small = ColorTools.getPaletteFromBitmap(256, three);
        Arrays.sort(small);
        assertEquals(Arrays.toString(new int[]{Color.BLUE, Color.GREEN, Color.RED}), Arrays.toString(small));
        int[] pixels = new int[300];
        // 300 distinct saturated hues, 1.2 degrees apart, are more than the 256 asked for, so the
        // palette must sample down to exactly 256 distinct non-zero colours.
        for (int i = 0; i < 300; i++) pixels[i] = Color.HSVToColor(new float[]{i * 1.2f, 1, 1});
        int[] sampled = ColorTools.getPaletteFromBitmap(256, Bitmap.createBitmap(pixels, 300, 1, Bitmap.Config.ARGB_8888));
        assertEquals(256, sampled.length);
        assertEquals(256, Arrays.stream(sampled).filter(c -> c != 0).distinct().count());
    }

    @Test
    public void comparatorsOrderByHueSaturationAndRgbLength() {
        ColorComparatorHUE hue = new ColorComparatorHUE();
        assertTrue(hue.compare(Color.RED, Color.GREEN) < 0);
        assertTrue(hue.compare(Color.BLUE, Color.GREEN) > 0);
        // Grey has no hue, so colorToHSV gives it hue 0, the same as red.
        assertEquals(0, hue.compare(Color.GRAY, Color.RED));
        ColorComparatorSATURATION saturation = new ColorComparatorSATURATION();
        assertTrue(saturation.compare(Color.GRAY, 0xFFFF8080) < 0);
        assertTrue(saturation.compare(Color.BLUE, 0xFFFF8080) > 0);
        // Black and white both have saturation 0.
        assertEquals(0, saturation.compare(Color.BLACK, Color.WHITE));
        ColorComparatorVector vector = new ColorComparatorVector();
        assertTrue(vector.compare(Color.BLACK, Color.GRAY) < 0);
        assertTrue(vector.compare(Color.WHITE, Color.YELLOW) > 0);
        // Red and blue both have length 255.
        assertEquals(0, vector.compare(Color.RED, Color.BLUE));
        // Alpha does not count toward the length.
        assertEquals(0, vector.compare(0x80FF0000, Color.RED));
    }
}
