/*
 * Shows frames as a list of scaled thumbnails with their frame numbers and keeps one frame marked
 * as selected. setFrameList stores the list and derives one scale factor from the first frame's
 * grid size, and every holder uses that factor in bind. A tap on a thumbnail runs the listener
 * made in onBindViewHolder. That listener first moves the selected flag through setSelectedFrame,
 * then reports the position to the ItemListener if one is set. Selected frames are drawn fully
 * opaque with a green number, and the others at half alpha.
 */
package com.dranoro.animator.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.util.UtilTools;

import java.util.List;

public class SettingsRecyclerAdapter extends RecyclerView.Adapter<SettingsRecyclerAdapter.SettingsHolder> {

    private ItemListener mItemListener;
    private LayoutInflater mLayoutInflater;
    private List<Frame> mFrameList;
    /**
     * Computed once per list from the first frame and applied unchanged to every frame's
     * thumbnail.
     */
    private int mSizeFactorBitmap;
    private Context mContext;

    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }

    public interface ItemListener {
        void onItemClick(int position);
    }

    public SettingsRecyclerAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setFrameList(List<Frame> frameList) {
        this.mFrameList = frameList;
        // The list must not be empty. The dimensions come from frame 0, its row count and its
        // first row's length, with 200 passed as the target to calculateSizeFactorBitmap.
        mSizeFactorBitmap = UtilTools.calculateSizeFactorBitmap(frameList.get(0).getFrame().length,
                frameList.get(0).getFrame()[0].length,200);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SettingsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.settings_item, parent, false);
        return new SettingsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsHolder holder, int position) {
        Frame frame = mFrameList.get(position);
        // A new listener is made on each bind and captures this position. The holder only hands it
        // to the thumbnail inside bind, so it must be set before bind runs.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flags are updated before the callback runs, so the listener
                // already sees this frame marked.
                setSelectedFrame(position);
                if (mItemListener!=null) {
                    mItemListener.onItemClick(position);
                }
            }
        });
        holder.bind(frame);
    }

    @Override
    public int getItemCount() {
        if (mFrameList != null) {
            return mFrameList.size();
        } else return 0;
    }

    /**
     * Only rows whose selected flag actually changes get notifyItemChanged. If position matches no
     * index, the last frame is marked selected and no notification is sent for it.
     */
    void setSelectedFrame(int position) {
        boolean positionNotFound = true;
        for (int i = 0; i < mFrameList.size(); i++) {
            if (i == position) {
                mFrameList.get(i).setSelected(true);
                notifyItemChanged(i);
                positionNotFound = false;
            } else if (mFrameList.get(i).isSelected()) {
                mFrameList.get(i).setSelected(false);
                notifyItemChanged(i);
            }
        }
        if (positionNotFound) {
            mFrameList.get(mFrameList.size()-1).setSelected(true);
        }
    }

    class SettingsHolder extends RecyclerView.ViewHolder {

        private ImageView imagebitmap;
        private TextView number;
        private Bitmap mBitmap;
        private View.OnClickListener mOnClickListener;

        public void setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        public SettingsHolder(@NonNull View itemView) {
            super(itemView);
            number = itemView.findViewById(R.id.number_settings);
            imagebitmap = itemView.findViewById(R.id.bitmap);
        }

        /**
         * The thumbnail is rebuilt from the frame grid on every bind, using the adapter-wide scale
         * factor.
         */
        void bind(Frame frame) {
            mBitmap = UtilTools.frameToBitmap(frame.getFrame(), mSizeFactorBitmap);
            imagebitmap.setImageBitmap(mBitmap);
            number.setText(String.valueOf(frame.getFrameNumber()));
            imagebitmap.setOnClickListener(mOnClickListener);
            if (frame.isSelected()) {
                imagebitmap.setAlpha(1f);
                number.setTextColor(ResourcesCompat.getColor(mContext.getResources(),
                        R.color.basic_green, null));
            } else {
                imagebitmap.setAlpha(0.5f);
                number.setTextColor(ResourcesCompat.getColor(mContext.getResources(),
                        R.color.black_surface, null));
            }
        }

    }
}
