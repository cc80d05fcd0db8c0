/*
 * Shows a fixed-size confirmation dialog with a single submit button. Tapping the button reports
 * BUY_YES to the target fragment and then closes the dialog. The reply reaches the target through
 * its onActivityResult, always with RESULT_OK, and the confirmation value travels as an extra
 * under EXTRA_BUY.
 */
package com.dranoro.animator.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.dranoro.animator.R;
import com.dranoro.animator.util.DialogTools;

public class BuyDialog extends DialogFragment {

    public static final String TAG = "BuyDialog";
    public static final String DIALOG_TAG = "buy dialog";

    public static final String EXTRA_BUY = "buy";
    /**
     * Value placed in the result intent under EXTRA_BUY when the user confirms.
     */
    public static final int BUY_YES = 310;

    private ImageButton submit;
    private ConstraintLayout settings_container;

    public static BuyDialog newInstance() {
        Bundle args = new Bundle();
        BuyDialog fragment = new BuyDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_dialog, null);
        initView(view);
        DialogTools.dialogSizeSet(this,
                settings_container, 280,
                260,
                280,
                260);
        // A transparent window background leaves only the inflated layout visible instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(BUY_YES);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Does nothing when no target fragment was set. Otherwise it echoes the target request code
     * back so the receiver can match the reply.
     */
    public void sendResult(int resultCode) {

        if (getTargetFragment() == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtra(EXTRA_BUY, resultCode);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    private void initView(View view) {

        submit = view.findViewById(R.id.submit);
        settings_container = view.findViewById(R.id.settings_container);
    }
}
