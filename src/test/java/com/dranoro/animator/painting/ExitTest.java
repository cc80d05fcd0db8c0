package com.dranoro.animator.painting;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.gallery.a_gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Leaving the painting screen: Back asks through ExitDialog; OK saves and the gallery's preview shows the drawing. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    private ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void closeScreen() {
        close(screen);
    }

    private static RecyclerView.ViewHolder firstItem(a_gallery gallery) {
        RecyclerView list = gallery.findViewById(R.id.recycler_gallery);
        TestSupport.waitFor("gallery item", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0);
    }

    @Test
    public void backAsksThenOkSavesAndReturnsToTheGalleryWhosePreviewShowsTheDrawing() {
        ActivityController<a_gallery> galleryScreen = Robolectric.buildActivity(a_gallery.class).setup();
        a_gallery gallery = galleryScreen.get();
        ProjectInfoWithFrames project = newProject("exit", 16, 16);
        firstItem(gallery).itemView.findViewById(R.id.gi_project_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        firstItem(gallery).itemView.findViewById(R.id.open).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent painting = shadowOf(gallery).getNextStartedActivityForResult().intent;
        galleryScreen.pause().stop();

        screen = open(painting);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        tapCell(grid, 16, 16, 3, 4);
        stroke(grid, 16, 16, new int[]{10, 2}, new int[]{10, 13});

        // Back, then cancel: the painting stays open.
        a.onBackPressed();
        dialog(a, "exitDialog").requireView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        dialog(a, "exitDialog").requireView().findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        screen.pause().stop().destroy();

        int[][] expected = filled(16, 16, Color.WHITE);
        expected[3][4] = INK;
        for (int j = 2; j <= 13; j++) expected[10][j] = INK;
        load(project.getProjectInfo().getIdProject(), p -> Arrays.deepEquals(p.getProjectInfo().getFirstFrame(), expected));

        galleryScreen.restart().start().resume();
        TestSupport.waitFor("preview redrawn", () -> {
            ImageView preview = firstItem(gallery).itemView.findViewById(R.id.gi_project_preview);
            Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
            int f = shown.getWidth() / 16;
            return shown.getPixel(4 * f, 3 * f) == INK && shown.getPixel(13 * f, 10 * f) == INK
                    && shown.getPixel(14 * f, 10 * f) == Color.WHITE;
        });
    }
}
