/*
 * Shows a dialog with a text field prefilled with an old name and hands the edited name back to a
 * target fragment. newInstance packs the old name and a list position into the fragment arguments,
 * and onCreate reads them back. onCreateView builds the view and wires both the submit button and
 * the keyboard Done action to sendResult followed by dismiss. The result travels through the
 * target fragment's onActivityResult with RESULT_OK and carries the new name and the unchanged
 * position.
 */
package com.dranoro.animator.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dranoro.animator.R;
import com.dranoro.animator.util.DialogTools;

public class RenameDialog extends DialogFragment {

    private static final String ARG_OLDNAME = "oldname";
    private static final String ARG_POSITION = "position";
    public static final String DIALOG_TAG = "rename_dialog";
    public static final String EXTRA_NEW_PROJECT_NAME = "extra_new_name";
    public static final String EXTRA_POSITION = "extra_positions";
    private String mold_name;
    private int mposition;
    private ImageButton submit;
    private EditText new_name;
    private ConstraintLayout settings_container;

    /**
     * The values go into the arguments Bundle rather than fields because the framework restores
     * arguments when it recreates the fragment.
     */
    public static RenameDialog newInstance(String oldname, int position) {
        Bundle args = new Bundle();
        args.putString(ARG_OLDNAME, oldname);
        args.putInt(ARG_POSITION, position);
        RenameDialog fragment = new RenameDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog must be created through newInstance: without arguments, getArguments()
        // returns null and this line throws.
        mold_name = getArguments().getString(ARG_OLDNAME);
        mposition = getArguments().getInt(ARG_POSITION);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.rename_dialog, null);
        initView(view);
        new_name.setText(mold_name);

        // Labels the keyboard action with the Done action id, which is the only id the editor
        // listener below reacts to.
        new_name.setImeActionLabel("Custom text", EditorInfo.IME_ACTION_DONE);
        DialogTools.dialogSizeSet(this, settings_container, 258, 45, 258, 45);

        //Убираем лишние фрагменты
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text is sent unchanged, with no trimming, and an empty name is passed
                // through.
                sendResult(new_name.getText().toString());
                dismiss();
            }

        });

        new_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendResult(new_name.getText().toString());
                    dismiss();
                    // Returning true consumes Done, while other actions return false and keep
                    // their default handling.
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    private void initView(View view) {
        submit = (ImageButton) view.findViewById(R.id.submit);
        new_name = (EditText) view.findViewById(R.id.rename);
        settings_container = (ConstraintLayout) view.findViewById(R.id.settings_container);
    }

    public void sendResult(String name) {
        // Without a target fragment the name is dropped silently, though the dialog still closes.
        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NEW_PROJECT_NAME, name);
        intent.putExtra(EXTRA_POSITION, mposition);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
