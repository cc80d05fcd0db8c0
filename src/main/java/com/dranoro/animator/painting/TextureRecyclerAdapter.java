/*
 * Lists textures as preview thumbnails labelled with their place in the list, such as 3/7, and
 * passes row taps to an ItemClickListener by adapter position. The first setTextureList call
 * replaces the data wholesale. Later calls diff against the old list and then refresh every row,
 * because each label includes the list size. bind copies each texture's grid, turns white pixels
 * transparent and scales the grid toward a 200 target before drawing it. setSelectedFrame flips
 * the selected flags on the textures and notifies only the rows that changed.
 */
package com.dranoro.animator.painting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.util.UtilTools;

import java.util.List;

public class TextureRecyclerAdapter extends RecyclerView.Adapter<TextureRecyclerAdapter.TextureHolder> {
    private static final String TAG = "TextureRecyclerAdapter";
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Texture> mTextureList;
    private ItemClickListener mItemClickListener;

    public interface ItemClickListener{
        void onClick(int position);
    }

    public TextureRecyclerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public TextureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.texture_item, parent, false);
        return new TextureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TextureHolder holder, int position) {
        holder.bind(mTextureList.get(position), position);
    }

    @Override
    public int getItemCount() {
        if (mTextureList != null) {
            return mTextureList.size();
        } else return 0;
    }

    public void setTextureList(List<Texture> textureList) {
        if (mTextureList != null) {
            // The diff is computed before mTextureList is replaced, because it needs both the old
            // and the new list. Dispatching it then issues the insert, remove and move
            // notifications.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new TextureDiffCallBack(mTextureList, textureList));
            mTextureList = textureList;
            result.dispatchUpdatesTo(this);
            // Labels read "position/size", so a count change such as 5 to 6 makes every existing
            // label stale. Rebinding the whole range refreshes them.
            notifyItemRangeChanged(0, mTextureList.size());
        } else {
            mTextureList = textureList;
            notifyDataSetChanged();
        }
    }

    public List<Texture> getTextureList() {
        return mTextureList;
    }

    class TextureHolder extends RecyclerView.ViewHolder {
        ImageView mImageViewTexture;
        private TextView number;

        Bitmap mBitmap;

        public TextureHolder(@NonNull View itemView) {
            super(itemView);
            mImageViewTexture = itemView.findViewById(R.id.texture_image);
            number = itemView.findViewById(R.id.number);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays correct after items move, even
                    // without a rebind.
                    if (mItemClickListener != null) mItemClickListener.onClick(getAdapterPosition());
                }
            });
        }

        void bind(Texture texture, int position) {
            // white pixels are shown as transparent in the preview
            int[][] colorlist = UtilTools.cloneColorList(texture.getTextureFrame());
            for (int i = 0; i < colorlist.length; i++) {
                for (int j = 0; j < colorlist[i].length; j++) {
                    if (colorlist[i][j] == Color.WHITE) {
                        colorlist[i][j] = Color.TRANSPARENT;
                    }
                }
            }

            // The scale is computed per texture from its own row count and first-row length, so
            // textures of different sizes each get their own factor.
            int size = UtilTools.calculateSizeFactorBitmap(mTextureList.get(position).getTextureFrame().length,
                    mTextureList.get(position).getTextureFrame()[0].length, 200);
            mBitmap = UtilTools.frameToBitmap(colorlist, size);


            Log.d(TAG, "size bitmap -> " + mBitmap.getWidth() + "/" + mBitmap.getHeight());
            mImageViewTexture.setImageBitmap(mBitmap);
            // The label is one-based: position 2 in a list of 7 gives "3/7".
            String s = String.valueOf(position + 1) + "/";
            s += String.valueOf(mTextureList.size());
            number.setText(s);
        }
    }

    /**
     * Only textures whose flag actually changes get notifyItemChanged.
     */
    void setSelectedFrame(int position) {
        for (int i = 0; i < mTextureList.size(); i++) {
            if (i == position) {
                mTextureList.get(i).setSelected(true);
                notifyItemChanged(i);
            } else if (mTextureList.get(i).isSelected()) {
                mTextureList.get(i).setSelected(false);
                notifyItemChanged(i);
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }
}
