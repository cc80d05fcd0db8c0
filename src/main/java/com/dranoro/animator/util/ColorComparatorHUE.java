/*
 * Orders ARGB colors by HSV hue, 0 to 360, ascending; saturation, value and alpha are ignored, so
 * different colors with equal hue compare as equal.
 */
package com.dranoro.animator.util;

import android.graphics.Color;

import java.util.Comparator;

public class ColorComparatorHUE implements Comparator<Integer> {
    @Override
    public int compare(Integer value1, Integer value2) {
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        Color.colorToHSV(value1, hsv1);
        Color.colorToHSV(value2, hsv2);

        if (hsv1[0] == hsv2[0])     return 0;
        else if (hsv1[0] > hsv2[0]) return 1;
        else if (hsv1[0] < hsv2[0]) return -1;

        return 0;
    }
}
