/*
 * Orders ARGB colors by HSV saturation, 0 to 1, ascending; hue, value and alpha are ignored, so
 * all grays, with saturation 0, compare as equal.
 */
package com.dranoro.animator.util;

import android.graphics.Color;

import java.util.Comparator;

public class ColorComparatorSATURATION implements Comparator<Integer> {
    @Override
    public int compare(Integer value1, Integer value2) {
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        Color.colorToHSV(value1, hsv1);
        Color.colorToHSV(value2, hsv2);

        if (hsv1[1] == hsv2[1])     return 0;
        else if (hsv1[1] > hsv2[1]) return 1;
        else if (hsv1[1] < hsv2[1]) return -1;

        return 0;
    }
}
