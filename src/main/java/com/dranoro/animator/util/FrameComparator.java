/*
 * Orders Frame objects by ascending getFrameNumber(); equal numbers compare as 0, so a stable sort
 * such as Collections.sort keeps their existing relative order.
 */
package com.dranoro.animator.util;

import com.dranoro.animator.database.entity.Frame;

import java.util.Comparator;

public class FrameComparator implements Comparator<Frame> {

    @Override
    public int compare(Frame frame1, Frame frame2) {

        if (frame1.getFrameNumber() == frame2.getFrameNumber()) {
            return 0;
        } else if (frame1.getFrameNumber() > frame2.getFrameNumber()) {
            return 1;
        } else {
            return -1;
        }
    }
}
