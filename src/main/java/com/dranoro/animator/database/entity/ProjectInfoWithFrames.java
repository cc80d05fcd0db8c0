/*
 * Bundles one ProjectInfo with its list of Frame objects as a single serializable value. The
 * fields are public, so callers can bypass the setters.
 */
package com.dranoro.animator.database.entity;

import java.io.Serializable;
import java.util.List;

public class ProjectInfoWithFrames implements Serializable {

    private static final long serialVersionUID = 1;

    public ProjectInfo mProjectInfo;
    /**
     * Serializing this object also writes the list and every Frame in it.
     */
    public List<Frame> mFrames;

    public ProjectInfo getProjectInfo() {
        return mProjectInfo;
    }

    public void setProjectInfo(ProjectInfo projectInfo) {
        mProjectInfo = projectInfo;
    }

    public List<Frame> getFrames() {
        return mFrames;
    }

    public void setFrames(List<Frame> frames) {
        mFrames = frames;
    }
}
