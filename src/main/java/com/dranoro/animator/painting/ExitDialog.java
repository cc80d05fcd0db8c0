/*
 * Shows a two-button dialog with no title and a transparent background. Submit closes the dialog
 * and finishes the hosting activity; cancel only closes the dialog. The dialog takes no arguments,
 * so newInstance just attaches an empty bundle.
 */
package com.dranoro.animator.painting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dranoro.animator.R;
import com.dranoro.animator.util.DialogTools;

/**
 * Asks whether to leave the painting screen. Submit finishes the activity, and f_painting saves
 * the frame in onPause; cancel keeps painting.
 */
public class ExitDialog extends DialogFragment {

    private ImageButton submit, cancel;
    private ConstraintLayout settings_container;

    public static ExitDialog newInstance() {
        Bundle args = new Bundle();
        ExitDialog fragment = new ExitDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Drops the dialog's title bar before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.exit_dialog, null);
        submit = view.findViewById(R.id.submit);
        cancel = view.findViewById(R.id.cancel);
        settings_container = view.findViewById(R.id.settings_container);
        DialogTools.dialogSizeSet(this, settings_container, 258, 120, 258, 120);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then finishes. requireActivity throws if the fragment is no
                // longer attached at click time, so finishing depends on the dialog still being
                // inside its activity.
                dismiss();
                requireActivity().finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
