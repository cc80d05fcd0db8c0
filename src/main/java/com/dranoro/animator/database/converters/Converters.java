package com.dranoro.animator.database.converters;

import android.graphics.Color;
import android.util.Log;

import java.util.Date;

/**
 * Static helpers that turn dates, frame pixels, color lists and booleans into plain values that
 * can be stored, and back again.
 */
public class Converters {
    private static final String TAG = "Converters";

    // Преобразование Date в long
    public static long dateToLong(Date date) {
        // A null date throws NullPointerException.
        return date.getTime();
    }

    // Преобразование long в Date
    public static Date longToDate(long longDate) {
        return new Date(longDate);
    }

    /**
     * Code scaling for storage in the database:
     * each color is stored as 3 bytes (red, green, blue)
     * @param array - array frame without metadata
     * @return byte array with meta inf 2 byte
     */
    public static byte[] intArrayToByteArray(int[][] array) {
        byte[] result = null;
        if (array != null) {
            final int length1 = array.length;
            // Every row is read as having the first row's length. An empty outer array throws
            // here.
            final int length2 = array[0].length;
            // Starts at 1 because every write pre-increments, so the first color lands at index 2,
            // just after the two size bytes.
            int k = 1;
            // For example, a 16x16 frame needs 16*16*3 + 2 = 770 bytes.
            result = new byte[(length1 * length2) * 3 + 2]; // add two byte to meta data
            // Only the low byte is kept, so each dimension must be 0–255 to round-trip.
            result[0] = (byte) (length1); // нужно сохранить размерность прямоугольника
            result[1] = (byte) (length2);

            for (int i = 0; i < length1; i++) {
                for (int j = 0; j < length2; j++) {
                    // Alpha is dropped. Decoded colors come back fully opaque.
                    result[++k] = (byte) (Color.red(array[i][j]));
                    result[++k] = (byte) (Color.green(array[i][j]));
                    result[++k] = (byte) (Color.blue(array[i][j]));
                }
            }
        } else Log.e(TAG, "array == null");
        return result;
    }

    /**
     * Restoring an array compressed to a byte array.
     * @param array - byte array
     * @return - two-dimensional array
     */
    public static int[][] byteArrayToIntArray(byte[] array) {
        int[][] result;
        if (array != null) {
            // The & 0xff reads the byte as unsigned, so a stored 200 (byte -56) comes back as 200.
            int length1 = array[0] & 0xff;
            int length2 = array[1] & 0xff;

            result = new int[length1][length2];
            // Mirrors the encoder: the first pre-increment reads index 2.
            int k = 1;
            for (int i = 0; i < length1; i++) {
                for (int j = 0; j < length2; j++) {
                    // Arguments are evaluated left to right, so the three ++k reads give red,
                    // green and blue in storage order.
                    result[i][j] = Color.rgb((array[++k] & 0xff), (array[++k] & 0xff), (array[++k] & 0xff)); //16 777 216 256*256*256
                }
            }
        } else {
            Log.e(TAG, "array == null");
            result = null;
        }
        return result;
    }

    /**
     * An empty string or any non-numeric part throws NumberFormatException.
     */
    public static int[] stringColorsToIntColors(String string) {
        String[] arrayString = string.split(",");
        int[] arrayInt = new int[arrayString.length];
        for (int i = 0; i < arrayString.length; i++) {
            arrayInt[i] = Integer.parseInt(arrayString[i]);
        }
        return arrayInt;
    }

    //преобразование массива INT цветов в маленькую строку для хранения в БД
    public static String intColorsToStringColors(int[] intColors) {
        StringBuilder sb = new StringBuilder();
        int i;
        // Stops one short so no trailing comma is written, e.g. {1,2,3} gives "1,2,3". The array
        // must have at least one element.
        for (i = 0; i < intColors.length - 1; i++) {
            sb.append(String.valueOf(intColors[i])).append(",");
        }
        sb.append(String.valueOf(intColors[i]));
        return sb.toString();
    }

    // для сохранения в БД
    public static int booleanToInt(boolean bool) {
        if (bool) {
            return 1;
        } else return 0;

    }

    // чтение из БД
    public static boolean intToBoolean(int integer) {
        // Any nonzero value reads as true, not only 1.
        return integer != 0;
    }
}
