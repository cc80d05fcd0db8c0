/*
 * An image button that can toggle, highlight while pressed, or be disabled, shown by swapping its
 * background between the on and off drawables and its image to the disabled drawable. The
 * attribute constructor requires the on and off drawables and, when can_disable is set, a disabled
 * drawable. In that case the button starts disabled until set_enabled is called. While enabled,
 * each touch goes to a GestureDetector whose listener reports taps as clicked() and long presses
 * as doubleclick(). When can_toggle is false, the touch handler itself shows the on background
 * while the finger is down.
 */
package com.dranoro.animator.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;

import com.dranoro.animator.R;

import java.util.UUID;

public class ImageButton_custom extends AppCompatImageButton {
    private static final String TAG = "ImageButton_custom";
    /**
     * A random id per instance, used only to tell instances apart in log lines through its
     * hashCode.
     */
    private final UUID UUID;
    private int drawable_on, drawable_off, drawable_disabled;
    private Drawable on, off, disabled,enabled;
    /**
     * is_enabled is true while the button accepts input. set_disabled makes it false and set_enabled
     * makes it true again.
     */
    private boolean can_toggle, can_disable,is_enabled=true;
    private OnToggleListener mOnToggleListener;
    /**
     * The last toggle state set by set_toggle_on or set_toggle_off; onVisibilityChanged reapplies
     * the matching background from it.
     */
    private boolean check;
    private GestureDetector gest;

    /**
     * This constructor reads no attributes, so the drawables stay null and can_toggle and
     * can_disable stay false. Presses therefore set a null background.
     */
    public ImageButton_custom(Context context) {
        super(context);
        UUID = java.util.UUID.randomUUID();
        gest = new GestureDetector(context, new Gesture());
    }

    public ImageButton_custom(Context context, AttributeSet attrs) {
        super(context, attrs);
        UUID = java.util.UUID.randomUUID();

        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tImageButton_custom constructor call");
        gest = new GestureDetector(context, new Gesture());
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ImageButton_custom,
                0, 0);
        try {
            // -1 marks a missing attribute and is checked just below.
            drawable_off = a.getResourceId(R.styleable.ImageButton_custom_src_drawable_off, -1);
            drawable_on = a.getResourceId(R.styleable.ImageButton_custom_src_drawable_on, -1);
            can_toggle = a.getBoolean(R.styleable.ImageButton_custom_can_toggle, true);
            drawable_disabled = a.getResourceId(R.styleable.ImageButton_custom_src_drawable_disabled, -1);
            can_disable = a.getBoolean(R.styleable.ImageButton_custom_can_disable, false);
        } finally {
            a.recycle();
        }
        // Throws during inflation, so a layout without the required drawables fails when it is
        // loaded rather than on the first touch.
        if (this.drawable_off == -1)
            throw new IllegalArgumentException("Layout argument error! <src_drawable_off> argument required");
        if (this.drawable_on == -1)
            throw new IllegalArgumentException("Layout argument error! <src_drawable_on> argument required");
        if ((can_disable) && (this.drawable_disabled == -1))
            throw new IllegalArgumentException("Layout argument error! Required <src_drawable_disabled> if <can_disabled> is [true]");

        on = ResourcesCompat.getDrawable(context.getResources(), drawable_on, null);
        off = ResourcesCompat.getDrawable(context.getResources(), drawable_off, null);
        if(can_disable) {
            disabled = ResourcesCompat.getDrawable(context.getResources(), drawable_disabled, null);
            // Keeps the image given in the layout before it is replaced with the disabled
            // drawable, so set_enabled can restore it.
            enabled=this.getDrawable();
            this.setImageDrawable(disabled);
            // A button with can_disable starts disabled: touches are ignored and toggles refused
            // until set_enabled runs.
            is_enabled=false;
        }
    }

    public void setOnToggleListener(ImageButton_custom.OnToggleListener listener) {
        mOnToggleListener = listener;
        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tsetOnToggleListener");
    }

    /**
     * Does nothing while disabled or when can_toggle is false, so check keeps its old value.
     */
    public void set_toggle_on() {
        if(is_enabled&&can_toggle) {
            this.setBackground(on);
            check = true;
            Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tset_toggle_on");
        }
    }

    public void set_toggle_off() {
        if(is_enabled&&can_toggle) {
            this.setBackground(off);
            check = false;
            Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tset_toggle_off");
        }
    }
    /**
     * Does nothing unless can_disable is set. The toggle state is not restored, so after
     * set_disabled the background stays off.
     */
    public void set_enabled(){
        if(can_disable){
            this.setImageDrawable(enabled);
            is_enabled=true;
            Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tset_enabled");
        }
    }
    public void set_disabled(){
        if(can_disable){
            // Must run before is_enabled becomes false, because set_toggle_off only acts while
            // is_enabled is true.
            set_toggle_off();
            this.setImageDrawable(disabled);
            is_enabled=false;
            Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tset_disabled");
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On GONE the background is set again from check, which discards any press highlight left
        // by the touch handler.
        if (visibility == GONE) {
            if (check) this.setBackground(on);
            else this.setBackground(off);
            Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tonVisibilityChanged(GONE)");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, even while disabled, so the button always consumes the touch
        // and parents do not receive it.
        if (is_enabled) {
            // The detector sees every enabled event before the switch, so taps and long presses
            // are reported whether or not the button toggles.
            gest.onTouchEvent(event);
            Log.d(TAG, "UUID:\t"+this.UUID.hashCode()+"\t\tonTouchEvent");

            // Without toggling the button works as a momentary press: on while the finger is down,
            // off on release or cancel.
            if (!can_toggle) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.setBackground(on);
                        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tonTouchEvent(ACTION_DOWN)");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tonTouchEvent(ACTION_MOVE)");
                        break;
                    case MotionEvent.ACTION_UP:
                        this.setBackground(off);
                        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tonTouchEvent(ACTION_UP)");
                        return (true);

                    case MotionEvent.ACTION_CANCEL:
                        this.setBackground(off);
                        Log.d(TAG, "UUID:\t" + this.UUID.hashCode() + "\t\tonTouchEvent(ACTION_CANCEL)");
                        return (true);
                }
            }
        }
        return (true);
    }
    /**
     * clicked() fires on a single tap; doubleclick() fires on a long press, not on a double tap.
     */
    public interface OnToggleListener {
        void clicked();

        void doubleclick();
    }
    private class Gesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // Checked again because GestureDetector fires a long press later from a timer, and the
            // button may have been disabled in between.
            if (is_enabled) {
                if (mOnToggleListener != null) mOnToggleListener.doubleclick();
                Log.d(TAG, "UUID:\t" + UUID.hashCode() + "\t\tonLongPress");
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (is_enabled) {
                if (mOnToggleListener != null) {
                    mOnToggleListener.clicked();
                    Log.d(TAG, "UUID:\t" + UUID.hashCode() + "\t\tonSingleTapUp");
                }
            }
            return super.onSingleTapUp(e);
        }
    }
}
