/*
 * Keeps an editable list of palette colors and shows each one as a swatch in a RecyclerView.
 * Colors come in through setPalette, which copies a Palette's colors, drops duplicates and sorts
 * them, or through addColors, which puts one color at the front until ColorTools.MAX_PALETTE_SIZE
 * is reached. A tap removes a swatch only while remove mode is on. A long press outside remove
 * mode reports the color through onColorSelected. Adds, removals and setPalette report the list's
 * validity through onPaletteValid. getPalette writes the current list back into the Palette passed
 * to setPalette, so setPalette must be called first.
 */
package com.dranoro.animator.PaletteGenerator;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.util.ColorTools;

import java.util.ArrayList;
import java.util.HashSet;

public class PalettePreviewAdapter extends RecyclerView.Adapter<PalettePreviewAdapter.ColorHolder> {


    private final String TAG = "PalettePreviewAdapter";
    public interface onColorSelected {
        public void select(int color);
    }

    public interface onPaletteValid {
        public void isValid(boolean isValid);
    }
    private onColorSelected colorSelected;
    private onPaletteValid onPaletteValid;
    /**
     * Working copy of the colors; an index in this list is the adapter position of that swatch.
     */
    private ArrayList<Integer> mPalette = new ArrayList<>();
    private Context mContext;
    private boolean removeMode = false;
    /**
     * The Palette given to setPalette; getPalette writes into this object rather than building a
     * new one.
     */
    private Palette palette;
    /**
     * Built once in the constructor, so each over-limit add shows the same Toast instance.
     */
    private Toast maxSizeToast;

    public PalettePreviewAdapter(Context context) {
        this.mContext = context;
        maxSizeToast = Toast.makeText(context,R.string.max_color_palette, Toast.LENGTH_LONG);
        maxSizeToast.setGravity(Gravity.CENTER|Gravity.CLIP_HORIZONTAL,0,0);
    }

    public void setColorSelected(onColorSelected colorSelected){
        this.colorSelected = colorSelected;
    }

    public void setOnPaletteValid(onPaletteValid onPaletteValid){
        this.onPaletteValid = onPaletteValid;
    }



    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View itemView = inflater.inflate(R.layout.color_item, parent, false);
        return new ColorHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, final int position) {
        final Integer color = mPalette.get(position);
        Log.d(TAG, "onBindViewHolder("+position+") color "+color);
        holder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless remove mode is on and a selection listener has been set.
                if (colorSelected != null && removeMode ) {

                    // The bound position can be stale once earlier removals shift the list, so the
                    // color is looked up again; e.g. after the item at 0 is removed, the color
                    // bound at 2 now sits at 1.
                    int position = getColorPosition(color);
                    if(position!= -1){

                        Log.d("TAG", "onBindViewHolder remove position:" + getColorPosition(color.intValue()));
                        mPalette.remove(position);
                        notifyItemRemoved(position);
                        if(onPaletteValid!=null){
                            onPaletteValid.isValid(isValid());
                        }
                    }

                }
            }
        });

        holder.setLongListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Outside remove mode a long press selects the color, which relies on
                // setColorSelected having been called; returning false leaves the event
                // unconsumed.
                if (!removeMode)
                    colorSelected.select(color);
                return false;
            }
        });

        holder.bind(color);
    }

    @Override
    public int getItemCount() {
        if (mPalette != null) {
            return mPalette.size();
        } else return 0;
    }

    public void addColors(int color) {
        if (mPalette.size() < ColorTools.MAX_PALETTE_SIZE) {
            Log.d(TAG, "addColors: " + color);

            // New colors go to index 0 so they appear first; at the limit the color is dropped and
            // the toast is shown, and the validity callback fires in both cases.
            mPalette.add(0, color);
            notifyItemInserted(0);
        } else {
            Log.d(TAG, "Max color reached");
            maxSizeToast.show();
        }
        if(onPaletteValid!=null){
            onPaletteValid.isValid(isValid());
        }
    }
    /**
     * Expects oldColor to be in the list, since the index from getColorPosition goes straight to
     * set; the color is replaced in place, with no dedupe or sort.
     */
    public void replaceColor(int oldColor,int newColor){
        int position = getColorPosition(oldColor);
        mPalette.set(position,newColor);
        notifyItemChanged(position);
    }

    public void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
        // Rebinds every row so that bind can show or hide each remove icon.
        notifyDataSetChanged();
    }

    public boolean getRemoveMode() {
        return removeMode;
    }

    public void setPalette(Palette palette) {
        this.palette = palette;
        int counter = 0;
        // Appends to whatever the list already holds; duplicates are dropped afterwards.
        for (int i = 0; i < palette.getColors().length; i++) {
            mPalette.add(palette.getColors()[i]);
            counter++;
        }
        Log.d(TAG, "setPalette( palette["+counter+"])");
        removeDuplicateColor();
        sortPalette();
        notifyDataSetChanged();
        if(onPaletteValid!=null){
            onPaletteValid.isValid(isValid());
        }
    }

    /**
     * Valid means 1 to 256 colors, so an empty list fails and so does a list of 257.
     */
    public boolean isValid() {
         return mPalette.size()>0 && mPalette.size()<257;
    }

    /**
     * Holds the listeners set in onBindViewHolder until bind attaches them to the swatch, so
     * setListener and setLongListener must run before bind.
     */
    class ColorHolder extends RecyclerView.ViewHolder {


        private View.OnClickListener listener;
        private View.OnLongClickListener longListener;
        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
        public void setLongListener(View.OnLongClickListener listener) {
            this.longListener = listener;
        }

        private ImageView colorview;
        private ImageView remove;
        private ImageView selection;
        private FrameLayout frame;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            remove = (ImageView) itemView.findViewById(R.id.remove);
            colorview = (ImageView) itemView.findViewById(R.id.color);
            selection = (ImageView) itemView.findViewById(R.id.selection);
            frame = (FrameLayout) itemView.findViewById(R.id.frame);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 5dp: density 1.5 gives 7px, 2.75 gives 13px.
            int margin = (int) (5 * mContext.getResources().getDisplayMetrics().density); //(dp)
            // The selection overlay is never shown in this adapter.
            selection.setVisibility(View.GONE);
            params.setMargins(0, margin, 0, margin);
            frame.setLayoutParams(params);
        }

        void bind(Integer color) {
            colorview.setColorFilter(color);
            colorview.setOnClickListener(listener);
            colorview.setOnLongClickListener(longListener);
            if(removeMode) remove.setVisibility(View.VISIBLE);
            else remove.setVisibility(View.GONE);

        }
    }

    public void sortPalette(){
        Log.d(TAG, "sortPalette()");
        // HashSet does not keep order, so duplicates are removed before the sort that fixes the
        // order.
        removeDuplicateColor();
        ArrayList<Integer> sorted =  ColorTools.sortPalette(mPalette);
        // The sorted result is copied back so the same list object stays in use.
        mPalette.clear();
        mPalette.addAll(sorted);
        notifyDataSetChanged();
    }

    public Palette getPalette() {
        int[] colors = ColorTools.ArrayListToIntArray(mPalette);
        palette.setColors(colors);
        return palette;
    }

    public boolean isPalletContainsColor(int color) {
        for (Integer c : mPalette) {
            // c is unboxed against the int, so values are compared rather than Integer identity.
            if (c == color) {
                Log.d(TAG, "isPalletContainsColor(" + color + ")= true");
                return true;
            }
        }
        Log.d(TAG, "isPalletContainsColor(" + color + ")= false");
        return false;
    }

    private int getColorPosition(int color) {
        for (int i = 0; i < mPalette.size(); i++) {
            // Comparing with an int unboxes the element, so equal colors match even when they are
            // different Integer objects.
            if (mPalette.get(i) == color) {
                Log.d(TAG, "getColorPosition(" + color + ")=" + i);
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns whether duplicates were found; if so, the list is rebuilt in HashSet order, e.g.
     * [red, blue, red] becomes two entries in unspecified order.
     */
    private boolean removeDuplicateColor() {
        HashSet<Integer> set = new HashSet<>();
        set.addAll(mPalette);
        if (mPalette.size() != set.size()) {
            mPalette.clear();
            mPalette.addAll(set);
            Log.d(TAG, "removeDuplicateColor: found duplicates");
            return true;
        } else {
            Log.d(TAG, "removeDuplicateColor: not found duplicates");
            return false;
        }

    }
}
