package com.dranoro.animator;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * What the tests share: a fresh database per test, waiting for Room's background work, and the
 * touches that ImageButton_custom and PixelGird react to.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Closes and forgets the database singleton, which outlives Robolectric's per-test application, once its writes are done. */
    public static void resetDatabase() throws Exception {
        Class<?> db = Class.forName("com.dranoro.animator.database.ProjectRoomDatabase");
        // The last test's writes end on its own database before that database is closed.
        ThreadPoolExecutor writes = (ThreadPoolExecutor) db.getField("databaseWriteExecutor").get(null);
        waitFor("the last writes", () -> writes.getActiveCount() == 0 && writes.getQueue().isEmpty());
        Field instance = db.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Object open = instance.get(null);
        if (open != null) db.getMethod("close").invoke(open);
        instance.set(null, null);
    }

    /** Runs the main looper and lets background threads work until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first value of the LiveData that the predicate accepts, e.g. a database read once it has come. */
    public static <T> T await(LiveData<T> data, Predicate<T> ready) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        waitFor("a database read", () -> seen.get() != null && ready.test(seen.get()));
        data.removeObserver(observer);
        return seen.get();
    }

    /** A finger down and up on the view's centre. */
    public static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_UP, 50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the view's centre past the long-press timeout, then lifted. */
    public static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(view, MotionEvent.ACTION_UP, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long sDownTime;

    private static void touch(View view, int action, long afterMs) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) sDownTime = now;
        MotionEvent event = MotionEvent.obtain(sDownTime, now + afterMs, action,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
