/*
 * A dialog fragment for choosing a painting color, built as a two-faced card: the front holds a
 * color picker, a brightness bar, hex text and copy/paste buttons, and the back lists palettes
 * that can be selected, created, edited, renamed, reset or deleted. Colors from the picker, the
 * clipboard, typed hex or the view model all pass through setColorToView, which updates the text,
 * bar and indicators and stores mSelectedColor. Tapping the main indicator writes mSelectedColor
 * to the activity-scoped PaintingViewModel and closes the dialog. Palette and project data arrive
 * through LiveData observers registered on the view lifecycle, and edits go back through the same
 * view model. Child dialogs report through onActivityResult under the request codes below, and
 * flip swaps the faces with two animator sets.
 */
package com.dranoro.animator.painting.colordialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.PaletteGenerator.FragmentPaletteGenerator;
import com.dranoro.animator.R;
import com.dranoro.animator.components.MultiColorPicker;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.dialogs.DeleteDialog;
import com.dranoro.animator.dialogs.RenameDialog;
import com.dranoro.animator.painting.PaintingViewModel;
import com.dranoro.animator.painting.PaintingViewModelFactory;
import com.dranoro.animator.util.ColorTools;
import com.dranoro.animator.util.DialogTools;

import java.util.List;

public class ColorDialog extends DialogFragment {

    public static final String COLOR_DIALOG = "color dialog fragment";

    private final String TAG = "ColorDialog";
    // REQUEST
    private static final int REQUEST_CODE_GENERATOR = 332;
    /**
     * Request codes given to child dialogs that target this fragment; onActivityResult switches on
     * them to tell a typed hex color, a palette rename and a palette reset-or-delete apart, so
     * each must stay distinct.
     */
    private static final int COLOR_HEX = 220;
    private static final int RENAME = 221;
    private static final int RESET = 223;
    // UI
    private ConstraintLayout dialog_container;
    /**
     * colorIndicator shows the pending color and commits it when tapped, colorIndicator2 always
     * shows the color currently held by the view model, and the icon is tinted with the opposite
     * of the pending color so it stays visible on top of it.
     */
    private ImageView colorIndicator, colorIndicator2, color_indicator_icon;
    private ImageButton flipFront, flipBack, copy, paste, createEmpty;
    private TextView tempColorCode;
    private SeekBar value;
    /**
     * The two card faces; outside a running flip exactly one of them is VISIBLE and the other
     * GONE.
     */
    private View dialog_front, dialog_back;
    private MultiColorPicker colorPicker;
    private RecyclerView mPaletteList;
    private CheckBox sort;
    // ANIMATION / CLIPBOARD
    private AnimatorSet mSetIn;
    private AnimatorSet mSetOut;
    private ClipData clipData;
    private ClipboardManager clipboardManager;
    private float cameraDistance;
    /**
     * The color shown on the front face and the one committed on indicator tap; it is saved in
     * onSaveInstanceState so a recreated dialog keeps an uncommitted choice.
     */
    private int mSelectedColor;
    //lists list of palettes
    private PaletteListAdapter paletteListAdapter;
    // PaletteSide false = ColorPicker  true = Palette;
    private boolean PaletteSide;
    /**
     * Obtained with the activity as owner, so it is the same instance the painting screen uses,
     * which is how set_color reaches it after this dialog closes.
     */
    private PaintingViewModel mPaintingViewModel;
    private long midproject;
    /**
     * Set by the ProjectInfoWithFrames observer and null until its first emission; palette
     * selection, delete and the scroll in flip read its palette index.
     */
    private ProjectInfo projectInfo;
    // FIREBASE
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only when onCreate finds saved state; while it is true the color observer shows the
     * saved mSelectedColor instead of the view model's color.
     */
    private boolean restored;

    /**
     * The project id is stored in the arguments bundle rather than a field, so the framework hands
     * it back when it recreates the fragment.
     */
    public static ColorDialog newInstance(long idproject) {
        Bundle args = new Bundle();
        args.putLong("midproject", idproject);
        ColorDialog fragment = new ColorDialog();
        fragment.setArguments(args);
        Log.d("ColorDialog", "ColorDialog.newInstance.idProject:" + idproject);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment is being recreated, so the face and the pending
        // color come from the values written by onSaveInstanceState.
        if (savedInstanceState != null) {
            PaletteSide = savedInstanceState.getBoolean("paletteSide");
            mSelectedColor = savedInstanceState.getInt("mSelectedColor");
            restored=true;
            Log.d(TAG, "onCreate.saveInstanceState.paletteSide:" + PaletteSide);
            Log.d(TAG, "onCreate.saveInstanceState.mSelectedColor:" + mSelectedColor);
        }
        // Reads the id written by newInstance; the view model factory needs it before the view
        // model can be obtained.
        midproject = getArguments().getLong("midproject");
        Log.d(TAG, "onCreate(" + midproject + ")");
        // ViewModel ON
        PaintingViewModelFactory factory = new PaintingViewModelFactory(requireActivity().getApplication(), midproject);
        mPaintingViewModel = new ViewModelProvider(requireActivity(), factory).get(PaintingViewModel.class);
        // Clipboard ON
        clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in onCreate, or the face and color revert on
        // recreation.
        outState.putBoolean("paletteSide", PaletteSide);
        outState.putInt("mSelectedColor", mSelectedColor);
        Log.d(TAG, "onSaveInstanceState.paletteSide:" + PaletteSide);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without a parent; the dialog's size comes from DialogTools.dialogSizeSet on the
        // container, not from layout parameters.
        View view = inflater.inflate(R.layout.color_dialog, null);
        // Size resize based on screen
        initView(view);
        DialogTools.dialogSizeSet(this, dialog_container, 300, 400, 300, 400);
        // A transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable((new ColorDrawable(Color.TRANSPARENT)));
        // Flip
        mSetIn = (AnimatorSet) AnimatorInflater.loadAnimator(requireContext(), R.animator.card_animation_in);
        mSetOut = (AnimatorSet) AnimatorInflater.loadAnimator(requireContext(), R.animator.card_animation_out);
        // Scales the camera distance with screen density so the 3D flip looks the same across
        // screens, for example density 2.0 gives 36,000; both faces need the same value.
        cameraDistance = requireContext().getResources().getDisplayMetrics().density * 18_000;
        dialog_front.setCameraDistance(cameraDistance);
        dialog_back.setCameraDistance(cameraDistance);
        // Shows the saved face directly without animating, so a recreated dialog opens on the side
        // it was left on.
        flipInit(PaletteSide);
        //******************************************************************************************
        //CLICK/TOUCH
        //******************************************************************************************
        // copy this color to the clipboard
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed hex text is validated again before copying, so only a "#RRGGBB"
                // string reaches the clipboard.
                String hex = tempColorCode.getText().toString();
                // hex color valid
                if (validateHexColor(hex)) {
                    mSelectedColor = Color.parseColor(hex);
                    // Masking with 0xFFFFFF drops alpha before formatting, so 0xFF3366CC is copied
                    // as "#3366CC".
                    clipData = ClipData.newPlainText("", String.format("#%06X", 0xFFFFFF & mSelectedColor));
                    clipboardManager.setPrimaryClip(clipData);
                    Log.d(TAG, "copy(" + String.format("#%06X", 0xFFFFFF & mSelectedColor) + ")");
                    Bundle bundle = new Bundle();
                    bundle.putString("ACTION", "COPY");
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                }
            }
        });
        paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clipboardManager.hasPrimaryClip()) {
                    // Only the first clip item is read; it is passed on only if it is exactly a
                    // "#RRGGBB" string, otherwise nothing changes except the log.
                    ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                    // clip items without text (e.g. images) give no text
                    CharSequence text = item.getText();
                    String hex = text == null ? null : text.toString();
                    // hex color valid
                    if (validateHexColor(hex)) {
                        Log.d(TAG, "paste");
                        // true pushes the pasted color into the picker as well, since it did not
                        // come from the picker.
                        setColorToView(Color.parseColor(hex), true);
                        Bundle bundle = new Bundle();
                        bundle.putString("ACTION", "PASTE");
                        mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                    }
                    Log.d(TAG, "paste(" + hex + ")");
                }
            }
        });
        tempColorCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start dialog
                RenameDialog renameDialog = RenameDialog.newInstance(tempColorCode.getText().toString(), 0);
                // Reuses RenameDialog as a text entry; its result comes back under COLOR_HEX with
                // the text in "extra_new_name", and position 0 here is not read for that code.
                renameDialog.setTargetFragment(ColorDialog.this, COLOR_HEX);
                renameDialog.show(getFragmentManager(), "rename_dialog");
            }
        });
        colorIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path that commits a color; other changes stay local to the dialog until
                // this tap.
                mPaintingViewModel.set_color(mSelectedColor);
                Log.d(TAG, "dismiss.ok paintingVM.set_color(" + mSelectedColor + ")");
                dismiss();
            }
        });
        value.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // if user move
                if (fromUser) {
                    // fromUser filters out the setProgress calls made by setColorToView, so
                    // showing a color does not feed back into the picker's brightness.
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
        colorPicker.setMode(MultiColorPicker.COLOR_PICKER);
        colorPicker.setListenerColor(new MultiColorPicker.ListenerColor() {
            @Override
            public void colors(int[] colors) {
                Log.d(TAG, "colorpicker");
                // Only the first color of the array is used, and false keeps the picker from being
                // handed back the color it just reported.
                setColorToView(colors[0], false);
            }
        });

        createEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1L where the edit path passes a real palette id; results from this
                // request code have no case in onActivityResult.
                Intent intent = FragmentPaletteGenerator.newIntent(requireActivity(), -1L);
                startActivityForResult(intent, REQUEST_CODE_GENERATOR);
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "CREATE PALETTE");
                mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
            }
        });

        flipFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flip(true);
            }
        });
        flipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flip(false);
            }
        });
        // LIST
        paletteListAdapter = new PaletteListAdapter(requireActivity().getApplicationContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
        mPaletteList.setLayoutManager(linearLayoutManager);
        mPaletteList.setHasFixedSize(true);
        mPaletteList.setAdapter(paletteListAdapter);
        // Selecting a palette stores its id as the project's palette index and saves it with
        // updateSettings; the LiveData observers then update the highlight and scroll.
        paletteListAdapter.setmItemListener(new PaletteListAdapter.ItemListener() {
            @Override
            public void onItemClick(long paletteId) {
                // Set list position and update
                projectInfo.setPaletteIndex(paletteId);
                Bundle bundle = new Bundle();
                // Resolves the name by mapping the id to a list position first, so the id must
                // belong to a palette currently held by the adapter.
                bundle.putString("SELECT_PALETTE", paletteListAdapter.getPaletteFromPosition(paletteListAdapter.getPalettePosition(paletteId)).getName());
                mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                mPaintingViewModel.updateSettings(projectInfo);
            }
        });
        paletteListAdapter.setItemEditListener(new PaletteListAdapter.ItemEditListener() {
            @Override
            public void onEdit(Palette p) {
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "EDIT PALETTE");
                mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                Intent intent = FragmentPaletteGenerator.newIntent(requireActivity(), p.getIdPalette());
                startActivityForResult(intent, REQUEST_CODE_GENERATOR);
            }

            @Override
            public void onDelete(Palette p) {
                DeleteDialog dialog;
                // Palettes that can be reset open the dialog with TYPE_RESET_PALETTE, all others
                // with TYPE_DELETE. Both return under RESET, and onActivityResult decides between
                // reset and delete from isReset.
                if (p.isReset()) {
                    dialog = DeleteDialog.newInstance(paletteListAdapter.getPalettePosition(p.getIdPalette()), DeleteDialog.TYPE_RESET_PALETTE);
                } else {
                    dialog = DeleteDialog.newInstance(paletteListAdapter.getPalettePosition(p.getIdPalette()), DeleteDialog.TYPE_DELETE);
                }
                // The dialog is created with the palette's list position, which returns in
                // "DELETE_POSITION"; the list must not reorder before the answer arrives or a
                // different palette is affected.
                dialog.setTargetFragment(ColorDialog.this, RESET);
                dialog.show(getFragmentManager(), "deleteDialog");
            }

            @Override
            public void onRename(Palette p) {
                // Rename carries the list position so onActivityResult can find the palette again
                // from "extra_positions".
                RenameDialog renameDialog = RenameDialog.newInstance(p.getName(), paletteListAdapter.getPalettePosition(p.getIdPalette()));
                renameDialog.setTargetFragment(ColorDialog.this, RENAME);
                renameDialog.show(getFragmentManager(), "rename_dialog");
            }
        });
        // CHECK
        sort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows only user palettes and unchecked shows all; flip to the palette
                // side unchecks this box, which also runs this listener.
                if (isChecked) {
                    paletteListAdapter.setSortMode(PaletteListAdapter.MODE_USER); // Show user palettes
                    Bundle bundle = new Bundle();
                    bundle.putString("ACTION", "SORT USER");
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                } else {
                    paletteListAdapter.setSortMode(PaletteListAdapter.MODE_ALL); // Show all palettes
                    Bundle bundle = new Bundle();
                    bundle.putString("ACTION", "SORT ALL");
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                }
            }
        });
        // Each new palette list replaces the adapter contents; the scroll is skipped until
        // projectInfo has arrived, since the selected index is unknown before that.
        mPaintingViewModel.getMutablePaletteLiveData().observe(getViewLifecycleOwner(), new Observer<List<Palette>>() {
            @Override
            public void onChanged(List<Palette> palettes) {
                paletteListAdapter.setmPalettesList(palettes); // Add palette to list
                // Scroll to selected palette
                if (projectInfo != null)
                    mPaletteList.scrollToPosition(paletteListAdapter.getShownPosition(projectInfo.getPaletteIndex()));
                Log.d(TAG, "getMutablePaletteLiveData.onChanged");
            }
        });
        // Keeps projectInfo current for the click and delete handlers and marks the selected
        // palette in the adapter before scrolling to it.
        mPaintingViewModel.getProjectInfoWithFrames().observe(getViewLifecycleOwner(), new Observer<ProjectInfoWithFrames>() {
            @Override
            public void onChanged(ProjectInfoWithFrames projectInfoWithFrames) {
                paletteListAdapter.setSelectedPalette(projectInfoWithFrames.getProjectInfo().getPaletteIndex());
                projectInfo = projectInfoWithFrames.getProjectInfo();
                // Scroll to selected palette
                mPaletteList.scrollToPosition(paletteListAdapter.getShownPosition(projectInfo.getPaletteIndex()));
                Log.d(TAG, "ProjectInfoWithFrames.onChanged");
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Constantly update selected color
        mPaintingViewModel.get_color().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // After recreation the saved, uncommitted color wins over the view model's color;
                // colorIndicator2 shows the view model's color in both branches.
                if(restored){
                    Log.d(TAG, "get_color instance:true");
                    setColorToView(mSelectedColor, true);
                    colorIndicator2.setColorFilter(integer);
                }else {
                    Log.d(TAG, "get_color instance:false");
                    setColorToView(integer, true);
                    colorIndicator2.setColorFilter(integer);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops flip callbacks so a flip still running while paused does not change visibility or
        // sort state afterwards; flip adds fresh listeners each time.
        mSetIn.removeAllListeners();
        mSetOut.removeAllListeners();
    }

    /**
     * Accepts only "#" followed by six hex digits in either case, for example "#12ab3F"; null,
     * "#FFF" and an alpha form such as "#FF3366CC" are rejected, which keeps Color.parseColor
     * callers to opaque colors.
     */
    private boolean validateHexColor(String hex) {
        if (hex == null) return false;
        // Allowed hex digits
        char[] allowed = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'a', 'B', 'b', 'C', 'c', 'D', 'd', 'E', 'e', 'F', 'f'};
        // The copy into charArray runs before the length check, so on a wrong-length input it is
        // built and then thrown away.
        int len = hex.length();
        char[] charArray = new char[len];
        // fill charArray with characters from input
        for (int i = 0; i < hex.length(); i++) {
            charArray[i] = hex.charAt(i);
        }
        // Correct "#RRGGBB" length
        if (len != 7) {
            Log.d(TAG, "validate length error");
            return false;
        }
        // Correct "#"
        if (!(charArray[0] == '#')) {
            Log.d(TAG, "validate sharp error " + (int) charArray[0]);
            return false;
        }
        // validate char
        for (int i = 1; i < len; i++) {
            boolean invalid = true;
            for (int j = 0; j < allowed.length; j++) {
                if (charArray[i] == allowed[j]) {
                    invalid = false;
                }
            }
            if (invalid) {
                Log.d(TAG, "validate other symbols error");
                return false;
            }
        }
        Log.d(TAG, "validate ok");
        return true;
    }

    /**
     * Central point for showing a color: sets the hex text, optionally the picker, the brightness
     * bar, both indicators and mSelectedColor; switchMCP is false only when the picker itself is
     * the source.
     */
    private void setColorToView(int color, boolean switchMCP) {
        String log = "setColorToView(" + color + ") ";
        log += "HEX in: " + String.format("#%06X", 0xFFFFFF & color);
        // Colors from -8 to -2 are shown as white
        if (color >= -8 && color <= -2) {
            log += "\n replace detected \n" + color;
            // Only the hex text is replaced for these seven values; the picker, bar, indicators
            // and mSelectedColor still receive the raw color.
            tempColorCode.setText("#FFFFFF");
        } else {
            tempColorCode.setText(String.format("#%06X", 0xFFFFFF & color));
        }
        // Skipped when the color came from the picker, so the picker is not reset to the value it
        // just emitted.
        if (switchMCP) colorPicker.setColors(new int[]{color});
        //Brightness
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // The bar runs inverted: progress is 100 minus the HSV value as a percent, so white gives
        // 0, black gives 100 and a value of 0.75 gives 25.
        value.setProgress(100 - ((int) (100 * hsv[2])));
        mSelectedColor = color;
        log += " value: " + (100 - ((int) (100 * hsv[2])));
        Log.d(TAG, log);
        colorIndicator.setColorFilter(color);
        // ColorTools.getOppositeColor picks the icon tint, so the icon stays visible over whatever
        // color the indicator shows.
        color_indicator_icon.setColorFilter(ColorTools.getOppositeColor(color));
    }

    /**
     * true turns from the picker face to the palette face and false turns back; PaletteSide is
     * updated at once so a save mid-animation records the target side.
     */
    private void flip(boolean side) {
        if (side) {
            Log.d(TAG, "flip: F->B");
            PaletteSide = true;
            // Flip to PALETTE from COLOR_PICKER
            mSetOut.setTarget(dialog_front);
            mSetIn.setTarget(dialog_back);
            // START
            mSetOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The arriving face must be visible when the rotation starts, or it would not
                    // appear as it turns in.
                    dialog_back.setVisibility(View.VISIBLE);
                    //RESET ORDER MODE_ALL
                    sort.setChecked(false);
                    // Set explicitly after unchecking the box; the list always opens in
                    // all-palettes mode before scrolling to the selected palette.
                    paletteListAdapter.setSortMode(PaletteListAdapter.MODE_ALL);
                    // Scroll to selected palette
                    mPaletteList.scrollToPosition(paletteListAdapter.getPalettePosition(projectInfo.getPaletteIndex()));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The leaving face is hidden only when its rotation ends, so it stays visible
                    // while turning away.
                    dialog_front.setVisibility(View.GONE);
                    // Each listener set removes itself on end, so listeners do not pile up on the
                    // shared AnimatorSet objects across repeated flips.
                    mSetOut.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mSetIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSetIn.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // Both sets start together; the card animator resources define how the two rotations
            // overlap.
            mSetOut.start();
            mSetIn.start();
        } else {
            Log.d(TAG, "flip: F<-B");
            PaletteSide = false;
            mSetOut.setTarget(dialog_back);
            mSetIn.setTarget(dialog_front);
            mSetOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Going back, the front is shown at the start of the outgoing animation,
                    // before it rotates into view.
                    dialog_front.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mSetOut.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mSetIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Here the back is hidden when the incoming front finishes, rather than when
                    // the outgoing set ends.
                    dialog_back.setVisibility(View.GONE);
                    mSetIn.removeAllListeners();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mSetOut.start();
            mSetIn.start();
        }
    }

    /**
     * Sets visibility without animation, used when the view is created so the saved side shows
     * directly; the parameter shadows the field of the same name.
     */
    private void flipInit(boolean PaletteSide) {
        if (PaletteSide) {
            Log.d(TAG, "flipinit.side:palette");
            dialog_front.setVisibility(View.GONE);
            dialog_back.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "flipinit.side:colorpicker");
            dialog_front.setVisibility(View.VISIBLE);
            dialog_back.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
        // Canceled dialogs and missing data are ignored, so every branch below can read extras
        // from data.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case COLOR_HEX:
                    String newName = data.getStringExtra("extra_new_name");
                    // Invalid typed text leaves the color unchanged, but the text is still sent to
                    // analytics below.
                    if (validateHexColor(newName)) {
                        Log.d(TAG, "edit text");
                        setColorToView(Color.parseColor(newName), true);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("COLOR_TEXT_ENTER", newName);
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle);
                    break;
                case RENAME:
                    // Falls back to position 0 if the extra is missing, so the first palette in
                    // the adapter would be renamed.
                    int pos = data.getIntExtra("extra_positions", 0);
                    String name = data.getStringExtra("extra_new_name");
                    final Palette p = paletteListAdapter.getPaletteFromPosition(pos);
                    Log.d(TAG, "RENAME palette ID -> " + p.getIdPalette() + " old name -> " + p.getName() + " new name -> " + name);
                    p.setName(name);
                    mPaintingViewModel.updatePalette(p);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("PALETTE_RENAME", name);
                    mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle2);
                    break;
                case RESET:
                    // The default Integer.MAX_VALUE is not a real position, so a missing extra
                    // cannot silently select the first palette.
                    int delPos = data.getIntExtra("DELETE_POSITION", Integer.MAX_VALUE);
                    final Palette currentPalette = paletteListAdapter.getPaletteFromPosition(delPos);
                    //RESET or DELETE
                    if (currentPalette.isReset()) {
                        // Reset copies the factory name and colors from the immutable palette
                        // sharing the same resetIndex; if none matches, the palette is saved
                        // unchanged.
                        final LiveData<List<Palette>> immutablePalette = mPaintingViewModel.getImmutablePalette();
                        immutablePalette.observe(getViewLifecycleOwner(), new Observer<List<Palette>>() {
                            @Override
                            public void onChanged(List<Palette> palettes) {
                                for (Palette immutable : palettes) {
                                    if (immutable.getResetIndex() == currentPalette.getResetIndex()) {
                                        currentPalette.setName(immutable.getName());
                                        currentPalette.setColors(immutable.getColors());
                                        break;
                                    }
                                }
                                mPaintingViewModel.updatePalette(currentPalette);
                                Log.d(TAG, "RESET palette ID -> " + currentPalette.getIdPalette() + " isMutable -> " + currentPalette.isMutable() + " isReset -> " + currentPalette.isReset() + " resetIndex -> " + currentPalette.getResetIndex());
                                // Observers are removed after the first emission, so the reset
                                // runs once even if the immutable list emits again later.
                                immutablePalette.removeObservers(getViewLifecycleOwner());
                            }
                        });
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("ACTION", "RESET");
                        mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle3);
                    } else {
                        // Select the palette index following the immutable palettes
                        projectInfo.setPaletteIndex(ImmutablePaletteColors.values().length + 1);
                        // The project's selection is moved to the index following the immutable
                        // palettes, for example 6 when ImmutablePaletteColors has five values, and
                        // saved before the delete is issued, whichever palette was selected.
                        mPaintingViewModel.updateSettings(projectInfo);
                        // DELETE USER PALETTE
                        mPaintingViewModel.deletePalette(currentPalette);
                        Log.d(TAG, "DELETE palette ID -> " + currentPalette.getIdPalette() + " isMutable -> " + currentPalette.isMutable() + " isReset -> " + currentPalette.isReset());
                        Bundle bundle4 = new Bundle();
                        bundle4.putString("ACTION", "DELETE");
                        mFirebaseAnalytics.logEvent("COLOR_DIALOG", bundle4);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up every view used by the listeners and by setColorToView; it must run before any of
     * them is used.
     */
    private void initView(View view) {
        color_indicator_icon = view.findViewById(R.id.color_indicator_icon);
        colorIndicator2 = view.findViewById(R.id.color_indicator2);
        sort = view.findViewById(R.id.sort);
        colorIndicator = view.findViewById(R.id.color_indicator);
        createEmpty = view.findViewById(R.id.createEmpty);
        value = view.findViewById(R.id.value);
        dialog_front = view.findViewById(R.id.dialog_front);
        dialog_back = view.findViewById(R.id.dialog_back);
        colorPicker = view.findViewById(R.id.colorPicker);
        tempColorCode = view.findViewById(R.id.tempColorCode);
        dialog_container = view.findViewById(R.id.dialog_container);
        flipFront = view.findViewById(R.id.flipFront);
        flipBack = view.findViewById(R.id.flipBack);
        copy = view.findViewById(R.id.copy);
        paste = view.findViewById(R.id.paste);
        mPaletteList = view.findViewById(R.id.paletteList);
    }
}
