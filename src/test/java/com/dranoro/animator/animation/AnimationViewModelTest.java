package com.dranoro.animator.animation;

import static com.dranoro.animator.animation.AnimationScreen.*;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import androidx.lifecycle.Observer;

import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.util.FrameComparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewModelTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    @Test
    public void framesAreNumberedByPlaceAfterMovesDeletesAndInserts() {
        long id = createProject("Count", Color.RED, Color.GREEN, Color.BLUE);
        AnimationViewModel model = new AnimationViewModel(RuntimeEnvironment.getApplication(), id, 0, 200);

        // Several places at once, both ways: the last frame to the front, then the second to the end.
        List<Frame> frames = load(model, 4);
        model.moveLeft(frames, 3, 0);
        model.moveRight(frames, 1, 3);
        assertEquals(Arrays.asList("1:ff0000ff", "2:ffff0000", "3:ff00ff00", "4:ffffffff"), numbered(frames));
        model.updateFrames(frames);
        settle("the moves", () -> frameColours(id).equals(numbered(frames)));

        // The first frame and then the last one go; the rest close up.
        List<Frame> left = load(model, 4);
        model.deleteFrame(left, 0);
        model.deleteFrame(left, 2);
        assertEquals(Arrays.asList("1:ffff0000", "2:ff00ff00"), numbered(left));
        settle("the deletes", () -> frameColours(id).equals(numbered(left)));

        // A new frame after the last one takes the next number and its size.
        List<Frame> grown = load(model, 2);
        model.insertEmptyFrame(grown, 1, id);
        assertEquals(Arrays.asList("1:ffff0000", "2:ff00ff00", "3:ffffffff"), numbered(grown));
        settle("the insert", () -> frameColours(id).equals(numbered(grown)));
        assertEquals(H, storedGrid(id, 3).length);
        assertEquals(W, storedGrid(id, 3)[0].length);
    }

    /** The project's frames as the database hands them over, once it holds this many, in number order. */
    private static List<Frame> load(AnimationViewModel model, int count) {
        AtomicReference<ProjectInfoWithFrames> seen = new AtomicReference<>();
        Observer<ProjectInfoWithFrames> observer = seen::set;
        model.getProjectInfoWithFrames().observeForever(observer);
        settle("the frames", () -> seen.get() != null && seen.get().getFrames().size() == count);
        model.getProjectInfoWithFrames().removeObserver(observer);
        List<Frame> frames = new ArrayList<>(seen.get().getFrames());
        frames.sort(new FrameComparator());
        return frames;
    }

    /** Each frame as "number:colour", in list order. */
    private static List<String> numbered(List<Frame> frames) {
        List<String> out = new ArrayList<>();
        for (Frame frame : frames) out.add(frame.getFrameNumber() + ":" + Integer.toHexString(frame.getFrame()[0][0]));
        return out;
    }
}
