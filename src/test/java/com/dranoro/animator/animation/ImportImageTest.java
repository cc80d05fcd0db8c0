/*
 * Tests how a picture becomes a new frame on the animation screen. The first test follows the
 * whole path: the import button, the storage permission request and grant, the picker intent, then
 * a PNG written to the cache dir and returned as the picker's result. It goes on through the
 * import dialog's rotate, drag and accept buttons, then checks the stored grid and the refusal of
 * a file that is not a picture. The second test calls the fragment's importImage with a small
 * bitmap directly, to check how alpha and white map to cells.
 */
package com.dranoro.animator.animation;

import static com.dranoro.animator.TestSupport.tap;
import static com.dranoro.animator.animation.AnimationScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.dranoro.animator.R;
import com.dranoro.animator.components.ImageDecoderView;
import com.dranoro.animator.painting.colordialog.ColourTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Native graphics make compress, decoding and getPixel work on real pixels, and the fixed screen
 * size keeps the decoder view's size, and so its cell size, the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class ImportImageTest {

    /**
     * The request is compared as a list, so these must be in the order the screen asks for them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void importPutsTheRotatedPictureAfterTheCurrentFrame() throws IOException {
        long id = createProject("Paint", Color.RED);
        a_animation activity = open(id, 0, 200).get();
        ShadowActivity host = shadowOf(activity);
        tap(activity.findViewById(R.id.ib_import));
        // No permission dialog appears under Robolectric, so the test grants the permissions and
        // delivers the result itself.
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = host.getNextStartedActivityForResult();
        // The picker request travels in the started intent's EXTRA_INTENT extra, as with a
        // chooser.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A 40 x 30 picture of 4 x 3 coloured blocks, each 10 pixels wide.
        int[] colours = new int[12];
        // Block i sits at row i / 4, column i % 4. Block 5, for example, is rgb(100, 155, 100).
        for (int i = 0; i < 12; i++) colours[i] = Color.rgb(20 * i, 255 - 20 * i, 100);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 30; y++)
            for (int x = 0; x < 40; x++) picture.setPixel(x, y, colours[(y / 10) * 4 + x / 10]);
        File file = new File(activity.getCacheDir(), "blocks.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every block keeps its exact colour.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle("the import dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("import_image_dialog") != null);
        ImportImageDialog dialog = (ImportImageDialog) activity.getSupportFragmentManager().findFragmentByTag("import_image_dialog");
        // Lets the dialog lay out and decode the picture before its buttons are used.
        idleFor(100);
        dialog.requireView().findViewById(R.id.rotate).performClick();
        // Two rotations make a half turn, which the expected grid below follows.
        dialog.requireView().findViewById(R.id.rotate).performClick();
        int[][] turned = new int[H][W];
        for (int r = 0; r < H; r++)
            for (int c = 0; c < W; c++) turned[r][c] = colours[(H - 1 - r) * W + (W - 1 - c)];

        // A drag whose move and lift come before a redraw crops where it left the picture: one
        // cell to the right empties the first column. A new layout centres the picture again.
        ImageDecoderView decoder = dialog.requireView().findViewById(R.id.image_decoder);
        // The side of one cell in view pixels: the smaller of the two ratios, so that the whole W
        // x H grid fits in the view.
        float cell = Math.min(decoder.getWidth() / (float) W, decoder.getHeight() / (float) H);
        float x = decoder.getWidth() / 2f, y = decoder.getHeight() / 2f;
        ColourTestSupport.stroke(decoder, x, y, x + cell, y, x + cell, y);
        Bitmap dragged = decoder.getResultBitmap();
        // 0 is a fully transparent pixel: the picture has moved one cell right, so nothing covers
        // the first column.
        assertEquals(0, dragged.getPixel(0, 1));
        assertEquals(turned[1][0], dragged.getPixel(1, 1));
        decoder.requestLayout();
        idleFor(100);
        // After the relayout, column 0 holds the picture's first column again.
        assertEquals(turned[1][0], decoder.getResultBitmap().getPixel(0, 1));
        dialog.requireView().findViewById(R.id.accept).performClick();
        waitSaved(activity);
        // The half-turned picture goes in as frame 2, right after the white current frame, and red
        // moves to 3.
        assertArrayEquals(turned, storedGrid(id, 2));
        assertEquals(Arrays.asList("1:ffffffff", "2:" + Integer.toHexString(colours[11]), "3:ffff0000"), frameColours(id));

        // A file that is no picture is refused with a toast, and no frame is added.
        File text = new File(activity.getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            // The name ends in .png but the bytes are plain text, so decoding fails.
            out.write("no picture".getBytes());
        }
        tap(activity.findViewById(R.id.ib_import));
        picker = host.getNextStartedActivityForResult();
        host.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
        settle("the refusal", () -> activity.getString(R.string.import_error).equals(ShadowToast.getTextOfLatestToast()));
        settle("the dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("import_image_dialog") == null);
        // Still white, the imported frame and red: the refused file added nothing.
        assertEquals(3, frameColours(id).size());
        // Shown with no screen to answer to, the dialog closes on such a file all the same.
        ImportImageDialog.newInstance(W, H, Uri.fromFile(text).toString()).show(activity.getSupportFragmentManager(), "alone");
        settle("the lone dialog to close", () -> activity.getSupportFragmentManager().findFragmentByTag("alone") == null);
    }

    @Test
    public void importKeepsWhiteApartFromTransparentPixels() {
        // No colours, so the project holds only the white frame 1 and the picture becomes frame 2.
        long id = createProject("Glass");
        a_animation activity = open(id, 0, 200).get();
        Bitmap picture = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // Row-major, four pixels per row, matching the expected grid below cell for cell.
        int[] pixels = {Color.WHITE, 0x00000000, 0x00FF0000, 0x80000000,
                0x80FF0000, Color.RED, Color.BLACK, 0xFFFFFFFE,
                0x01FFFFFF, 0xC0000000, Color.BLUE, 0xFF808080};
        picture.setPixels(pixels, 0, W, 0, 0, W, H);
        // Calling importImage directly skips the permission request, the picker and the dialog.
        fragment(activity).importImage(picture);
        waitSaved(activity);
        // Opaque white is kept one step below white, which marks an empty cell; transparent pixels
        // become empty cells and part-transparent ones are laid over white.
        assertArrayEquals(new int[][]{
                {0xFFFFFFFE, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF7F7F7F},
                {0xFFFF7F7F, Color.RED, Color.BLACK, 0xFFFFFFFE},
                {0xFFFFFFFF, 0xFF3F3F3F, Color.BLUE, 0xFF808080}}, storedGrid(id, 2));
    }
}
