/*
 * Orders ARGB colors by the Euclidean length of their red, green and blue components, ascending,
 * as a rough brightness measure; alpha is ignored.
 */
package com.dranoro.animator.util;

import android.graphics.Color;

import java.util.Comparator;

public class ColorComparatorVector implements Comparator<Integer> {
    @Override
    public int compare(Integer value1, Integer value2) {
        final float[] hsv1 = new float[3];
        final float[] hsv2 = new float[3];
        Color.colorToHSV(value1, hsv1);
        Color.colorToHSV(value2, hsv2);

        int colorRed1 = Color.red(value1);
        int colorGreen1 = Color.green(value1);
        int colorBlue1 = Color.blue(value1);

        int colorRed2 = Color.red(value2);
        int colorGreen2 = Color.green(value2);
        int colorBlue2 = Color.blue(value2);

        int[] rgb1 = new int[3]; //r, g, b
        rgb1[0] = colorRed1;
        rgb1[1] = colorGreen1;
        rgb1[2] = colorBlue1;

        int[] rgb2 = new int[3]; //r, g, b
        rgb2[0] = colorRed2;
        rgb2[1] = colorGreen2;
        rgb2[2] = colorBlue2;

        // Black gives 0 and white gives sqrt(3 * 255 * 255), about 441.7. Pure red (255, 0, 0) and
        // pure blue (0, 0, 255) both give 255, so they compare as equal. The squared sums stay far
        // below int overflow.
        double length1 = Math.sqrt(rgb1[0] * rgb1[0] + rgb1[1] * rgb1[1] + rgb1[2] * rgb1[2]);
        double length2 = Math.sqrt(rgb2[0] * rgb2[0] + rgb2[1] * rgb2[1] + rgb2[2] * rgb2[2]);

        if (length1 == length2)         return 0;
        else if (length1 > length2)     return 1;
        else if (length1 < length2)     return -1;

        return 0;
    }
}
