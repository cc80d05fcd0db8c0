/*
 * Checks FrameComparator on five frames whose ids record their starting positions. Sorting must
 * order the frames by frame number, and the two frames numbered 1 must stay in input order, id 1
 * before id 3. Since Collections.sort is stable, that only needs compare to return 0 for equal
 * numbers. compare itself must return exactly -1, 1 or 0, not just any value of the right sign.
 */
package com.dranoro.animator.util;

import static org.junit.Assert.assertEquals;

import com.dranoro.animator.database.entity.Frame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameComparatorTest {

    @Test
    public void sortsByFrameNumberAndKeepsTiesInTheirOrder() {
        List<Frame> frames = new ArrayList<>();
        int[] numbers = {3, 1, 2, 1, 10};
        for (int i = 0; i < numbers.length; i++) {
            Frame frame = new Frame();
            frame.setFrameNumber(numbers[i]);
            frame.setIdFrame(i);
            frames.add(frame);
        }
        Collections.sort(frames, new FrameComparator());
        StringBuilder order = new StringBuilder();
        for (Frame frame : frames) order.append(frame.getFrameNumber()).append('#').append(frame.getIdFrame()).append(' ');
        assertEquals("1#1 1#3 2#2 3#0 10#4 ", order.toString());

        FrameComparator comparator = new FrameComparator();
        // After sorting, indexes 0 and 1 hold frame number 1, index 2 holds 2, index 3 holds 3 and
        // index 4 holds 10.
        assertEquals(-1, comparator.compare(frames.get(0), frames.get(2)));
        assertEquals(1, comparator.compare(frames.get(4), frames.get(3)));
        assertEquals(0, comparator.compare(frames.get(0), frames.get(1)));
    }
}
