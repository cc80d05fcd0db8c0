/*
 * Shows a strip of animation frames as thumbnails, each with its number, an optional time stamp
 * and a checkbox. setFrames supplies the shared Frame list and derives a bitmap scale factor from
 * the first frame. setSelectedFrame, setCheckedFrame and notifyMoveUpdate change Frame flags and
 * ask RecyclerView to rebind the affected rows. A full bind redraws the thumbnail, while a payload
 * bind refreshes only text, colours and checkbox. Clicks go through bindListener to ItemListener:
 * a single click selects, a quick double click exits, and the checkbox toggles a frame's
 * exceptions flag. frameTime turns the flags of earlier frames and the delay into the seconds
 * shown.
 */
package com.dranoro.animator.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class AnimationRecyclerAdapter extends RecyclerView.Adapter<AnimationRecyclerAdapter.AnimationHolder> {
    private List<Frame> mFrames;
    private final LayoutInflater mInflater;
    private Context mContext;
    private boolean mCheckBoxEnabled;
    private int mWidthParent;
    private int mHeightParent;
    private int frame_height;
    /**
     * Milliseconds added to a row's time stamp for each earlier flagged frame; changing it does
     * not rebind, so rows show the new value only when they next bind.
     */
    private int mdelay;
    private ItemListener mItemListener;
    private int mSizeFactorBitmap;


    public AnimationRecyclerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    /**
     * Позволить устанавливать задержку в миллисекундах между фреймами
     *
     * @param value delay
     */
    public void setDelay(int value) {
        mdelay = value;
        Log.d(TAG, "setDelay(" + value + ")");
    }

    @NonNull
    @Override
    public AnimationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.animation_item, parent, false);
        // The parent size is read here because the holder constructor called just below uses these
        // fields.
        mWidthParent = parent.getWidth();
        mHeightParent = parent.getHeight();
        // The height is clamped to 100 when the parent has not been measured yet.
        if (mHeightParent < 1) mHeightParent = 100; // страхуемся от минусовых state

        return new AnimationHolder(view);
    }


    private final String TAG = "A.RecyclerAdapter";


    @Override
    public void onBindViewHolder(@NonNull final AnimationHolder holder, final int position) {
        Frame frame = mFrames.get(position);
        // bindListener must run before bind, because bind copies the holder's stored click
        // listener onto item_frame.
        bindListener(holder, position, frame);
        holder.bind(frame);
    }

    @Override
    public void onBindViewHolder(@NonNull AnimationHolder holder, int position, @NonNull List<Object> payloads) {
        Frame frame = mFrames.get(position);

        // An empty payload list means a plain notifyItemChanged. The super call then routes to the
        // two-argument overload, which redraws the bitmap. A non-empty list skips the bitmap and
        // refreshes only the cheaper parts.
        if (payloads.isEmpty()) {
            Log.d(TAG, "BIND position -> " + position);
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Log.d(TAG, "BIND WITH PAYLOADS position -> " + position);
            bindListener(holder, position, frame);
            holder.bindWithPayLoads(frame);
        }
    }

    /**
     * position is captured when the row is bound, so after a move the listeners report the old
     * index until the row is rebound, which is what notifyMoveUpdate triggers.
     */
    private void bindListener(final AnimationHolder holder, final int position, final Frame frame) {
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click within 500 ms on the same holder counts as an exit, not a
                // selection; see delayExitPressed.
                if (holder.delayExitPressed()) {
                    if (mItemListener != null) {
                        mItemListener.onExit();
                    }
                } else {
                    if (mItemListener != null) {
                        mItemListener.onItemClick(position);
                    }
                }
            }
        });

        holder.exception_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value reported is the frame's exceptions flag. Since the checkbox
                // displays the inverse of that flag, it is the opposite of the box's checked
                // state. For example, for a frame with the flag false, the box shows checked; a
                // click sets the flag true and reports true.
                boolean isChecked = false;

                // The shared Frame object is changed directly, but the row is not rebound here, so
                // its time stamp refreshes only once a caller notifies it, for example through
                // setCheckedFrame.
                if (frame.isExceptions()) {
                    frame.setExceptions(false);
                } else {
                    frame.setExceptions(true);
                    isChecked = true;
                }
                if (mItemListener != null) {
                    mItemListener.onExceptionsCheckBoxClick(position, isChecked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // With no frames set yet, the list shows zero rows instead of failing.
        if (mFrames != null) return mFrames.size();
        else return 0;
    }


    /**
     * Установить фреймы для отображения
     *
     * @param frames массив фреймов
     */
    void setFrames(List<Frame> frames) {
        // The list is kept by reference, so the flag changes made here and in the click listeners
        // act on the caller's Frame objects. The size factor comes only from the first frame's two
        // array dimensions, with 200 as the last argument. An empty list throws here. This method
        // does not notify the adapter itself.
        mFrames = frames;
        mSizeFactorBitmap = UtilTools.calculateSizeFactorBitmap(mFrames.get(0).getFrame().length,
                mFrames.get(0).getFrame()[0].length, 200);
    }

    /**
     * Установить текущий фрейм
     *
     * @param frameIndex номер фрейма.
     */
    void setSelectedFrame(int frameIndex) {
        // Keeps a single selection and notifies only rows whose flag actually changes. For
        // example, moving from 2 to 5 clears and rebinds row 2, sets and rebinds row 5, and leaves
        // all other rows untouched. An index outside the list clears every selection.
        for (int i = 0; i < mFrames.size(); i++) {
            if (i == frameIndex) {
                if (!mFrames.get(i).isSelected()) {
                    mFrames.get(i).setSelected(true);
                    notifyItemChanged(i);
                }
            } else {
                if (mFrames.get(i).isSelected()) {
                    mFrames.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
            }

        }
    }

    void setCheckedFrame(int position, boolean value) {
        // Only this row is rebound; time stamps in later rows depend on this flag but are
        // recomputed only when those rows next bind.
        mFrames.get(position).setExceptions(value);
        notifyItemChanged(position);
    }

    void notifyMoveUpdate(int fromPos, int toPos) {
        // Both rows are rebound so that their numbers, colours and captured click positions match
        // their new places.
        notifyItemChanged(fromPos);
        notifyItemChanged(toPos);
    }

    /**
     * Считаем на каком времени находится кадр
     *
     * @param position порядковый номер кадра
     * @return время в миллисекундах
     */
    private Float frameTime(int position) {
        float time = 0;
        // Sums the delay of every frame before position whose exceptions flag is set. For example,
        // with a delay of 100 and frames 0 and 2 flagged, position 3 gives 200 ms, which bind
        // shows as 0.2 plus the seconds string.
        for (int i = 0; i <= position - 1; i++) {
            if (mFrames.get(i).isExceptions()) {
                time += mdelay;
            }
        }
        // A total of zero, which also happens when the delay is 0, returns null.
        if (time == 0) return null;
        return time;
    }

    //####################################################################

    //листнер
    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }

    //интерфейс
    public interface ItemListener {
        void onItemClick(int position);

        void onExceptionsCheckBoxClick(int position, boolean isChecked);

        void onExit();
    }

    /**
     * @param checkBoxEnabled Вкл или выкл клик на checkbox
     */
    public void setCheckBoxEnabled(boolean checkBoxEnabled) {
        this.mCheckBoxEnabled = checkBoxEnabled;
    }

    //####################################################################
    class AnimationHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private final String TAG = "A.RecyclerAdapter";


        private long mPreviousTime = 0;
        private FrameLayout frame_frame;
        private TextView frame_number;
        private ImageView frame_bitmap;
        private FrameLayout item_frame;
        private TextView text_timestamp;
        private CheckBox exception_checkbox;
        private Bitmap mBitmap;
        private View.OnClickListener mOnClickListener;

        public AnimationHolder(@NonNull View itemView) {
            super(itemView);
            Log.d(TAG, "Constructor call");


            int widthItems;
            // widthItems is the parent height divided by 7 when the parent is taller than it is
            // wide, and the full height otherwise. For example, with height 700 and width 300,
            // widthItems is 100.
            if (mWidthParent < mHeightParent) widthItems = mHeightParent / 7;
            else widthItems = mHeightParent;

            if (widthItems < 165) frame_height = 165;


            frame_frame = itemView.findViewById(R.id.frame_frame);
            frame_number = itemView.findViewById(R.id.frame_number);
            frame_bitmap = itemView.findViewById(R.id.frame_bitmap);
            item_frame = itemView.findViewById(R.id.item_frame);
            text_timestamp = itemView.findViewById(R.id.text_timestamp);
            exception_checkbox = itemView.findViewById(R.id.exception_checkbox);

        }

        @Override
        public void onItemSelected() {
            // The row is faded to 20% opacity while it is selected, and onItemClear restores full
            // opacity.
            itemView.setAlpha(0.2f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }


        void bind(Frame frame) {
            // A full bind rebuilds the thumbnail from the frame's array at the scale factor
            // computed in setFrames, so it is the costliest step of binding.
            mBitmap = UtilTools.frameToBitmap(frame.getFrame(), mSizeFactorBitmap);
            frame_bitmap.setImageBitmap(mBitmap);
            frame_number.setText(String.valueOf(frame.getFrameNumber()));

            if (frame.isExceptions()) {

                // Frame number is used as the list index for the time sum. With null, the
                // timestamp text is cleared as for an unmarked frame.
                Float delay = frameTime(frame.getFrameNumber());
                if (delay != null) {
                    // Dividing the float millisecond total by 1000 gives seconds, so 200 ms
                    // becomes "0.2 " followed by the localized seconds word.
                    String sec = String.valueOf((delay / 1000)) + " ";
                    sec = sec + mContext.getString(R.string.second);
                    text_timestamp.setText(sec);
                } else {
                    text_timestamp.setText(" ");
                }
            } else {
                text_timestamp.setText(" ");
            }


            item_frame.setOnClickListener(mOnClickListener);

            // A selected row is drawn with white text on the dark surface and a fully opaque
            // thumbnail; the other rows are dimmed to half opacity on the lighter surface.
            if (frame.isSelected()) {
                frame_bitmap.setAlpha(1f);
                text_timestamp.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                frame_number.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                item_frame.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
            } else {
                frame_bitmap.setAlpha(0.5f);
                text_timestamp.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                frame_number.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                item_frame.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.lightblack_surface, null));
            }

            // The box is checked when the frame is not an exception. mCheckBoxEnabled only decides
            // whether the box can be clicked, not what it shows.
            exception_checkbox.setChecked(!frame.isExceptions());
            if (mCheckBoxEnabled) {
                exception_checkbox.setEnabled(true);
            } else {
                exception_checkbox.setEnabled(false);
            }
        }

        /**
         * Mirrors bind except for the thumbnail, which keeps the bitmap from the previous full
         * bind while its alpha is still updated.
         */
        void bindWithPayLoads(Frame frame) {

            frame_number.setText(String.valueOf(frame.getFrameNumber()));

            if (frame.isExceptions()) {

                Float delay = frameTime(frame.getFrameNumber());
                if (delay != null) {
                    String sec = String.valueOf((delay / 1000)) + " ";
                    sec = sec + mContext.getString(R.string.second);
                    text_timestamp.setText(sec);
                } else {
                    text_timestamp.setText(" ");
                }
            } else {
                text_timestamp.setText(" ");
            }

            item_frame.setOnClickListener(mOnClickListener);

            if (frame.isSelected()) {
                frame_bitmap.setAlpha(1f);
                text_timestamp.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                frame_number.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.white, null));
                item_frame.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
            } else {
                frame_bitmap.setAlpha(0.5f);
                text_timestamp.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                frame_number.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.black_surface, null));
                item_frame.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.lightblack_surface, null));
            }

            exception_checkbox.setChecked(!frame.isExceptions());
            if (mCheckBoxEnabled) {
                exception_checkbox.setEnabled(true);
            } else {
                exception_checkbox.setEnabled(false);
            }
        }


        //####################################################################
        public void setOnClickListener(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;

        }

        public boolean delayExitPressed() {
            // The first click after more than 500 ms stores the current time and returns false. A
            // click within 500 ms resets the time to 0 and returns true, so a third quick click
            // counts as a fresh first click. For example, clicks at 1000, 1300 and 1400 ms give
            // false, true and then false. The time belongs to the holder, so it carries over when
            // the holder is rebound to another row.
            if (mPreviousTime + 500 < System.currentTimeMillis()) {
                mPreviousTime = System.currentTimeMillis();
                return false;
            } else {
                mPreviousTime = 0;
                return true;
            }
        }
    }


}
