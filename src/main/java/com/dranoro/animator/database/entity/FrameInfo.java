/*
 * Carries only a frame's id, order number and exceptions flag, so ProjectDAO.updateFrameInfo and
 * updateListFrameInfo write those two columns and leave the frame's grid alone.
 */
package com.dranoro.animator.database.entity;

import androidx.room.ColumnInfo;

// Класс для обновления нескольких столбцов в таблице
public class FrameInfo {
    /**
     * Room maps this class onto Frame by column name, so these names must match Frame's columns
     * exactly; id_frame selects the row to update.
     */
    @ColumnInfo(name = "id_frame")
    private long id_frame;

    @ColumnInfo(name = "frame_number")
    private int frame_number;

    /**
     * The field name differs from the column; the column name alone decides which Frame column is
     * written.
     */
    @ColumnInfo(name = "exceptions")
    private boolean exceptions_frame;

    public FrameInfo(long id_frame, int frame_number, boolean exceptions_frame) {
        this.id_frame = id_frame;
        this.frame_number = frame_number;
        this.exceptions_frame = exceptions_frame;
    }

    public long getId_frame() {
        return id_frame;
    }

    public void setId_frame(long id_frame) {
        this.id_frame = id_frame;
    }

    public int getFrame_number() {
        return frame_number;
    }

    public void setFrame_number(int frame_number) {
        this.frame_number = frame_number;
    }

    public boolean isExceptions_frame() {
        return exceptions_frame;
    }

    public void setExceptions_frame(boolean exceptions_frame) {
        this.exceptions_frame = exceptions_frame;
    }
}
