/*
 * Runs the encoder's export jobs end to end with native graphics in Robolectric. project stores a
 * project through the repository and returns its new id. open starts ActivityEncoder for that id
 * and waits until frames and purchases are loaded. The tests switch file type, frame, size and
 * options through the real views, then save. save waits for a new item in MediaStoreStandIn and
 * returns its bytes, which ImageIO decodes. The main looper only moves when settle or await runs
 * it, and each open replaces the activity the helpers read from.
 */
package com.dranoro.animator.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * The encoder's jobs as a user runs them: a project stored through the repository, the encoder
 * opened with FragmentEncoder.newIntent, and each export read back from the pictures collection.
 * Frames are 10 cells wide and 4 high; the left half of each has the frame's colour, the right
 * half is white.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EncoderJobsTest {

    /**
     * Frame i's left half has COLOURS[i].
     */
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private static final boolean[] ALL = {true, true, true, true};

    private Application app;
    private MediaStoreStandIn media;
    private ActivityEncoder activity;

    @Before
    public void setUp() throws Exception {
        // The database is emptied before and after each test, so ids and purchases from other
        // tests do not leak in.
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        // MediaStore's authority is "media", so the content resolver sends the encoder's
        // pictures-collection calls to this provider.
        media = Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media").get();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void frameGridShowsTheFramesAndATapPicksTheExportedFrame() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        RecyclerView grid = view(R.id.encoder_recycler);
        assertEquals(4, grid.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(String.valueOf(i + 1), ((TextView) item(i).findViewById(R.id.number_settings)).getText().toString());
            // Pixel (0, 0) lies in the left half, so it has the frame's colour.
            assertEquals(COLOURS[i], ((BitmapDrawable) thumbnail(i).getDrawable()).getBitmap().getPixel(0, 0));
            // The first frame starts selected at full alpha; the others are dimmed to 0.3.
            assertEquals(i == 0 ? 1f : 0.3f, thumbnail(i).getAlpha(), 0f);
        }

        view(R.id.rb_png).performClick();
        tapFrame(1);
        assertEquals(1f, thumbnail(1).getAlpha(), 0f);
        assertEquals(0.3f, thumbnail(0).getAlpha(), 0f);
        // PNG is lossless and the colours are opaque, so getRGB, which includes alpha, matches
        // exactly.
        assertEquals(COLOURS[1], image(save("image/png")).getRGB(0, 0));

        view(R.id.rb_jpeg).performClick();
        tapFrame(2);
        // JPEG is lossy, so each channel only has to be close.
        assertClose(COLOURS[2], image(save("image/jpeg")).getRGB(0, 0));
    }

    @Test
    public void fileTypeSwitchesWhatThePanelOffers() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        View blocker = view(R.id.recycler_blocker);
        RecyclerView grid = view(R.id.encoder_recycler);
        CheckBox transparent = view(R.id.transparent);
        // GIF is the default type: its quality control shows, a blocker covers the frame grid at
        // alpha 0.2, and the transparency box is hidden.
        assertTrue(view(R.id.gifQuality).isShown());
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals(0.2f, grid.getAlpha(), 0.001f);
        assertFalse(transparent.isShown());
        // tapFrame sends the touch through the window, so the blocker takes it before the grid
        // can.
        tapFrame(1); // blocked in GIF mode: frame 1 stays selected
        assertEquals(0.3f, thumbnail(1).getAlpha(), 0f);

        view(R.id.rb_png).performClick();
        settle();
        assertTrue(transparent.isShown());
        assertTrue(transparent.isEnabled());
        assertEquals(View.GONE, blocker.getVisibility());
        assertEquals(1f, grid.getAlpha(), 0f);
        // With no pick made in GIF mode, frame 0 is the one exported.
        assertEquals(COLOURS[0], image(save("image/png")).getRGB(0, 0));

        view(R.id.rb_jpeg).performClick();
        settle();
        assertFalse(transparent.isShown());
        assertEquals(View.GONE, blocker.getVisibility());

        view(R.id.rb_gif).performClick();
        settle();
        assertEquals(View.VISIBLE, blocker.getVisibility());
        assertEquals(0.2f, grid.getAlpha(), 0.001f);
        assertFalse(transparent.isShown());
    }

    @Test
    public void sizeSliderShowsThePixelsAndLargeSizesGetTheWatermark() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        TextView label = view(R.id.size_info);
        // By default a 10×4 frame is scaled 128 times, giving 1280 wide and 512 high.
        assertEquals("512x1280", label.getText().toString()); // height x width, as the gallery gives sizes
        view(R.id.rb_png).performClick();

        slide(20); // 1280 * 0.2 / 10 = 25 times the cells
        assertEquals("100x250", label.getText().toString());
        BufferedImage small = image(save("image/png"));
        assertEquals(250, small.getWidth());
        assertEquals(100, small.getHeight());
        // At 250 px wide the export carries no mark.
        assertFalse(watermarked(small));

        slide(50);
        assertEquals("256x640", label.getText().toString());
        BufferedImage large = image(save("image/png"));
        assertEquals(640, large.getWidth());
        assertTrue(watermarked(large));

        slide(0); // the slider at its start still gives the frame's own size
        assertEquals("4x10", label.getText().toString());
        assertEquals(10, image(save("image/png")).getWidth());
    }

    @Test
    public void saveGifWithEachQualityWritesTheIncludedFramesLooping() throws Exception {
        open(project(10, 4, 150, COLOURS, new boolean[]{true, true, false, true}));
        Spinner quality = view(R.id.gifQuality);
        TextView info = view(R.id.gifQualityInfo);
        // Progress 20 gives 25 times and progress 10 gives floor(0.1 × 128) = 12 times, which is
        // what multiplier expects.
        int[] sizes = {20, 10, 20};
        int[] texts = {R.string.gif1, R.string.gif2, R.string.gif3};
        for (int q = 0; q < 3; q++) {
            quality.setSelection(q);
            settle();
            assertEquals(app.getString(texts[q]), info.getText().toString());
            slide(sizes[q]);
            Gif gif = gif(save("image/gif"));
            // After a GIF save the progress title reads done, the progress panel is gone and the
            // main panel is back.
            assertEquals(app.getString(R.string.progress_done), ((TextView) view(R.id.title_progress)).getText().toString());
            assertEquals(View.GONE, view(R.id.progress_window).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.main_window).getVisibility());
            assertEquals(3, gif.frames.size());
            int multiplier = sizes[q] == 20 ? 25 : 12;
            for (int i = 0; i < 3; i++) {
                assertEquals(10 * multiplier, gif.frames.get(i).getWidth());
                assertEquals(4 * multiplier, gif.frames.get(i).getHeight());
                // 150 ms fits the GIF's hundredths of a second exactly (15), so it reads back
                // unchanged.
                assertEquals(150, (int) gif.delays.get(i));
                // Frame 3 is excluded, so the GIF holds red, green and yellow.
                assertEquals(new int[]{Color.RED, Color.GREEN, Color.YELLOW}[i], gif.frames.get(i).getRGB(0, 0));
            }
            assertTrue(gif.loops);
        }
    }

    @Test
    public void savePngAndJpegOfTheSelectedFrameAtTheChosenSize() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        view(R.id.rb_png).performClick();
        tapFrame(3);
        slide(20);
        BufferedImage plain = image(save("image/png"));
        assertEquals(250, plain.getWidth());
        assertEquals(Color.YELLOW, plain.getRGB(0, 0));
        assertEquals(Color.WHITE, plain.getRGB(249, 0));

        ((CheckBox) view(R.id.transparent)).performClick();
        BufferedImage clear = image(save("image/png"));
        assertEquals(Color.YELLOW, clear.getRGB(0, 0));
        // With transparency on, the white right half is written with alpha 0, while the yellow
        // half stays opaque.
        assertEquals(0, clear.getRGB(249, 0) >>> 24);

        view(R.id.rb_jpeg).performClick(); // the checkbox stays ticked, but JPEG does not read it
        slide(10);
        BufferedImage jpeg = image(save("image/jpeg"));
        // Progress 10 gives 12 times: 120 by 48.
        assertEquals(120, jpeg.getWidth());
        assertEquals(48, jpeg.getHeight());
        assertClose(Color.YELLOW, jpeg.getRGB(0, 0));
        assertClose(Color.WHITE, jpeg.getRGB(119, 0));
        assertEquals(app.getString(R.string.good_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void watermarkOnlyOnExportsOfUsersWhoHaveNotBought() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        // Progress 50 gives 64 times, 640 px wide, well past the size that gets a mark.
        slide(50);
        assertTrue(gif(save("image/gif")).frames.stream().allMatch(EncoderJobsTest::watermarked));
        view(R.id.rb_jpeg).performClick();
        assertTrue(watermarked(image(save("image/jpeg"))));

        purchase("some_other_sku"); // not the premium product: the mark stays
        assertTrue(watermarked(image(save("image/jpeg"))));

        // Once the premium product is stored, no type is marked: JPEG, PNG and every GIF frame.
        purchase("premium_ads_free");
        assertFalse(watermarked(image(save("image/jpeg"))));
        view(R.id.rb_png).performClick();
        assertFalse(watermarked(image(save("image/png"))));
        view(R.id.rb_gif).performClick();
        settle();
        assertTrue(gif(save("image/gif")).frames.stream().noneMatch(EncoderJobsTest::watermarked));
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    @Test
    public void sizeMultiplierIsWholeTimesTheLongerSideFitsInto1280() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        TextView label = view(R.id.size_info);
        slide(19); // 0.19 * 128 = 24.32: rounded down
        assertEquals("96x240", label.getText().toString());

        open(project(3, 7, 200, COLOURS, ALL)); // the longer side is the height: 1280 / 7 = 182
        // 182 times 7 is 1274 and 182 times 3 is 546.
        assertEquals("1274x546", ((TextView) view(R.id.size_info)).getText().toString());

        open(project(255, 2, 200, COLOURS, ALL)); // the widest a project can be: 1280 / 255 = 5
        assertEquals("10x1275", ((TextView) view(R.id.size_info)).getText().toString());
        slide(10); // 0.5: still once
        assertEquals("2x255", ((TextView) view(R.id.size_info)).getText().toString());
    }

    @Test
    public void watermarkStartsAboveThreeHundredPixelsOfWidth() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        view(R.id.rb_png).performClick();
        slide(24); // 30 times: 300 px wide
        BufferedImage at300 = image(save("image/png"));
        assertEquals(300, at300.getWidth());
        assertFalse(watermarked(at300));
        slide(25); // 32 times: 320 px wide
        assertTrue(watermarked(image(save("image/png"))));
        // Going back to 300 px drops the mark again, so it is decided anew on each save.
        slide(24);
        assertFalse(watermarked(image(save("image/png"))));
    }

    @Test
    public void gifThatTheCollectionCannotTakeIsReportedAndLeavesNoItem() throws Exception {
        open(project(10, 4, 200, COLOURS, ALL));
        // A full collection keeps the row but registers no stream for it, so writing the bytes
        // fails.
        media.full = true;
        view(R.id.ib_save_file).performClick();
        await("the error", () -> app.getString(R.string.bad_save).equals(ShadowToast.getTextOfLatestToast()));
        // The inserted row is still counted here, but query lists nothing: the failed item was
        // deleted, and delete nulls its entry.
        assertEquals(1, media.rows.size());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Stores a project through the repository, frames given in reverse number order; returns its id. */
    private long project(int cols, int rows, int delayMs, int[] colours, boolean[] included) {
        ProjectInfo info = new ProjectInfo();
        info.setNameProject("export");
        info.setDate(new Date());
        info.setWidth(cols);
        info.setHeight(rows);
        info.setDelayMs(delayMs);
        info.setCountFrames(colours.length);
        List<Frame> frames = new ArrayList<>();
        for (int i = 0; i < colours.length; i++) {
            int[][] pixels = new int[rows][cols];
            for (int[] row : pixels) {
                Arrays.fill(row, Color.WHITE);
                // Each row is all white, then the left half is painted, at least one cell. For
                // example, 3 columns give 1 coloured cell and 255 give 127.
                Arrays.fill(row, 0, Math.max(1, cols / 2), colours[i]);
            }
            Frame frame = new Frame();
            frame.setFrameNumber(i + 1);
            frame.setExceptions(included[i]);
            frame.setFrame(pixels);
            // Adding at index 0 stores the frames in reverse number order, so the encoder must
            // order them by frame number itself.
            frames.add(0, frame);
        }
        ProjectInfoWithFrames project = new ProjectInfoWithFrames();
        project.setProjectInfo(info);
        project.setFrames(frames);
        ProjectRepository repository = new ProjectRepository(app);
        LiveData<List<ProjectInfo>> all = repository.getAllProjectsWithFirstFrame();
        // A forever observer that does nothing keeps the list active, so its value keeps updating
        // while the insert is awaited.
        Observer<List<ProjectInfo>> keep = list -> { };
        all.observeForever(keep);
        await("the projects", () -> all.getValue() != null);
        // The highest id before the insert, or 0 when there is none. The new project is the one
        // whose id rises above it.
        long before = all.getValue().stream().mapToLong(ProjectInfo::getIdProject).max().orElse(0);
        repository.insertProjectWithFrames(project);
        await("the project", () -> all.getValue().stream().anyMatch(p -> p.getIdProject() > before));
        all.removeObserver(keep);
        return all.getValue().stream().mapToLong(ProjectInfo::getIdProject).max().getAsLong();
    }

    /** Stores a purchase as the gallery does after billing, and waits until the encoder has it. */
    private void purchase(String sku) {
        PurchaseData purchase = new PurchaseData();
        purchase.setSku(sku);
        new ProjectRepository(app).insertPurchaseData(purchase);
        // The encoder reads purchases through its view model, so the wait is on that list rather
        // than on the database.
        await("the purchase", () -> viewModel().getPurchaseDataList().getValue().stream().anyMatch(p -> p.getSku().equals(sku)));
    }

    private void open(long id) {
        // setup takes the activity through create, start and resume; newIntent carries the project
        // id.
        activity = Robolectric.buildActivity(ActivityEncoder.class, FragmentEncoder.newIntent(app, id)).setup().get();
        RecyclerView grid = view(R.id.encoder_recycler);
        // Both frames and purchases must be in before any save, because the watermark depends on
        // the purchases.
        await("the frames and purchases", () -> grid.getChildCount() > 0 && viewModel().getPurchaseDataList().getValue() != null);
    }

    private EncoderViewModel viewModel() {
        // The activity is the owner, so this returns the same view model instance the encoder
        // uses.
        return new ViewModelProvider(activity).get(EncoderViewModel.class);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private View item(int position) {
        RecyclerView grid = view(R.id.encoder_recycler);
        // The grid only binds positions near what is on screen, so it scrolls there and settles
        // before findViewByPosition can return the item.
        grid.scrollToPosition(position);
        settle();
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private ImageView thumbnail(int position) {
        return item(position).findViewById(R.id.bitmap);
    }

    /** A finger on the frame's thumbnail, sent to the window as the screen would, so covers catch it. */
    private void tapFrame(int position) {
        // Window coordinates of the thumbnail's centre; sending the touch to the decor view lets
        // covers such as the blocker catch it first.
        ImageView target = thumbnail(position);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    private void slide(int progress) {
        ((SeekBar) view(R.id.size)).setProgress(progress);
        settle();
    }

    /** Presses save and waits for the new item in the pictures collection and the toast; returns its bytes. */
    private byte[] save(String mimeType) throws Exception {
        // Counts taken before the press let the wait tell a new item and a new toast from old
        // ones.
        int toasts = ShadowToast.shownToastCount();
        int saved = media.rows.size();
        view(R.id.ib_save_file).performClick();
        await("the saved file", () -> media.rows.size() > saved && ShadowToast.shownToastCount() > toasts
                && view(R.id.progress_window).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.good_save), ShadowToast.getTextOfLatestToast());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // The provider lists rows in insert order, so the last row is the newest save.
            assertTrue(cursor.moveToLast());
            assertEquals(mimeType, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("Pictures/Artpix", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
            // Column 0 is _ID, which the provider numbers as position plus one.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read stops returning bytes (-1 at the end).
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toByteArray();
            }
        }
    }

    private static BufferedImage image(byte[] bytes) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes));
    }

    private static final class Gif {
        final List<BufferedImage> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        boolean loops;
    }

    private static Gif gif(byte[] bytes) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
        Gif gif = new Gif();
        for (int i = 0; i < reader.getNumImages(true); i++) {
            gif.frames.add(reader.read(i));
            Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeName().equals("GraphicControlExtension")) {
                    // GIF delays are in hundredths of a second; times 10 gives milliseconds.
                    gif.delays.add(10 * Integer.parseInt(n.getAttributes().getNamedItem("delayTime").getNodeValue()));
                }
                if (n.getNodeName().equals("ApplicationExtensions")) {
                    Node app = n.getFirstChild();
                    byte[] loop = (byte[]) ((javax.imageio.metadata.IIOMetadataNode) app).getUserObject();
                    // A NETSCAPE application extension whose data bytes are 1, 0, 0 sets a loop
                    // count of 0, which means loop forever.
                    gif.loops |= "NETSCAPE".equals(app.getAttributes().getNamedItem("applicationID").getNodeValue())
                            && loop[0] == 1 && loop[1] == 0 && loop[2] == 0;
                }
            }
        }
        return gif;
    }

    /** Whether a dark pixel lies in the bottom-right corner, where the mark goes (the frames are white there). */
    private static boolean watermarked(BufferedImage image) {
        int w = image.getWidth(), h = image.getHeight();
        // The mark area is a sixth of the diagonal wide and a third of that high. For 250×100, the
        // diagonal is about 269, giving 44 by 14.
        int markW = (int) Math.sqrt(w * w + h * h) / 6, markH = markW / 3;
        for (int x = w - markW; x < w; x++) {
            for (int y = h - markH; y < h; y++) {
                // Only the blue byte is checked; the corner is white in every frame, so any blue
                // under 128 there means a mark.
                if ((image.getRGB(x, y) & 0xff) < 128) return true;
            }
        }
        return false;
    }

    private static void assertClose(int expected, int actual) {
        // Shifts 0, 8 and 16 compare blue, green and red, each within 15; alpha is ignored.
        for (int shift = 0; shift < 24; shift += 8) {
            int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
            assertTrue(String.format("%06x near %06x", actual & 0xffffff, expected & 0xffffff), Math.abs(e - a) < 16);
        }
    }

    private static void settle() {
        // Runs one second of looper time, so posted work and short delays finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the main looper, advancing its clock, until the condition holds (10 s at most). */
    private static void await(String what, BooleanSupplier condition) {
        // The limit is wall-clock time. Each pass runs 20 ms of looper time and yields so
        // background work can move. A final settle lets what the condition set off finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.yield();
        }
        settle();
    }

    /**
     * The host's pictures collection: what MediaStore keeps of each insert, and the bytes written
     * to it. When full, it still takes the row but no bytes.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Rows are kept in insert order, so position plus one is the item id. delete nulls an
         * entry rather than removing it, which keeps later ids matching their positions.
         */
        final List<ContentValues> rows = new ArrayList<>();
        boolean full;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            Uri item = ContentUris.withAppendedId(uri, rows.size());
            // A full collection returns the item without a stream behind it.
            if (full) return item;
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // Writes go to an in-memory buffer, and each read opens a fresh copy of what has been
            // written so far.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> file);
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(item,
                    () -> new ByteArrayInputStream(file.toByteArray()));
            return item;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH});
            for (int i = 0; i < rows.size(); i++) {
                ContentValues row = rows.get(i);
                // Deleted rows are skipped, so they vanish from queries.
                if (row != null) cursor.addRow(new Object[]{i + 1, row.getAsString(MediaStore.MediaColumns.MIME_TYPE),
                        row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The id is one more than the list index.
            rows.set((int) ContentUris.parseId(uri) - 1, null);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
