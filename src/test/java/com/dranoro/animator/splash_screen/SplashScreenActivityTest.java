/*
 * Drives the splash activity through its lifecycle with Robolectric. After create and start, the
 * texts are still transparent and back is ignored. Once it is resumed and visible, three seconds
 * of main-looper time finish the fade-in, start the gallery and finish the splash. The intent it
 * started is then used to build a real gallery activity, which must show its list.
 */
package com.dranoro.animator.splash_screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dranoro.animator.R;
import com.dranoro.animator.gallery.a_gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void splashFadesInThenOpensGalleryAndFinishes() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).create().start();
        SplashScreenActivity splash = controller.get();
        assertEquals(0f, splash.findViewById(R.id.version).getAlpha(), 0f);
        // This runs before resume, so nothing the splash has scheduled on the main looper has run
        // yet.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        controller.resume().visible();
        // Robolectric's paused main looper only runs posted work when told to. idleFor moves its
        // clock on three seconds and runs every task due in that time, so the delayed fade and the
        // gallery start happen without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1f, splash.findViewById(R.id.appname).getAlpha(), 0f);
        assertEquals(1f, splash.findViewById(R.id.date).getAlpha(), 0f);
        assertEquals(1f, splash.findViewById(R.id.version).getAlpha(), 0f);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(a_gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        a_gallery gallery = Robolectric.buildActivity(a_gallery.class, next).setup().get();
        assertTrue(gallery.findViewById(R.id.recycler_gallery).isShown());
    }
}
