/*
 * Dialog that edits the display settings of one project: grid style and grid colors, the checkers
 * background, the selected background frame and its alpha, and the horizontal and vertical
 * symmetry flags. It shares the activity-scoped PaintingViewModel. An observer on
 * getProjectInfoWithFrames fills every control from the emitted ProjectInfo, and most listeners
 * then edit that same object in place. onPause hands the object back through updateSettings.
 * Symmetry is kept apart from ProjectInfo, in view-model LiveData that its own observers and
 * toggles read and write. Grid colors come back from ColorPickerDialog through onActivityResult,
 * keyed by the request codes. A small PixelGird previews the checkers colors; its render thread
 * lives from onCreateView to onDestroyView.
 */
package com.dranoro.animator.painting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.components.ImageButton_custom;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.util.ConstantInterface;
import com.dranoro.animator.util.DialogTools;
import com.dranoro.animator.util.FrameComparator;

import java.util.Collections;
import java.util.List;

public class SettingsDialog extends DialogFragment {

    private final String TAG = "SettingsDialog";

    public static final String SETTINGS_DIALOG = "settings_dialog";

    /**
     * Request codes given to setTargetFragment so that onActivityResult can tell which of the
     * three grid color indicators a picker result belongs to.
     */
    public static final int REQUEST_COLOR_1 = 11;
    public static final int REQUEST_COLOR_2 = 12;
    public static final int REQUEST_COLOR_3 = 13;

    private ImageButton save;
    private RecyclerView rv_frame_selector;
    private SeekBar checkers_hue, checkers_contrast, sb_frame_alpha;
    private ImageButton_custom grid_null, grid_sq, grid_dot, sym_h, sym_v;
    private ImageButton ib_grid_color_indicator_1, ib_grid_color_indicator_2, ib_grid_color_indicator_3;
    /**
     * Last known grid colors. The observer seeds them, picker results replace them, and each is
     * passed to the picker as its starting color.
     */
    private int color_current_1, color_current_2, color_current_3;
    private CheckBox checkers_type;
    private PixelGird demo_pixelgird;
    /**
     * Working values for the checkers seek bars. hue is an HSV hue in degrees; contrast is on a 0
     * to 100000 scale that getColor divides by 100000, with 50000 as the point where it switches
     * branches.
     */
    private int hue, contrast;
    private SettingsRecyclerAdapter mSettingsRecyclerAdapter;
    private PaintingViewModel mPaintingViewModel;
    /**
     * Null until the first emission of getProjectInfoWithFrames. The frame-item, frame alpha,
     * checkers and seek bar listeners check for null before using it.
     */
    private ProjectInfo mProjectInfo;
    private FrameLayout prevframe_select_block;

    /**
     * Lowest stored background alpha. The seek bar maps alpha to progress as (alpha - 60) * 2.5.
     * For example alpha 100 gives progress 100, and alpha 255 gives 487.5, truncated to 487, which
     * maps back as 487 / 2.5 + 60 = 254.8, stored as 254.
     */
    public static final int MIN_ALPHA = 60;

    /**
     * The second checkers color keeps only 1 - 0.8 = 20% of the first color's offset from white.
     * In getColor, a saturation of 0.6 on the first color becomes 0.12 on the second.
     */
    private final float MAX_DELTA = 0.8f;

    private ConstraintLayout settings_container;
    /**
     * Mirrors of the view-model symmetry LiveData, kept so that each toggle knows which value to
     * write next.
     */
    private boolean symmetryV, symmetryH;

    private long mIdProject;

    /**
     * The project id goes into the fragment arguments rather than a constructor, so it is still
     * there when the framework recreates the fragment.
     */
    public static SettingsDialog newInstance(long id_project) {
        SettingsDialog fragment = new SettingsDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("id_project", id_project);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance. The id only matters if the factory has to
        // build the view model.
        mIdProject = getArguments().getLong("id_project");
        // Scoped to the activity, so this dialog gets the same PaintingViewModel instance as the
        // painting screen and sees its LiveData.
        mPaintingViewModel = new ViewModelProvider(requireActivity(),
                new PaintingViewModelFactory(requireActivity().getApplication(),
                        mIdProject)).get(PaintingViewModel.class);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Removes the dialog title bar before the inflated view is placed in the dialog window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent, so the root layout params are not applied;
        // DialogTools.dialogSizeSet sets the size below instead.
        View v = inflater.inflate(R.layout.settings_dialog, null);

        initView(v);

        // Paired with stopRenderThread in onDestroyView, so each created view has one running
        // preview thread.
        demo_pixelgird.startRenderThread();
        demo_pixelgird.setCheckersType(PixelGird.CHECKERS);

        // Clears the default dialog window background so that only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DialogTools.dialogSizeSet(this, settings_container, 360, 470, 361, 471);

        //SET RECYCLER VIEW FOR FRAME SELECT
        mSettingsRecyclerAdapter = new SettingsRecyclerAdapter(requireActivity().getApplicationContext());
        // Stores the tapped adapter position as the background frame index. This matches frame
        // order only because the observer sorts the list before passing it to the adapter. Nothing
        // is saved until onPause.
        mSettingsRecyclerAdapter.setItemListener(new SettingsRecyclerAdapter.ItemListener() {
            @Override
            public void onItemClick(int position) {
                if (mProjectInfo != null) mProjectInfo.setBackgroundFrame(position);
            }
        });
        rv_frame_selector.setAdapter(mSettingsRecyclerAdapter);
        // One row, scrolling horizontally.
        GridLayoutManager manager = new GridLayoutManager(requireActivity(), 1,
                GridLayoutManager.HORIZONTAL, false);
        rv_frame_selector.setLayoutManager(manager);
        rv_frame_selector.setHasFixedSize(true);

        // Runs on every emission and re-seeds all controls. LiveData delivers only once the view
        // lifecycle has started, which is after the listeners below are registered. The
        // setProgress and setChecked calls here therefore run those listeners, which write derived
        // values back into mProjectInfo.
        mPaintingViewModel.getProjectInfoWithFrames().observe(getViewLifecycleOwner(), new Observer<ProjectInfoWithFrames>() {
            @Override
            public void onChanged(ProjectInfoWithFrames projectInfoWithFrames) {
                // The emitted object becomes the one that every listener edits and that onPause
                // saves.
                mProjectInfo = projectInfoWithFrames.getProjectInfo();

                // Inverse of the alpha listener's mapping: alpha 60 gives progress 0, alpha 100
                // gives progress 100.
                float progress = (mProjectInfo.getBackgroundAlpha() - MIN_ALPHA) * 2.5f;
                sb_frame_alpha.setProgress((int) progress);

                List list = projectInfoWithFrames.getFrames();
                // Sorts the emitted list in place so that adapter positions line up with the
                // stored background frame index.
                Collections.sort(list, new FrameComparator());

                mSettingsRecyclerAdapter.setFrameList(list);
                mSettingsRecyclerAdapter.setSelectedFrame(mProjectInfo.getBackgroundFrame());
                // Brings the saved frame into view, using the same index that was passed to
                // setSelectedFrame.
                rv_frame_selector.scrollToPosition(mProjectInfo.getBackgroundFrame());

                // With zero or one frame there is nothing to choose between, so the whole
                // selection block is hidden.
                if (list.size() < 2)
                    prevframe_select_block.setVisibility(View.GONE);
                else
                    prevframe_select_block.setVisibility(View.VISIBLE);

                color_current_1 = mProjectInfo.getColorGrid_Bold();
                color_current_2 = mProjectInfo.getColorGrid_normal();
                color_current_3 = mProjectInfo.getColorDot();
                Log.d(TAG, "COLOR SET: 1:" + color_current_1 + " 2:" + color_current_2 + " 3:" + color_current_3);
                DrawableCompat.setTint(ib_grid_color_indicator_1.getDrawable(), color_current_1);
                DrawableCompat.setTint(ib_grid_color_indicator_2.getDrawable(), color_current_2);
                DrawableCompat.setTint(ib_grid_color_indicator_3.getDrawable(), color_current_3);

                // A grid type matching none of the three cases leaves the toggles as they were.
                switch (mProjectInfo.getGridType()) {
                    case ConstantInterface.GRID_LINE:
                        grid_sq.set_toggle_on();
                        grid_dot.set_toggle_off();
                        grid_null.set_toggle_off();
                        Log.d(TAG, "GRID LINE SET");
                        break;
                    case ConstantInterface.GRID_DOTS:
                        grid_sq.set_toggle_off();
                        grid_dot.set_toggle_on();
                        grid_null.set_toggle_off();
                        Log.d(TAG, "GRID DOTS SET");
                        break;
                    case ConstantInterface.GRID_NONE:
                        grid_sq.set_toggle_off();
                        grid_dot.set_toggle_off();
                        grid_null.set_toggle_on();
                        Log.d(TAG, "GRID NONE SET");
                        break;
                }

                // Any other checkers type leaves the checkbox unchanged.
                switch (mProjectInfo.getCheckersType()) {
                    case PixelGird.CHECKERS:
                        checkers_type.setChecked(true);
                        break;
                    case PixelGird.CHECKERS_NONE:
                        checkers_type.setChecked(false);
                        break;
                }


                // Sets both hue and contrast before either setProgress call. When the contrast
                // listener fires first, its getColor therefore already uses the new hue.
                colorToContrastHue(mProjectInfo.getCheckersColor_1(), mProjectInfo.getCheckersColor_2());

                checkers_contrast.setProgress(contrast);
                checkers_hue.setProgress(hue);
                // The preview shows the stored colors directly, not colors rebuilt through
                // getColor.
                demo_pixelgird.setCheckersColor(mProjectInfo.getCheckersColor_1(), mProjectInfo.getCheckersColor_2());
            }
        });

        // Maps progress back to alpha as progress / 2.5 + 60, so progress 100 gives alpha 100. It
        // does not look at fromUser, so progress set by the observer also writes here.
        sb_frame_alpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mProjectInfo != null) {
                    float alpha = seekBar.getProgress() / 2.5f + MIN_ALPHA;
                    mProjectInfo.setBackgroundAlpha((int) alpha);
                    mPaintingViewModel.logProjectInfo(103);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Tap and double tap do the same thing: store GRID_LINE and turn off the other two buttons
        // so that exactly one grid button is on. Like the other grid toggles, this uses
        // mProjectInfo without a null check, so it relies on the observer having already delivered
        // it.
        grid_sq.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mProjectInfo.setGridType(ConstantInterface.GRID_LINE);
                mPaintingViewModel.logProjectInfo(110);
                grid_sq.set_toggle_on();
                grid_dot.set_toggle_off();
                grid_null.set_toggle_off();
            }

            @Override
            public void doubleclick() {
                mProjectInfo.setGridType(ConstantInterface.GRID_LINE);
                mPaintingViewModel.logProjectInfo(110);
                grid_sq.set_toggle_on();
                grid_dot.set_toggle_off();
                grid_null.set_toggle_off();
            }
        });

        grid_dot.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mProjectInfo.setGridType(ConstantInterface.GRID_DOTS);
                mPaintingViewModel.logProjectInfo(111);
                grid_sq.set_toggle_off();
                grid_dot.set_toggle_on();
                grid_null.set_toggle_off();
            }

            @Override
            public void doubleclick() {
                mProjectInfo.setGridType(ConstantInterface.GRID_DOTS);
                mPaintingViewModel.logProjectInfo(111);
                grid_sq.set_toggle_off();
                grid_dot.set_toggle_on();
                grid_null.set_toggle_off();
            }
        });

        grid_null.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mProjectInfo.setGridType(ConstantInterface.GRID_NONE);
                mPaintingViewModel.logProjectInfo(112);
                grid_sq.set_toggle_off();
                grid_dot.set_toggle_off();
                grid_null.set_toggle_on();
            }

            @Override
            public void doubleclick() {
                mProjectInfo.setGridType(ConstantInterface.GRID_NONE);
                mPaintingViewModel.logProjectInfo(112);
                grid_sq.set_toggle_off();
                grid_dot.set_toggle_off();
                grid_null.set_toggle_on();
            }
        });


        // Opens the picker at the current bold grid color. The target fragment and request code
        // route the picked color back to onActivityResult.
        ib_grid_color_indicator_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(color_current_1);
                colorPickerDialog.setTargetFragment(SettingsDialog.this, REQUEST_COLOR_1);
                colorPickerDialog.show(getFragmentManager(), "color 1");
            }
        });

        ib_grid_color_indicator_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(color_current_2);
                colorPickerDialog.setTargetFragment(SettingsDialog.this, REQUEST_COLOR_2);
                colorPickerDialog.show(getFragmentManager(), "color 2");
            }
        });

        ib_grid_color_indicator_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(color_current_3);
                colorPickerDialog.setTargetFragment(SettingsDialog.this, REQUEST_COLOR_3);
                colorPickerDialog.show(getFragmentManager(), "color 3");
            }
        });


        // Set after the observers are registered but before any emission can arrive, so this
        // preview setup comes before the observer's first setCheckersColor.
        demo_pixelgird.initSize(2, 2);
        demo_pixelgird.setMode(PixelGird.VIEW);
        demo_pixelgird.drawPixelDelimiter(PixelGird.DELIMITER_NONE);


        // Also runs when the observer calls setChecked with a new state. The preview is given both
        // the type and the colors so it redraws the pattern straight away.
        checkers_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mProjectInfo != null) {
                    // CHECKERS corresponds to checked and CHECKERS_NONE to unchecked, the same
                    // mapping the observer reads.
                    mProjectInfo.setCheckersType(isChecked ? PixelGird.CHECKERS
                            : PixelGird.CHECKERS_NONE);
                    demo_pixelgird.setCheckersType(mProjectInfo.getCheckersType());
                    demo_pixelgird.setCheckersColor(mProjectInfo.getCheckersColor_1(), mProjectInfo.getCheckersColor_2());
                    mPaintingViewModel.logProjectInfo(120);
                }
            }
        });

        // Stores the new contrast and rebuilds both checkers colors from it and the current hue.
        // The result is written into mProjectInfo and the preview together, so the preview matches
        // what onPause will save.
        checkers_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mProjectInfo != null) {
                    contrast = progress;
                    int[] res = getColor();
                    mProjectInfo.setCheckersColor_1(res[0]);
                    mProjectInfo.setCheckersColor_2(res[1]);
                    demo_pixelgird.setCheckersColor(res[0], res[1]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same path as the contrast bar: stores the new hue, rebuilds both colors with getColor,
        // and writes them to the project and the preview.
        checkers_hue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mProjectInfo != null) {
                    hue = progress;
                    int[] res = getColor();
                    mProjectInfo.setCheckersColor_1(res[0]);
                    mProjectInfo.setCheckersColor_2(res[1]);
                    demo_pixelgird.setCheckersColor(res[0], res[1]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Only closes the dialog. The edits are saved by onPause, which runs as the dismissed
        // fragment is paused.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        // symmetryH mirrors the LiveData so the toggle listener can invert it. The button state
        // only changes through this observer.
        mPaintingViewModel.getSymmetryX().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            // Drives both the button look and symmetryH. The toggle listener never changes the
            // button itself; it only writes to the view model, and this observer then updates the
            // button.
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    sym_h.set_toggle_on();
                    symmetryH = true;
                } else {
                    sym_h.set_toggle_off();
                    symmetryH = false;
                }
            }
        });

        mPaintingViewModel.getSymmetryY().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (aBoolean) {
                    sym_v.set_toggle_on();
                    symmetryV = true;
                } else {
                    sym_v.set_toggle_off();
                    symmetryV = false;
                }
            }
        });

        // Writes the inverse of the last observed value. The observer above then updates the
        // button and symmetryV.
        sym_v.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                if (!symmetryV) {
                    mPaintingViewModel.setSymmetryY(true);
                } else {
                    mPaintingViewModel.setSymmetryY(false);
                }
            }

            @Override
            public void doubleclick() {
                if (!symmetryV) {
                    mPaintingViewModel.setSymmetryY(true);
                } else {
                    mPaintingViewModel.setSymmetryY(false);
                }
            }
        });

        // Writes the inverse of symmetryH, the last value observed. The observer above then
        // updates the button and symmetryH.
        sym_h.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                if (!symmetryH) {
                    mPaintingViewModel.setSymmetryX(true);
                } else {
                    mPaintingViewModel.setSymmetryX(false);
                }
            }

            @Override
            public void doubleclick() {
                if (!symmetryH) {
                    mPaintingViewModel.setSymmetryX(true);
                } else {
                    mPaintingViewModel.setSymmetryX(false);
                }
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the same ProjectInfo object the listeners edited. It runs on every pause, so
        // settings are also written when the app goes to the background while the dialog is open.
        mPaintingViewModel.updateSettings(mProjectInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the preview thread that onCreateView started.
        demo_pixelgird.stopRenderThread();
    }


    @Override
    public void onActivityResult(int requestCode, int resultcode, @Nullable Intent data) {
        // Cancelled picks and results without an Intent are ignored. Each accepted case updates
        // the cached color, tints its indicator and writes the color into mProjectInfo.
        if (resultcode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_COLOR_1:
                    color_current_1 = ColorPickerDialog.getResult(data);
                    DrawableCompat.setTint(ib_grid_color_indicator_1.getDrawable(),
                            color_current_1);
                    mProjectInfo.setColorGrid_Bold(color_current_1);
                    mPaintingViewModel.logProjectInfo(100);
                    break;
                case REQUEST_COLOR_2:
                    color_current_2 = ColorPickerDialog.getResult(data);
                    DrawableCompat.setTint(ib_grid_color_indicator_2.getDrawable(),
                            color_current_2);
                    mProjectInfo.setColorGrid_normal(color_current_2);
                    mPaintingViewModel.logProjectInfo(101);
                    break;
                case REQUEST_COLOR_3:
                    color_current_3 = ColorPickerDialog.getResult(data);
                    DrawableCompat.setTint(ib_grid_color_indicator_3.getDrawable(),
                            color_current_3);
                    mProjectInfo.setColorDot(color_current_3);
                    mPaintingViewModel.logProjectInfo(102);
                    break;
            }
        }
    }

    /**
     * Must run before any view field is used. onCreateView calls it right after inflating.
     */
    private void initView(View v) {
        settings_container = v.findViewById(R.id.settings_container);
        rv_frame_selector = v.findViewById(R.id.rv_frame_selector);
        sb_frame_alpha = v.findViewById(R.id.sb_frame_alpha);
        prevframe_select_block = v.findViewById(R.id.prevframe_select_block);
        save = v.findViewById(R.id.save);
        checkers_type = v.findViewById(R.id.checkers_type);
        sym_h = v.findViewById(R.id.sym_h);
        sym_v = v.findViewById(R.id.sym_v);
        demo_pixelgird = v.findViewById(R.id.demo_pixelgird);
        checkers_contrast = v.findViewById(R.id.checkers_contrast);
        checkers_hue = v.findViewById(R.id.checkers_hue);
        grid_sq = v.findViewById(R.id.grid_sq);
        grid_dot = v.findViewById(R.id.grid_dot);
        grid_null = v.findViewById(R.id.grid_null);
        ib_grid_color_indicator_1 = v.findViewById(R.id.ib_grid_color_indicator_1);
        ib_grid_color_indicator_2 = v.findViewById(R.id.ib_grid_color_indicator_2);
        ib_grid_color_indicator_3 = v.findViewById(R.id.ib_grid_color_indicator_3);

    }


    // Derives the hue and contrast seek bar values from the two checkers colors
    private void colorToContrastHue(int color1, int color2) {
        // Reverses getColor: it rebuilds the contrast value from the HSV form of the two colors
        // and takes the hue from the first color.
        float[] hsv0 = new float[3];
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv0);
        Color.colorToHSV(color2, hsv1);
        hue = (int) hsv0[0];

        // When both colors have full value they came from the saturation branch, so contrast comes
        // from the first color's saturation. For example saturation 0.6 gives (0.3 + 0.5) * 100000
        // = 80000, which getColor turns back into 0.6.
        if (hsv0[2] == 1.0f && hsv1[2] == 1.0f) {
            contrast = (int) (((hsv0[1] / 2) + 0.5f) * 100000);
        } else {
            // Otherwise contrast comes from the first color's value. For example value 0.4 gives
            // -(0.2 - 0.5) * 100000 = 30000, then |50000 - 30000| = 20000, which getColor turns
            // back into value 0.4. Float truncation can leave the result one step off.
            contrast = (int) (-((hsv0[2] / 2) - 0.5f) * 100000);
            contrast = Math.abs(50000 - contrast);
        }
    }

    // Builds the two checkers colors from the current hue and contrast values
    private int[] getColor() {
        int[] result = new int[2];

        // With contrast between 0 and 100000, c falls between 0 and 1. Exactly 0.5 takes the else
        // branch and gives two white colors, which colorToContrastHue reads back as 50000.
        float c = ((float) contrast) / 100000;
        float[] hsv1 = new float[3];
        float[] hsv2 = new float[3];

        hsv1[0] = hue;
        hsv2[0] = hue;

        // Above the midpoint, both colors stay at full brightness and saturation grows. Contrast
        // 80000 gives c = 0.6, so the first color has saturation 0.6 and the second 0.6 - 0.48 =
        // 0.12.
        if (c > 0.5f) {
            c = (c - 0.5f) * 2;
            hsv1[1] = c;
            hsv1[2] = 1.0f;

            hsv2[1] = c - c * MAX_DELTA;
            hsv2[2] = 1.0f;
        } else {
            // At or below the midpoint, both colors are grey, so hue has no effect, and brightness
            // falls instead. Contrast 20000 gives c = 0.6, so the first color has value 0.4 and
            // the second 1 - (0.6 - 0.48) = 0.88.
            c = (0.5f - c) * 2;
            hsv1[1] = 0.0f;
            hsv1[2] = 1.0f - c;

            hsv2[1] = 0.0f;
            hsv2[2] = 1.0f - (c - c * MAX_DELTA);
        }
        result[0] = Color.HSVToColor(hsv1);
        result[1] = Color.HSVToColor(hsv2);

        return result;
    }

}
