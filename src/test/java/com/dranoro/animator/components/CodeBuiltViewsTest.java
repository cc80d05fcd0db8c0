/*
 * Builds three custom views with only a context and lays each out at a fixed square size. It
 * checks that a tap reaches the button's toggle listener, that the grid is its own surface texture
 * listener and takes a tap, and that the size monitor draws onto a bitmap canvas without failing.
 */
package com.dranoro.animator.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranoro.animator.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The custom views built in code with only a context take touches and draw. */
@RunWith(RobolectricTestRunner.class)
public class CodeBuiltViewsTest {

    /**
     * An EXACTLY measure followed by a layout at the origin gives the view its size without a
     * parent, so taps land inside it and drawing has real bounds.
     */
    private static void place(View view, int size) {
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, size, size);
    }

    @Test
    public void viewsBuiltWithOnlyAContextTakeTouchesAndDraw() {
        Context context = RuntimeEnvironment.getApplication();
        ImageButton_custom button = new ImageButton_custom(context);
        place(button, 40);
        // A one-element array lets the anonymous listener change the count, since it can only
        // capture effectively final locals.
        int[] taps = {0};
        button.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                taps[0]++;
            }

            @Override
            public void doubleclick() {
            }
        });
        TestSupport.tap(button);
        // One tap must give exactly one clicked call.
        assertEquals(1, taps[0]);

        PixelGird grid = new PixelGird(context);
        grid.initSize(8, 8);
        place(grid, 80);
        assertSame(grid, grid.getSurfaceTextureListener());
        TestSupport.tap(grid);

        SizeMonitor monitor = new SizeMonitor(context);
        place(monitor, 100);
        monitor.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }
}
