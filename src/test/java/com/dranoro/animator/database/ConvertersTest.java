/*
 * Checks Converters round trips: frames to bytes and back, colour arrays to comma-separated text,
 * and flags to 1 or 0. Color needs the Robolectric runner.
 */
package com.dranoro.animator.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.dranoro.animator.database.converters.Converters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored forms of frames, palette colours and flags, and their way back. */
@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @Test
    public void framesRoundTripByRowsColumnsAndOpaqueColours() {
        int[][] frame = {
                {Color.WHITE, Color.BLACK, Color.rgb(200, 128, 255), Color.rgb(1, 2, 3), Color.RED},
                {Color.GREEN, Color.BLUE, Color.rgb(127, 129, 254), Color.GRAY, Color.YELLOW},
                {Color.argb(80, 10, 220, 30), Color.CYAN, Color.MAGENTA, Color.LTGRAY, Color.DKGRAY}};
        byte[] stored = Converters.intArrayToByteArray(frame);
        // Each cell takes three bytes and two more are added, so 15 cells give 47 bytes. The size
        // is not passed back in, yet three rows come back, so the bytes carry the shape.
        assertEquals(3 * 5 * 3 + 2, stored.length);
        int[][] back = Converters.byteArrayToIntArray(stored);
        // Alpha is not kept: the translucent cell returns opaque, so the expected frame is changed
        // to match before comparing.
        frame[2][0] = Color.rgb(10, 220, 30);
        assertEquals(3, back.length);
        for (int i = 0; i < frame.length; i++) assertArrayEquals("row " + i, frame[i], back[i]);

        // 200 rows is more than the largest signed byte, 127, and the row count still comes back
        // whole.
        int[][] tall = new int[200][2];
        tall[199][1] = Color.rgb(250, 5, 140);
        int[][] tallBack = Converters.byteArrayToIntArray(Converters.intArrayToByteArray(tall));
        assertEquals(200, tallBack.length);
        assertEquals(2, tallBack[0].length);
        assertEquals(Color.rgb(250, 5, 140), tallBack[199][1]);
        // Untouched cells are 0, transparent black, and they come back as opaque black.
        assertEquals(Color.BLACK, tallBack[0][0]);

        assertNull(Converters.intArrayToByteArray(null));
        assertNull(Converters.byteArrayToIntArray(null));
    }

    @Test
    public void coloursRoundTripThroughCommaText() {
        int[] colors = {Color.BLACK, 0, Color.rgb(18, 52, 86), Integer.MAX_VALUE};
        String stored = Converters.intColorsToStringColors(colors);
        // Colours are stored as signed decimal ints joined by commas with no spaces. 0 and
        // Integer.MAX_VALUE survive the trip.
        assertEquals("-16777216,0,-15584170,2147483647", stored);
        assertArrayEquals(colors, Converters.stringColorsToIntColors(stored));

        assertEquals("-1", Converters.intColorsToStringColors(new int[]{Color.WHITE}));
        assertArrayEquals(new int[]{Color.WHITE}, Converters.stringColorsToIntColors("-1"));
    }

    @Test
    public void flagsAreStoredAsOneAndZero() {
        assertEquals(1, Converters.booleanToInt(true));
        assertEquals(0, Converters.booleanToInt(false));
        assertTrue(Converters.intToBoolean(Converters.booleanToInt(true)));
        assertFalse(Converters.intToBoolean(Converters.booleanToInt(false)));
        // Any nonzero int, such as 2, reads as true.
        assertTrue(Converters.intToBoolean(2));
    }
}
