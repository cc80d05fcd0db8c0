package com.dranoro.animator.painting;

import static com.dranoro.animator.painting.PaintingSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.TestSupport;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.ProjectRepository;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.Texture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** Select and paste: textures copied from the grid, shown in recycler_texture, changed, pasted and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TexturesTest {

    private static final int A = PALETTE[2];
    private static final int B = PALETTE[4];

    private ActivityController<a_painting> screen;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void closeScreen() {
        close(screen);
    }

    private static List<Texture> textures(long id, Predicate<List<Texture>> accept) {
        return await("textures", new ProjectRepository(app()).getAllTextureByIdProject(id), accept);
    }

    private static int[][] frameWithTwoPatterns() {
        return cells(lines(
                "................",
                "................",
                "................",
                "................",
                "................",
                ".....#*#........",
                ".....*#*........",
                "................",
                "................",
                "................",
                "................",
                "................",
                ".#**............",
                ".###............",
                "................",
                "................"), A, B);
    }

    @Test
    public void selectCopiesTexturesThatArePastedRotatedMirroredAndDeleted() {
        ProjectInfoWithFrames project = newProject("textures", 16, 16, frameWithTwoPatterns());
        long id = project.getProjectInfo().getIdProject();
        screen = open(project);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        press(a.findViewById(R.id.ib_select_tool));
        // A selection of white cells only copies nothing.
        stroke(grid, 16, 16, new int[]{0, 9}, new int[]{2, 12}, new int[]{4, 15});
        stroke(grid, 16, 16, new int[]{4, 4}, new int[]{6, 6}, new int[]{7, 8});
        textures(id, list -> list.size() == 1);
        stroke(grid, 16, 16, new int[]{11, 0}, new int[]{13, 2}, new int[]{14, 4});
        List<Texture> two = textures(id, list -> list.size() == 2);
        assertEquals(Arrays.deepToString(new int[][]{{A, B, B}, {A, A, A}}), Arrays.deepToString(two.get(0).getTextureFrame()));
        assertEquals(Arrays.deepToString(new int[][]{{A, B, A}, {B, A, B}}), Arrays.deepToString(two.get(1).getTextureFrame()));
        TestSupport.waitFor("textures shown", () -> shown.getAdapter().getItemCount() == 2);
        assertTrue(a.findViewById(R.id.copy_box).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1/2", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.number)).getText().toString());

        press(a.findViewById(R.id.ib_paste));
        tapCell(grid, 16, 16, 10, 10);
        press(a.findViewById(R.id.ib_paste));
        press(a.findViewById(R.id.ib_rotate));
        textures(id, list -> list.get(0).getTextureFrame().length == 3);
        press(a.findViewById(R.id.ib_mirror));
        List<Texture> changed = textures(id, list -> list.get(0).getTextureFrame()[1][0] == B);
        assertEquals(Arrays.deepToString(new int[][]{{A, A}, {B, A}, {B, A}}), Arrays.deepToString(changed.get(0).getTextureFrame()));
        press(a.findViewById(R.id.ib_paste));
        tapCell(grid, 16, 16, 15, 15);

        // A swipe up in the list selects the second texture, which is pasted, then deleted.
        press(a.findViewById(R.id.ib_paste));
        swipeUp(shown);
        press(a.findViewById(R.id.ib_paste));
        tapCell(grid, 16, 16, 3, 15);
        press(a.findViewById(R.id.ib_paste));
        press(a.findViewById(R.id.ib_delete));
        dialog(a, "deleteDialog").requireView().findViewById(R.id.submit).performClick();
        List<Texture> left = textures(id, list -> list.size() == 1);
        assertEquals(Arrays.deepToString(new int[][]{{A, A}, {B, A}, {B, A}}), Arrays.deepToString(left.get(0).getTextureFrame()));
        TestSupport.waitFor("one texture shown", () -> shown.getAdapter().getItemCount() == 1);
        press(a.findViewById(R.id.ib_paste));
        tapCell(grid, 16, 16, 3, 6);

        String expected = lines(
                "....##..........",
                "....*#......#*#.",
                "....*#......*#*.",
                "................",
                "................",
                ".....#*#........",
                ".....*#*........",
                "................",
                ".......#**......",
                ".......###......",
                "................",
                "................",
                ".#**.........##.",
                ".###.........*#.",
                ".............*#.",
                "................");
        assertEquals(expected, art(grid.getColorList(), A, B));
        screen.pause();
        load(id, p -> Arrays.deepEquals(sorted(p).get(0).getFrame(), cells(expected, A, B)));
    }

    /** A slow finger drag up the list by one item, so the next texture settles in view. */
    private static void swipeUp(RecyclerView list) {
        int slop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() - 1;
        long down = SystemClock.uptimeMillis();
        send(list, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(list, down, down + 1000, MotionEvent.ACTION_MOVE, x, y - slop - list.getHeight());
        send(list, down, down + 2000, MotionEvent.ACTION_UP, x, y - slop - list.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void copiesPast44ShowHowManyRemainAndPast50AreRefused() throws Exception {
        ProjectInfoWithFrames project = newProject("limits", 16, 16, frameWithTwoPatterns());
        long id = project.getProjectInfo().getIdProject();
        ProjectRepository repository = new ProjectRepository(app());
        long then = System.currentTimeMillis() - 100_000;
        for (int k = 0; k < 43; k++) {
            Texture texture = new Texture();
            texture.setProjectInfoID(id);
            texture.setDate(new Date(then + k));
            texture.setTextureFrame(new int[][]{{A, B}, {B, A}});
            repository.insertTexture(texture);
        }
        textures(id, list -> list.size() == 43);
        screen = open(project);
        a_painting a = screen.get();
        PixelGird grid = grid(a);
        RecyclerView shown = a.findViewById(R.id.recycler_texture);
        TestSupport.waitFor("43 textures shown", () -> shown.getAdapter().getItemCount() == 43);
        press(a.findViewById(R.id.ib_select_tool));
        String[] toasts = {null, "Textures left: 5", "Textures left: 4", "Textures left: 3", "Textures left: 2",
                "Textures left: 1", "Textures left: 0"};
        for (int k = 0; k < toasts.length; k++) {
            stroke(grid, 16, 16, new int[]{4, 4}, new int[]{6, 6}, new int[]{7, 8});
            assertEquals(toasts[k], ShadowToast.getTextOfLatestToast());
            int count = 44 + k;
            textures(id, list -> list.size() == count);
            TestSupport.waitFor(count + " textures shown", () -> shown.getAdapter().getItemCount() == count);
        }
        stroke(grid, 16, 16, new int[]{4, 4}, new int[]{6, 6}, new int[]{7, 8});
        assertEquals("No room for more textures: delete one first.", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals(50, textures(id, list -> true).size());
    }
}
