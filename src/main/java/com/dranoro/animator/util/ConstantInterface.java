/*
 * Integer codes for the grid style (line, dots, none) and the pixel shape (square, circle).
 */
package com.dranoro.animator.util;

public interface ConstantInterface {
    int GRID_DOTS = 1;
    int GRID_LINE = 0;
    int GRID_NONE = 2;

    int PIXEL_SQUARE = 0;
    int PIXEL_CIRCLE = 1;

}
