/*
 * Runs a pixel-painting screen. It reads a project id and a grid size from the hosting activity's
 * intent, wires the toolbar buttons and two PixelGird views, and keeps tool state in a
 * PaintingViewModel scoped to the activity. Most button listeners only write a value into the view
 * model: instrument, thickness, shape, bucket mode, color or texture index. The LiveData observers
 * registered in onCreateView read those values back and set toggles, panels and the grid, so a
 * listener and its observer always work as a pair. The project observer picks the frame to edit,
 * an optional translucent background frame, the grid styling and the palette, and the palette
 * observer in turn subscribes to the current color. Grid edits feed an undo stack in the view
 * model, and the frame and palette are written back on pause and before the settings or color
 * dialog opens.
 */
package com.dranoro.animator.painting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.dranoro.animator.R;
import com.dranoro.animator.animation.f_animation;
import com.dranoro.animator.biling.AdvertisingManagerNewAPI;
import com.dranoro.animator.components.ImageButton_custom;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ImmutablePaletteColors;
import com.dranoro.animator.database.entity.Palette;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.Texture;
import com.dranoro.animator.dialogs.DeleteDialog;
import com.dranoro.animator.painting.colordialog.ColorDialog;
import com.dranoro.animator.util.ColorTools;
import com.dranoro.animator.util.ConstantInterface;
import com.dranoro.animator.util.DialogTools;
import com.dranoro.animator.util.FrameComparator;
import com.dranoro.animator.util.UtilTools;

import java.util.Collections;
import java.util.List;

/**
 * newIntent opens a_painting with three extras, and this fragment reads the same extras back from
 * its activity's intent in onCreate and setPixelgirdListeners.
 */
public class f_painting extends Fragment {

    /**
     * Extra keys shared by newIntent and the reads in onCreate and setPixelgirdListeners. A
     * missing extra reads back as 0 because both reads use 0 as their default.
     */
    private static final String EXTRA_PAINTING_WIDTH = "extra_painting_width";
    private static final String EXTRA_PAINTING_HEIGHT = "extra_painting_height";
    private static final String EXTRA_ID_PROJECT = "extra_id_project";
    private final String TAG = f_painting.class.getSimpleName();
    /**
     * Request codes given to setTargetFragment or startActivityForResult. onActivityResult acts
     * only on REQUEST_POSITION, REQUEST_DELETE_COLOR and REQUEST_DELETE_TEXTURE, so results
     * arriving with the other codes fall through its switch with no effect.
     */
    public static final int REQUEST_COLOR = 0;
    public static final int REQUEST_SETTINGS = 1;
    public static final int REQUEST_POSITION = 2;
    public static final int REQUEST_DELETE_COLOR = 44;
    public static final int REQUEST_DELETE_TEXTURE = 45;
    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment's view and is
     * reused when the view is recreated.
     */
    private PaintingViewModel mPaintingViewModel;
    /**
     * First read from the intent in onCreate, then overwritten with the loaded project's id on
     * every project delivery; the settings dialog, the color dialog and the animation screen
     * receive it.
     */
    private long mIdProject;
    private AdvertisingManagerNewAPI mAdvertisingManagerNewAPI;
    /**
     * Text fields for the frame label, the palette label and the touch coordinates; initView binds
     * them to view ids whose names differ from the field names.
     */
    private TextView info_frame, info_palette, info_coordinates;
    private PaletteAdapter paletteAdapter;
    private RecyclerView paletteView;
    /**
     * Grid size in pixels taken from the intent. It sizes both grids and is passed on to the
     * animation screen.
     */
    private int widthPixelGird;
    private int heightPixelGird;

    /**
     * The frame currently shown in the editable grid, picked from the sorted frame list by the
     * view model's frame index.
     */
    private Frame mCurrentFrame;

    /**
     * Instrument codes written to the view model's instrument status and matched by the instrument
     * observer's switch; any value outside these cases leaves the UI unchanged.
     */
    public final int PENCIL = 1;
    public final int ERASER = 2;
    public final int BUCKET = 3;
    public final int PIPKA = 4;
    public final int MOVE = 5;
    public final int LINE = 6;
    public final int SHAPE = 7;
    public final int SELECT_COPY = 9;
    public final int SELECT_PASTE = 10;
    /**
     * Bucket modes matched in the bucket observer: OUTLINE maps to the grid's PARTIAL_FILL, FILL
     * to FULL_FILL, OUTLINE2 to CHECKERBOARD_FILL and OUTLINE3 to OUTLINE_FILL.
     */
    public final int OUTLINE3 = 24;
    public final int OUTLINE2 = 23;
    public final int OUTLINE = 21;
    public final int FILL = 22;

    /**
     * Shape modes matched in the shape observer; each maps to one PixelGird figure, for example
     * RECT_OUT to RECTANGLE_OUTLINE.
     */
    public final int RECT_OUT = 70;
    public final int RECT_FILL = 71;
    public final int CIRC_OUT = 72;
    public final int CIRC_FILL = 73;
    /**
     * Also an instrument code; the two symmetry observers select it whenever at least one axis is
     * on.
     */
    public final int SYMMETRY = 80;

    /**
     * The last shape mode the shape observer received. The SHAPE instrument case reapplies it
     * because switching to LINE replaces the grid's figure.
     */
    private int shape_mode = RECT_OUT;

    /**
     * Set only by the COPY, PENCIL, BUCKET, LINE and SHAPE cases of the instrument observer. After
     * the pipette delivers a color, the color observer switches back to this instrument.
     */
    private int prev_instrument;
    /**
     * Mirror of the view model's color, kept here so colorChange can hand it to the grid without
     * reading LiveData.
     */
    private int color_current = 0;
    /**
     * Written only by colorChange: false after the paint color is applied and true after the
     * eraser color is applied.
     */
    private boolean eracer_selected;
    /**
     * The color the eraser paints with; colorChange hands it to the grid for the ERASER
     * instrument.
     */
    private int color_eraser = Color.WHITE;
    /**
     * Argument values for colorChange: PAINT_COLOR selects color_current and ERACER_COLOR selects
     * color_eraser.
     */
    private static final boolean PAINT_COLOR = true;
    private static final boolean ERACER_COLOR = false;
    /**
     * Upper bound used by copyEvent. The remaining count is shown from 45 stored textures upward,
     * and copies stop once 50 are stored.
     */
    private static final int MAX_COUNT_TEXTURE = 50;
    /**
     * Kept so that a new texture toast can cancel the one still on screen instead of queueing
     * behind it.
     */
    private Toast mToastTexture;
    /**
     * True until the toolbar's fade-in finishes; it is set back to true when the animation screen
     * returns, so the toolbar fades in again on the next project delivery.
     */
    private boolean firstLoadAnimation = true;
    /**
     * The background grid only displays another frame and follows the foreground grid's zoom; the
     * foreground grid takes all edits.
     */
    private PixelGird mPixelGird_background;
    private PixelGird mPixelGird;
    private ImageButton_custom ib_shapes, ib_circle_fill, ib_circle_border;
    private ImageButton_custom ib_rect_border, ib_rect_fill;
    private FrameLayout thickness_settings, shape_settings, bucket_settings;
    private ImageView ib_color, color_icon;
    private ImageButton_custom ib_pencil_size_1, ib_pencil_size_2, ib_pencil_size_3, ib_pencil_size_4;
    private ImageButton_custom ib_bucket_full, ib_bucket_part2, ib_bucket_part3, ib_bucket_part;
    private ImageView thickness_indicator;
    private Drawable thick1, thick2, thick3, thick4;
    private ImageButton_custom ib_pencil, ib_bucket, ib_pipka, ib_eraser, ib_undo;
    private ImageButton_custom ib_move, ib_line, ib_settings, ib_animation, ib_select_tool;
    private ImageButton_custom ib_delete, ib_paste, ib_mirror, ib_rotate;
    private ImageButton_custom sym_move;
    private FrameLayout copy_box, main_tool_box, symmetry_box;
    /**
     * Whether any texture exists. The COPY instrument case and the select button use it to decide
     * whether to show the copy box.
     */
    private boolean copy_box_visibility = false;
    private RecyclerView mRecyclerViewTexture;
    private TextureRecyclerAdapter mTextureRecyclerAdapter;
    /**
     * Decides what the paste button does next: true enters SELECT_PASTE, false goes back to
     * SELECT_COPY. Each tap flips it, and the select button and an empty texture list set it to
     * true.
     */
    private boolean paste_on_next_tap = false;
    /**
     * Frame delay of the loaded project, passed unchanged to the animation screen.
     */
    private int mDelayMs;
    /**
     * Latest values from the view model's two symmetry LiveData. Each symmetry observer needs both
     * to decide whether any axis is on.
     */
    private boolean symmetryH;
    private boolean symmetryV;
    private boolean symmetryButtonFlag = false;
    /**
     * The palette now shown. The project observer compares its id with the project's palette index
     * to avoid subscribing again to the same palette.
     */
    private Palette mSelectedPalette = null;
    /**
     * The palette LiveData observed at present, kept so its observers can be removed before
     * another palette is observed.
     */
    private LiveData<Palette> mPaletteLiveData = null;

    /**
     * Builds the intent that opens a_painting for project id, with the grid's pixel width and
     * height as extras.
     */
    public static Intent newIntent(Context packageContext, long id, int pixelWidth, int pixelHeight) {
        Intent intent = new Intent(packageContext, a_painting.class);
        intent.putExtra(EXTRA_ID_PROJECT, id);
        intent.putExtra(EXTRA_PAINTING_WIDTH, pixelWidth);
        intent.putExtra(EXTRA_PAINTING_HEIGHT, pixelHeight);
        return intent;
    }

    //switches the grid between the paint color and the eraser color
    private void colorChange(boolean current) {
        // PAINT_COLOR hands the grid color_current and ERACER_COLOR hands it color_eraser; the
        // flag written here lets the color observer tell whether a new color should reach the grid
        // at once.
        if (current) {
            mPixelGird.setColor(color_current);
            eracer_selected = ERACER_COLOR;
        } else {
            mPixelGird.setColor(color_eraser);
            eracer_selected = PAINT_COLOR;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra gives 0. The factory receives the id, so the view model is built for
        // this project the first time it is requested.
        mIdProject = requireActivity().getIntent().getLongExtra(EXTRA_ID_PROJECT, 0);
        // Scoping to the activity means later calls with the same activity return the same view
        // model, so state such as the frame index survives view recreation.
        mPaintingViewModel = new ViewModelProvider(requireActivity(),
                new PaintingViewModelFactory(requireActivity().getApplication(),
                        mIdProject)).get(PaintingViewModel.class);

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, which precedes onStart in the fragment lifecycle, so it exists before
        // onStart calls load on it.
        mAdvertisingManagerNewAPI = new AdvertisingManagerNewAPI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.painting, container, false);
        // Views are bound first, then the listeners, which also create the texture and palette
        // adapters; the observers below use those adapters, so this order must be kept.
        initView(view);
        //sets all listeners
        setAllListeners();

        // LiveData calls onChanged at once with any value already held, so on each view creation
        // this observer restores the symmetry state and may reset the instrument.
        mPaintingViewModel.getSymmetryX().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean symmetryX) {
                symmetryH = symmetryX;
                // Either axis on selects the SYMMETRY instrument and shows its box; both off hides
                // the box and returns to PENCIL, even if another instrument was active before.
                if (symmetryH || symmetryV) {
                    symmetry_box.setVisibility(View.VISIBLE);
                    mPaintingViewModel.set_Instrument_status(SYMMETRY);
                } else {
                    symmetry_box.setVisibility(View.GONE);
                    mPaintingViewModel.set_Instrument_status(PENCIL);
                }
                // The axis modes are set on every delivery so that the grid follows a change to
                // either axis without waiting for the SYMMETRY instrument case.
                if (symmetryH) {
                    mPixelGird.setSymmetryModeX(PixelGird.X_ON);
                } else {
                    mPixelGird.setSymmetryModeX(PixelGird.X_OFF);
                }
                if (symmetryV) {
                    mPixelGird.setSymmetryModeY(PixelGird.Y_ON);
                } else {
                    mPixelGird.setSymmetryModeY(PixelGird.Y_OFF);
                }


            }
        });

        // Same logic as the X observer with the roles of the flags swapped; both observers read
        // both flags so that the result never depends on which one fired last.
        mPaintingViewModel.getSymmetryY().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean symmetryY) {
                symmetryV = symmetryY;
                if (symmetryH || symmetryV) {
                    symmetry_box.setVisibility(View.VISIBLE);
                    mPaintingViewModel.set_Instrument_status(SYMMETRY);
                } else {
                    symmetry_box.setVisibility(View.GONE);
                    mPaintingViewModel.set_Instrument_status(PENCIL);
                }
                if (symmetryH) {
                    mPixelGird.setSymmetryModeX(PixelGird.X_ON);
                } else {
                    mPixelGird.setSymmetryModeX(PixelGird.X_OFF);
                }
                if (symmetryV) {
                    mPixelGird.setSymmetryModeY(PixelGird.Y_ON);
                } else {
                    mPixelGird.setSymmetryModeY(PixelGird.Y_OFF);
                }

            }
        });

        mPaintingViewModel.getProjectInfoWithFrames().observe(getViewLifecycleOwner(), new Observer<ProjectInfoWithFrames>() {
            @Override
            public void onChanged(ProjectInfoWithFrames projectInfoWithFrames) {
                // Builds the label shown in info_frame: the frame text, the 1-based frame number
                // and, when a background frame is shown, a second line with its number.
                String frame_info = getContext().getResources().getString(R.string.painting_frame_info) + " ";
                String frame_background_info = getContext().getResources().getString(R.string.painting_frame_info_bg);
                // The delivered project's id replaces the intent's id from here on.
                mIdProject = projectInfoWithFrames.getProjectInfo().getIdProject();
                mDelayMs = projectInfoWithFrames.getProjectInfo().getDelayMs();
                List<Frame> frameList = projectInfoWithFrames.getFrames();
                // Frames are sorted in place with FrameComparator, and the view model's frame
                // index counts positions in this sorted list rather than frame ids.
                Collections.sort(frameList, new FrameComparator());
                // The stored frame index can point past the end of the list, for example right
                // after frames were deleted; the last frame is used instead. With 3 frames and a
                // stored index of 5, frame 2 is shown and the index in the view model becomes 2.
                // This assumes the project has at least one frame: an empty list would give index
                // -1 here.
                if (frameList.size() <= mPaintingViewModel.getFrame_index()) {
                    mCurrentFrame = frameList.get((frameList.size() - 1));
                    mPaintingViewModel.setFrame_index(frameList.size() - 1);
                    Log.d(TAG, "the data did not have time to load, we reset the frame index to frameList.size()");
                } else {
                    mCurrentFrame = frameList.get(mPaintingViewModel.getFrame_index());
                }

                // The label uses 1-based numbering: frame index 0 is shown as frame 1.
                frame_info = frame_info + (mPaintingViewModel.getFrame_index() + 1);
                // The editable grid takes the current frame's pixels on every delivery, including
                // repeat deliveries of the same frame.
                mPixelGird.setColorList(mCurrentFrame.getFrame());
                //another frame was loaded: restart the undo history
                if (mPaintingViewModel.getPreviousIdFrame() != mCurrentFrame.getIdFrame()) {
                    mPaintingViewModel.clear_StackManager();
                    // The loaded frame becomes the first entry of the new history, and
                    // addToStackManager sets the undo button from the stack's state.
                    addToStackManager(mCurrentFrame.getFrame());
                    Log.d(TAG, "Previous IdFrame " + mPaintingViewModel.getPreviousIdFrame() + " != " + mCurrentFrame.getIdFrame() + " current IdFrame -> clear StackManager");
                } else {
                    Log.d(TAG, "Previous IdFrame " + mPaintingViewModel.getPreviousIdFrame() + " == " + mCurrentFrame.getIdFrame() + " current IdFrame");
                }

                // Stored in the view model so that a later delivery of the same frame, for example
                // after it was saved, keeps the undo history.
                mPaintingViewModel.setPreviousIdFrame(mCurrentFrame.getIdFrame());

                ProjectInfo projectInfo = projectInfoWithFrames.getProjectInfo();


                // Grid types other than the three listed leave the grid's delimiter as it was.
                switch (projectInfo.getGridType()) {
                    case ConstantInterface.GRID_LINE:
                        mPixelGird.drawPixelDelimiter(PixelGird.DELIMITER_GRID);
                        break;
                    case ConstantInterface.GRID_DOTS:
                        mPixelGird.drawPixelDelimiter(PixelGird.DELIMITER_CIRCLE);
                        break;
                    case ConstantInterface.GRID_NONE:
                        mPixelGird.drawPixelDelimiter(PixelGird.DELIMITER_NONE);
                        break;
                }


                // Both dot and line colors are set whatever the delimiter type, so switching the
                // grid type later needs no new color values.
                mPixelGird.setDelimiterCircleColor(projectInfo.getColorDot());
                mPixelGird.setDelimiterLineColor(projectInfo.getColorGrid_Bold(), projectInfo.getColorGrid_normal());

                // The circle case turns delimiters off after the grid-type switch has run, so
                // circular pixels never show a grid or dots, whatever the project's grid type.
                switch (projectInfo.getPixelType()) {
                    case ConstantInterface.PIXEL_SQUARE:
                        mPixelGird.setDrawMode(PixelGird.DRAW_RECT);
                        mPixelGird_background.setDrawMode(PixelGird.DRAW_RECT);
                        break;
                    case ConstantInterface.PIXEL_CIRCLE:
                        mPixelGird.setDrawMode(PixelGird.DRAW_CIRCLE);
                        mPixelGird.drawPixelDelimiter(PixelGird.DELIMITER_NONE);
                        mPixelGird_background.setDrawMode(PixelGird.DRAW_CIRCLE);
                        break;
                }

                // Clamped like the frame index: with 3 frames and a stored background frame of 4,
                // frame 2 is used, and the corrected value is saved through updateSettings.
                int frameBackgroundIndex;
                if (projectInfo.getBackgroundFrame() >= frameList.size()) {
                    frameBackgroundIndex = frameList.size() - 1;
                    projectInfo.setBackgroundFrame(frameBackgroundIndex);
                    mPaintingViewModel.updateSettings(projectInfo);
                } else {
                    frameBackgroundIndex = projectInfo.getBackgroundFrame();
                }


                // When the background frame is the frame being edited, the background grid is
                // hidden and the editable grid is drawn fully opaque.
                if (frameBackgroundIndex == mPaintingViewModel.getFrame_index()) {
                    mPixelGird_background.setVisibility(View.INVISIBLE);
                    mPixelGird.setAlpha(1);
                } else {
                    // The stored alpha is a percentage: a value of 40 draws the editable grid at
                    // 0.4 opacity over the background frame.
                    mPixelGird.setAlpha(projectInfo.getBackgroundAlpha() / 100f);
                    mPixelGird_background.setColorList(frameList.get(frameBackgroundIndex).getFrame());
                    mPixelGird_background.setVisibility(View.VISIBLE);

                    // Reads the background frame from projectInfo, which holds the clamped value
                    // if it was corrected above.
                    frame_info = frame_info + " \n";
                    frame_info = frame_info + frame_background_info;
                    frame_info = frame_info + " ";
                    frame_info = frame_info + (projectInfo.getBackgroundFrame() + 1);
                }

                // Half opacity keeps the label from hiding the drawing below it.
                info_frame.setAlpha(0.5f);
                info_frame.setText(frame_info);
                // Checkers settings are applied on every delivery, so a change in the settings
                // dialog reaches the grid as soon as the project is delivered again.
                mPixelGird.setCheckersType(projectInfo.getCheckersType());
                mPixelGird.setCheckersColor(projectInfo.getCheckersColor_1(), projectInfo.getCheckersColor_2());

                // Fades the toolbar and thickness panel in only on the first delivery after view
                // creation or after returning from the animation screen; firstLoadAnimation turns
                // false when the toolbar fade ends.
                if (firstLoadAnimation) {
                    main_tool_box.animate().alpha(1.0f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    firstLoadAnimation = false;
                                }
                            });
                    // This listener only calls the adapter's default, so the thickness panel's
                    // fade changes no state.
                    thickness_settings.animate().alpha(1.0f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                }
                            });
                }


                long idPalette;

                //palette index 0 falls back to the palette with id 1
                if (projectInfo.getPaletteIndex() == 0)
                    idPalette = 1;
                else
                    idPalette = projectInfo.getPaletteIndex();

                // The palette is subscribed to again only when none is selected yet or the project
                // now names a different palette id, so repeat deliveries keep the current
                // observers.
                if (mSelectedPalette == null || mSelectedPalette.getIdPalette() != idPalette) {
                    // Removes this fragment's observers from the old palette, so that palette's
                    // later changes no longer reach the adapter.
                    if (mPaletteLiveData != null) {
                        mPaletteLiveData.removeObservers(getViewLifecycleOwner());
                        Log.d(TAG, "remove all palette listener");
                    }

                    // The LiveData is kept in a field so that the null branch below and the next
                    // palette change can detach from it.
                    mPaletteLiveData = mPaintingViewModel.getPaletteById(idPalette);
                    mPaletteLiveData.observe(getViewLifecycleOwner(), new Observer<Palette>() {
                        @Override
                        public void onChanged(final Palette palette) {
                            // No palette exists for that id: the project's palette index is set to
                            // one past the count of ImmutablePaletteColors values and saved, and
                            // that save is expected to bring a new project delivery that
                            // subscribes to the new id.
                            if (palette == null) {
                                projectInfo.setPaletteIndex(ImmutablePaletteColors.values().length + 1);
                                mPaintingViewModel.updateSettings(projectInfo);
                                mPaletteLiveData.removeObservers(getViewLifecycleOwner());
                            } else {
                                // Adapter, label and selection follow the delivered palette; the
                                // adapter's onPaletteChange callback also writes mSelectedPalette.
                                mSelectedPalette = palette;
                                paletteAdapter.setPalette(palette);
                                setPalletInfoString(palette);
                                Log.d(TAG, "selected palette with id = " + mSelectedPalette.getIdPalette());
                                //set color from Palette

                                if (!(paletteAdapter.isPalletContainsColor(mPaintingViewModel.get_color_value()))) {
                                    // A selected color missing from the new palette is replaced by
                                    // the palette's first entry, so this assumes the palette holds
                                    // at least one color.
                                    mPaintingViewModel.set_color(palette.getColors()[0]);
                                    paletteAdapter.setSelectedColor(mPaintingViewModel.get_color_value());
                                }


                                // Each palette delivery registers the color observer again.
                                // Removing this fragment's earlier color observers first keeps one
                                // color change from running the block below several times.
                                if (mPaintingViewModel.get_color().hasObservers())
                                    mPaintingViewModel.get_color().removeObservers(getViewLifecycleOwner());
                                mPaintingViewModel.get_color().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                                    @Override
                                    public void onChanged(Integer color) {
                                        // A new color is stored, selected and scrolled into view
                                        // in the palette, and the color button is tinted with it
                                        // while its icon takes the opposite color from ColorTools.
                                        color_current = color;
                                        paletteAdapter.setSelectedColor(color);
                                        paletteView.scrollToPosition(paletteAdapter.getColorPosition(color));

                                        // The grid gets the new color only while paint is active;
                                        // while the eraser is active it keeps painting with
                                        // color_eraser.
                                        if (!eracer_selected)
                                            colorChange(PAINT_COLOR);
                                        DrawableCompat.setTint(ib_color.getDrawable(), color);
                                        DrawableCompat.setTint(color_icon.getDrawable(), ColorTools.getOppositeColor(color));

                                        // A pipette pick sets the color, and then the instrument
                                        // goes back to the last drawing or copy tool recorded in
                                        // prev_instrument.
                                        if (mPaintingViewModel.get_instrument_status_int() == PIPKA)
                                            mPaintingViewModel.set_Instrument_status(prev_instrument);
                                    }
                                });
                            }

                        }
                    });
                }
            }
        });


        // Delivered texture lists replace the adapter's list, and the editing controls are enabled
        // or disabled by whether the list is empty.
        mPaintingViewModel.getTextureListLiveData().observe(getViewLifecycleOwner(), new Observer<List<Texture>>() {
            @Override
            public void onChanged(List<Texture> textures) {
                mTextureRecyclerAdapter.setTextureList(textures);
                if (textures.size() > 0) {
                    // The stored selected index must be below the list size. Deleting sets it to
                    // the previous position, and copying sets it to 0.
                    Texture texture = textures.get(mPaintingViewModel.getTextureSelectedIndex());
                    // The grid receives the selected texture's pixels as its paste source, so a
                    // paste uses the texture shown in the list.
                    mPixelGird.setCopyColorList(texture.getTextureFrame());
                    mTextureRecyclerAdapter.setSelectedFrame(mPaintingViewModel.getTextureSelectedIndex());
                    mRecyclerViewTexture.scrollToPosition(mPaintingViewModel.getTextureSelectedIndex());
                    ib_delete.set_enabled();
                    ib_rotate.set_enabled();
                    ib_mirror.set_enabled();
                    ib_paste.set_enabled();
                    // The copy box is shown only while a select instrument is active; otherwise
                    // only the flag is recorded for the COPY case to use later.
                    if (mPaintingViewModel.get_instrument_status().getValue() == SELECT_PASTE || mPaintingViewModel.get_instrument_status().getValue() == SELECT_COPY) {
                        copy_box.setVisibility(View.VISIBLE);
                    }
                    copy_box_visibility = true;
                    Log.d(TAG, "onChange List<Texture>, selected position -> " + mPaintingViewModel.getTextureSelectedIndex() + " texture size -> " + textures.size());

                } else {
                    // An empty list disables the texture controls and hides the copy box, and
                    // copy_box_visibility makes later COPY selections keep it hidden until a
                    // texture exists.
                    ib_delete.set_disabled();
                    ib_rotate.set_disabled();
                    ib_mirror.set_disabled();
                    copy_box_visibility = false;
                    copy_box.setVisibility(View.INVISIBLE);
                    // With no textures, paste is turned off and disabled. An active paste
                    // instrument falls back to copy, and paste_on_next_tap is reset so the next enabled
                    // paste tap enters paste.
                    paste_on_next_tap = true;
                    ib_paste.set_toggle_off();
                    ib_paste.set_disabled();
                    if (mPaintingViewModel.get_instrument_status().getValue() == SELECT_PASTE) {
                        mPaintingViewModel.set_Instrument_status(SELECT_COPY);
                    }
                    Log.d(TAG, "onChange List<Texture> is empty");

                }


            }
        });
        // Keeps exactly one bucket toggle on and sets the grid's fill type; a mode other than the
        // four listed changes nothing.
        mPaintingViewModel.get_bucket_mode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer mode) {
                Log.d(TAG, "get_bucket_mode().observe mode:" + mode);
                switch (mode) {
                    case OUTLINE:
                        ib_bucket_part.set_toggle_on();
                        ib_bucket_full.set_toggle_off();
                        ib_bucket_part2.set_toggle_off();
                        ib_bucket_part3.set_toggle_off();
                        mPixelGird.fillOutlineColorList(PixelGird.PARTIAL_FILL);
                        break;
                    case FILL:
                        ib_bucket_full.set_toggle_on();
                        ib_bucket_part.set_toggle_off();
                        ib_bucket_part2.set_toggle_off();
                        ib_bucket_part3.set_toggle_off();
                        mPixelGird.fillOutlineColorList(PixelGird.FULL_FILL);
                        break;

                    case OUTLINE2:
                        ib_bucket_part.set_toggle_off();
                        ib_bucket_full.set_toggle_off();
                        ib_bucket_part2.set_toggle_on();
                        ib_bucket_part3.set_toggle_off();
                        mPixelGird.fillOutlineColorList(PixelGird.CHECKERBOARD_FILL);
                        break;

                    case OUTLINE3:
                        ib_bucket_part.set_toggle_off();
                        ib_bucket_full.set_toggle_off();
                        ib_bucket_part2.set_toggle_off();
                        ib_bucket_part3.set_toggle_on();
                        mPixelGird.fillOutlineColorList(PixelGird.OUTLINE_FILL);

                        break;
                }
            }
        });

        // Keeps exactly one shape toggle on, stores the mode in shape_mode and sets the figure on
        // the grid, which takes effect for the SHAPE instrument.
        mPaintingViewModel.get_shape_mode().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer mode) {
                Log.d(TAG, "get_shape_mode().observe mode:" + mode);
                switch (mode) {

                    case RECT_OUT:
                        ib_rect_border.set_toggle_on();
                        ib_rect_fill.set_toggle_off();
                        ib_circle_border.set_toggle_off();
                        ib_circle_fill.set_toggle_off();
                        shape_mode = RECT_OUT;
                        mPixelGird.drawFigure(PixelGird.RECTANGLE_OUTLINE);
                        break;
                    case RECT_FILL:
                        ib_rect_border.set_toggle_off();
                        ib_rect_fill.set_toggle_on();
                        ib_circle_border.set_toggle_off();
                        ib_circle_fill.set_toggle_off();
                        shape_mode = RECT_FILL;
                        mPixelGird.drawFigure(PixelGird.RECTANGLE_FILLED);
                        break;
                    case CIRC_OUT:
                        ib_rect_border.set_toggle_off();
                        ib_rect_fill.set_toggle_off();
                        ib_circle_border.set_toggle_on();
                        ib_circle_fill.set_toggle_off();
                        shape_mode = CIRC_OUT;
                        mPixelGird.drawFigure(PixelGird.CIRCLE_OUTLINE);
                        break;
                    case CIRC_FILL:
                        ib_rect_border.set_toggle_off();
                        ib_rect_fill.set_toggle_off();
                        ib_circle_border.set_toggle_off();
                        ib_circle_fill.set_toggle_on();
                        shape_mode = CIRC_FILL;
                        mPixelGird.drawFigure(PixelGird.CIRCLE_FILLED);
                        break;

                }
            }
        });

        // Thickness 1 to 4 maps to a brush size one lower, 0 to 3, and to the matching indicator
        // icon; for thickness 3 the grid gets brush size 2 and the indicator shows thick3.
        mPaintingViewModel.get_thickness().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer thickness) {
                Log.d(TAG, "get_thickness().observe" + thickness);
                switch (thickness) {
                    case 1:
                        ib_pencil_size_1.set_toggle_on();
                        ib_pencil_size_2.set_toggle_off();
                        ib_pencil_size_3.set_toggle_off();
                        ib_pencil_size_4.set_toggle_off();
                        mPixelGird.setBrushSize(0);
                        thickness_indicator.setImageDrawable(thick1);
                        // The filter is applied again after each drawable swap so every thickness
                        // icon is tinted white.
                        thickness_indicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        break;
                    case 2:
                        ib_pencil_size_1.set_toggle_off();
                        ib_pencil_size_2.set_toggle_on();
                        ib_pencil_size_3.set_toggle_off();
                        ib_pencil_size_4.set_toggle_off();
                        thickness_indicator.setImageDrawable(thick2);
                        thickness_indicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        mPixelGird.setBrushSize(1);
                        break;
                    case 3:
                        ib_pencil_size_1.set_toggle_off();
                        ib_pencil_size_2.set_toggle_off();
                        ib_pencil_size_3.set_toggle_on();
                        ib_pencil_size_4.set_toggle_off();
                        thickness_indicator.setImageDrawable(thick3);
                        thickness_indicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        mPixelGird.setBrushSize(2);
                        break;
                    case 4:
                        ib_pencil_size_1.set_toggle_off();
                        ib_pencil_size_2.set_toggle_off();
                        ib_pencil_size_3.set_toggle_off();
                        ib_pencil_size_4.set_toggle_on();
                        thickness_indicator.setImageDrawable(thick4);
                        thickness_indicator.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null));
                        mPixelGird.setBrushSize(3);
                        break;
                }
            }
        });

        // Each case sets every instrument toggle so that only the active one is on, shows at most
        // one settings panel, and puts the grid into the mode that instrument needs.
        mPaintingViewModel.get_instrument_status().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(final Integer mode) {
                Log.d(TAG, "get_instrument_status().observe mode:" + mode);
                switch (mode) {
                    // Copy mode shows the texture list and its edit buttons; the copy box appears
                    // only if at least one texture exists.
                    case SELECT_COPY:
                        ib_delete.setVisibility(View.VISIBLE);
                        ib_rotate.setVisibility(View.VISIBLE);
                        ib_mirror.setVisibility(View.VISIBLE);
                        mRecyclerViewTexture.setVisibility(View.VISIBLE);
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_on();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        // The grid's COPY mode makes selections reach copyEvent, which stores them
                        // as textures.
                        mPixelGird.setMode(PixelGird.COPY);
                        prev_instrument = SELECT_COPY;
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        if (copy_box_visibility) {
                            copy_box.setVisibility(View.VISIBLE);
                        } else {
                            copy_box.setVisibility(View.INVISIBLE);
                        }
                        break;
                    // Paste mode hides the texture list and its editing buttons but keeps the copy
                    // box, with the paste toggle on, and puts the grid into INSERT mode using the
                    // texture set by setCopyColorList.
                    case SELECT_PASTE:
                        ib_delete.setVisibility(View.GONE);
                        ib_rotate.setVisibility(View.GONE);
                        ib_mirror.setVisibility(View.GONE);
                        mRecyclerViewTexture.setVisibility(View.GONE);
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_on();
                        ib_paste.set_toggle_on();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.VISIBLE);
                        mPixelGird.setMode(PixelGird.INSERT);
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        break;
                    // Pencil shows its thickness panel, and colorChange makes sure the paint
                    // color, not the eraser color, is on the grid.
                    case PENCIL:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_on();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.VISIBLE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.DRAWING);
                        colorChange(PAINT_COLOR);
                        prev_instrument = PENCIL;
                        thickness_indicator.setVisibility(View.VISIBLE);
                        break;
                    // The eraser draws like the pencil, with color_eraser as its color. It leaves
                    // prev_instrument unchanged, so a pipette pick never returns to the eraser.
                    case ERASER:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_on();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.DRAWING);
                        colorChange(ERACER_COLOR);
                        thickness_indicator.setVisibility(View.VISIBLE);
                        break;

                    // The bucket shows its mode panel; its fill type was already set on the grid
                    // by the bucket observer.
                    case BUCKET:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_on();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.VISIBLE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.BUCKET);
                        colorChange(PAINT_COLOR);
                        prev_instrument = BUCKET;
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        break;
                    // The line tool hides all panels even though the thickness indicator stays
                    // visible, and it records itself in prev_instrument.
                    case LINE:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_on();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        // Line and shape share grid mode FIGURE and differ only by the figure. The
                        // figure therefore has to be set after every switch into either of them.
                        mPixelGird.setMode(PixelGird.FIGURE);
                        mPixelGird.drawFigure(PixelGird.LINE);
                        colorChange(PAINT_COLOR);
                        prev_instrument = LINE;
                        thickness_indicator.setVisibility(View.VISIBLE);
                        break;
                    // prev_instrument is left untouched here, so after a pick the color observer
                    // returns to the tool used before the pipette.
                    case PIPKA:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_on();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.PIPETTE);
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        break;
                    // The move tool puts the grid into ZOOM mode, which leads to
                    // changedScaleAndLocation calls; the background grid is synced there.
                    case MOVE:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_on();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.ZOOM);
                        colorChange(PAINT_COLOR);
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        break;
                    // The symmetry axes are applied again each time this instrument becomes active.
                    case SYMMETRY:
                        // Only sym_move is toggled on here; the symmetry box's visibility is set
                        // by the two symmetry observers.
                        sym_move.set_toggle_on();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_off();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.GONE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.SYMMETRY);
                        colorChange(PAINT_COLOR);
                        thickness_indicator.setVisibility(View.INVISIBLE);
                        if (symmetryH) {
                            mPixelGird.setSymmetryModeX(PixelGird.X_ON);
                        } else {
                            mPixelGird.setSymmetryModeX(PixelGird.X_OFF);
                        }
                        if (symmetryV) {
                            mPixelGird.setSymmetryModeY(PixelGird.Y_ON);
                        } else {
                            mPixelGird.setSymmetryModeY(PixelGird.Y_OFF);
                        }
                        break;
                    // Shape shows its panel and restores the figure from shape_mode, undoing a
                    // LINE figure set by an earlier switch.
                    case SHAPE:
                        sym_move.set_toggle_off();
                        ib_pencil.set_toggle_off();
                        ib_bucket.set_toggle_off();
                        ib_pipka.set_toggle_off();
                        ib_eraser.set_toggle_off();
                        ib_move.set_toggle_off();
                        ib_line.set_toggle_off();
                        ib_shapes.set_toggle_on();
                        ib_select_tool.set_toggle_off();
                        ib_paste.set_toggle_off();
                        thickness_settings.setVisibility(View.GONE);
                        shape_settings.setVisibility(View.VISIBLE);
                        bucket_settings.setVisibility(View.GONE);
                        copy_box.setVisibility(View.GONE);
                        mPixelGird.setMode(PixelGird.FIGURE);
                        // A shape_mode outside the four cases leaves whatever figure the grid last
                        // had.
                        switch (shape_mode) {
                            case RECT_OUT:
                                mPixelGird.drawFigure(PixelGird.RECTANGLE_OUTLINE);
                                break;
                            case RECT_FILL:
                                mPixelGird.drawFigure(PixelGird.RECTANGLE_FILLED);
                                break;
                            case CIRC_OUT:
                                mPixelGird.drawFigure(PixelGird.CIRCLE_OUTLINE);
                                break;
                            case CIRC_FILL:
                                mPixelGird.drawFigure(PixelGird.CIRCLE_FILLED);
                                break;
                        }
                        colorChange(PAINT_COLOR);
                        prev_instrument = SHAPE;
                        thickness_indicator.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading starts on each start of the fragment, using the manager created in
        // onActivityCreated.
        mAdvertisingManagerNewAPI.load(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the animation button, which its click disables to block repeat taps while the
        // toolbar fades out and the animation screen starts.
        ib_animation.set_enabled();
    }

    /**
     * stores the current frame and palette on onPause
     */
    @Override
    public void onPause() {
        super.onPause();
        // The grid's pixels are saved at the current frame index before the fragment leaves the
        // foreground, and the palette with any added or deleted colors is saved as well.
        mPaintingViewModel.updateFrame(mPaintingViewModel.getFrame_index(), mPixelGird.getColorList());
        mPaintingViewModel.sendLog();
        mPaintingViewModel.updatePalette(paletteAdapter.getPalett());
    }

    /**
     * handles the results of the animation screen and the delete dialogs
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            // The animation screen returns the frame to edit. Setting the index here lets the
            // project observer show that frame, and firstLoadAnimation makes the toolbar fade in
            // again.
            case REQUEST_POSITION:
                firstLoadAnimation = true;
                mPaintingViewModel.setFrame_index(f_animation.showPosition(data));
                Log.d(TAG, "REQUEST_POSITION -> " + f_animation.showPosition(data));
                break;
            case REQUEST_DELETE_COLOR:
                int deletePosition;
                // Integer.MAX_VALUE marks a missing position extra, and in that case no color is
                // deleted.
                deletePosition = data.getIntExtra("DELETE_POSITION", Integer.MAX_VALUE);
                if (deletePosition != Integer.MAX_VALUE) {
                    paletteAdapter.deleteColor(deletePosition);
                    setPalletInfoString(paletteAdapter.getPalett());
                }
                break;

            case REQUEST_DELETE_TEXTURE:
                // Deletes the texture currently selected in the view model, then moves the
                // selection back one place: deleting at index 3 selects 2, and deleting at index 0
                // keeps 0.
                List<Texture> textureList = mTextureRecyclerAdapter.getTextureList();
                int index = mPaintingViewModel.getTextureSelectedIndex();
                mPaintingViewModel.deleteTexture(textureList.get(index));
                mPaintingViewModel.setTextureSelectedIndex(Math.max(index - 1, 0));
                // The delete button stays disabled until the texture observer receives a non-empty
                // list and enables it again.
                ib_delete.set_disabled();
                Log.d(TAG, "delete texture in position -> " + mPaintingViewModel.getTextureSelectedIndex());
                break;

        }
    }


    /**
     * stops the render threads
     */
    @Override
    public void onDestroy() {
        // Both render threads are stopped before the superclass call; they were started in
        // setPixelgirdListeners.
        mPixelGird.stopRenderThread();
        mPixelGird_background.stopRenderThread();
        super.onDestroy();
    }

    /**
     * Pushes a snapshot of the grid's pixels, passed through UtilTools.cloneColorList, onto the
     * view model's undo stack, then enables the undo button only if the stack reports entries.
     */
    private void addToStackManager(int[][] array) {
        Log.d("StackManager", "changeArrayGrid call");
        mPaintingViewModel.set_frame_StackManager(UtilTools.cloneColorList(array));
        if (!mPaintingViewModel.isEmpty_StackManager()) {
            ib_undo.set_enabled();
        } else {
            ib_undo.set_disabled();
        }
    }

    /**
     * Shows the exit dialog on the given fragment manager under the tag exitDialog.
     */
    void createExitDialog(FragmentManager fragmentManager) {
        ExitDialog dialog = ExitDialog.newInstance();
        dialog.show(fragmentManager, "exitDialog");
    }

    /**
     * Builds the palette label as the localized prefix, the palette name and the color count in
     * brackets; a palette with 16 colors ends in "[16]".
     */
    private void setPalletInfoString(Palette palette) {
        info_palette.setText(" ");
        String palette_info = getContext().getResources().getString(R.string.painting_palette_info) + " ";
        palette_info = palette_info + palette.getName();
        palette_info = palette_info + " [";
        palette_info = palette_info + palette.getColors().length;
        palette_info = palette_info + "]";
        info_palette.setText(palette_info);
    }


    /**
     * setPixelgirdListeners runs first because it sizes the grids and starts their render threads.
     * setCloneToolListeners and setPaletteListeners create the texture and palette adapters that
     * the observers in onCreateView use.
     */
    private void setAllListeners() {

        setPixelgirdListeners();
        setSymmetryListeners();
        setCloneToolListeners();
        setInstrumentsListeners();
        setThicknessListeners();
        setShapesListeners();
        setPaletteListeners();
        setColorButtonListeners();
        setBucketModeListeners();

    }

    private void setSymmetryListeners() {
        // A tap or double tap both select SYMMETRY; the symmetry axes come from the view model's
        // symmetry LiveData, not from this button.
        sym_move.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(SYMMETRY);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(SYMMETRY);
            }
        });
    }

    private void setCloneToolListeners() {

        // Selecting the tool always enters copy mode and resets paste_on_next_tap, so the next
        // paste tap enters paste mode.
        ib_select_tool.setOnToggleListener(new ImageButton_custom.OnToggleListener() {


            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(SELECT_COPY);
                paste_on_next_tap = true;
                if (copy_box_visibility)
                    copy_box.setVisibility(View.VISIBLE);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(SELECT_COPY);
                paste_on_next_tap = true;
                if (copy_box_visibility)
                    copy_box.setVisibility(View.VISIBLE);
            }
        });


        // Alternates between paste and copy: from copy, a tap enters SELECT_PASTE and clears the
        // flag; a second tap returns to SELECT_COPY and sets it again.
        ib_paste.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                if (paste_on_next_tap) {
                    mPaintingViewModel.set_Instrument_status(SELECT_PASTE);
                    paste_on_next_tap = false;
                } else {
                    mPaintingViewModel.set_Instrument_status(SELECT_COPY);
                    paste_on_next_tap = true;
                }
            }

            @Override
            public void doubleclick() {
                if (paste_on_next_tap) {
                    mPaintingViewModel.set_Instrument_status(SELECT_PASTE);
                    paste_on_next_tap = false;
                } else {
                    mPaintingViewModel.set_Instrument_status(SELECT_COPY);
                    paste_on_next_tap = true;
                }
            }
        });

        // Rotates the selected texture through the view model, then disables the button; the
        // texture observer enables it again when the updated non-empty list arrives.
        ib_rotate.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                if (!mTextureRecyclerAdapter.getTextureList().isEmpty()) {
                    Texture texture = mTextureRecyclerAdapter.getTextureList().get(mPaintingViewModel.getTextureSelectedIndex());
                    mPaintingViewModel.rotateTextureAndUpdate(texture);
                }
                ib_rotate.set_disabled();
            }

            @Override
            public void doubleclick() {
                if (!mTextureRecyclerAdapter.getTextureList().isEmpty()) {
                    Texture texture = mTextureRecyclerAdapter.getTextureList().get(mPaintingViewModel.getTextureSelectedIndex());
                    mPaintingViewModel.rotateTextureAndUpdate(texture);
                }
                ib_rotate.set_disabled();
            }
        });

        // Same flow as rotate, using mirrorTextureAndUpdate; the button stays disabled until the
        // next non-empty texture list is delivered.
        ib_mirror.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                if (!mTextureRecyclerAdapter.getTextureList().isEmpty()) {
                    Texture texture = mTextureRecyclerAdapter.getTextureList().get(mPaintingViewModel.getTextureSelectedIndex());
                    mPaintingViewModel.mirrorTextureAndUpdate(texture);
                }
                ib_mirror.set_disabled();

            }

            @Override
            public void doubleclick() {
                if (!mTextureRecyclerAdapter.getTextureList().isEmpty()) {
                    Texture texture = mTextureRecyclerAdapter.getTextureList().get(mPaintingViewModel.getTextureSelectedIndex());
                    mPaintingViewModel.mirrorTextureAndUpdate(texture);
                }
                ib_mirror.set_disabled();
            }
        });


        // Asks for confirmation first; the deletion itself happens in onActivityResult under
        // REQUEST_DELETE_TEXTURE.
        ib_delete.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                DeleteDialog dialog = DeleteDialog.newInstance(0, DeleteDialog.TYPE_DELETE);
                dialog.setTargetFragment(f_painting.this, REQUEST_DELETE_TEXTURE);
                dialog.show(getFragmentManager(), "deleteDialog");
            }

            @Override
            public void doubleclick() {
                DeleteDialog dialog = DeleteDialog.newInstance(0, DeleteDialog.TYPE_DELETE);
                dialog.setTargetFragment(f_painting.this, REQUEST_DELETE_TEXTURE);
                dialog.show(getFragmentManager(), "deleteDialog");
            }
        });


        // Created here, before the observers in onCreateView, because the texture observer fills
        // this adapter.
        mTextureRecyclerAdapter = new TextureRecyclerAdapter(requireActivity().getApplicationContext());
        mRecyclerViewTexture.setAdapter(mTextureRecyclerAdapter);

        // One span in a vertical grid behaves as a single vertical column, which the scroll
        // listener relies on to find the one visible texture.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 1, RecyclerView.VERTICAL, false);

        mRecyclerViewTexture.setLayoutManager(gridLayoutManager);
        SnapHelper snapHelper = new LinearSnapHelper();
        // The snap helper settles each scroll on one item, so the idle check below usually finds a
        // single visible position.
        snapHelper.attachToRecyclerView(mRecyclerViewTexture);
        mRecyclerViewTexture.setHasFixedSize(true);
        mRecyclerViewTexture.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                // With one span and a snap helper, a settled list shows a single item. A texture is selected only when first and last visible
                // positions agree. If two items are still partly visible, the selection is kept.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = gridLayoutManager.findFirstVisibleItemPosition();
                    if (position == gridLayoutManager.findLastVisibleItemPosition()) {
                        // On an empty list the visible positions are RecyclerView.NO_POSITION, so
                        // this check keeps get(position) from being reached.
                        if (!mTextureRecyclerAdapter.getTextureList().isEmpty()) {
                            mPaintingViewModel.setTextureSelectedIndex(position);
                            Texture texture = mTextureRecyclerAdapter.getTextureList().get(position);
                            mPixelGird.setCopyColorList(texture.getTextureFrame());
                            Log.d(TAG, "selected texture in position -> " + position);
                        }
                    }
                }
            }

            // Only calls the superclass; texture selection happens when the scroll state turns
            // idle.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void setInstrumentsListeners() {
        // The pencil toggle starts on before any instrument value arrives, and the instrument
        // observer then sets all toggles from the view model.
        ib_pencil.set_toggle_on();

        ib_settings.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // The frame is saved before the settings dialog opens, so the stored project
                // matches the grid while the dialog is open.
                mPaintingViewModel.updateFrame(mPaintingViewModel.getFrame_index(), mPixelGird.getColorList());
                SettingsDialog dialog = SettingsDialog.newInstance(mIdProject);
                dialog.setTargetFragment(f_painting.this, REQUEST_SETTINGS);
                dialog.show(getFragmentManager(), "settings_dialog");
            }

            @Override
            public void doubleclick() {
            }
        });

        ib_pencil.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(PENCIL);
            }

            // A double tap on the pencil only shows or hides the thickness panel and leaves the
            // instrument unchanged.
            @Override
            public void doubleclick() {


                if (thickness_settings.getVisibility() == View.VISIBLE) {
                    thickness_settings.setVisibility(View.GONE);
                } else {
                    thickness_settings.setVisibility(View.VISIBLE);
                }
            }
        });

        ib_eraser.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(ERASER);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(ERASER);
            }
        });
        ib_bucket.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(BUCKET);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(BUCKET);
            }
        });
        ib_line.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(LINE);

            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(LINE);
            }
        });
        ib_shapes.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(SHAPE);

            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(SHAPE);
            }
        });
        ib_pipka.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(PIPKA);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(PIPKA);
            }
        });
        ib_move.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_Instrument_status(MOVE);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_Instrument_status(MOVE);
            }
        });
        // Undo takes a frame from the view model's stack, puts it on the grid, and disables the
        // button once the stack reports empty.
        ib_undo.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPixelGird.setColorList(mPaintingViewModel.get_frame_StackManager());
                if (mPaintingViewModel.isEmpty_StackManager()) {
                    ib_undo.set_disabled();
                } else ib_undo.set_enabled();
            }

            @Override
            public void doubleclick() {
                mPixelGird.setColorList(mPaintingViewModel.get_frame_StackManager());
                if (mPaintingViewModel.isEmpty_StackManager()) {
                    ib_undo.set_disabled();
                } else ib_undo.set_enabled();
            }
        });
        // The toolbar fades out before the animation screen starts; the frame index, delay and
        // grid size are read only when the fade ends.
        ib_animation.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                ib_animation.set_toggle_on();
                thickness_settings.setVisibility(View.GONE);
                shape_settings.setVisibility(View.GONE);
                bucket_settings.setVisibility(View.GONE);
                // Disabling the button here keeps a second tap from starting another fade and
                // animation screen; onResume enables it again.
                ib_animation.set_disabled();

                //hide toolbar before show Animation
                main_tool_box.animate().alpha(0.0f)
                        .setDuration(500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                Intent intent = f_animation.newIntent(
                                        requireActivity(),
                                        mIdProject,
                                        mPaintingViewModel.getFrame_index(),
                                        mDelayMs,
                                        widthPixelGird,
                                        heightPixelGird);
                                // The animation screen answers under REQUEST_POSITION with the
                                // frame to edit, and onActivityResult reads it.
                                startActivityForResult(intent, REQUEST_POSITION);

                            }
                        });
            }

            @Override
            public void doubleclick() {
            }
        });
    }

    //set up listeners and initial size pixel grid
    private void setPixelgirdListeners() {
        // Both sizes default to 0 if the activity's intent lacks them, and the two grids are sized
        // from these values.
        widthPixelGird = requireActivity().getIntent().getIntExtra(EXTRA_PAINTING_WIDTH, 0);
        heightPixelGird = requireActivity().getIntent().getIntExtra(EXTRA_PAINTING_HEIGHT, 0);

        // The background grid is sized like the editable grid, runs in VIEW mode with no
        // delimiter, and starts its render thread right away.
        mPixelGird_background.initSize(widthPixelGird, heightPixelGird);
        mPixelGird_background.setMode(PixelGird.VIEW);
        mPixelGird_background.drawPixelDelimiter(PixelGird.DELIMITER_NONE);

        mPixelGird_background.startRenderThread();

        mPixelGird.initSize(widthPixelGird, heightPixelGird);
        // Callbacks from the editable grid connect its edits to the undo stack, its pipette to the
        // color, its zoom to the background grid and its selections to the texture list.
        mPixelGird.setListenerPixelGird(new PixelGird.ListenerPixelGird() {
            @Override
            public void changedArrayGrid(int[][] array) {
                Log.d(TAG, "mPixelGird.changedArrayGrid");
                // Each edit the grid reports is pushed onto the undo stack.
                addToStackManager(array);
            }

            @Override
            public void selectedColor(int color) {
                Log.d(TAG, "mPixelGird.selectedColor :" + color);
                // A pick reported as -1 is ignored and leaves the color unchanged; any other value
                // becomes the selected color.
                if (color != -1)
                    mPaintingViewModel.set_color(color);
            }

            @Override
            public void changedScaleAndLocation(float scale, float moveX, float moveY, boolean down) {

                // The background copies the foreground's scale and offset: it is hidden while the
                // gesture is down and shown again on release.
                if (down) {
                    mPixelGird_background.setVisibility(View.INVISIBLE);
                    mPixelGird_background.drawLocationAndScale(scale, moveX, moveY);
                } else {
                    mPixelGird_background.drawLocationAndScale(scale, moveX, moveY);
                    mPixelGird_background.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void downEvent() {
                // Any touch on the grid closes all three settings panels.
                bucket_settings.setVisibility(View.GONE);
                shape_settings.setVisibility(View.GONE);
                thickness_settings.setVisibility(View.GONE);
            }

            @Override
            public void copyEvent(int[][] copyColorList) {
                // Cancels the previous texture toast so that quick copies replace it rather than
                // queue behind it.
                if (mToastTexture != null)
                    mToastTexture.cancel();
                // count is the number of textures after this copy. With 44 stored, count is 45, so
                // the copy is saved and the toast shows 5 remaining; with 50 stored, count is 51,
                // and only the full toast is shown.
                int count = mTextureRecyclerAdapter.getTextureList().size() + 1;
                if (count < 45) {
                    mPaintingViewModel.insertTexture(copyColorList);
                    // The view model's selected texture index is reset to 0 after each saved copy.
                    mPaintingViewModel.setTextureSelectedIndex(0);
                } else if (count <= MAX_COUNT_TEXTURE) {
                    String toastMessage = getContext().getResources().getString(R.string.texture_remain) + " ";
                    mToastTexture = DialogTools.getCustomToast(requireActivity(), toastMessage + (MAX_COUNT_TEXTURE - count));
                    mToastTexture.setDuration(Toast.LENGTH_SHORT);
                    mToastTexture.show();
                    mPaintingViewModel.insertTexture(copyColorList);
                    mPaintingViewModel.setTextureSelectedIndex(0);
                } else {
                    mToastTexture = DialogTools.getCustomToast(requireActivity(), R.string.texture_full);
                    mToastTexture.setDuration(Toast.LENGTH_LONG);
                    mToastTexture.show();
                }
            }
        });

        // Shows the touched grid cell as "x:y" while a finger is down and clears it on release.
        mPixelGird.setListenerTouch(new PixelGird.ListenerTouch() {
            @Override
            public void onTouchCoordinats(int px, int py) {
                info_coordinates.setText(px + ":" + py);
            }

            @Override
            public void onTouchEnd() {
                info_coordinates.setText("");
            }
        });

        // Started last, after size and listeners are set, so no frame is drawn before the grid
        // knows its size.
        mPixelGird.startRenderThread();
    }

    //listeners for the brush thickness buttons
    private void setThicknessListeners() {

        // Size 1 starts toggled on, and all four indicator icons are loaded once here for the
        // thickness observer to swap in.
        ib_pencil_size_1.set_toggle_on();
        thick1 = ResourcesCompat.getDrawable(requireActivity().getApplicationContext().getResources(), R.drawable.ic_pencil_s1, null);
        thick2 = ResourcesCompat.getDrawable(requireActivity().getApplicationContext().getResources(), R.drawable.ic_pencil_s2, null);
        thick3 = ResourcesCompat.getDrawable(requireActivity().getApplicationContext().getResources(), R.drawable.ic_pencil_s3, null);
        thick4 = ResourcesCompat.getDrawable(requireActivity().getApplicationContext().getResources(), R.drawable.ic_pencil_s4, null);

        ib_pencil_size_1.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // A tap only sets the thickness; the thickness observer updates the toggles, the
                // indicator and the brush size.
                mPaintingViewModel.set_thickness(1);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_thickness(1);
                thickness_settings.setVisibility(View.GONE);
            }
        });


        ib_pencil_size_2.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_thickness(2);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_thickness(2);
                thickness_settings.setVisibility(View.GONE);

            }
        });

        ib_pencil_size_3.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_thickness(3);
            }

            @Override
            public void doubleclick() {
                thickness_settings.setVisibility(View.GONE);
                mPaintingViewModel.set_thickness(3);
            }
        });


        ib_pencil_size_4.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_thickness(4);
            }

            @Override
            public void doubleclick() {
                thickness_settings.setVisibility(View.GONE);
                mPaintingViewModel.set_thickness(4);
            }
        });
    }

    private void setShapesListeners() {

        // Each shape button writes its mode to the view model, and a double tap also closes the
        // shape panel; the shape observer updates the toggles and the grid.
        ib_circle_border.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_shape_mode(CIRC_OUT);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_shape_mode(CIRC_OUT);
                shape_settings.setVisibility(View.GONE);

            }
        });

        ib_circle_fill.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_shape_mode(CIRC_FILL);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_shape_mode(CIRC_FILL);
                shape_settings.setVisibility(View.GONE);
            }
        });

        ib_rect_border.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_shape_mode(RECT_OUT);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_shape_mode(RECT_OUT);
                shape_settings.setVisibility(View.GONE);

            }
        });
        ib_rect_fill.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_shape_mode(RECT_FILL);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_shape_mode(RECT_FILL);
                shape_settings.setVisibility(View.GONE);

            }
        });
    }

    private void setPaletteListeners() {
        // Created here, before the palette observer in onCreateView, because that observer fills
        // and reads this adapter.
        paletteAdapter = new PaletteAdapter(requireContext());

        paletteAdapter.setColorSelected(new PaletteAdapter.onColorSelected() {

            @Override
            public void select(int color) {
                Log.d("f_painting", "paletteAdapter.select:" + color);
                // A palette tap only writes the color, and the color observer then updates the
                // adapter, the grid and the button tints.
                mPaintingViewModel.set_color(color);
            }
        });
        paletteView.setAdapter(paletteAdapter);

        // One span gives a single row, horizontal in portrait; in landscape the orientation
        // switches to vertical and the palette becomes a column.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(requireActivity(), 1, RecyclerView.HORIZONTAL, false);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        }
        paletteView.setLayoutManager(linearLayoutManager);

        // Keeps mSelectedPalette in step with changes the adapter makes itself, so the project
        // observer's id check sees the current palette.
        paletteAdapter.setOnPaletteChange(new PaletteAdapter.onPaletteChange() {
            @Override
            public void change(Palette palette) {
                mSelectedPalette = palette;
            }
        });

        // Asks for confirmation; onActivityResult deletes the color at the position sent back with
        // REQUEST_DELETE_COLOR.
        paletteAdapter.setOnColorDelete(new PaletteAdapter.onColorDelete() {
            @Override
            public void delete(int position) {
                DeleteDialog dialog = DeleteDialog.newInstance(position, DeleteDialog.TYPE_DELETE_COLOR);
                dialog.setTargetFragment(f_painting.this, REQUEST_DELETE_COLOR);
                dialog.show(getFragmentManager(), "deleteDialog");
            }
        });

        paletteAdapter.setOnColorAdd(new PaletteAdapter.onColorAdd() {
            @Override
            public void addColor(int color) {
                // Only the label is refreshed; the changed palette is saved on pause or when the
                // color dialog opens.
                setPalletInfoString(paletteAdapter.getPalett());
            }
        });

        paletteAdapter.setOnMaxColorReach(new PaletteAdapter.onMaxColorReach() {
            @Override
            public void maxColor(int color) {
                // When the palette is full, the color that could not be added still becomes the
                // current color.
                mPaintingViewModel.set_color(color);
            }
        });
    }

    private void setColorButtonListeners() {
        ib_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame and the palette are saved before the color dialog opens, so both are
                // stored while the dialog is open.
                mPaintingViewModel.updateFrame(mPaintingViewModel.getFrame_index(), mPixelGird.getColorList());
                mPaintingViewModel.updatePalette(paletteAdapter.getPalett());
                ColorDialog dialog = ColorDialog.newInstance(mIdProject);
                dialog.setTargetFragment(f_painting.this, REQUEST_COLOR);
                dialog.show(getFragmentManager(), "color dialog fragment");
            }
        });
    }

    private void setBucketModeListeners() {
        // Full fill starts toggled on; each bucket button writes its mode, and a double tap also
        // closes the bucket panel.
        ib_bucket_full.set_toggle_on();
        ib_bucket_full.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_bucket_mode(FILL);

            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_bucket_mode(FILL);
                bucket_settings.setVisibility(View.GONE);

            }
        });

        ib_bucket_part.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_bucket_mode(OUTLINE);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_bucket_mode(OUTLINE);
                bucket_settings.setVisibility(View.GONE);

            }
        });

        ib_bucket_part2.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_bucket_mode(OUTLINE2);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_bucket_mode(OUTLINE2);
                bucket_settings.setVisibility(View.GONE);

            }
        });


        ib_bucket_part3.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mPaintingViewModel.set_bucket_mode(OUTLINE3);
            }

            @Override
            public void doubleclick() {
                mPaintingViewModel.set_bucket_mode(OUTLINE3);
                bucket_settings.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Binds every view field to the layout; it must run before any listener or observer uses a
     * field. info_coordinates comes from info_frame3 and info_palette from info_frame2.
     */
    private void initView(View view) {
        info_coordinates = view.findViewById(R.id.info_frame3);
        info_palette = view.findViewById(R.id.info_frame2);
        color_icon = view.findViewById(R.id.color_icon);
        paletteView = view.findViewById(R.id.palette);
        sym_move = view.findViewById(R.id.sym_move);
        symmetry_box = view.findViewById(R.id.symmetry_box);
        ib_shapes = view.findViewById(R.id.ib_shapes);
        info_frame = view.findViewById(R.id.info_frame);
        thickness_indicator = view.findViewById(R.id.thickness_indicator);
        main_tool_box = view.findViewById(R.id.main_tool_box);
        thickness_settings = view.findViewById(R.id.pencil_settings);
        shape_settings = view.findViewById(R.id.shape_settings);
        bucket_settings = view.findViewById(R.id.bucket_settings);
        copy_box = view.findViewById(R.id.copy_box);
        ib_select_tool = view.findViewById(R.id.ib_select_tool);
        ib_paste = view.findViewById(R.id.ib_paste);
        ib_mirror = view.findViewById(R.id.ib_mirror);
        ib_rotate = view.findViewById(R.id.ib_rotate);
        // pixelGird_painting_2 is the background grid, and pixelGird_painting_1 is the editable
        // grid that receives the listeners.
        mPixelGird_background = view.findViewById(R.id.pixelGird_painting_2);
        mPixelGird = view.findViewById(R.id.pixelGird_painting_1);
        ib_delete = view.findViewById(R.id.ib_delete);
        mRecyclerViewTexture = view.findViewById(R.id.recycler_texture);
        ib_animation = view.findViewById(R.id.ib_animation);
        ib_settings = view.findViewById(R.id.ib_settings);
        ib_pencil = view.findViewById(R.id.ib_pencil);
        ib_eraser = view.findViewById(R.id.ib_eraser);
        ib_line = view.findViewById(R.id.ib_line);
        ib_bucket = view.findViewById(R.id.ib_bucket);
        ib_undo = view.findViewById(R.id.ib_undo);
        ib_move = view.findViewById(R.id.ib_move);
        ib_color = view.findViewById(R.id.ib_color);
        ib_pencil_size_1 = view.findViewById(R.id.ib_pencil_size_1);
        ib_pencil_size_2 = view.findViewById(R.id.ib_pencil_size_2);
        ib_pencil_size_3 = view.findViewById(R.id.ib_pencil_size_3);
        ib_pipka = view.findViewById(R.id.ib_pipka);
        ib_pencil_size_4 = view.findViewById(R.id.ib_pencil_size_4);
        ib_circle_fill = view.findViewById(R.id.ib_circle_fill);
        ib_circle_border = view.findViewById(R.id.ib_circle_border);
        ib_rect_border = view.findViewById(R.id.ib_rect_border);
        ib_rect_fill = view.findViewById(R.id.ib_rect_fill);
        ib_bucket_full = view.findViewById(R.id.ib_bucket_full);
        ib_bucket_part2 = view.findViewById(R.id.ib_bucket_part2);
        ib_bucket_part = view.findViewById(R.id.ib_bucket_part);
        ib_bucket_part3 = view.findViewById(R.id.ib_bucket_part3);
    }


}
