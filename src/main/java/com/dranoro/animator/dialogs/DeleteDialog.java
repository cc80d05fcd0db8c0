/*
 * Shows a confirmation dialog with no title and a transparent background, whose question depends
 * on the type given to newInstance. The position and type travel in the arguments bundle and are
 * read back in onCreate. Only the submit button reports the position to the target fragment,
 * through onActivityResult, before it closes the dialog.
 */
package com.dranoro.animator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dranoro.animator.R;
import com.dranoro.animator.util.DialogTools;

/**
 * Asks to confirm a delete or a reset. On submit the position is echoed to the target fragment
 * under DELETE_POSITION; cancel sends nothing.
 */
public class DeleteDialog extends DialogFragment {

    private static final String ARG_POSITION = "position";
    private static final String ARG_TYPE = "type";
    /**
     * Key under which the result Intent carries the position; the fragment that receives the
     * result has to read it under this same key.
     */
    public static final String EXTRA_DELETE_POSITION = "DELETE_POSITION";
    /**
     * The type picks the question: delete an item, reset a palette or delete a colour.
     */
    public static final int TYPE_DELETE = 4280, TYPE_RESET_PALETTE = 4281, TYPE_DELETE_COLOR = 4282;

    private int mPosition;
    private int mType;
    private ImageButton submit, cancel;
    private TextView question;
    private ConstraintLayout settings_container;

    /**
     * Both values go into the arguments bundle rather than into fields, so they come back whenever
     * onCreate runs for a recreated dialog.
     */
    public static DeleteDialog newInstance(int position, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_TYPE, type);
        DeleteDialog fragment = new DeleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is used without a null check, so the dialog has to be built through
        // newInstance or this line throws.
        mPosition = getArguments().getInt(ARG_POSITION);
        mType = getArguments().getInt(ARG_TYPE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Removes the dialog's title bar; it is requested here, before the layout is inflated and
        // set as the content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.delete_dialog, null);
        initView(view);
        // TYPE_DELETE and any unrecognised type fall through to the default delete question.
        switch (mType) {
            case TYPE_RESET_PALETTE:
                question.setText(R.string.reset_palette_question);
                break;
            case TYPE_DELETE_COLOR:
                question.setText(R.string.delete_color_question);
                break;
            default:
                question.setText(R.string.delete_question);
        }
        DialogTools.dialogSizeSet(this, settings_container, 258, 120, 258, 120);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the result first and then dismisses; the cancel button below only
                // dismisses, so the target hears nothing in that case.
                sendResult();
                dismiss();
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

    private void initView(View view) {
        submit = view.findViewById(R.id.submit);
        cancel = view.findViewById(R.id.cancel);
        question = view.findViewById(R.id.question);
        settings_container = view.findViewById(R.id.settings_container);
    }

    /**
     * Without a target fragment nothing is sent.
     */
    public void sendResult() {
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DELETE_POSITION, mPosition);
        // RESULT_OK is the only result code ever sent, and the request code is whatever the caller
        // registered along with the target fragment.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
