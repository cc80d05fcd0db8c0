/*
 * Robolectric tests that drive the gallery screen from a real activity launch against a freshly
 * reset Room database. Each test seeds projects through ProjectRepository, starts a_gallery with
 * startGallery, and then taps rows, dialogs and buttons. It checks the outcome three ways: in the
 * RecyclerView rows, in the intents the activity starts, and in SQL counts read straight from the
 * database. The main looper is driven by hand through settle, and polling helpers wait for
 * asynchronous repository work before any assertion reads the list or the tables.
 */
package com.dranoro.animator.gallery;

import static com.dranoro.animator.TestSupport.await;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.Tutorial.ActivityTutorial;
import com.dranoro.animator.biling.AdvertisingManagerNewAPI;
import com.dranoro.animator.biling.BillingManger;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.ProjectRoomDatabase;
import com.dranoro.animator.database.SerializableProject;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.encoder.FragmentEncoder;
import com.dranoro.animator.painting.f_painting;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The gallery's jobs as a user runs them (one test each), then the rules they rest on: the seek-bar
 * to size mapping and the purchase observer.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Intent extra keys that carry a permission request's names and results;
     * answerStoragePermissions uses them both to read the request and to build the user's reply.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /**
     * Shared per test: setUp fills app and repository, and startGallery fills controller, activity
     * and recycler. Helpers that touch rows or dialogs therefore need startGallery to run first.
     */
    private Application app;
    private ProjectRepository repository;
    private ActivityController<a_gallery> controller;
    private a_gallery activity;
    private RecyclerView recycler;

    /**
     * Runs before every test, so rows seeded by one test never appear in another's list or counts.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        app = RuntimeEnvironment.getApplication();
        repository = new ProjectRepository(app);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void listShowsProjectsNewestFirstWithPreviewAndSelectedDetails() {
        // A fixed wall-clock instant in the default time zone; the three projects sit one minute
        // apart around it and are seeded out of date order, so the sorting comes from the gallery.
        long date = at(2021, Calendar.MARCH, 4, 22, 5);
        seed("Old", date - 60_000, 8, 16, 1, 0, Color.RED);
        seed("", date + 60_000, 16, 8, 2, 0, Color.BLUE);
        seed("Middle", date, 24, 40, 3, 0, Color.GREEN);
        startGallery(3);

        // The newest project has an empty name, and its row is expected to show "..." in its
        // place.
        assertEquals("...", name(0));
        assertEquals("Middle", name(1));
        assertEquals("Old", name(2));
        // The first frame of every seeded project has exactly the seed colour, so the top-left
        // pixel shows which project's preview a row displays.
        assertEquals(Color.BLUE, preview(0).getPixel(0, 0));
        assertEquals(Color.GREEN, preview(1).getPixel(0, 0));
        assertEquals(Color.RED, preview(2).getPixel(0, 0));
        // Middle is 24 high and 40 wide, so a preview that keeps the width-to-height ratio
        // satisfies 24 × width = 40 × height.
        assertEquals(24 * preview(1).getWidth(), 40 * preview(1).getHeight());
        // Before any tap, the detail buttons stay hidden.
        assertEquals(View.GONE, row(1).findViewById(R.id.open).getVisibility());

        TestSupport.tap(row(1).findViewById(R.id.gi_project_preview));
        settle();
        assertEquals("24x40", text(1, R.id.gi_project_size));
        // The stored hour 22 should show as 10:05 PM, with the date read day-month-year.
        assertEquals("04-03-2021 (10:05 PM)", text(1, R.id.gi_date));
        assertEquals("Frames: 3", text(1, R.id.gi_framecount));
        // Only the tapped row shows its actions and size; the row above stays collapsed.
        for (int id : new int[]{R.id.open, R.id.copy, R.id.delete, R.id.export, R.id.gi_project_size}) {
            assertEquals(View.VISIBLE, row(1).findViewById(id).getVisibility());
            assertEquals(View.GONE, row(0).findViewById(id).getVisibility());
        }

        // Selecting a second row moves the expanded state to it and collapses the first.
        TestSupport.tap(row(2).findViewById(R.id.gi_project_preview));
        settle();
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.open).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.open).getVisibility());
    }

    /**
     * Checks two things for each new project: it lands at the top of the list, and the list
     * scrolls back up to it even when the user was at the bottom.
     */
    @Test
    public void newProjectIsCreatedScrolledToAndOpened() {
        for (int i = 0; i < 4; i++) seed("Old " + i, 1000 + i, 8, 8, 1, 0, Color.RED);
        startGallery(4);

        // Scroll to the end first, so the later firstVisible check proves that creating a project
        // scrolls back to position 0.
        recycler.scrollToPosition(3);
        settle();
        CreateDialog dialog = createDialog();
        // The height label starts at 32 before any seek bar is moved.
        assertEquals("32", ((TextView) dialog.getView().findViewById(R.id.height_info)).getText().toString());
        ((SeekBar) dialog.getView().findViewById(R.id.height)).setProgress(50);
        ((SeekBar) dialog.getView().findViewById(R.id.width)).setProgress(100);
        // Progress 50 gives height 64 and progress 100 gives width 128, the same mapping the
        // seek-bar rule test pins down.
        TestSupport.tap(dialog.getView().findViewById(R.id.submit));
        waitForRows(5);
        assertEquals(0, firstVisible());
        assertEquals(app.getString(R.string.default_name), name(0));
        long first = idOf(app.getString(R.string.default_name));
        // f_painting.newIntent takes the id, then the width, then the height, so 128 wide by 64
        // high is passed as 128, 64.
        assertOpened(f_painting.newIntent(activity, first, 128, 64), shadowOf(activity).getNextStartedActivity());
        ProjectInfoWithFrames stored = withFrames(first);
        assertEquals(64, stored.getProjectInfo().getHeight());
        assertEquals(128, stored.getProjectInfo().getWidth());
        assertEquals(1, stored.getFrames().size());
        // A new project holds one frame, filled white, with rows equal to the height and columns
        // equal to the width; the stored first-frame preview must match it.
        int[][] white = fill(64, 128, Color.WHITE);
        assertTrue(Arrays.deepEquals(white, stored.getFrames().get(0).getFrame()));
        assertTrue(Arrays.deepEquals(white, stored.getProjectInfo().getFirstFrame()));

        recycler.scrollToPosition(4);
        settle();
        // Second pass with a typed name and small sizes: height progress 0 gives 8 and width
        // progress 7 gives 16.
        dialog = createDialog();
        ((EditText) dialog.getView().findViewById(R.id.e_name)).setText("Cat");
        ((SeekBar) dialog.getView().findViewById(R.id.height)).setProgress(0);
        ((SeekBar) dialog.getView().findViewById(R.id.width)).setProgress(7);
        TestSupport.tap(dialog.getView().findViewById(R.id.submit));
        waitForRows(6);
        assertEquals(0, firstVisible());
        assertEquals("Cat", name(0));
        assertEquals(app.getString(R.string.default_name), name(1));
        long second = idOf("Cat");
        assertOpened(f_painting.newIntent(activity, second, 16, 8), shadowOf(activity).getNextStartedActivity());
        assertEquals(8, withFrames(second).getProjectInfo().getHeight());
        assertEquals(16, withFrames(second).getProjectInfo().getWidth());
    }

    /**
     * Opening is guarded so that a quick double tap starts the editor only once. The guard must
     * reset after the activity is stopped and resumed.
     */
    @Test
    public void openStartsPaintingForTheTappedProjectOnce() {
        seed("Wide", 2000, 8, 24, 1, 0, Color.RED);
        seed("Tall", 1000, 32, 16, 1, 0, Color.BLUE);
        startGallery(2);
        ShadowActivity shadow = shadowOf(activity);

        TestSupport.tap(row(1).findViewById(R.id.gi_project_preview));
        settle();
        View open = row(1).findViewById(R.id.open);
        TestSupport.tap(open);
        TestSupport.tap(open);
        // Tall was seeded 32 high and 16 wide, so the editor intent carries width 16 and height
        // 32.
        assertOpened(f_painting.newIntent(activity, idOf("Tall"), 16, 32), shadow.getNextStartedActivity());
        // The second tap on the same button must not start another activity.
        assertNull(shadow.getNextStartedActivity());

        // Runs the activity through a full stop and restart, so opening again proves the once-only
        // guard does not stay set.
        controller.pause().stop().restart().start().resume();
        settle();
        TestSupport.tap(row(0).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(0).findViewById(R.id.open));
        assertOpened(f_painting.newIntent(activity, idOf("Wide"), 24, 8), shadow.getNextStartedActivity());
    }

    /**
     * Renames one project with the submit button and another with the keyboard's action key. Each
     * time it checks that only the targeted row and its stored name change.
     */
    @Test
    public void renameBySubmitAndByKeyboardDone() {
        seed("First", 2000, 8, 8, 1, 0, Color.RED);
        seed("Second", 1000, 8, 8, 1, 0, Color.BLUE);
        startGallery(2);
        long secondId = idOf("Second");
        long firstId = idOf("First");

        EditText field = renameDialog(1);
        assertEquals("Second", field.getText().toString());
        field.setText("Renamed");
        // The submit button is found through the edit field's parent view, in the rename dialog's
        // layout.
        TestSupport.tap(((View) field.getParent()).findViewById(R.id.submit));
        TestSupport.waitFor("renamed row", () -> "Renamed".equals(name(1)));
        assertEquals("Renamed", storedName(secondId));
        assertEquals("First", storedName(firstId));

        field = renameDialog(0);
        field.setText("");
        // Simulates the keyboard's action key. The field fills editorInfo, and the action id sent
        // is the custom id when a label is set, otherwise the action bits of imeOptions.
        EditorInfo editorInfo = new EditorInfo();
        field.onCreateInputConnection(editorInfo).performEditorAction(
                editorInfo.actionLabel != null ? editorInfo.actionId : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
        // An empty name is stored as "" but shown as "...".
        TestSupport.waitFor("row renamed by Done", () -> "...".equals(name(0)));
        assertEquals("", storedName(firstId));
        assertEquals("Renamed", name(1));
    }

    @Test
    public void deleteRemovesProjectWithFramesAndTexturesAfterOk() {
        seed("A", 3000, 8, 8, 2, 1, Color.RED);
        seed("B", 2000, 8, 8, 2, 2, Color.GREEN);
        seed("C", 1000, 8, 8, 1, 1, Color.BLUE);
        startGallery(3);
        long b = idOf("B");

        deleteDialog(1);
        // Cancel closes the dialog without touching B's two frames.
        TestSupport.tap(dialogView("deleteDialog").findViewById(R.id.cancel));
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("deleteDialog"));
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals(2, number("SELECT COUNT(*) FROM frame_table WHERE project_info_id = ?", b));

        deleteDialog(1);
        TestSupport.tap(dialogView("deleteDialog").findViewById(R.id.submit));
        waitForRows(2);
        assertEquals("A", name(0));
        assertEquals("C", name(1));
        assertEquals(0, number("SELECT COUNT(*) FROM project_info_table WHERE id_project = ?", b));
        assertEquals(0, number("SELECT COUNT(*) FROM frame_table WHERE project_info_id = ?", b));
        assertEquals(0, number("SELECT COUNT(*) FROM texture_table WHERE project_info_id = ?", b));
        // What is left is A's 2 frames plus C's 1, and A's 1 texture plus C's 1.
        assertEquals(3, number("SELECT COUNT(*) FROM frame_table WHERE project_info_id != ?", b));
        assertEquals(2, number("SELECT COUNT(*) FROM texture_table WHERE project_info_id != ?", b));
    }

    /**
     * Copying must add a new project with the same name at the top of the list. It must carry
     * identical frames and textures, and it must leave the original unchanged.
     */
    @Test
    public void cloneAddsCopyWithSameFramesAndTexturesOnTop() {
        seed("Top", 2000, 8, 8, 1, 0, Color.RED);
        seed("Cat", 1000, 8, 16, 3, 2, Color.GREEN);
        startGallery(2);
        long original = idOf("Cat");
        // Snapshots of the original's frames and textures, taken before the copy, to compare
        // against both projects afterwards.
        ProjectInfoWithFrames before = withFrames(original);
        List<Texture> texturesBefore = textures(original);

        TestSupport.tap(row(1).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(1).findViewById(R.id.copy));
        waitForRows(3);
        assertEquals("Cat", name(0));
        assertEquals("Top", name(1));
        assertEquals("Cat", name(2));
        // Both projects are named Cat, so the test takes the highest id with that name as the copy
        // and requires it to differ from the original.
        long copy = number("SELECT MAX(id_project) FROM project_info_table WHERE name_project = ?", "Cat");
        assertNotEquals(original, copy);

        ProjectInfoWithFrames cloned = withFrames(copy);
        assertEquals(3, cloned.getProjectInfo().getCountFrames());
        assertEquals(16, cloned.getProjectInfo().getWidth());
        assertSameFrames(before.getFrames(), cloned.getFrames());
        assertSameFrames(before.getFrames(), withFrames(original).getFrames());
        assertSameTextures(texturesBefore, textures(copy));
        assertSameTextures(texturesBefore, textures(original));
    }

    /**
     * A denied storage request opens nothing, and a granted one opens the encoder. Once granted, a
     * later export opens the encoder straight away with no new request, which
     * answerStoragePermissions would otherwise have to consume.
     */
    @Test
    public void exportAsksForStorageThenOpensEncoder() {
        seed("First", 2000, 8, 8, 1, 0, Color.RED);
        seed("Second", 1000, 8, 8, 1, 0, Color.BLUE);
        startGallery(2);
        ShadowActivity shadow = shadowOf(activity);

        TestSupport.tap(row(1).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(1).findViewById(R.id.export));
        answerStoragePermissions(PackageManager.PERMISSION_DENIED);
        assertNull(shadow.getNextStartedActivity());

        TestSupport.tap(row(1).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(1).findViewById(R.id.export));
        answerStoragePermissions(PackageManager.PERMISSION_GRANTED);
        assertOpened(FragmentEncoder.newIntent(activity, idOf("Second")), shadow.getNextStartedActivity());

        TestSupport.tap(row(0).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(0).findViewById(R.id.export));
        // Permission was granted above, so this export starts the encoder directly as the next
        // started activity.
        assertOpened(FragmentEncoder.newIntent(activity, idOf("First")), shadow.getNextStartedActivity());
    }

    @Test
    public void tutorialButtonOpensTutorial() {
        startGallery(0);
        TestSupport.tap(activity.findViewById(R.id.tutorial));
        assertOpened(new Intent(activity, ActivityTutorial.class), shadowOf(activity).getNextStartedActivity());
    }

    /**
     * In this test environment the purchase flow ends in the buy_error toast. No purchase row may
     * be written, premium must stay off and the buy banner must stay visible.
     */
    @Test
    public void buyEndsInErrorToastAndStaysUnpaid() {
        startGallery(0);
        TestSupport.tap(activity.findViewById(R.id.buy));
        settle();
        TestSupport.tap(dialogView("buy dialog").findViewById(R.id.submit));
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("buy dialog"));
        assertEquals(app.getString(R.string.buy_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, number("SELECT COUNT(*) FROM purchase_data"));
        assertFalse(AdvertisingManagerNewAPI.isPremium());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_block).getVisibility());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void seekBarsMapProgressToSizesInStepsOfEight() {
        startGallery(0);
        CreateDialog dialog = createDialog();
        SeekBar height = dialog.getView().findViewById(R.id.height);
        SeekBar width = dialog.getView().findViewById(R.id.width);
        TextView heightInfo = dialog.getView().findViewById(R.id.height_info);
        TextView widthInfo = dialog.getView().findViewById(R.id.width_info);
        int[][] cases = {{0, 8}, {1, 8}, {7, 16}, {33, 40}, {50, 64}, {99, 120}, {100, 128}};
        for (int[] c : cases) {
            height.setProgress(c[0]);
            width.setProgress(c[0]);
            assertEquals("height at " + c[0], String.valueOf(c[1]), heightInfo.getText().toString());
            assertEquals("width at " + c[0], String.valueOf(c[1]), widthInfo.getText().toString());
        }
    }

    @Test
    public void purchaseRowsDecidePremiumAndBanner() {
        // Premium is forced on before launch, so the first wait proves the gallery recomputes it
        // as unpaid from an empty purchase table.
        AdvertisingManagerNewAPI.setPremium(true);
        startGallery(0);
        View banner = activity.findViewById(R.id.buy_block);
        TestSupport.waitFor("unpaid", () -> !AdvertisingManagerNewAPI.isPremium());
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A row for another sku hides the buy banner but must not turn premium on.
        repository.insertPurchaseData(purchaseData("other_sku"));
        TestSupport.waitFor("banner hidden", () -> banner.getVisibility() == View.GONE);
        assertFalse(AdvertisingManagerNewAPI.isPremium());

        repository.insertPurchaseData(purchaseData("premium_ads_free"));
        TestSupport.waitFor("premium", AdvertisingManagerNewAPI::isPremium);

        // Replacing all purchase data with an empty list turns premium off and shows the banner
        // again.
        repository.updateAllPurchaseData(Collections.<PurchaseData>emptyList());
        TestSupport.waitFor("purchase removed", () -> !AdvertisingManagerNewAPI.isPremium());
        assertEquals(View.VISIBLE, banner.getVisibility());

        GalleryViewModel viewModel = new ViewModelProvider(activity).get(GalleryViewModel.class);
        // Store purchases go through the view model: a pending and a purchased premium_ads_free
        // entry and a purchased other_sku. The test expects premium on and exactly one row stored.
        viewModel.updateAllPurchaseData(Arrays.asList(purchase("premium_ads_free", Purchase.PurchaseState.PENDING),
                purchase("other_sku", Purchase.PurchaseState.PURCHASED),
                purchase("premium_ads_free", Purchase.PurchaseState.PURCHASED)));
        TestSupport.waitFor("premium from the store", AdvertisingManagerNewAPI::isPremium);
        assertEquals(1, number("SELECT COUNT(*) FROM purchase_data"));
    }

    @Test
    public void billingAnswersGiveTheirToastsAndOnlyAPaidPurchaseIsStored() throws InterruptedException {
        startGallery(0);
        TestSupport.waitFor("unpaid", () -> !AdvertisingManagerNewAPI.isPremium());
        BillingManger billing = BillingManger.getInstance(app);

        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals(app.getString(R.string.buy_cancel), ShadowToast.getTextOfLatestToast());

        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase("premium_ads_free", Purchase.PurchaseState.PENDING)));
        // Nothing observable marks that a pending purchase has been handled. The test therefore
        // sleeps, runs the looper, and then checks that no row appeared.
        Thread.sleep(300);
        settle();
        assertEquals(0, number("SELECT COUNT(*) FROM purchase_data"));
        assertFalse(AdvertisingManagerNewAPI.isPremium());

        billing.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(purchase("premium_ads_free", Purchase.PurchaseState.PURCHASED)));
        assertEquals(app.getString(R.string.buy_succ), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor("premium", AdvertisingManagerNewAPI::isPremium);
        assertEquals(View.GONE, activity.findViewById(R.id.buy_block).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private void startGallery(int rows) {
        controller = Robolectric.buildActivity(a_gallery.class).setup();
        activity = controller.get();
        recycler = activity.findViewById(R.id.recycler_gallery);
        waitForRows(rows);
    }

    /** Runs the main looper with the clock moving, so that layout passes and posted work happen. */
    private static void settle() {
        // Advances the simulated clock by 100 ms while running the main looper, so delayed posts
        // inside that window also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls until the adapter count matches and no layout is pending; each poll calls settle so
     * database results reach the list.
     */
    private void waitForRows(int rows) {
        TestSupport.waitFor(rows + " rows", () -> {
            settle();
            return recycler.getAdapter().getItemCount() == rows && !recycler.isLayoutRequested();
        });
    }

    private int firstVisible() {
        return ((LinearLayoutManager) recycler.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Scrolls first and runs a layout pass, because RecyclerView returns null for a position that
     * has no bound view holder.
     */
    private View row(int position) {
        recycler.scrollToPosition(position);
        settle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private String name(int position) {
        return text(position, R.id.gi_project_name);
    }

    /**
     * Assumes the preview ImageView holds a BitmapDrawable, so pixels and size can be read from
     * it.
     */
    private Bitmap preview(int position) {
        ImageView preview = row(position).findViewById(R.id.gi_project_preview);
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private CreateDialog createDialog() {
        TestSupport.tap(activity.findViewById(R.id.ib_new_file));
        settle();
        // Returns null if no fragment is shown under the "create dialog" tag, so the callers would
        // then fail with a NullPointerException.
        return (CreateDialog) activity.getSupportFragmentManager().findFragmentByTag("create dialog");
    }

    private EditText renameDialog(int position) {
        // Tapping a row's name, not its preview, opens the rename dialog; the returned field
        // belongs to that dialog.
        TestSupport.tap(row(position).findViewById(R.id.gi_project_name));
        settle();
        return dialogView("rename_dialog").findViewById(R.id.rename);
    }

    /**
     * Deleting takes two taps: the preview first expands the row, and only then is the delete
     * button shown.
     */
    private void deleteDialog(int position) {
        TestSupport.tap(row(position).findViewById(R.id.gi_project_preview));
        settle();
        TestSupport.tap(row(position).findViewById(R.id.delete));
        settle();
    }

    /**
     * Fails with a message naming the tag when no dialog is showing under it, rather than with a
     * NullPointerException.
     */
    private View dialogView(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", dialog);
        return dialog.getView();
    }

    /** The system's permission screen: checks what it asks for and gives the user's answer to both. */
    private void answerStoragePermissions(int answer) {
        // Robolectric records a runtime permission request as a started activity with the
        // request-permissions action, so it is taken from the started-activity queue.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        String[] names = ask.getStringArrayExtra(PERMISSION_NAMES);
        assertEquals(new HashSet<>(Arrays.asList(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)),
                new HashSet<>(Arrays.asList(names)));
        int[] results = new int[names.length];
        Arrays.fill(results, answer);
        // Granting on the shadow application makes later permission checks succeed; this is why
        // the third export in the export test skips the request.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        settle();
    }

    /**
     * Compares component and extras key by key, and requires the started activity to resolve
     * through the package manager, so it must be registered in the manifest.
     */
    private static void assertOpened(Intent expected, Intent started) {
        assertNotNull("an activity was started", started);
        assertEquals(expected.getComponent(), started.getComponent());
        Bundle want = expected.getExtras() == null ? new Bundle() : expected.getExtras();
        Bundle got = started.getExtras() == null ? new Bundle() : started.getExtras();
        assertEquals(want.keySet(), got.keySet());
        for (String key : want.keySet()) assertEquals(key, want.get(key), got.get(key));
        assertNotNull("registered", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(started, 0));
    }

    private static void assertSameFrames(List<Frame> expected, List<Frame> actual) {
        assertEquals(expected.size(), actual.size());
        List<Frame> a = new ArrayList<>(expected);
        List<Frame> b = new ArrayList<>(actual);
        // Frames are compared by frame number, because the stored frames may come back in any
        // order; the frame numbers here are small, so subtraction cannot overflow.
        a.sort((x, y) -> x.getFrameNumber() - y.getFrameNumber());
        b.sort((x, y) -> x.getFrameNumber() - y.getFrameNumber());
        for (int i = 0; i < a.size(); i++) {
            assertEquals(a.get(i).getFrameNumber(), b.get(i).getFrameNumber());
            assertTrue(Arrays.deepEquals(a.get(i).getFrame(), b.get(i).getFrame()));
        }
    }

    /**
     * Textures are compared in list order, so both lists must come back from the repository in the
     * same order.
     */
    private static void assertSameTextures(List<Texture> expected, List<Texture> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).getDate(), actual.get(i).getDate());
            assertTrue(Arrays.deepEquals(expected.get(i).getTextureFrame(), actual.get(i).getTextureFrame()));
        }
    }

    /**
     * Passes the repository's result to TestSupport.await with a non-null condition, so the read
     * waits for the stored project rather than seeing an early empty value.
     */
    private ProjectInfoWithFrames withFrames(long id) {
        return await(repository.getProjectWithFramesByID(id), p -> p != null);
    }

    private List<Texture> textures(long id) {
        return await(repository.getAllTextureByIdProject(id), t -> t != null);
    }

    /**
     * Returns null when no project has that id.
     */
    private String storedName(long id) {
        try (Cursor c = database().query("SELECT name_project FROM project_info_table WHERE id_project = ?", new Object[]{id})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Reads the first column of the first row as a long, and fails if the query returns no rows.
     */
    private long number(String sql, Object... args) {
        try (Cursor c = database().query(sql, args)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /**
     * Takes the first matching row, so callers rely on seeded names being unique.
     */
    private long idOf(String name) {
        return number("SELECT id_project FROM project_info_table WHERE name_project = ?", name);
    }

    /**
     * Calls the database class's private static getDatabase by reflection, so raw SQL reads hit
     * the same Room instance the app writes to.
     */
    private SupportSQLiteDatabase database() {
        try {
            Method get = ProjectRoomDatabase.class.getDeclaredMethod("getDatabase", Context.class);
            get.setAccessible(true);
            return ((RoomDatabase) get.invoke(null, app)).getOpenHelper().getReadableDatabase();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Stores a project (its frames numbered from 1, each filled with one colour) as the app does. */
    private void seed(String name, long date, int height, int width, int frames, int textures, int color) {
        ProjectInfo info = new ProjectInfo();
        info.setNameProject(name);
        info.setDate(new Date(date));
        info.setHeight(height);
        info.setWidth(width);
        info.setCountFrames(frames);
        info.setDelayMs(200);
        List<Frame> frameList = new ArrayList<>();
        for (int i = 1; i <= frames; i++) {
            Frame frame = new Frame();
            frame.setFrameNumber(i);
            // Frame i gets colour + i − 1, so frame 1 has exactly the given colour and later
            // frames differ; the arrays have height rows and width columns.
            frame.setFrame(fill(height, width, color + i - 1));
            frameList.add(frame);
        }
        ProjectInfoWithFrames withFrames = new ProjectInfoWithFrames();
        withFrames.setProjectInfo(info);
        withFrames.setFrames(frameList);
        List<Texture> textureList = new ArrayList<>();
        for (int i = 0; i < textures; i++) {
            Texture texture = new Texture();
            // Each texture gets a date and blue value offset by its index, so the textures differ
            // and their order can be checked.
            texture.setDate(new Date(date + i));
            texture.setTextureFrame(fill(2, 3, Color.rgb(10, 20, 30 + i)));
            textureList.add(texture);
        }
        // Inserts through a new repository, using the same call the app uses for a full project
        // with frames and textures.
        new ProjectRepository(app).insertProjectWithFramesAndTexture(new SerializableProject(textureList, withFrames));
    }

    private static int[][] fill(int rows, int columns, int color) {
        int[][] cells = new int[rows][columns];
        for (int[] r : cells) Arrays.fill(r, color);
        return cells;
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first zeroes the seconds and milliseconds left over from the current time, so
        // the instant falls exactly on the minute.
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private static PurchaseData purchaseData(String sku) {
        PurchaseData data = new PurchaseData();
        data.setSku(sku);
        return data;
    }

    /**
     * Builds a store purchase from its JSON form, with the given product id, a numeric purchase
     * state, acknowledged set to true, a fixed token and an empty signature.
     */
    private static Purchase purchase(String sku, int state) {
        try {
            return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                    + ",\"acknowledged\":true,\"purchaseToken\":\"t\"}", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
