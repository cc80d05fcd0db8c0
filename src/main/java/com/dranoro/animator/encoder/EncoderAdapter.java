/*
 * Shows frames as square thumbnails in a RecyclerView and tracks which one is selected.
 * setFrameList stores the list, derives one bitmap scale from the first frame's array size and
 * refreshes all rows. Each new holder is sized from the parent dimensions captured in
 * onCreateViewHolder, and each bind renders a bitmap and styles it by the frame's selected flag.
 * Tapping a thumbnail runs setSelectedFrame, which updates the flags on the shared Frame objects,
 * and then reports the position to the optional ItemListener.
 */
package com.dranoro.animator.encoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.util.UtilTools;

import java.util.List;

public class EncoderAdapter extends RecyclerView.Adapter<EncoderAdapter.EncoderAdapterHolder> {

    private LayoutInflater mLayoutInflater;
    private List<Frame> mFrameList;
    private int mSizeFactorBitmap;
    private Context mContext;
    private int parentWidth;
    private int parentHeight;
    private ItemListener mItemListener;


    public interface ItemListener {
        void onItemClick(int position);
    }

    public void setItemListener(ItemListener listener) {
        mItemListener = listener;
    }

    public EncoderAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public void setFrameList(List<Frame> frameList) {
        mFrameList = frameList;
        // Uses the first frame's row and column counts with a target of 200, so an empty list
        // throws here and every frame is drawn at the scale fitted to the first one.
        mSizeFactorBitmap = UtilTools.
                calculateSizeFactorBitmap(frameList.get(0).getFrame().length,
                        frameList.get(0).getFrame()[0].length,
                        200);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EncoderAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.encoder_item, parent, false);

        // These are captured before the holder is built because the holder constructor reads these
        // adapter fields to size itself.
        parentHeight = parent.getHeight();
        parentWidth = parent.getWidth();

        // Before layout the parent can report 0, and only the height gets the fallback of 100.
        if (parentHeight < 1) {
            parentHeight = 100;
        }
        return new EncoderAdapterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EncoderAdapterHolder holder,
                                 final int position) {

        Frame frame = mFrameList.get(position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedFrame(position);
                if (mItemListener != null) {
                    mItemListener.onItemClick(position);
                }
            }
        });
        // This runs after the listener is set because bind attaches mOnClickListener to the image;
        // swapping the order would attach the previous bind's listener.
        holder.bind(frame);
    }

    @Override
    public int getItemCount() {
        if (mFrameList != null) {
            return mFrameList.size();
        }
        return 0;
    }

    class EncoderAdapterHolder extends RecyclerView.ViewHolder {

        private TextView number;
        private ImageView imagebitmap;
        private Bitmap mBitmap;
        private FrameLayout mFrameLayout;
        private View.OnClickListener mOnClickListener;


        public void setOnClickListener(View.OnClickListener mOnClickListener) {
            this.mOnClickListener = mOnClickListener;
        }

        public EncoderAdapterHolder(@NonNull View itemView) {
            super(itemView);
            // The item side is half the parent's smaller dimension. A 600 by 400 parent gives 200
            // by 200 items, and a 600-wide parent with height 0 falls back to 100 and gives 50 by
            // 50 items.
            int width = 0;
            if (parentWidth < parentHeight) {
                width += parentWidth / 2;
            } else {
                width += parentHeight / 2;
            }

            number = itemView.findViewById(R.id.number_settings);
            imagebitmap = itemView.findViewById(R.id.bitmap);
            mFrameLayout = itemView.findViewById(R.id.settings_item_frame);
            itemView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        }

        void bind(Frame frame) {

            // A fresh bitmap is built on every bind at the adapter-wide scale.
            mBitmap = UtilTools.frameToBitmap(frame.getFrame(), mSizeFactorBitmap);

            imagebitmap.setImageBitmap(mBitmap);
            number.setText(String.valueOf(frame.getFrameNumber()));
            imagebitmap.setOnClickListener(mOnClickListener);

            if (frame.isSelected()) {
                imagebitmap.setAlpha(1f);
                number.setTextColor(ResourcesCompat.
                        getColor(mContext.getResources(),
                                R.color.basic_green, null));
            } else {
                imagebitmap.setAlpha(0.3f);
                number.setTextColor(ResourcesCompat.
                        getColor(mContext.getResources(),
                                R.color.black_surface, null));

            }
        }
    }

    /**
     * One pass marks the given position selected and clears any other selected frame, notifying
     * the chosen row and each cleared row. If the position matches no index, for example 7 in a
     * 5-frame list, all frames are cleared and frame 4 is marked selected. An empty list makes the
     * fallback call get(-1) throw.
     */
    public void setSelectedFrame(int position) {

        boolean positionNotFound = true;

        for (int i = 0; i < mFrameList.size(); i++) {
            if (i == position) {
                mFrameList.get(i).setSelected(true);
                positionNotFound = false;
                notifyItemChanged(i);
            } else if (mFrameList.get(i).isSelected()) {
                mFrameList.get(i).setSelected(false);
                notifyItemChanged(i);

            }
        }
        if (positionNotFound) {
            mFrameList.get(mFrameList.size() - 1).setSelected(true);
        }
    }
}
