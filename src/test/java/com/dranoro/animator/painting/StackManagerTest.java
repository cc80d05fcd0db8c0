package com.dranoro.animator.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The undo history: snapshots kept as copies, repeats not kept, 55 at most, taken back newest first. */
@RunWith(RobolectricTestRunner.class)
public class StackManagerTest {

    /** An undo as the screen does it: pop, then the restored grid comes back as a push. */
    private static int undo(StackManager stack) {
        int[][] back = stack.pop();
        stack.push(back);
        return back[0][0];
    }

    @Test
    public void snapshotsAreCopiesRepeatsAreDroppedAndTheOldestGoPast55() {
        StackManager stack = new StackManager();
        int[][] grid = {{1}};
        stack.push(grid);
        stack.push(grid);
        assertTrue(stack.isEmpty());
        grid[0][0] = 2;
        stack.push(grid);
        grid[0][0] = 3;
        stack.push(grid);
        assertEquals(2, undo(stack));
        stack.push(new int[][]{{4}});
        assertEquals(2, undo(stack));
        assertEquals(1, undo(stack));
        assertTrue(stack.isEmpty());

        stack.clear();
        for (int k = 0; k < 60; k++) stack.push(new int[][]{{k}});
        for (int k = 58; k >= 5; k--) {
            assertFalse(stack.isEmpty());
            assertEquals(k, undo(stack));
        }
        assertTrue(stack.isEmpty());
    }
}
