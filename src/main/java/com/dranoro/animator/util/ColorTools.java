/*
 * Palette helpers that build a contrasting color by flipping HSV parts, random opaque palettes,
 * palettes sampled from a bitmap's distinct pixels, and a reordering of a color list by hue and
 * then brightness. Both the bitmap path and the sort path sort by ColorComparatorHUE first;
 * sortPalette then reorders slices with ColorComparatorVector. The two converters move colors
 * between boxed lists and int arrays.
 */
package com.dranoro.animator.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ColorTools {

    private static final String TAG = "ColorTools";

    public static final int MAX_PALETTE_SIZE = 256;

    /**
     * Hue becomes |180 - h|, so 30 maps to 150 and 300 maps to 120. Saturation and value become 1
     * - x, except strictly between 0.4 and 0.6, where they are set to 0.9; without that, 0.5 would
     * map to itself. Alpha is lost, because HSVToColor with no alpha argument returns an opaque
     * color.
     */
    public static int getOppositeColor(int colorIn) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorIn, hsv);
        hsv[0] = Math.abs(180 - hsv[0]);
        hsv[1] = hsv[1] > 0.4f && hsv[1] < 0.6f ? 0.9f : Math.abs(1 - hsv[1]);
        hsv[2] =  hsv[2] > 0.4f && hsv[2] < 0.6f ? 0.9f : Math.abs(1 - hsv[2]);
        return (Color.HSVToColor(hsv));
    }

    /**
     * Every entry is an independent random opaque color, and a size of 0 yields an empty array.
     */
    public static int[] getRandomPalette(int maxPaletteSize) {
        int[] colors = new int[maxPaletteSize];
        float[] hsv = new float[3];

        for (int i = 0; i < maxPaletteSize; i++) {
            hsv[0] = (float) (Math.random() * 360.d) ;  // 0..360
            hsv[1] = (float) (0.15d + Math.random() * 0.85d); // 0.15..1
            hsv[2] = (float) (0.2d + Math.random() * 0.75d); //  0.20..0.95

            colors[i] = Color.HSVToColor(hsv);
        }

        return colors;
    }

    public static int[] getPaletteFromBitmap(int maxPaletteSize, Bitmap bitmapIn) {
        // getting pixels
        int[] bitmapPixels;
        int width = bitmapIn.getWidth(); int height = bitmapIn.getHeight();
        bitmapPixels = new int[width * height];
        bitmapIn.getPixels(bitmapPixels, 0, width, 0, 0, width, height);

        // piling pixels into a hashset
        Set<Integer> hashset = new HashSet<>();

        // The set keeps only distinct ARGB values; two colors that differ only in alpha stay
        // separate entries.
        for (int k = 0; k < bitmapPixels.length; k++)
            hashset.add(bitmapPixels[k]);

        // allocating hashset to the arraylist and sorting
        ArrayList<Integer>  unsorted = new ArrayList<>();
        unsorted.addAll(0, hashset);
        Collections.sort(unsorted, new ColorComparatorHUE());

        int[] colorPalette = new int[maxPaletteSize];
        // The sampling step, with maxPaletteSize as the divisor, so it must be positive. With 1000
        // distinct colors and 256 slots the step is 3, which picks hue-sorted indices 0, 3, ...,
        // 765. With fewer distinct colors than slots the step is 0 and the whole list is returned,
        // so the result can be shorter than maxPaletteSize.
        int interval = unsorted.size() / maxPaletteSize;

        if (interval > 0) { // only extracting sub-palette if the source palette is of a bigger size
            for (int i = 0; i < maxPaletteSize; i++)
                colorPalette[i] = unsorted.get(Math.min(interval * i, unsorted.size() - 1));
        } else colorPalette = ArrayListToIntArray(unsorted); // a smaller source palette is taken whole

        return colorPalette;
    }

    /**
     * Sorts the input in place by hue, cuts it into slices, and sorts each slice by RGB length,
     * ascending and descending in turn. It returns a new list, and the input must be mutable
     * because both the hue sort and the slice sorts write into it.
     */
    public static ArrayList<Integer> sortPalette(List<Integer> unsorted) {

        final int targetNumberOfFragments = 12;

        int fragmentSize = unsorted.size() / targetNumberOfFragments;
        int fragmentsRemainder;
        int numberOfFragments;

        // A list under 48 colors gives a slice size below 4 and is treated as one slice. For 100
        // colors the slice size is 8 with remainder 4, giving twelve slices; the first slice
        // covers 12 entries, so it absorbs the remainder.
        if (fragmentSize < 4)  {
            fragmentSize = unsorted.size();
            fragmentsRemainder = 0;
            numberOfFragments = 1;
        } else {
            fragmentsRemainder = unsorted.size() - fragmentSize * targetNumberOfFragments;
            numberOfFragments = (unsorted.size() - fragmentsRemainder) / fragmentSize;
        }

        int listRangeStart = 0;
        int listRangeEnd = fragmentSize + fragmentsRemainder;

        Log.d(TAG, "unsorted.size " + unsorted.size() + "" + "fraction.size " + fragmentSize);

        ColorComparatorHUE colorComparatorHUE = new ColorComparatorHUE();
        ColorComparatorVector colorComparatorVector = new ColorComparatorVector();

        Collections.sort(unsorted, colorComparatorHUE);

        ArrayList<Integer> temp = new ArrayList<>();

        boolean reverse = true;

        // The inclusive bound allows one extra pass, but the break below stops once a slice
        // reaches the end of the list. An empty list produces one empty slice and an empty result.
        for (int i = 0; i <= numberOfFragments; i++) {
            Log.d(TAG, "i" + numberOfFragments + ":" + i + " unsorted.subList(" + listRangeStart + " to " + Math.min(listRangeEnd, unsorted.size()) + ")");

            List<Integer> subList = unsorted.subList(listRangeStart, Math.min(listRangeEnd, unsorted.size()));

            Collections.sort(subList, colorComparatorVector);

            if (reverse) {
                reverse = false;
            } else {
                Collections.reverse(subList);
                reverse = true;
            }
            // в темп лист добавляется субэлист
            temp.addAll(subList);

            int nextRangeEnd = listRangeEnd + fragmentSize;

            if (listRangeEnd >= unsorted.size()) {
                Log.d(TAG, "break from " + listRangeEnd + " to " + nextRangeEnd);
                break;
            }

            listRangeStart = listRangeEnd;
            listRangeEnd = nextRangeEnd;

        }

        ArrayList<Integer> respond = new ArrayList<>();
        respond.addAll(temp);

        Log.d(TAG, "respond.size " + respond.size() + " unsorted.size " + unsorted.size());

        return respond;
    }

    // конвертеры
    public static int[] ArrayListToIntArray(ArrayList<Integer> value) {
        // Unboxing throws NullPointerException if the list holds a null element.
        int[] temp = new int[value.size()];
        for (int i = 0; i < value.size(); i++) {
            temp[i] = value.get(i);
        }
        return temp;
    }

    public static ArrayList<Integer> IntArrayToArrayList(int[] value) {
        ArrayList<Integer> temp = new ArrayList<>();
        for (int i = 0; i < value.length; i++) {
            temp.add(value[i]);
        }
        return temp;
    }
}
