/*
 * Shows saved projects as RecyclerView cards, each with a preview drawn from the project's first
 * frame. At most one card at a time is expanded to reveal details and action buttons.
 * onBindViewHolder builds the click listeners for a position and stores them on the holder; bind
 * then attaches them and styles the card from the item's selected flag. Preview taps go through
 * setSelectedProject, which flips the flags in the shared list and rebinds the affected items,
 * while button taps are forwarded to the ItemListener.
 */
package com.dranoro.animator.gallery;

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
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.util.UtilTools;

import java.text.SimpleDateFormat;
import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.GalleryHolder> {

    /**
     * Null until setProjectInfoList is first called, and getItemCount reports 0 until then.
     * setSelectedProject and resetSelection expect it to be set. The selected flags live on these
     * ProjectInfo objects.
     */
    private List<ProjectInfo> mProjectInfoList;
    private Context mContext;
    private float scale;
    /**
     * Captured from the RecyclerView each time a holder is created. bind uses a quarter of
     * parentWidth as the target preview size.
     */
    private int parentHeight;
    private int parentWidth;
    private boolean animationStop = true;

    private static final String TAG = "GalleryRecyclerAdapter";

    /**
     * Shared by all holders and overwritten on every bind, so it holds the factor of the most
     * recently bound preview.
     */
    private int mSizeFactorBitmap;
    private GalleryRecyclerAdapter.ItemListener mItemListener;

    public GalleryRecyclerAdapter(Context context) {

        mContext = context;
        scale = context.getResources().getDisplayMetrics().density * 8000f;
    }

    @NonNull
    @Override
    public GalleryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.gallery_item, viewGroup, false);

        parentHeight = viewGroup.getHeight();
        parentWidth = viewGroup.getWidth();

        return new GalleryRecyclerAdapter.GalleryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryHolder holder, int i) {

        ProjectInfo projectInfo = mProjectInfoList.get(i);
        // Copied into a final local for the anonymous listeners. Each listener reports the
        // position this holder was bound at.
        final int position = i;

        // The listeners are only stored on the holder here, and bind, called last, attaches them
        // to the views. bind must therefore stay after these setters.
        holder.setSelectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedProject(position);
            }
        });

        holder.setOpenListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ItemListener.Open takes width before height, so the argument order here matters.
                // setItemListener must have been called before any button is tapped, because
                // mItemListener is used without a null check.
                mItemListener.Open(
                        projectInfo.getIdProject(),
                        projectInfo.getWidth(),
                        projectInfo.getHeight());
            }
        });

        holder.setCloneListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.Clone(projectInfo.getIdProject());
            }
        });

        holder.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.Delete(
                        projectInfo,
                        position);
            }
        });
        holder.setRenameListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.Rename(
                        projectInfo,
                        position);
            }
        });
        holder.setExportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemListener.Export(
                        projectInfo.getIdProject());
            }
        });

        holder.bind(projectInfo, position);
    }


    @Override
    public int getItemCount() {

        if (mProjectInfoList != null) {
            return mProjectInfoList.size();
        }
        return 0;
    }

    /**
     * Callbacks for the card actions. Rename and delete get the whole ProjectInfo and its
     * position, clone and export get only the project id, and open gets the id with the project's
     * width and height.
     */
    public interface ItemListener {

        void Rename(ProjectInfo projectInfo, int pos);

        void Delete(ProjectInfo projectInfo, int pos);

        void Clone(long id);

        void Export(long id);

        void Open(long id, int w, int h);
    }

    public void setItemListener(GalleryRecyclerAdapter.ItemListener listener) {

        mItemListener = listener;
    }

    /**
     * Makes the item at position the only selected one. Example with three items, where item 0 is
     * selected and item 2 is tapped: item 0 is cleared and rebound, item 1 is untouched, and item
     * 2 is set and rebound. If the tapped item is already selected, the loop stops there, so
     * nothing changes for it or for the items after it.
     */
    void setSelectedProject(int position) {
        Log.d(TAG, "setSelectedProject(" + position + ")");
        animationStop = false;
        for (int i = 0; i < mProjectInfoList.size(); i++) {
            if (i == position) {
                if (mProjectInfoList.get(i).isSelected()) {
                    break;
                } else {
                    mProjectInfoList.get(i).setSelected(true);
                    notifyItemChanged(i);
                }
            } else {
                if (mProjectInfoList.get(i).isSelected()) {
                    mProjectInfoList.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
            }
        }
    }


    public void setProjectInfoList(List<ProjectInfo> projectInfoList) {
        Log.d(TAG, "setProjectInfoList()");

        // A later list is diffed against the old one, and the resulting insert, remove, move and
        // change events are dispatched to this adapter.
        if (mProjectInfoList != null) {

            DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                    new ProjectInfoDiffCallBack(mProjectInfoList, projectInfoList));
            // The new list must be in place before dispatching, because the rebinds triggered by
            // the updates read mProjectInfoList.
            mProjectInfoList = projectInfoList;
            result.dispatchUpdatesTo(this);

            // Then every item is marked changed, so each card is rebound with the new list's data
            // and selection flags.
            notifyItemRangeChanged(0, mProjectInfoList.size());

        } else {
            // The first list has nothing to diff against, so the whole data set is refreshed.
            mProjectInfoList = projectInfoList;
            animationStop = true;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears every selected flag and rebinds everything, which collapses any open card. The list
     * must already be set.
     */
    public void resetSelection() {
        for (int i = 0; i < mProjectInfoList.size(); i++) {
            mProjectInfoList.get(i).setSelected(false);
        }
        Log.d(TAG, "resetSelection()");
        this.notifyDataSetChanged();
    }


    class GalleryHolder extends RecyclerView.ViewHolder {

        private ImageView mImageViewItem;

        private Bitmap mBitmap;
        private TextView gi_project_name, gi_project_size, gi_project_date, gi_framecount;
        private ImageButton copy, delete, export, open;
        private View.OnClickListener selectListener,
                Lrename,
                Ldelete,
                Lcopy,
                Lexport,
                Lopen;

        public GalleryHolder(@NonNull View itemView) {
            super(itemView);

            mImageViewItem = itemView.findViewById(R.id.gi_project_preview);
            gi_project_name = itemView.findViewById(R.id.gi_project_name);
            gi_project_size = itemView.findViewById(R.id.gi_project_size);
            gi_project_date = itemView.findViewById(R.id.gi_date);
            gi_framecount = itemView.findViewById(R.id.gi_framecount);

            copy = itemView.findViewById(R.id.copy);
            delete = itemView.findViewById(R.id.delete);
            export = itemView.findViewById(R.id.export);
            open = itemView.findViewById(R.id.open);

        }

        void bind(ProjectInfo projectInfo, int position) {

            // The first frame is read as [width][height], so it must hold at least one column. The
            // outer length is taken as the width.
            int countW = projectInfo.getFirstFrame().length;
            int countH = projectInfo.getFirstFrame()[0].length;

            // Scaled so the preview targets a quarter of the parent's width.
            mSizeFactorBitmap = UtilTools.calculateSizeFactorBitmap(countW, countH, parentWidth / 4);

            mBitmap = UtilTools.frameToBitmap(projectInfo.getFirstFrame(), mSizeFactorBitmap);
            mImageViewItem.setImageBitmap(mBitmap);

            String projectName = projectInfo.getNameProject();
            if (projectName.equals("")) {
                projectName = "...";
            }
            gi_project_name.setText(projectName);

            String projectSize = String.valueOf(projectInfo.getHeight()) + "x" + String.valueOf(projectInfo.getWidth());
            gi_project_size.setText(projectSize);

            String projectFramecount = mContext.getResources().getString(R.string.gallery_project_framecount) + ": " + String.valueOf(projectInfo.getCountFrames());
            gi_framecount.setText(projectFramecount);

            // Day-month-year with a 12-hour clock and an AM/PM marker, formatted in the device's
            // default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy (hh:mm a)");
            String resultDate = sdf.format(projectInfo.getDate());
            gi_project_date.setText(resultDate);

            // Tapping the name starts a rename and tapping the preview selects the card. The four
            // buttons carry open, copy, delete and export.
            gi_project_name.setOnClickListener(Lrename);
            delete.setOnClickListener(Ldelete);
            copy.setOnClickListener(Lcopy);
            export.setOnClickListener(Lexport);
            mImageViewItem.setOnClickListener(selectListener);
            open.setOnClickListener(Lopen);

            String mgsBind = "bind(" + position + ") ";

            mgsBind += "animStop:" + animationStop + " IdProject:" + projectInfo.getIdProject();

            // Holders are recycled, so each branch sets every visibility, alpha and colour that
            // the other branch changes.
            if (projectInfo.isSelected()) {

                mgsBind += "projectInfo.isSelected():true ";

                open.setVisibility(View.VISIBLE);
                copy.setVisibility(View.VISIBLE);
                delete.setVisibility(View.VISIBLE);
                export.setVisibility(View.VISIBLE);

                gi_framecount.setVisibility(View.VISIBLE);
                gi_project_date.setVisibility(View.VISIBLE);
                gi_project_size.setVisibility(View.VISIBLE);

                // A selected card dims its preview to 30% opacity and switches the name bar to
                // white text on the black_surface colour.
                mImageViewItem.setAlpha(0.3f);

                gi_project_name.setBackgroundColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));

                gi_project_name.setTextColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));

                gi_project_name.setAlpha(1f);

            } else {

                mgsBind += "projectInfo.isSelected():false ";

                open.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                export.setVisibility(View.GONE);

                gi_framecount.setVisibility(View.GONE);
                gi_project_date.setVisibility(View.GONE);
                gi_project_size.setVisibility(View.GONE);

                // An unselected card shows the preview at full opacity and a faded name bar with
                // black_surface text on white.
                mImageViewItem.setAlpha(1f);


                gi_project_name.setBackgroundColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));

                gi_project_name.setTextColor(
                        ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));

                gi_project_name.setAlpha(0.6f);
            }

            Log.d(TAG, mgsBind);
        }

        /**
         * These setters only store listeners. Nothing changes on screen until the next bind.
         */
        public void setSelectListener(View.OnClickListener selectListener) {
            this.selectListener = selectListener;
        }

        public void setRenameListener(View.OnClickListener listener) {
            this.Lrename = listener;
        }

        public void setDeleteListener(View.OnClickListener listener) {
            this.Ldelete = listener;
        }

        public void setCloneListener(View.OnClickListener listener) {
            this.Lcopy = listener;
        }

        public void setExportListener(View.OnClickListener listener) {
            this.Lexport = listener;
        }

        public void setOpenListener(View.OnClickListener listener) {
            this.Lopen = listener;
        }
    }
}
