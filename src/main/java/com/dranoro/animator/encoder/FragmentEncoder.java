/*
 * Lets the user export a saved animation project as an animated GIF, or as a single JPEG or PNG
 * frame, at a chosen pixel size. The fragment reads the project id from the hosting activity's
 * intent. It shares an activity-scoped EncoderViewModel that holds the frames, save mode, selected
 * frame, GIF quality, premium flag, encoder state and progress. onCreateView wires the widgets to
 * ViewModel setters and observes its LiveData. The frames observer must run first, because it
 * fills mFrameList, projectInfo and the scale multiplier that the save button, seek bar and
 * analytics rely on. Export progress and completion arrive through the state and progress
 * observers, which swap the main and progress panels.
 */
package com.dranoro.animator.encoder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.R;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.util.DialogTools;
import com.dranoro.animator.util.FrameComparator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FragmentEncoder extends Fragment {

    private static final String TAG = "FragmentEncoder";

    private static final String EXTRA_ENCODER_ID_PROJECT
            = "extra_encoder_id_project";

    /**
     * Upper bound in pixels for the larger output side; calculateSize divides it by the frame's
     * larger side to get the largest whole multiplier.
     */
    private static final int IMAGE_MAX_SIZE_PX = 1280;
    /**
     * Output width in pixels above which calculateSize turns the ViewModel's watermark flag on.
     */
    private static final int WATERMARK_MINIMUM_SIZE = 300;
    /**
     * Frame size as "rows/columns" of the first frame, sent only in the analytics event.
     */
    private String projectSize = "";
    private String frameSum = "";

    private FrameLayout recycler_blocker;
    private FrameLayout main_window;
    private FrameLayout progress_window;
    private EncoderViewModel mEncoderViewModel;

    /**
     * Copy of the ViewModel save mode, written only by the save-mode observer and read by the save
     * button.
     */
    private int actualSaveMode;
    private FirebaseAnalytics mFirebaseAnalytics;

    private RecyclerView encoder_recycler;
    /**
     * Project frames in FrameComparator order; null until the first project emission, and every
     * handler that indexes it checks for that first.
     */
    private List<Frame> mFrameList;
    private EncoderAdapter mEncoderAdapter;
    private long mIdProject;

    private RadioGroup rg_file_type;
    private CheckBox transparent;

    /**
     * Whether PNG export keeps transparency; kept in the saved instance state because the
     * ViewModel does not hold it.
     */
    private boolean transparent_flag;

    private SeekBar size;
    private TextView size_info;

    private FloatingActionButton ib_save;
    private TextView title_progress;

    /**
     * Frame delay taken from the project info and passed to the GIF encoder.
     */
    private int mDelayMS;

    /**
     * Seek bar position, read as a percentage of the largest output size; 100 means the full
     * multiplier.
     */
    private int sizeprogress = 100;

    private Spinner gifQuality;

    private TextView gifQualityInfo;


    public FragmentEncoder() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so both fields hold the saved values by the time
        // onCreateView runs; without saved state they keep their defaults, false and 100.
        if (savedInstanceState != null) {
            transparent_flag = savedInstanceState.getBoolean("transparent_flag", false);
            sizeprogress = savedInstanceState.getInt("sizeprogress", 100);
        }
        super.onCreate(savedInstanceState);
        // A missing extra yields project id 0; newIntent is where this extra is set.
        mIdProject = requireActivity().getIntent().getLongExtra(EXTRA_ENCODER_ID_PROJECT, 0);

        // Decoded on every onCreate, but the factory only uses it when the activity has no
        // EncoderViewModel yet; an existing instance keeps what it was built with.
        Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);

        // Scoped to the activity rather than the fragment, so save mode, selection and quality
        // outlive this fragment's view and are reapplied by the observers when it is rebuilt.
        mEncoderViewModel = new ViewModelProvider(
                requireActivity(),
                new EncoderViewModelFactory(
                        requireActivity().getApplication(),
                        mIdProject,
                        watermark))
                .get(EncoderViewModel.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only these two values need saving here; save mode, selection and quality live in the
        // ViewModel.
        outState.putBoolean("transparent_flag", transparent_flag);
        outState.putInt("sizeprogress", sizeprogress);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.encoder, container, false);
        initView(rootView);

        // Set before the seek bar listener is attached further down, so this does not run
        // calculateSize; the initial size text comes from the frames observer instead.
        size.setProgress(sizeprogress);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        // Only records the choice; the flag is read when a PNG is saved and when the analytics
        // event is built.
        transparent.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> transparent_flag = isChecked);

        ib_save.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(getResources(), R.color.white, null)));
        ib_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFrameList != null) {
                    // sizeF is set only by calculateSize, which the frames observer runs before
                    // mFrameList can be non-null. So a save never sees the initial 0.
                    // actualSaveMode is assigned only in the save-mode observer. The radio
                    // listener goes through the ViewModel instead of setting it directly.
                    switch (actualSaveMode) {
                        case EncoderViewModel.GIF_MODE:
                            // GIF mode encodes the whole frame list with the current multiplier
                            // and delay. No toast is shown here; the success toast comes from the
                            // STATE_ENCODER_COMPLETED branch of the state observer.
                            mEncoderViewModel.saveGif(requireActivity(), mFrameList, sizeF, mDelayMS);
                            firebaseEvent(1);
                            break;
                        case EncoderViewModel.JPEG_MODE:
                            // JPEG and PNG export only the frame the ViewModel holds as selected,
                            // indexed into the sorted list.
                            mEncoderViewModel.saveImageJpg(requireActivity(), mFrameList.get(mEncoderViewModel.getCurrentSelected()), sizeF);
                            // This toast appears as soon as saveImageJpg returns, without waiting
                            // on any encoder state.
                            Toast customToast = DialogTools.getCustomToast(requireActivity(), R.string.good_save);
                            customToast.setDuration(Toast.LENGTH_LONG);
                            customToast.show();
                            firebaseEvent(2);

                            break;
                        case EncoderViewModel.PNG_MODE:
                            mEncoderViewModel.saveImagePng(requireActivity(), mFrameList.get(mEncoderViewModel.getCurrentSelected()), sizeF, transparent_flag);
                            Toast customToast1 = DialogTools.getCustomToast(requireActivity(), R.string.good_save);
                            customToast1.setDuration(Toast.LENGTH_LONG);
                            customToast1.show();
                            firebaseEvent(3);

                            break;
                    }
                }
            }
        });


        // Only forwards the choice to the ViewModel, enabling the transparency box for PNG alone.
        // The observer below then sets actualSaveMode and the views; its rg_file_type.check on an
        // already checked button does not call this listener again, which ends the round trip.
        rg_file_type.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> {
            switch (checkedId) {
                case R.id.rb_gif:
                    mEncoderViewModel.setCurrentSaveMode(EncoderViewModel.GIF_MODE);
                    transparent.setEnabled(false);
                    break;
                case R.id.rb_jpeg:
                    mEncoderViewModel.setCurrentSaveMode(EncoderViewModel.JPEG_MODE);
                    transparent.setEnabled(false);
                    break;
                case R.id.rb_png:
                    mEncoderViewModel.setCurrentSaveMode(EncoderViewModel.PNG_MODE);
                    transparent.setEnabled(true);
                    break;
            }
        });

// ViewModel ДЛЯ ОТСЛЕЖИВАНИЯ ТИПА ПРЕОБРАЗУЕМОГО ФАЙЛА
        mEncoderViewModel.getCurrentSaveMode()
                .observe(getViewLifecycleOwner(), (Integer saveMode) -> {
                    // Runs for every emitted mode, including the value already held when the view
                    // is recreated, so the radio button, checkbox visibility and list state are
                    // rebuilt from the ViewModel alone.
                    switch (saveMode) {
                        case EncoderViewModel.PNG_MODE:
                            rg_file_type.check(R.id.rb_png);
                            actualSaveMode = EncoderViewModel.PNG_MODE;
                            transparent.setVisibility(View.VISIBLE);
                            recycler_blocker.setVisibility(View.GONE);
                            encoder_recycler.animate()
                                    .alpha(1)
                                    .setDuration(200)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            encoder_recycler.setVisibility(View.VISIBLE);
                                        }
                                    });
                            break;
                        case EncoderViewModel.JPEG_MODE:
                            rg_file_type.check(R.id.rb_jpeg);
                            actualSaveMode = EncoderViewModel.JPEG_MODE;
                            transparent.setVisibility(View.GONE);
                            recycler_blocker.setVisibility(View.GONE);
                            encoder_recycler.animate()
                                    .alpha(1)
                                    .setDuration(200)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            encoder_recycler.setVisibility(View.VISIBLE);
                                        }
                                    });
                            break;
                        case EncoderViewModel.GIF_MODE:
                            rg_file_type.check(R.id.rb_gif);
                            actualSaveMode = EncoderViewModel.GIF_MODE;
                            transparent.setVisibility(View.GONE);
                            // GIF exports every frame, so frame picking is switched off: the
                            // blocker overlay is shown and the list is dimmed to 0.2 alpha instead
                            // of fading to full.
                            recycler_blocker.setVisibility(View.VISIBLE);
                            encoder_recycler.animate()
                                    .alpha((float) 0.2)
                                    .setDuration(300)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);

                                        }
                                    });
                            break;
                    }
                });


        // The adapter's item listener only records the tapped position in the ViewModel; the
        // frames observer pushes the selected index from the ViewModel back into the adapter.
        mEncoderAdapter = new EncoderAdapter(requireActivity().getApplicationContext());
        // ОБРАБОТЧИК НАЖАТИЯ НА ЯЧЕЙКУ РЕЦИКЛЕРА В АДАПТЕРЕ (РАБОТАЕТ В СВЯЗКЕ С РЕЦИКЛЕРОМ)
        // ТУТ УКАЗЫВАЕМ СЕЛЕКТ НА КЛИКНУТУЮ ЯЧЕЙКУ
        mEncoderAdapter.setItemListener(position -> mEncoderViewModel.setCurrentSelected(position));


        // Two spans: in landscape they form two rows scrolled sideways, in portrait two columns
        // scrolled vertically, and any other orientation keeps the manager's default vertical
        // layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 2);


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        }

        encoder_recycler.setAdapter(mEncoderAdapter);
        encoder_recycler.setLayoutManager(gridLayoutManager);
        encoder_recycler.setHasFixedSize(true);

        mEncoderViewModel.getProjectInfoWithFrames()
                .observe(getViewLifecycleOwner(), (ProjectInfoWithFrames projectInfoWithFrames) -> {

                    // Both fields are set together before anything else here, which is why the
                    // save button's null check on mFrameList also covers projectInfo in
                    // firebaseEvent.
                    mFrameList = projectInfoWithFrames.getFrames();
                    projectInfo = projectInfoWithFrames.getProjectInfo();

                    // Assumes at least one frame with at least one row; the first dimension is
                    // read as rows, so a 32x20 grid gives projectSize "32/20".
                    int[][] array = mFrameList.get(0).getFrame();

                    projectSize = String.valueOf(array.length);
                    projectSize = projectSize + ("/");
                    projectSize = projectSize + (String.valueOf(array[0].length));


                    frameSum = String.valueOf(mFrameList.size());

                    // Sorting happens after projectSize and frameSum are read, so projectSize
                    // comes from whichever frame arrived first; the selection index and scroll
                    // position then refer to the sorted order.
                    Collections.sort(mFrameList, new FrameComparator());
                    mEncoderAdapter.setFrameList(mFrameList);
                    mEncoderAdapter.setSelectedFrame(mEncoderViewModel.getCurrentSelected());
                    encoder_recycler.scrollToPosition(mEncoderViewModel.getCurrentSelected());

                    mDelayMS = projectInfoWithFrames.getProjectInfo().getDelayMs();

                    main_window.animate()
                            .alpha(1)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    main_window.setVisibility(View.VISIBLE);
                                }
                            });

                    // УСТАНОВКА НАЧАЛЬНОГО РАЗМЕРА ИЗОБРАЖЕНИЯ В ПИКСЕЛЯХ
                    if (sizeprogress == 100) {
                        // A stored position of 100 maps to fraction 1, and other positions to
                        // position/100, for example 40 to 0.4. This call also sets sizeF and the
                        // watermark flag, so it must run before any save.
                        size_info.setText(calculateSize(1, mFrameList.get(0)));
                    } else {
                        size_info.setText(calculateSize((float) sizeprogress / 100, mFrameList.get(0)));
                    }
                    Log.d(TAG, "mEncoderViewModel.getProjectInfoWithFrames()\n" +
                            "setSelectedFrame(" + mEncoderViewModel.getCurrentSelected() + ")");
                });

        mEncoderViewModel.getEncoderProgress().observe(getViewLifecycleOwner(), progress -> {
            if (mFrameList != null) {
                title_progress.setText(Objects.requireNonNull(getActivity()).getResources().getString(R.string.progress, progress, mFrameList.size()));
                // Once the count reaches the frame total, for example 10 of 10, the done text
                // replaces the progress string that shows both numbers. Updates arriving before
                // the frames load are ignored.
                if (progress == mFrameList.size()) {
                    title_progress.setText(Objects.requireNonNull(getActivity()).getResources().getString(R.string.progress_done));
                }
                Log.d(TAG, "Encoder progress count = " + progress + " from " + mFrameList.size());
            }
        });

        // Отслеживание состояния кодировщика
        mEncoderViewModel.getEncoderSate().observe(getViewLifecycleOwner(), state -> {
            // Only the progress and completed states swap panels: progress fades the main window
            // out and the progress window in, while completion does the reverse and shows a
            // success toast.
            switch (state) {
                case EncoderViewModel.STATE_ENCODER_READY:
                    Log.d(TAG, "STATE_ENCODER_READY");
                    break;
                case EncoderViewModel.STATE_ENCODER_PROGRESS:
                    Log.d(TAG, "STATE_ENCODER_PROGRESS");
                    main_window.animate()
                            .alpha(0)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    main_window.setVisibility(View.GONE);
                                }
                            });

                    progress_window.animate()
                            .alpha(1)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    progress_window.setVisibility(View.VISIBLE);
                                }
                            });

                    break;
                case EncoderViewModel.STATE_ENCODER_COMPLETED:
                    Log.d(TAG, "STATE_ENCODER_COMPLETED");
                    Toast customToast = DialogTools.getCustomToast(requireActivity(), R.string.good_save);
                    customToast.setDuration(Toast.LENGTH_LONG);
                    customToast.show();
                    progress_window.animate()
                            .alpha(0)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    progress_window.setVisibility(View.GONE);
                                }
                            });

                    main_window.animate()
                            .alpha(1)
                            .setDuration(200)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    main_window.setVisibility(View.VISIBLE);
                                }
                            });
                    break;
                // An error shows the failure toast but leaves the panels as they are, so the
                // progress window stays in front if STATE_ENCODER_PROGRESS came before it.
                case EncoderViewModel.STATE_ENCODER_ERROR:
                    Log.d(TAG, "STATE_ENCODER_ERROR");
                    Toast customToast2 = DialogTools.getCustomToast(requireActivity(), R.string.bad_save);
                    customToast2.setDuration(Toast.LENGTH_LONG);
                    customToast2.show();
                    break;
            }
        });

        // ПРОВЕРКА ПОКУПОК
        mEncoderViewModel.getPurchaseDataList().observe(getViewLifecycleOwner(), purchaseDataList -> {
            // Premium is reset first and set again only if some purchase has the
            // "premium_ads_free" SKU, so an empty list means not premium and duplicate entries
            // change nothing.
            mEncoderViewModel.setPremium(false);
            for (PurchaseData purchaseData : purchaseDataList) {
                if (purchaseData.getSku().equals("premium_ads_free")) {
                    mEncoderViewModel.setPremium(true);
                }
            }
        });

//               SeekBar  и размеры итогового изображения
        size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored until the frames are loaded; moves before that are neither shown nor
                // stored in sizeprogress.
                if (mEncoderViewModel != null && mFrameList != null) {
                    size_info.setText(calculateSize((float) progress / 100, mFrameList.get(0)));
                    sizeprogress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

// GIF SPINNER QUALITY --------------------------------------------------------
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.gif_quality, R.layout.spinner_item_gif);
        // Positions 0 to 2 of the gif_quality array map to three encoding types, each with its own
        // info text; any other position changes nothing.
        gifQuality.setAdapter(adapter);
        gifQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        mEncoderViewModel.setGifQuality(EncoderViewModel.ENCODING_TYPE_SIMPLE_FAST);
                        gifQualityInfo.setText(R.string.gif1);
                        break;
                    case 1:
                        mEncoderViewModel.setGifQuality(EncoderViewModel.ENCODING_TYPE_FAST);
                        gifQualityInfo.setText(R.string.gif2);
                        break;
                    case 2:
                        mEncoderViewModel.setGifQuality(EncoderViewModel.ENCODING_TYPE_NORMAL_LOW_MEMORY);
                        gifQualityInfo.setText(R.string.gif3);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    /**
     * Output multiplier from the last calculateSize call, at least 1; it is passed to every save
     * and reported as "original" in analytics when it equals 1.
     */
    private int sizeF;
    /**
     * Last computed size text, reused as the pixel size in the analytics event.
     */
    private String sizeLog = "";

    /**
     * Turns a fraction of the largest size into an integer pixel multiplier and returns
     * "heightxwidth". scalefactor is one over the whole number of times the larger side fits into
     * 1280, so dividing the fraction by it scales that count. For example, an 80x40 frame fits 16
     * times, and a fraction of 0.25 gives multiplier 4 and "320x160". Because of integer division,
     * a 30-pixel side fits 42 times rather than 42.67, so the output stays within 1280.
     */
    private String calculateSize(float progress, Frame frame) {
        if (progress == 0) progress = (float) 0.00001;
        // integer scale factor: how many whole times the frame fits into the maximum size
        float scalefactor = 1.0F / (IMAGE_MAX_SIZE_PX / Math.max(frame.getFrame().length, frame.getFrame()[0].length));

        // Worked example: a 32x20 frame gives 1280 / 32 = 40, so scalefactor is 1/40. A fraction
        // of 1.0 gives multiplier = 40 (1280x800), and 0.5 gives multiplier = 20 (640x400). If
        // the larger side exceeds 1280, the integer division is 0 and scalefactor becomes
        // Infinity, so multiplier is 0 and then clamped.
        int multiplier = (int) (progress / scalefactor);
        // Clamps small fractions to the unscaled size, so a seek bar at 0 still yields the frame's
        // own dimensions.
        if (multiplier == 0) multiplier = 1;
        sizeF = multiplier;
        int scaledHeight = frame.getFrame().length * multiplier;
        int scaledWidth = frame.getFrame()[0].length * multiplier;

        // Width is compared, not height. The 80x40 frame at multiplier 4 is 160 wide and gets no
        // watermark; at multiplier 16 it is 640 wide and gets one.
        if (scaledWidth > WATERMARK_MINIMUM_SIZE) {
            mEncoderViewModel.setWatermark(true);
        } else {
            mEncoderViewModel.setWatermark(false);
        }

        sizeLog = scaledHeight + "x" + scaledWidth;

        return scaledHeight + "x" + scaledWidth;
    }


    private void initView(View view) {
        gifQualityInfo = view.findViewById(R.id.gifQualityInfo);
        gifQuality = view.findViewById(R.id.gifQuality);

        recycler_blocker = view.findViewById(R.id.recycler_blocker);
        size = view.findViewById(R.id.size);
        size_info = view.findViewById(R.id.size_info);
        main_window = view.findViewById(R.id.main_window);
        progress_window = view.findViewById(R.id.progress_window);
        title_progress = view.findViewById(R.id.title_progress);
        ib_save = view.findViewById(R.id.ib_save_file);
        rg_file_type = view.findViewById(R.id.rg_file_type);
        encoder_recycler = view.findViewById(R.id.encoder_recycler);
        transparent = view.findViewById(R.id.transparent);
    }


    /**
     * Builds the ActivityEncoder intent carrying the project id that onCreate reads back; without
     * it the id falls back to 0.
     */
    public static Intent newIntent(Context packageContext, long idProject) {
        Intent intent = new Intent(packageContext, ActivityEncoder.class);
        intent.putExtra(EXTRA_ENCODER_ID_PROJECT, idProject);
        return intent;
    }

    private ProjectInfo projectInfo;

    /**
     * Types 1, 2 and 3 label the export as GIF, JPEG and PNG; any other value leaves PROJECT_TYPE
     * out. This relies on projectInfo and the size fields being filled by the frames observer,
     * which the save button's mFrameList check ensures.
     */
    private void firebaseEvent(int type) {
        Bundle bundle = new Bundle();
        bundle.putString("PROJECT_NAME", projectInfo.getNameProject());
        bundle.putString("PROJECT_SIZE", projectSize);
        switch (type) {
            case 1:
                bundle.putString("PROJECT_TYPE", "GIF");
                break;
            case 2:
                bundle.putString("PROJECT_TYPE", "JPEG");
                break;
            case 3:
                bundle.putString("PROJECT_TYPE", "PNG");
                break;
        }
        bundle.putString("PROJECT_SIZE_PX", sizeLog);
        bundle.putString("PROJECT_FRAME_SUM", frameSum);
        // A multiplier of 1 means the export kept the frame's own pixel size.
        bundle.putString("PROJECT_ORIGINAL", sizeF == 1 ? "TRUE" : "FALSE");
        bundle.putString("PROJECT_TRANSPARENT", transparent_flag ? "TRUE" : "FALSE");

        mFirebaseAnalytics.logEvent("EXPORT", bundle);
    }
}
