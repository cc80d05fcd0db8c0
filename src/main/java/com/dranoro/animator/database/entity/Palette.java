/*
 * Room row for a colour palette in the palette table: generated id, date, colour list, name, a
 * mutability flag, a reset flag and a reset index. The colors column carries a named index.
 */
package com.dranoro.animator.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

@Entity(tableName = "palette", indices = {@Index(value = "colors", name = "index_id_colors")})
public class Palette {

    // With autoGenerate, a palette inserted while this is 0 receives a new id.
    // ProjectDAO.insertPalette uses the default ABORT strategy, so reusing an existing id throws.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id_palette")
    private long mIdPalette;

    @ColumnInfo(name = "palette_date")
    private Date mDate;

    // Indexed under the name index_id_colors; Room stores int[] only through a registered type
    // converter, and the same holds for the Date field.
    @ColumnInfo(name = "colors")
    private int[] mColors;

    @ColumnInfo(name = "name_palette")
    private String mName;

    // The column name differs from the field. ProjectDAO's getAllMutablePalette selects rows where
    // this holds 1 and getAllImmutablePalette those where it holds 0.
    @ColumnInfo(name = "inMutable")
    private boolean isMutable;

    @ColumnInfo(name = "reset_palette")
    private boolean isReset;

    // An integer stored with the palette, separate from the id; nothing in this class ties its
    // value to ImmutablePaletteColors.
    @ColumnInfo(name = "reset_index")
    private int mResetIndex;

    public Palette() {
    }

    public long getIdPalette() {
        return mIdPalette;
    }

    public void setIdPalette(long idPalette) {
        this.mIdPalette = idPalette;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        this.mDate = date;
    }

    public int[] getColors() {
        return mColors;
    }

    public void setColors(int[] colors) {
        this.mColors = colors;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isMutable() {
        return isMutable;
    }

    public void setMutable(boolean mutable) {
        isMutable = mutable;
    }

    public boolean isReset() {
        return isReset;
    }

    public void setReset(boolean reset) {
        isReset = reset;
    }

    public int getResetIndex() {
        return mResetIndex;
    }

    public void setResetIndex(int resetIndex) {
        mResetIndex = resetIndex;
    }
}
