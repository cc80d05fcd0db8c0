/*
 * Collects a project name, a height and a width for a new project, then hands them to the target
 * fragment. Two seek bars store fractions in h and w. Those fractions are mapped onto the range 8
 * to 128 and rounded down to a multiple of 8, both for the labels and for the final result. The
 * SizeMonitor preview receives the raw fractions on every change. h and w survive recreation
 * through the saved instance state, and the name falls back to a string resource when the text
 * field is left empty.
 */
package com.dranoro.animator.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dranoro.animator.R;
import com.dranoro.animator.components.SizeMonitor;
import com.dranoro.animator.util.DialogTools;

public class CreateDialog extends DialogFragment {

    public static final String TAG = "CreateDialog";
    public static final String DIALOG_TAG = "create dialog";

    public static final String EXTRA_PROJECT_NAME = "new name";
    public static final String EXTRA_HEIGHT = "height";
    public static final String EXTRA_WIDTH = "width";

    private SeekBar height, width;
    private TextView height_info, width_info;
    private ConstraintLayout settings_container;
    private SizeMonitor size_rectangle_container;
    private ImageButton c_submit;
    private EditText e_name;
    /**
     * These are seek bar progress divided by 100, not final sizes.
     */
    private float h, w;
    private String name;

    /**
     * Bounds of the range the fractions are mapped onto: size = fraction * (128 - 8) + 8, before
     * rounding by discrete8.
     */
    private static final int MIN_SIZE_PROJECT = 8;
    private static final int MAX_SIZE_PROJECT = 128;

    public static CreateDialog newInstance() {
        Bundle args = new Bundle();
        CreateDialog fragment = new CreateDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Restores the fractions before the view is built, since onCreateView passes them straight
        // to the preview.
        if (savedInstanceState != null) {
            h = savedInstanceState.getFloat("hParam", 0.001f);
            w = savedInstanceState.getFloat("wParam", 0.001f);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putFloat("hParam", h);
        outState.putFloat("wParam", w);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the title bar. A window feature has to be requested before the dialog's content
        // is set, which is why this runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.create_dialog, null);
        name = getResources().getString(R.string.default_name);
        initView(view);
        DialogTools.dialogSizeSet(this,
                settings_container,
                280,
                280,
                280,
                280);
        getDialog().getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        size_rectangle_container.setParams(h, w);

        c_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String c_name = e_name.getText().toString();
                // An empty field keeps the default name loaded from resources in onCreateView.
                if (!c_name.equals("")) {
                    name = c_name;
                }
                // Example: h = 0.25 gives 0.25 * 120 + 8 = 38, which discrete8 turns into 32,
                // while h = 1.0 gives 128.
                int c_h = discrete8((int) (h * (MAX_SIZE_PROJECT - MIN_SIZE_PROJECT) + MIN_SIZE_PROJECT));
                int c_w = discrete8((int) (w * (MAX_SIZE_PROJECT - MIN_SIZE_PROJECT) + MIN_SIZE_PROJECT));
                sendResult(name, c_h, c_w);
                dismiss();
            }
        });

        height.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progr, boolean b) {

                // The fromUser flag is ignored, so programmatic changes such as the setProgress
                // calls below also update h, the preview and the label.
                h = progr / 100f;
                size_rectangle_container.setParams(h, w);
                height_info.setText(String.valueOf(discrete8((int) (h * (MAX_SIZE_PROJECT - MIN_SIZE_PROJECT) + MIN_SIZE_PROJECT))));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progr, boolean b) {

                w = progr / 100f;
                size_rectangle_container.setParams(h, w);
                width_info.setText(String.valueOf(discrete8((int) (w * (MAX_SIZE_PROJECT - MIN_SIZE_PROJECT) + MIN_SIZE_PROJECT))));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs after both listeners are attached so that, when the progress changes, the callbacks
        // fill h, w, the preview and the labels.
        height.setProgress(25);
        width.setProgress(25);

        return view;
    }

    private void initView(View view) {
        height = view.findViewById(R.id.height);
        width = view.findViewById(R.id.width);
        height_info = view.findViewById(R.id.height_info);
        width_info = view.findViewById(R.id.width_info);
        size_rectangle_container = view.findViewById(R.id.size_rectangle_container);
        e_name = view.findViewById(R.id.e_name);
        c_submit = view.findViewById(R.id.submit);
        settings_container = view.findViewById(R.id.settings_container);
    }

    /**
     * Rounds down to a multiple of 8 with a floor of 8. For example, 38 becomes 32, 128 stays 128,
     * and anything below 16 becomes 8.
     */
    public int discrete8(int size) {
        return Math.max(size / 8 * 8, 8);
    }

    /**
     * Returns silently when there is no target fragment. Otherwise it sends the name, height and
     * width as extras with RESULT_OK and the target request code.
     */
    public void sendResult(String name, int h, int w) {

        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_PROJECT_NAME, name);
        intent.putExtra(EXTRA_HEIGHT, h);
        intent.putExtra(EXTRA_WIDTH, w);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
