/*
 * Shows palettes as a colour strip plus a name, either all palettes or only the non-reset ones, as
 * chosen by setSortMode. setmPalettesList stores the full list and builds the filtered
 * usersPalettes from it. Positions in onBindViewHolder and getItemCount refer to whichever list
 * the current mode selects. One palette id is tracked as selected: a preview tap or
 * setSelectedPalette updates it and redraws the old and new rows, and only the selected row shows
 * its edit and delete buttons. Delete, edit and rename taps go to an ItemEditListener with the
 * palette itself, and preview taps go to an ItemListener with the palette id.
 */
package com.dranoro.animator.painting.colordialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.util.ColorTools;
import com.dranoro.animator.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class PaletteListAdapter extends RecyclerView.Adapter<PaletteListAdapter.PaletteHolder> {
    private static final String TAG = "PaletteListAdapter";

    /**
     * getPalettePosition and getPaletteFromPosition index into this full list whatever the mode.
     */
    private List<Palette> mPalettesList;
    /**
     * Rebuilt on each setmPalettesList from the palettes whose isReset() is false, in their
     * original order. It is the list shown in MODE_USER.
     */
    private List<Palette> usersPalettes;

    private Context mContext;
    /**
     * Holds an id, not a position, so the selection stays valid when the mode switches lists. It
     * is 0 until something sets it.
     */
    private long selectPaletteId;

    private ItemListener mItemListener;
    private ItemEditListener itemEditListener;

    public void setItemEditListener(ItemEditListener itemEditListener) {
        this.itemEditListener = itemEditListener;
    }

    /**
     * setSortMode accepts only these two values, and getItemCount returns 0 for any other value.
     */
    private int sortMode = MODE_ALL;
    static public final int MODE_USER = 2430;
    static public final int MODE_ALL = 2431;

    public PaletteListAdapter(Context context) {
        mContext = context;
    }

    public void setmPalettesList(List<Palette> palettesList) {
        this.mPalettesList = palettesList;

        // A fresh list is built on each call, so no entries carry over from a previous list.
        usersPalettes = new ArrayList<>();
        for (Palette p : palettesList) {
            if (!p.isReset()) usersPalettes.add(p);
        }
        Log.d(TAG, "setPaletteList.size" + palettesList.size() + " usersPalettes.size" + usersPalettes.size());
        for (Palette p : palettesList) {
            Log.d(TAG, "palette: " + p.getIdPalette() + " name: " + p.getName() + " size: " + p.getColors().length);
        }
        notifyDataSetChanged();
    }

    public void setmItemListener(ItemListener itemListener) {
        this.mItemListener = itemListener;
    }

    @NonNull
    @Override
    public PaletteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.palette_item, parent, false);
        return new PaletteHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PaletteHolder holder, int position) {
        // Both branches wire the same listeners. They differ only in which list the position
        // indexes and how the previous selection's row is found.
        switch (sortMode) {
            case (MODE_ALL):
                Palette palette = mPalettesList.get(position);
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemListener != null) {
                            // Tapping the palette that is already selected does nothing, and all
                            // preview taps are ignored while no ItemListener is set.
                            if (selectPaletteId != palette.getIdPalette()) {
                                // The old row is looked up before selectPaletteId changes, because
                                // afterwards the lookup would find the new palette. In MODE_ALL,
                                // full-list positions match the rows shown.
                                int lastSelectPalettePosition = getPalettePosition(selectPaletteId);
                                mItemListener.onItemClick(mPalettesList.get(position).getIdPalette());
                                selectPaletteId = mPalettesList.get(position).getIdPalette();
                                // Both rows are rebound so the old one hides its buttons and the
                                // new one shows them. An id that is not found falls back to row 0.
                                notifyItemChanged(getPalettePosition(palette.getIdPalette()));
                                notifyItemChanged(lastSelectPalettePosition);
                            }
                        }
                    }
                });
                holder.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setItemEditListener must have been called before any of these buttons is
                        // tapped.
                        itemEditListener.onDelete(palette);
                    }
                });
                holder.setOnEditListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEditListener.onEdit(palette);
                    }
                });
                holder.setOnRenameListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEditListener.onRename(palette);
                    }
                });

                holder.bind(palette);
                break;
            case (MODE_USER):
                Palette userPalette = usersPalettes.get(position);
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mItemListener != null) {
                            if (selectPaletteId != userPalette.getIdPalette()) {
                                // In MODE_USER the rows come from usersPalettes, so positions are
                                // looked up there through getShownPosition and not in the full
                                // list.
                                int lastSelectPalettePosition = getShownPosition(selectPaletteId);
                                mItemListener.onItemClick(userPalette.getIdPalette());
                                selectPaletteId = userPalette.getIdPalette();
                                notifyItemChanged(getShownPosition(userPalette.getIdPalette()));
                                notifyItemChanged(lastSelectPalettePosition);
                            }
                        }
                    }
                });
                holder.setOnDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEditListener.onDelete(userPalette);
                    }
                });
                holder.setOnEditListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEditListener.onEdit(userPalette);
                    }
                });
                holder.setOnRenameListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemEditListener.onRename(userPalette);
                    }
                });

                holder.bind(userPalette);
                break;
        }
    }


    /**
     * Method support only MODE_USER and MODE_ALL
     *
     * @return count of list depend on choose mode
     */
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        switch (sortMode) {
            case MODE_USER:
                if (usersPalettes != null) {
                    return usersPalettes.size();
                } else return 0;
            case MODE_ALL:
                if (mPalettesList != null) {
                    return mPalettesList.size();
                } else return 0;
            default:
                return 0;
        }
    }

    public void setSortMode(int mode) {
        // An unknown mode leaves sortMode unchanged, but the list is still refreshed.
        switch (mode) {
            case (MODE_USER):
                this.sortMode = MODE_USER;
                break;
            case (MODE_ALL):
                this.sortMode = MODE_ALL;
                break;
            default:
                break;
        }
        Log.d(TAG, "setSortMode:" + mode);
        // The whole list rebinds because both the row count and the palette at each position
        // depend on the mode.
        notifyDataSetChanged();
    }

    class PaletteHolder extends RecyclerView.ViewHolder {
        private ImageView preview;
        private TextView name;
        private ImageButton edit;
        private ImageButton delete;
        private View.OnClickListener onClickListener;
        private View.OnClickListener onDeleteListener;
        private View.OnClickListener onEditListener;

        public void setOnEditListener(View.OnClickListener onEditListener) {
            this.onEditListener = onEditListener;
        }

        public void setOnDeleteListener(View.OnClickListener onDeleteListener) {
            this.onDeleteListener = onDeleteListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        private View.OnClickListener onRenameListener;

        public void setOnRenameListener(View.OnClickListener onRenameListener) {
            this.onRenameListener = onRenameListener;
        }

        public PaletteHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.palettePreview);
            name = itemView.findViewById(R.id.paletteName);
            delete = itemView.findViewById(R.id.delete);
            edit = itemView.findViewById(R.id.edit);
        }

        void bind(Palette palette) {
            // The item-tap listener is attached to the preview, so tapping the colour strip
            // selects a palette, while tapping the name triggers rename.
            preview.setImageBitmap(getBitmapFromArray(palette.getColors()));
            preview.setOnClickListener(onClickListener);
            name.setText(palette.getName());
            name.setOnClickListener(onRenameListener);
            delete.setOnClickListener(onDeleteListener);
            edit.setOnClickListener(onEditListener);
            // Reset palettes show a refresh icon on the delete button in place of the delete icon,
            // and the button still calls onDelete.
            if (palette.isReset()) {
                delete.setImageDrawable(ResourcesCompat
                        .getDrawable(mContext
                                .getResources(), R.drawable.ic_baseline_refresh_24, null));
            } else {
                delete.setImageDrawable(ResourcesCompat
                        .getDrawable(mContext
                                .getResources(), R.drawable.ic_baseline_delete_forever_24, null));
            }
            // The selected row gets a dark name background with white text and shows its edit and
            // delete buttons. Other rows get a white background with dark text and hide the
            // buttons. Both use 0.6 alpha.
            if (palette.getIdPalette() == selectPaletteId) {
                name.setBackgroundColor(ResourcesCompat.getColor(mContext
                        .getResources(), R.color.black_surface, null));
                name.setTextColor(ResourcesCompat.getColor(mContext
                        .getResources(), R.color.white, null));
                name.setAlpha(0.6f);
                delete.setVisibility(View.VISIBLE);
                edit.setVisibility(View.VISIBLE);
            } else {
                name.setBackgroundColor(ResourcesCompat.getColor(mContext
                        .getResources(), R.color.white, null));
                name.setTextColor(ResourcesCompat.getColor(mContext
                        .getResources(), R.color.black_surface, null));
                name.setAlpha(0.6f);
                delete.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
            }
        }

        Bitmap getBitmapFromArray(int[] array) {
            Log.d(TAG, "getBitmapFromArray size:" + array.length);
            int arrayLenght = array.length;

            // The colours are passed through ColorTools.sortPalette, so the strip order can differ
            // from the order in the palette.
            int[] sortedColors = ColorTools.ArrayListToIntArray(ColorTools.sortPalette(ColorTools.IntArrayToArrayList(array)));
            Log.d(TAG, "getBitmapFromArray sorted size:" + sortedColors.length);

            // one row holding all palette colours
            int[][] colorList = new int[1][arrayLenght];
            int arrayCount = 0;
            for (int i = 0; i < arrayLenght; i++) {
                colorList[0][i] = sortedColors[arrayCount];
                arrayCount++;
            }
            // Integer division toward a width of 300: 12 colours give a factor of 25, and 7
            // colours give 42 because the remainder is dropped.
            int sizeFactor = 300 / arrayLenght;
            Bitmap bitmap = UtilTools.frameToBitmap(colorList, sizeFactor);
            Log.d(TAG, "bitmap size h:" + bitmap.getHeight() + " w:" + bitmap.getWidth());
            return bitmap;
        }
    }

    public interface ItemEditListener {
        void onDelete(Palette palette);

        void onRename(Palette palette);

        void onEdit(Palette palette);
    }

    public interface ItemListener {
        void onItemClick(long id);

    }

    /**
     * Selection set from outside the list. It returns early if nothing changed and notifies the
     * previously and the newly selected rows.
     */
    void setSelectedPalette(long paletteId) {
        Log.d(TAG, "setSelectedPalette: " + paletteId);
        if (selectPaletteId == paletteId) return;
        // The old row is found in the list the current mode shows, so the rows redrawn match what
        // is on screen.
        int lastSelectPalettePosition = getShownPosition(selectPaletteId);
        selectPaletteId = paletteId;
        notifyItemChanged(getShownPosition(paletteId));
        notifyItemChanged(lastSelectPalettePosition);
    }

    /**
     * Like getPalettePosition, but an index into the list that the current mode shows.
     */
    int getShownPosition(long id) {
        return getPosition(sortMode == MODE_USER ? usersPalettes : mPalettesList, id);
    }

    /**
     * Scans the list linearly by id. It returns 0 when the id is absent or the list is null, so a
     * missing id redraws the first row instead of failing.
     */
    private static int getPosition(List<Palette> palettes, long id) {
        if (palettes != null) {
            for (int i = 0; i < palettes.size(); i++) {
                if (palettes.get(i).getIdPalette() == id) return i;
            }
        }
        return 0;
    }

    /**
     * Returns an index into the full list regardless of the current mode.
     */
    public int getPalettePosition(long id) {
        return getPosition(mPalettesList, id);
    }

    /**
     * Indexes the full list regardless of the current mode.
     */
    public Palette getPaletteFromPosition(int position) {
        return mPalettesList.get(position);
    }
}
