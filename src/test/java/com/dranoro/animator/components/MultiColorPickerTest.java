/*
 * Tests the colour wheel of MultiColorPicker on a 400 px square. Each check draws the picker onto
 * a bitmap canvas, then reads the colours the listener reported and turns them into HSV. Touches
 * are placed by angle and by fraction of the rim radius around the centre. The tests cover each
 * generator mode's marker layout, turning by the main marker, the rules for a secondary marker,
 * brightness, marker border contrast, the single-marker picker mode, and holding a touch to the
 * rim.
 */
package com.dranoro.animator.components;

import static com.dranoro.animator.painting.colordialog.ColourTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class MultiColorPickerTest {

    private static final int SIZE = 400;
    /**
     * C is the centre and R is 0.8 of half the side: 200 and 160 px for a 400 px square. The touch
     * helpers take R as the wheel's rim.
     */
    private static final float C = SIZE / 2f, R = C * 0.8f;
    /**
     * It is set by the listener; draw reads it right after picker.draw, so it counts on the
     * listener having been called by then.
     */
    private int[] reported;
    private Canvas drawn;

    private MultiColorPicker picker(int mode, int generatorMode) {
        MultiColorPicker picker = new MultiColorPicker(RuntimeEnvironment.getApplication());
        picker.setListenerColor(colors -> reported = colors);
        picker.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, SIZE, SIZE);
        picker.setMode(mode);
        picker.setModeGenerator(generatorMode);
        return picker;
    }

    private float[][] draw(MultiColorPicker picker) {
        drawn = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        picker.draw(drawn);
        // One HSV triple is made per reported colour, in the order the listener gave them.
        float[][] hsv = new float[reported.length][3];
        for (int i = 0; i < reported.length; i++) Color.colorToHSV(reported[i], hsv[i]);
        return hsv;
    }

    /**
     * Angle 0 points right of the centre; y below grows downward, so 90 degrees is straight below.
     * For example, x(0, 1) = 200 + 160 = 360.
     */
    private static float x(float angle, float part) {
        return C + (float) (R * part * Math.cos(Math.toRadians(angle)));
    }

    private static float y(float angle, float part) {
        return C + (float) (R * part * Math.sin(Math.toRadians(angle)));
    }

    /** A finger from the marker at (angle, part of the radius) to another point. */
    private static void drag(View view, float fromAngle, float fromPart, float toAngle, float toPart) {
        // The target point is passed twice, so the stroke ends resting on it.
        stroke(view, x(fromAngle, fromPart), y(fromAngle, fromPart), x(toAngle, toPart), y(toAngle, toPart), x(toAngle, toPart), y(toAngle, toPart));
    }

    private static void assertMarkers(float[][] hsv, float[] hues, float[] saturations) {
        assertEquals(hues.length, hsv.length);
        for (int i = 0; i < hues.length; i++) {
            // The difference is wrapped into -180..180 before comparing. A measured 359 against an
            // expected 0 gives ((359 % 360) + 540) % 360 - 180 = -1, which is within the 1 degree
            // tolerance.
            assertEquals("hue of marker " + i, 0, ((hsv[i][0] - hues[i]) % 360 + 540) % 360 - 180, 1);
            assertEquals("saturation of marker " + i, saturations[i], hsv[i][1], 0.02);
        }
    }

    private static float[] plus(float[] hues, float delta) {
        float[] out = new float[hues.length];
        for (int i = 0; i < hues.length; i++) out[i] = hues[i] + delta;
        return out;
    }

    @Test
    public void markerLayoutsPerModeFollowTheMainMarkerAndSecondaryMarkersKeepTheirRule() {
        int[] modes = {MultiColorPicker.ANALOGOUS, MultiColorPicker.COMPLIMENTARY, MultiColorPicker.TRIAD,
                MultiColorPicker.SQUARE, MultiColorPicker.MONOCHROMATIC, MultiColorPicker.FREE};
        // Expected hues per mode, in the order of modes, with the main marker at 0.
        float[][] hues = {{0, 340, 320, 20, 40}, {0, 180}, {0, 120, 240}, {0, 90, 180, 270}, {0, 0, 0, 0, 0}, {0, 72, 144, 216, 288}};
        // Saturation equals the marker's fraction of the radius; the monochromatic markers step
        // inward by 0.2.
        float[] full = {1, 1, 1, 1, 1}, mono = {1, 0.8f, 0.6f, 0.4f, 0.2f};
        for (int m = 0; m < modes.length; m++) {
            MultiColorPicker picker = picker(MultiColorPicker.COLOR_GENERATOR, modes[m]);
            float[] sats = modes[m] == MultiColorPicker.MONOCHROMATIC ? mono : full;
            assertMarkers(draw(picker), hues[m], sats);
            // the main marker turns the whole layout
            drag(picker, 0, 1, 30, 1);
            float[] turned = plus(hues[m], 30);
            assertMarkers(draw(picker), turned, sats);
            // marker 1: analogous mirrors it, free follows the finger, the others keep their hue
            float[] secondSats = sats.clone();
            if (modes[m] == MultiColorPicker.ANALOGOUS) {
                // After the 30 degree turn the analogous hues are {30, 10, 350, 50, 70}. Dragging
                // marker 1 from 10 to 0 widens the step from 20 to 30 degrees, so marker 3 mirrors
                // it to 60 and the outer pair moves to 330 and 90.
                drag(picker, turned[1], 1, turned[1] - 10, 1);
                turned = new float[]{30, 0, 330, 60, 90};
            } else if (modes[m] == MultiColorPicker.FREE) {
                // Marker 1 of the free layout sits at 102 after the turn; dropping it at 150 on
                // half the radius gives hue 150 and saturation 0.5.
                drag(picker, turned[1], 1, 150, 0.5f);
                turned[1] = 150;
                secondSats[1] = 0.5f;
            } else {
                // The drag starts at the marker's own radius, which is 0.8 for monochromatic. It
                // moves 40 degrees and in to half the radius, yet the expected hue stays the same
                // and only the saturation becomes 0.5.
                drag(picker, turned[1], sats[1], turned[1] + 40, 0.5f);
                secondSats[1] = 0.5f;
            }
            assertMarkers(draw(picker), turned, secondSats);
        }
    }

    /** The colour of the ring drawn around the marker centred at (x, y), read from the canvas' record. */
    private int border(float x, float y) {
        // The shadow canvas keeps every drawCircle call. The ring is the stroke-style circle whose
        // centre is within 1 px of (x, y); filled circles at the same spot are skipped.
        ShadowCanvas canvas = shadowOf(drawn);
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            if (Math.abs(circle.centerX - x) < 1 && Math.abs(circle.centerY - y) < 1 && circle.paint.getStyle() == Paint.Style.STROKE) return circle.paint.getColor();
        }
        throw new AssertionError("no marker at " + x + ", " + y);
    }

    @Test
    public void brightnessSetsEveryMarkersValueAndTheMarkerBordersContrastWithIt() {
        MultiColorPicker picker = picker(MultiColorPicker.COLOR_GENERATOR, MultiColorPicker.COMPLIMENTARY);
        // Darkness of 30, 0 and 100 maps to values 0.7, 0.99 and 0.01: the extremes stop short of
        // 1 and 0.
        int[] darkness = {30, 0, 100};
        float[] values = {0.7f, 0.99f, 0.01f};
        for (int i = 0; i < darkness.length; i++) {
            picker.setBrightness(darkness[i]);
            for (float[] hsv : draw(picker)) assertEquals(values[i], hsv[2], 0.01);
            // the borders of the main marker (0 degrees) and of the other one (180 degrees) are gray of the inverse value
            int gray = Math.round((1 - values[i]) * 255);
            // The main marker lies at 0 degrees on the rim, (C + R, C); its complementary partner
            // lies at 180 degrees, (C - R, C).
            assertEquals(gray, Color.red(border(C + R, C)), 2);
            assertEquals(gray, Color.red(border(C - R, C)), 2);
        }
        // setColors belongs to the picker mode only
        picker.setColors(new int[]{Color.BLUE});
        assertEquals(2, draw(picker).length);
        assertEquals(0, draw(picker)[0][0], 1);

        // the picker mode has one marker whatever generator mode is asked; white is reported as 255,255,254
        MultiColorPicker single = picker(MultiColorPicker.COLOR_PICKER, MultiColorPicker.TRIAD);
        assertEquals(1, draw(single).length);
        single.setColors(new int[]{Color.WHITE});
        draw(single);
        assertEquals(Color.rgb(255, 255, 254), reported[0]);
        // a touch just past the rim still grabs the marker and is held to the rim; one farther out is ignored
        stroke(single, x(100, 1.2f), y(100, 1.2f), x(100, 1.2f), y(100, 1.2f));
        float[] hsv = draw(single)[0];
        assertEquals(100, hsv[0], 1);
        assertEquals(1, hsv[1], 0.01);
        stroke(single, x(200, 1.3f), y(200, 1.3f), x(200, 0.5f), y(200, 0.5f));
        assertEquals(100, draw(single)[0][0], 1);
    }
}
