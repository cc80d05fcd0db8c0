/*
 * Checks the tutorial pager under Robolectric with native drawing. The pager has 18 pages and each
 * fake drag moves one page on. Each shown page carries its own title, text and picture, and its
 * progress strip colours only that page's dot. The back button finishes the activity.
 */
package com.dranoro.animator.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranoro.animator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityTutorialTest {

    @Test
    public void pagesSwipeWithTheirDotsAndBackCloses() {
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class,
                TutorialFragment.newIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup().get();
        ViewPager2 pager = tutorial.findViewById(R.id.viewpager);
        assertEquals(18, pager.getAdapter().getItemCount());
        assertPage(tutorial, pager, 0, R.string.man_title_00, R.string.man_00);

        // A swipe to the left moves one page on, twice.
        for (int page = 1; page <= 2; page++) {
            pager.beginFakeDrag();
            for (int i = 0; i < 10; i++) {
                // Ten moves of a tenth of the width each drag one full page width to the left,
                // with 16 ms of looper time between them like frames.
                pager.fakeDragBy(-pager.getWidth() / 10f);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            pager.endFakeDrag();
            // A second of looper time lets the settling scroll finish before the current item is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, pager.getCurrentItem());
        }
        assertPage(tutorial, pager, 2, R.string.man_title_02, R.string.man_02);

        tutorial.findViewById(R.id.back).performClick();
        assertTrue(tutorial.isFinishing());
    }

    private static void assertPage(ActivityTutorial tutorial, ViewPager2 pager, int position, int title, int text) {
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so page holders
        // can be looked up by adapter position.
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        View page = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(tutorial.getString(title), ((TextView) page.findViewById(R.id.man_title)).getText().toString());
        assertEquals(tutorial.getString(text), ((TextView) page.findViewById(R.id.commentary)).getText().toString());
        assertNotNull(((ImageView) page.findViewById(R.id.slideImage)).getDrawable());

        // The dot of this page, and only it, is drawn in the selected colour.
        View dots = page.findViewById(R.id.progress);
        Bitmap shot = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(shot));
        // The dots are sampled as if evenly spaced at width/19: dot d is read at x = (d+1)*step
        // across the middle row. A 380 px strip, for example, gives a step of 20 and reads dot 0
        // at x 20.
        float step = dots.getWidth() / 19f;
        int selected = ContextCompat.getColor(tutorial, R.color.basic_green);
        for (int dot = 0; dot < 18; dot++) {
            int pixel = shot.getPixel(Math.round(step * (dot + 1)), dots.getHeight() / 2);
            if (dot == position) assertEquals(selected, pixel);
            else assertNotEquals(selected, pixel);
        }
    }
}
