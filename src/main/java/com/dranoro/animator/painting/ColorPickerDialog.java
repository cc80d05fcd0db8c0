/*
 * Shows a dialog for picking one color from a color picker, a brightness seek bar, a hex text
 * field and clipboard copy and paste. Every path that changes the color goes through
 * setColorToView, which updates the hex text, the seek bar, both indicators and primaryColor
 * together. The starting color comes from the fragment arguments, so the dialog must be created
 * with newInstance. Tapping the main indicator hands primaryColor to the target fragment through
 * onActivityResult and closes the dialog. The hex text is edited in a RenameDialog, whose result
 * returns here under the COLOR_HEX request code.
 */
package com.dranoro.animator.painting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.R;
import com.dranoro.animator.components.MultiColorPicker;
import com.dranoro.animator.dialogs.RenameDialog;
import com.dranoro.animator.util.ColorTools;
import com.dranoro.animator.util.DialogTools;

public class ColorPickerDialog extends DialogFragment {

    /**
     * Key under which sendResult stores the chosen color and getResult reads it back.
     */
    private static final String EXTRA_SELECTED_COLOR = "com.dranoro.extra_color";
    public static final String COLOR_PICKER_DIALOG = "color_picker_dialog";
    private static final String TAG = "ColorPickerDialog";
    /**
     * Request code given to the RenameDialog, so onActivityResult can tell its reply apart.
     */
    private static final int COLOR_HEX = 220;
    private static final String ARGS_COLOR = "args_color";
    public static final String COLOR_1 = "color 1";
    public static final String COLOR_2 = "color 2";
    public static final String COLOR_3 = "color 3";
    private ImageView colorIndicator2;
    private ImageView colorIndicator;
    private ImageView color_indicator_icon;
    private SeekBar value;
    private MultiColorPicker colorPicker;
    private TextView tempColorCode;
    /**
     * Stays the color passed to newInstance, so colorIndicator2 keeps showing the starting color
     * for comparison.
     */
    private int secondColor;
    private ConstraintLayout dialog_container;
    /**
     * The color currently chosen, kept in step with the views by setColorToView and saved across
     * recreation under "mcolor".
     */
    private int primaryColor;

    private ClipboardManager clipboardManager;
    private ClipData clipData;
    private ImageButton copy;
    private ImageButton paste;
    private FirebaseAnalytics mFirebaseAnalytics;

    public ColorPickerDialog() {

    }

    /**
     * Stores the color in the arguments; onCreate reads it from there, so a dialog made with the
     * bare constructor has no arguments to read.
     */
    public static ColorPickerDialog newInstance(int color) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_COLOR, color);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        primaryColor = getArguments().getInt(ARGS_COLOR);
        secondColor = getArguments().getInt(ARGS_COLOR);
        // Only primaryColor is restored; secondColor always comes back as the argument color.
        if (savedInstanceState != null) {
            primaryColor = savedInstanceState.getInt("mcolor");
            Log.d(TAG, "onCreate.saveInstanceState.mcolor:" + primaryColor);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("mcolor", primaryColor);
        Log.d(TAG, "onSaveInstanceState.mcolor:" + primaryColor);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.colorpicker_dialog, null);

        // Must run before setColorToView and the listener setup, because those use the view fields
        // it fills.
        initView(view);

        DialogTools.dialogSizeSet(this, dialog_container, 300, 400, 300, 400);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Passes true so the picker also jumps to the starting or restored color.
        setColorToView(primaryColor, true);
        colorIndicator2.setColorFilter(secondColor);

        colorPicker.setMode(MultiColorPicker.COLOR_PICKER);
        colorPicker.setColors(new int[]{primaryColor});
        colorPicker.setListenerColor(new MultiColorPicker.ListenerColor() {
            @Override
            public void colors(int[] colors) {
                Log.d(TAG, "colorpicker");
                setColorToView(colors[0], false);
            }
        });

        tempColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RenameDialog dialog = RenameDialog.newInstance(tempColorCode.getText().toString(), 0);
                // The reply comes back through onActivityResult with request code COLOR_HEX.
                dialog.setTargetFragment(ColorPickerDialog.this, COLOR_HEX);
                dialog.show(getFragmentManager(), "rename_dialog");
            }
        });

        colorIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(primaryColor);
                dismiss();
            }
        });

        value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setColorToView also moves this bar with setProgress, which reports fromUser as
                // false, so only drags by the user change the picker's brightness.
                if (fromUser) {
                    colorPicker.setBrightness(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = tempColorCode.getText().toString();
                if (validateHexColor(code)) {
                    // Copy re-parses the shown text; primaryColor stays the selected color. A raw
                    // value from -8 to -2 is copied as #FFFFFF here.
                    int copied = Color.parseColor(code);
                    clipData = ClipData.newPlainText("", String.format("#%06X", (0xFFFFFF & copied)));
                    clipboardManager.setPrimaryClip(clipData);
                    Log.d(TAG, "copy(" + String.format("#%06X", (0xFFFFFF & copied)) + ")");
                    Bundle bundle = new Bundle();
                    bundle.putString("ACTION", "COPY");
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                }

            }
        });

        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is read only when it has a clip, and only its first item is used.
                if (clipboardManager.hasPrimaryClip()) {
                    // non-text clips (e.g. URIs) have no text
                    CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                    String code = text == null ? null : text.toString();
                    if (validateHexColor(code)) {
                        Log.d(TAG, "paste");
                        setColorToView(Color.parseColor(code), true);
                        Bundle bundle = new Bundle();
                        bundle.putString("ACTION", "PASTE");
                        mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                    }
                    Log.d(TAG, "paste(" + code + ")");

                }
            }
        });

        return view;
    }


    /**
     * Does nothing without a target fragment. With one, it calls that fragment's onActivityResult
     * directly with RESULT_OK and the target request code.
     */
    private void sendResult(int color) {

        if (getTargetFragment() == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECTED_COLOR, color);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

    }

    /**
     * Returns 0 when the intent has no color under EXTRA_SELECTED_COLOR.
     */
    public static int getResult(Intent data) {
        return data.getIntExtra(EXTRA_SELECTED_COLOR, 0);
    }


    /**
     * The shown hex text drops the alpha byte, so 0xFF336699 is shown as "#336699". Colors from -8
     * to -2 would mask to "#FFFFF8" through "#FFFFFE" but are shown as "#FFFFFF".
     */
    private void setColorToView(int color, boolean updatePicker) {
        String str = "setColorToView(" + color + ") ";
        str += "HEX in: " + String.format("#%06X", (0xFFFFFF & color));
        if (color >= -8 && color <= -2) {
            str += "\n replace detected \n" + color;
            tempColorCode.setText("#FFFFFF");
        } else {
            tempColorCode.setText(String.format("#%06X", (0xFFFFFF & color)));
        }
        // false when the picker itself reported the color, which keeps it from being set a second
        // time.
        if (updatePicker) {
            colorPicker.setColors(new int[]{color});
        }
        //настройка seekbar
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The bar runs the other way from HSV value: value 0.4 gives progress 60, and full
        // brightness gives 0. The cast truncates, so value 0.999 gives progress 1.
        value.setProgress(100 - (int) (hsv[2] * 100));
        primaryColor = color;
        Log.d(TAG, str + " value: " + (100 - (int) (hsv[2] * 100)));
        colorIndicator.setColorFilter(color);
        // The icon is tinted with ColorTools.getOppositeColor of the color, so it stands out on
        // the indicator behind it.
        color_indicator_icon.setColorFilter(ColorTools.getOppositeColor(color));
    }

    /**
     * Accepts only "#" followed by exactly six hex digits in either case. "#1a2B3c" passes, while
     * "#12345", "123456" and "#12345G" fail. A string that passes gives an opaque color through
     * Color.parseColor.
     */
    private boolean validateHexColor(String hex) {

        if (hex == null) {
            return false;
        }
        char[] hexChar = new char[hex.length()];
        char[] validChar = new char[]{'0', '1', '2', '3', '4', '5', '6',
                '7', '8', '9', 'A', 'a', 'B', 'b',
                'C', 'c', 'D', 'd', 'E', 'e', 'F', 'f'};
        for (int i = 0; i < hex.length(); i++) {
            hexChar[i] = hex.charAt(i);
        }

        // Any length other than 7 is rejected before a single character is checked.
        if (hexChar.length != 7) {
            Log.d(TAG, "validate length error");
            return false;
        }
        if (hexChar[0] != '#') {
            Log.d(TAG, "validate sharp error " + (int) (hexChar[0]));
            return false;
        }
        boolean err = false;
        // For each character after '#', the inner loop stops at the first matching digit. err is
        // set only when the last entry of validChar also fails to match.
        for (int i = 1; i < hexChar.length; i++) {
            for (int j = 0; j < validChar.length; j++) {
                if (hexChar[i] == validChar[j]) break;
                else {
                    if (j == validChar.length - 1) err = true;//не найдено совпадений
                }
            }
            if (err) {
                Log.d(TAG, "validate other symbols error");
                return false;
            }
        }

        Log.d(TAG, "validate ok");
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results other than RESULT_OK, and an OK result with no intent, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case COLOR_HEX:
                    // RenameDialog returns the edited text under "extra_new_name". Invalid text
                    // leaves the color as it was.
                    String color = data.getStringExtra("extra_new_name");
                    if (validateHexColor(color)) {
                        Log.d(TAG, "edit text");
                        setColorToView(Color.parseColor(color), true);
                    }
                    // The analytics event is logged even when the text failed validation or was
                    // missing.
                    Bundle bundle = new Bundle();
                    bundle.putString("COLOR_TEXT_ENTER", color);
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);

                    break;

            }
        }
    }

    /**
     * Looks up every view by its id in R.layout.colorpicker_dialog. The listeners and
     * setColorToView expect all of them to be present.
     */
    private void initView(View view) {
        color_indicator_icon = view.findViewById(R.id.color_indicator_icon);
        colorIndicator2 = view.findViewById(R.id.color_indicator2);
        colorIndicator = view.findViewById(R.id.color_indicator);
        value = view.findViewById(R.id.value);
        colorPicker = view.findViewById(R.id.colorPicker);
        tempColorCode = view.findViewById(R.id.tempColorCode);
        dialog_container = view.findViewById(R.id.dialog_container);
        copy = view.findViewById(R.id.copy);
        paste = view.findViewById(R.id.paste);
    }
}
