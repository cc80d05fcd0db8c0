/*
 * Shows a palette's colors in a RecyclerView and keeps a working list of them in step with a
 * Palette entity. setPalette loads the entity's colors, deduplicated and sorted, and the holders
 * draw each swatch and mark the selected one. Taps and long presses pass the color to the
 * registered callbacks, which answer by calling setSelectedColor or deleteColor. Those calls
 * change the list, write it back into the entity through sync and then notify the view, so the
 * list, the entity and mSelectedColor are shared state.
 */
package com.dranoro.animator.painting;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.util.ColorTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ColorHolder> {
    private final String TAG="PaletteAdapter";

    /**
     * Working copy of the colors that the rows display; the entity's array is rewritten from it by
     * sync and getPalett.
     */
    private ArrayList<Integer> mPalette=new ArrayList<>();
    private Context mContext;
    /**
     * The row whose color equals this value shows the selection marker; it is compared by value,
     * so it identifies a color, not a position.
     */
    private int mSelectedColor;

    private Toast maxColorToast;

    public PaletteAdapter(Context context){
        this.mContext=context;
        // Built once and reused, so repeated attempts past the size limit reshow the same toast.
        maxColorToast=Toast.makeText(mContext,R.string.max_color_palette,Toast.LENGTH_LONG);
        maxColorToast.setGravity(Gravity.CENTER | Gravity.CLIP_HORIZONTAL,0,0);
    }

    /**
     * setSelectedColor calls this without a null check, so it must be registered before a new
     * color can be added.
     */
    private onColorAdd onColorAdd;
    public void setOnColorAdd(PaletteAdapter.onColorAdd onColorAdd) {
        this.onColorAdd = onColorAdd;
    }
    public interface onColorAdd{
        void addColor(int color);
    }

    private onColorDelete onColorDelete;
    public void setOnColorDelete(PaletteAdapter.onColorDelete onColorDelete) {
        this.onColorDelete = onColorDelete;
    }
    public interface onColorDelete{
        void delete(int color);
    }

    private onPaletteChange onPaletteChange;
    public void setOnPaletteChange(PaletteAdapter.onPaletteChange onPaletteChange) {
        this.onPaletteChange = onPaletteChange;
    }
    public interface onPaletteChange{
        void change(Palette palette);
    }

    /**
     * deleteColor calls this without a null check when it moves the selection after removing the
     * selected color.
     */
    private PaletteAdapter.onColorSelected colorSelected;
    public void setColorSelected(PaletteAdapter.onColorSelected colorSelected) {
        this.colorSelected = colorSelected;
    }
    public interface onColorSelected{
        void select(int color);
    }

    /**
     * Receives the selection that was current before a rejected add, so the caller can fall back
     * to it.
     */
    private onMaxColorReach onMaxColorReach;
    public void setOnMaxColorReach(PaletteAdapter.onMaxColorReach onMaxColorReach) {
        this.onMaxColorReach = onMaxColorReach;
    }
    public interface onMaxColorReach{
        void maxColor(int color);
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.color_item,parent,false);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, final int position) {
        // The color is captured at bind time, so the listeners below report the color this row
        // showed when it was last bound.
        final Integer color=mPalette.get(position);

        holder.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSelected!=null){
                    colorSelected.select(color);
                }
            }
        });

        holder.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the last remaining color cannot be deleted
                if (onColorDelete != null && mPalette.size()!=1) {
                    Log.d(TAG,"onLongClick().position: "+position);
                    onColorDelete.delete(color);
                }
                return true;
            }
        });
        // Listeners are stored before bind so that bind attaches the ones made for this color.
        holder.bind(color);
    }

    @Override
    public int getItemCount() {
        return mPalette!=null?mPalette.size():0;
    }

    /**
     * Entity backing the list; null until the first setPalette, and while it is null
     * setSelectedColor never adds a color.
     */
    private Palette palett;
    public void setPalette(Palette palette) {
        // Same id and same colors keeps the current list and only takes the new name; any other
        // palette replaces the list.
        if (isPaletteSame(palette)) {
            palett.setName(palette.getName());
            Log.d(TAG, "old setPalette");
        }
        else {
            // Clearing palett first keeps isPaletteSame from matching the old entity while the
            // list is rebuilt.
            mPalette.clear();
            palett=null;
            int i=0;
            for (int j = 0; j < palette.getColors().length; j++) {
                mPalette.add(palette.getColors()[j]);
                i+=1;
            }

            // The first color of the incoming array becomes the selection, so an empty color array
            // throws here.
            this.mSelectedColor=palette.getColors()[0];
            // For example, colors {red, blue, red} with id 3 become {red, blue} before sorting,
            // while the entity keeps its three-element array.
            removeDuplicateColor();
            sortPalette();
            notifyDataSetChanged();
            palett=palette;
            Log.d(TAG, "new setPalette( palette["+i+"], selectedColor:"+mSelectedColor+")");
        }
    }

    public void setSelectedColor(int selectedColor) {
        int oldSelectedColor=mSelectedColor;
        // -1 means no color is requested and leaves the current selection unchanged.
        if (selectedColor==-1){
          return;
        }
        if (isPalletContainsColor(selectedColor)){
            // Both old and new rows are redrawn so the marker moves from one to the other.
            int oldPosition=getColorPosition(mSelectedColor);
            int newPosition=getColorPosition(selectedColor);
            this.mSelectedColor = selectedColor;
            notifyItemChanged(oldPosition);
            notifyItemChanged(newPosition);
            Log.d(TAG, "setSelectedColor("+selectedColor+ ") exist, select; notify 1:"+oldPosition+ " notify 2:"+newPosition);
        }
        else{
            // a palette holds at most 256 colors
            if (palett!=null && mPalette.size()<ColorTools.MAX_PALETTE_SIZE) {
                // A new color goes to the end of the list without sorting, so it shows last until
                // sortPalette runs.
                mPalette.add(selectedColor);
                this.mSelectedColor = selectedColor;
                sync();
                // The entity is synced before the callbacks so that they see the list with the new
                // color.
                onPaletteChange.change(palett);
                onColorAdd.addColor(selectedColor);
                Log.d(TAG, "setSelectedColor(" + selectedColor + ") not exist, add");
                notifyItemChanged(getColorPosition(selectedColor));
                notifyDataSetChanged();
            }else if (palett!=null) {
                maxColorToast.show();
                onMaxColorReach.maxColor(oldSelectedColor);
            }
        }
    }

    private void sync(){
        Log.d(TAG, "sync()");
        // Replaces the entity's color array with the current list order.
        palett.setColors(ColorTools.ArrayListToIntArray(mPalette));
    }

    private boolean isPaletteSame(Palette palette) {
        if (palett==null){
            return false;
        }
        // Compares against the entity's stored array, which sync and getPalett keep equal to the
        // displayed list.
        return palette.getIdPalette()==palett.getIdPalette() && Arrays.equals(palette.getColors(), palett.getColors());
    }

    public void sortPalette(){
        Log.d(TAG, "sortPalette()");
    // Duplicates are dropped first because the HashSet step scrambles the order, which the sort
    // then restores.
    removeDuplicateColor();
    ArrayList<Integer> sorted= ColorTools.sortPalette(mPalette);
    mPalette.clear();
    mPalette.addAll(sorted);
    notifyDataSetChanged();
    }

    /**
     * Integer elements are unboxed for the comparison, so the match is by numeric value.
     */
    public boolean isPalletContainsColor(int color){
        for (Integer c:mPalette) {
            if (c==color){
                Log.d(TAG, "isPalletContainsColor("+color+")= true");
                return true;
            }
        }
        Log.d(TAG, "isPalletContainsColor("+color+")= false");
        return false;
    }

    /**
     * Returns the first matching index, or -1 when the color is absent.
     */
    public int getColorPosition(int color){
        for (int i=0;i<mPalette.size(); i++){
            if (mPalette.get(i)==color){
                return i;
            }
        }
        return -1;
    }

    private boolean removeDuplicateColor(){
        HashSet<Integer> uniqueColors = new HashSet<Integer>();
        uniqueColors.addAll(mPalette);
        if (mPalette.size()!= uniqueColors.size()){
            mPalette.clear();
            // The set holds each color once but does not keep the list's order.
            mPalette.addAll(uniqueColors);
            Log.d(TAG,"removeDuplicateColor: found duplicates");
            return true;
        }
        else {
            Log.d(TAG,"removeDuplicateColor: not found duplicates");
            return false;
        }
    }


    public void deleteColor(int color){
        Log.d(TAG,"deleteColor("+color+")");
        if (isPalletContainsColor(color)){
            int index = getColorPosition(color);
            Log.d(TAG,"deleteColor.position "+index);
            // remove(int) takes an index here, not the color value, because index is an int.
            mPalette.remove(index);
            sync();
            notifyItemRemoved(index);

            // Only the selected color needs a replacement; deleting another color leaves the
            // selection in place.
            if (color==mSelectedColor){
                Log.d(TAG,"deleteColor.color==mSelectedColor");
                // The color that slid into the removed slot is selected; if the last slot was
                // removed, the previous one is. For example, deleting the selected C from [A, B,
                // C] gives index 2 and size 2, so B is selected.
                if (index<mPalette.size()){
                    setSelectedColor(mPalette.get(index));
                    notifyDataSetChanged();
                    colorSelected.select(mSelectedColor);
                    onPaletteChange.change(palett);
                }else {
                    // The long-click guard keeps at least one color, so index-1 points at an
                    // existing entry for deletions started from a row.
                    setSelectedColor(mPalette.get(index-1));
                    notifyDataSetChanged();
                    colorSelected.select(mSelectedColor);
                    onPaletteChange.change(palett);
                }
            }
        }
    }

    public Palette getPalett() {
        if (palett!=null) {
            // Writes the displayed list into the entity before returning it, so callers get the
            // current colors and order.
            palett.setColors(ColorTools.ArrayListToIntArray(mPalette));
            return palett;
        }else {
            return null;
        }
    }

   class ColorHolder extends RecyclerView.ViewHolder {
        private View.OnClickListener listener;
        private View.OnLongClickListener longClickListener;

        private ImageView colorview;
        private ImageView selection;
        private FrameLayout frame;
        private ImageView remove;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            colorview = itemView.findViewById(R.id.color);
            selection = itemView.findViewById(R.id.selection);
            frame=itemView.findViewById(R.id.frame);
            remove=itemView.findViewById(R.id.remove);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // 4dp: at density 2.75 the margin is 11 px.
            int margin=(int) (mContext.getResources().getDisplayMetrics().density*4);

            // The margin goes below the swatch in landscape and to its right in portrait; any
            // other orientation leaves no margin.
            switch (mContext.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    params.setMargins(0,0,0,margin);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    params.setMargins(0,0,margin,0);
                    break;
            }
            // The remove icon in the layout is never shown by this adapter.
            remove.setVisibility(View.GONE);
            frame.setLayoutParams(params);
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        public void setLongClickListener(View.OnLongClickListener longClickListener) {
            this.longClickListener = longClickListener;
        }

        void bind(final Integer color){
            colorview.setColorFilter(color);
            colorview.setOnClickListener(listener);
            colorview.setOnLongClickListener(longClickListener);
            // Unboxes color, so the check compares values rather than Integer references.
            if (color== mSelectedColor) {
                Log.d(TAG, "bind color: " + color + " == selectedColor position:" + getColorPosition(color));
                // The marker is tinted with the swatch's opposite color so it stays visible on any
                // swatch.
                DrawableCompat.setTint(selection.getDrawable(), ColorTools.getOppositeColor(color));
                selection.setVisibility(View.VISIBLE);
            }
            else {
                Log.d(TAG, "bind color: " + color + " != selectedColor position:" + getColorPosition(color));
                selection.setVisibility(View.GONE);
            }
        }
    }
}
