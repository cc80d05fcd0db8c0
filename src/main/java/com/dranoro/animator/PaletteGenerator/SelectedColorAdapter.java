/*
 * Shows a read-only set of colors as swatches, each with a plus icon tinted with
 * ColorTools.getOppositeColor of its color, and reports a tapped color through
 * PaletteAdapter.onColorSelected. setPalette replaces the whole list with the given int array,
 * removes duplicates, sorts with ColorComparatorHUE and then refreshes every row. There is no
 * remove mode and no size limit here.
 */
package com.dranoro.animator.PaletteGenerator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.painting.PaletteAdapter;
import com.dranoro.animator.util.ColorComparatorHUE;
import com.dranoro.animator.util.ColorTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class SelectedColorAdapter extends RecyclerView.Adapter<SelectedColorAdapter.ColorHolder> {
    private final String TAG = "PaletteAdapter";

    public interface onColorSelected {
        public void select(int color);
    }

    /**
     * Typed with PaletteAdapter's listener interface, not the onColorSelected declared in this
     * class, so callers must pass a PaletteAdapter.onColorSelected.
     */
    private PaletteAdapter.onColorSelected colorSelected;
    private ArrayList<Integer> mPalette = new ArrayList<>();
    private Context mContext;

    
    public SelectedColorAdapter(Context context) {
        this.mContext = context;
    }

    public void setColorSelected(PaletteAdapter.onColorSelected colorSelected){
        this.colorSelected = colorSelected;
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

        holder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap with no listener set is ignored; otherwise any tap reports the color.
                if (colorSelected != null ) {

                    colorSelected.select(color);

                }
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




    public void setPalette(int[] palette){

        // Clearing first makes each call replace the previous colors instead of adding to them.
        mPalette.clear();
        int counter = 0;
        for (int i = 0; i < palette.length; i++) {
            mPalette.add(palette[i]);
            counter++;
        }
        Log.d(TAG, "setPalette( palette["+counter+"], selectedColor:"+0+")");
        // Removing duplicates loses order through the HashSet; the sort that follows puts the
        // colors back in a fixed order.
        removeDuplicateColor();
        sortPalette();
        notifyDataSetChanged();


    }

    /**
     * The listener is stored by setListener and attached to the swatch in bind, so it must be set
     * before bind runs.
     */
    class ColorHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener listener;
        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
        private ImageView colorview;
        private ImageView selection;
        private FrameLayout frame;
        private ImageView remove;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            colorview = (ImageView) itemView.findViewById(R.id.color);
            selection = (ImageView) itemView.findViewById(R.id.selection);
            frame = (FrameLayout) itemView.findViewById(R.id.frame);
            remove = itemView.findViewById(R.id.remove);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 4dp right margin: 2.75 gives 11px.
            int margin = (int) (4 * mContext.getResources().getDisplayMetrics().density); //(dp)
            // Leaves a gap only to the right of each swatch.
            params.setMargins(0, 0, margin, 0);
            // The icon is set once per holder, with a state of its own; bind only changes its tint.
            selection.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_baseline_add_24).mutate());
            // The remove icon stays hidden because this adapter has no remove mode.
            remove.setVisibility(View.GONE);

            frame.setLayoutParams(params);
        }

        void bind(Integer color) {

            colorview.setColorFilter(color);

            colorview.setOnClickListener(listener);
            Drawable d = selection.getDrawable();
            // The tint is set again on every bind because a holder is reused for other colors.
            DrawableCompat.setTint(d, ColorTools.getOppositeColor(color));
            selection.setVisibility(View.VISIBLE);

        }
    }

    public void sortPalette(){
        Log.d(TAG, "sortPalette()");
        // Sorts in place with ColorComparatorHUE and does not remove duplicates, which is why
        // setPalette dedupes first.
        Collections.sort(mPalette, new ColorComparatorHUE());
        notifyDataSetChanged();
    }

    private boolean isPalletContainsColor(int color) {
        for (Integer c : mPalette) {
            // c is unboxed against the int, so color values are compared.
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
            // Comparing with an int unboxes the element, so this finds the first index holding the
            // same color value, or returns -1 if there is none.
            if (mPalette.get(i) == color) {
                Log.d(TAG, "getColorPosition(" + color + ")=" + i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns whether duplicates were found; if so, the list is refilled in HashSet order, e.g.
     * three entries with one color repeated become two.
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
