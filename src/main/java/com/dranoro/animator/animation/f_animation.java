/*
 * Runs the frame-list screen of an animation project. It reads the project id, start position,
 * delay and grid size from the host activity's intent, gets an AnimationViewModel scoped to the
 * activity, and shows the project's frames in a RecyclerView whose selection follows the view
 * model's position LiveData. Each edit shown here (add, copy, import, delete, drag, exclude
 * toggle) goes through the view model and then calls notifyAboutSavingData, which locks the
 * buttons, dragging and checkboxes and clears mDataRecordingFinished. The next project-data
 * emission calls notifyDataUploaded, which unlocks them once the list stops animating. Exiting is
 * only allowed while unlocked; it shows an ad, then returns the selected position to the caller,
 * and image import runs through a permission check, a system picker, an ImportImageDialog and
 * finally importImage.
 */
package com.dranoro.animator.animation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.biling.AdvertisingManagerNewAPI;
import com.dranoro.animator.components.ImageButton_custom;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfo;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.PurchaseData;
import com.dranoro.animator.dialogs.DeleteDialog;
import com.dranoro.animator.util.DialogTools;
import com.dranoro.animator.util.FrameComparator;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Implements ImportImageListener so that ImportImageDialog, shown with this fragment as its
 * target, can hand back the picked bitmap through importImage or report a bad format through
 * errorMessage.
 */
public class f_animation extends Fragment implements ImportImageDialog.ImportImageListener {

    private static final String TAG = "f_animation";

    /**
     * Project id from the intent, 0 when the extra is absent; it goes to the view model factory,
     * to every frame insert and to the preview dialog.
     */
    private long mIdProject;
    /**
     * Index of the selected frame. It starts from the intent and is afterwards set only by the
     * position observer, which clamps it to the list; insert, delete, drag and exit all read it.
     */
    private int mCurrentPosition;
    /**
     * Grid size in pixels from the intent, 0 if missing; importImage builds a matrix of exactly
     * height rows by width columns from these two values.
     */
    private int mHeightPixelGird;
    private int mWidthPixelGird;

    private Toast mToastAnimation;

    private TextView title_animation;
    private ConstraintLayout mRootConstraintLayout;
    /**
     * Holds a copy of the root layout's constraints, cloned right after the layout is inflated.
     */
    private ConstraintSet mRootConstraintSet = new ConstraintSet();

    private static final String EXTRA_START_ID_PROJECT = "extra_start_id_project";
    private static final String EXTRA_START_POSITION = "extra_start_position";
    private static final String EXTRA_DELAY_MS = "extra_delay_ms";
    private static final String EXTRA_ANIMATION_WIDTH = "extra_animation_width";
    private static final String EXTRA_ANIMATION_HEIGHT = "extra_animation_height";

    private static final String EXTRA_CURRENT_POSITION = "extra_current_position";

    private static final int REQUEST_DELAY = 2001;
    private static final int REQUEST_DELETE_FRAME = 2002;

    private ProjectInfo mProjectInfo;
    private AnimationViewModel mAnimationViewModel;
    /**
     * Sorted frame list shared with the adapter. It is assigned once, on the first data emission,
     * and afterwards edited in place so the adapter keeps the same list object.
     */
    private List<Frame> mFrameList;
    private int mDelayMs;
    /**
     * Returned by isLongPressDragEnabled in both touch helpers; true only between
     * notifyDataUploaded and the next notifyAboutSavingData.
     */
    private boolean mItemTouchHelperSwitch;
    /**
     * False while an edit is being written; both exit paths check it and show mToastAnimation
     * instead of leaving.
     */
    private boolean mDataRecordingFinished;
    /**
     * Bound to the looper of the thread that constructs the fragment; notifyDataUploaded posts its
     * UI unlock through it from a worker thread.
     */
    private final Handler mHandlerAnimationDelay = new Handler(Looper.myLooper());

    private boolean firstLoadAnimation = true;

    private static final String MIME = "image/*";
    private static final int REQUEST_CODE_STORAGE = 4101;
    private static final int  REQUEST_GALLERY_IMAGE  = 5123;
    /**
     * Time of the last accepted Import press in ms; the initial 0 lets the first press through.
     */
    private long mPreviousTimei = 0;

    //***  Using of InterstitialAd  API ***
    private AdvertisingManagerNewAPI mAdvertisingManagerNewAPI;

    //**********************************************************************
    private AnimationRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private ImageButton_custom ib_import;
    private ImageButton_custom animation_exit;
    private ImageButton_custom ib_preview;
    private ImageButton_custom ib_add;
    private ImageButton_custom ib_add_copy;
    private ImageButton_custom ib_delete;

    private FrameLayout main_window;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // intent info
        mIdProject = requireActivity().getIntent().getLongExtra(EXTRA_START_ID_PROJECT, 0);
        mCurrentPosition = requireActivity().getIntent().getIntExtra(EXTRA_START_POSITION, 0);
        mDelayMs = requireActivity().getIntent().getIntExtra(EXTRA_DELAY_MS, 50);
        // A zero delay is replaced by the same 50 ms default used when the extra is missing.
        if (mDelayMs == 0) mDelayMs = 50;
        Log.d(TAG,"intent info "+
                "idProject : " + mIdProject +
                " current position index : " + mCurrentPosition +
                " delay ms : " + mDelayMs);

        AnimationViewModelFactory myViewModelFactory = new AnimationViewModelFactory(
                requireActivity().getApplication(), mIdProject, mCurrentPosition, mDelayMs);
        // Scoped to the activity, so the view model outlives this fragment's view; the factory
        // arguments only matter when the view model is first created.
        ViewModelProvider provider = new ViewModelProvider(requireActivity(), myViewModelFactory);
        mAnimationViewModel = provider.get(AnimationViewModel.class);

        // Shown when exit is attempted while a save is still pending, and cancelled when exit goes
        // through.
        mToastAnimation = DialogTools.getCustomToast(requireActivity(), R.string.back_animation);
        mToastAnimation.setDuration(Toast.LENGTH_SHORT);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Grid size is read again from the intent each time the view is created.
        mWidthPixelGird = requireActivity().getIntent().getIntExtra(EXTRA_ANIMATION_WIDTH, 0);
        mHeightPixelGird = requireActivity().getIntent().getIntExtra(EXTRA_ANIMATION_HEIGHT, 0);

        View view =  inflater.inflate(R.layout.animation, container, false);
        initView(view);

        // Keep a copy of the root layout's constraints
        mRootConstraintSet.clone(mRootConstraintLayout);

        mAdapter = new AnimationRecyclerAdapter(requireActivity().getApplicationContext());
        mAdapter.setItemListener(new AnimationRecyclerAdapter.ItemListener() {
            @Override
            public void onItemClick(int position) {
                // Selection goes through the view model; the position observer then clamps it and
                // updates the adapter.
                mAnimationViewModel.setPosition(position);
            }

            @Override
            public void onExit() {
                // Same exit gate as the exit button: leave only when no save is pending.
                if(isDataRecordingFinished()) {
                    mToastAnimation.cancel();
                sendPositionResult();
                } else {
                    mToastAnimation.show();
                }
            }
            // Exceptions checkbox state for frames
            @Override
            public void onExceptionsCheckBoxClick(int position, boolean isChecked) {
                if (mFrameList != null) {
                    // Clamps a stale index to the last frame, e.g. position 6 on a 5-frame list
                    // becomes 4.
                    if (position >= mFrameList.size()) position = mFrameList.size()-1;
                    Frame frame = mFrameList.get(position);
                    frame.setExceptions(isChecked);
                    mAdapter.notifyDataSetChanged();
                    mAnimationViewModel.setPosition(position);
                    // Locks the UI before the write, so no further edit can start until the next
                    // data emission calls notifyDataUploaded.
                    notifyAboutSavingData();
                    mAnimationViewModel.updateFrame(frame);
                    Log.d(TAG,"the exclude state has been changed for the frame in position "
                            + position +" to "+ isChecked);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 1);

        // Lay out the frame list along the screen's long side
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {  layoutManager.setOrientation(GridLayoutManager.HORIZONTAL); }

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {  layoutManager.setOrientation(GridLayoutManager.VERTICAL);  }
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // Only the helper matching the current orientation is attached; the two helpers differ
        // only in drag direction.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {  mItemTouchHelperHorizontal.attachToRecyclerView(mRecyclerView); }
        else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {  mItemTouchHelperVertical.attachToRecyclerView(mRecyclerView);  }

        mAnimationViewModel.getProjectInfoWithFrames().observe(getViewLifecycleOwner(),
                new Observer<ProjectInfoWithFrames>() {
            @Override
            public void onChanged(ProjectInfoWithFrames projectInfoWithFrames) {
                // First emission: adopt the database list, sort it with FrameComparator, and give
                // it to the adapter with the start position selected.
                if (mFrameList == null) {
                    mFrameList = projectInfoWithFrames.getFrames();
                    Collections.sort(mFrameList, new FrameComparator());
                    mAdapter.setFrames(mFrameList);
                    mAdapter.setSelectedFrame(mCurrentPosition);
                } else {
                    // Later emissions follow the fragment's own edits: the re-sorted database list
                    // is matched to mFrameList index by index and only ids are copied, so the
                    // adapter's list object and its other frame data stay in place.
                    List<Frame> projectFrames = projectInfoWithFrames.getFrames();
                    Collections.sort(projectFrames, new FrameComparator());
                    for (int i = 0; i < projectFrames.size(); i++) {
                        mFrameList.get(i).setIdFrame(projectFrames.get(i).getIdFrame());
                    }
                }
                mProjectInfo = projectInfoWithFrames.getProjectInfo();

                // Title is rebuilt from the project name in each emission.
                title_animation.setText(Objects.requireNonNull(getActivity())
                        .getResources().getString(R.string.recycler_window, mProjectInfo.getNameProject()));

                    Log.d(TAG,"change -> projectInfoWithFrames, " + "selected frame : " + mCurrentPosition
                        + " scroll to position : " + mCurrentPosition);
                // The position and delay observers are registered inside the data observer so they
                // only run once mFrameList exists; the hasObservers checks keep later emissions
                // from adding duplicates.
                if (!mAnimationViewModel.getPosition().hasObservers()) {
                    mAnimationViewModel.getPosition().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer position) {
                            // Clamps to the last index, e.g. position 5 on a 5-frame list selects
                            // 4.
                            if (position >= mFrameList.size()) mCurrentPosition = mFrameList.size() - 1;
                            else mCurrentPosition = position;
                            mAdapter.setSelectedFrame(mCurrentPosition);
                            Log.d(TAG,"change -> position : " + mCurrentPosition);
                        }
                    });
                }
                if (!mAnimationViewModel.getDelay().hasObservers()) {
                    mAnimationViewModel.getDelay().observe(getViewLifecycleOwner(), new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer delayMs) {
                            mDelayMs = delayMs;
                            // The adapter gets the new delay and rebinds every row.
                            mAdapter.setDelay(mDelayMs);
                            mAdapter.notifyDataSetChanged();
                            Log.d(TAG,"change -> delay : " + mDelayMs);
                        }
                    });
                    // Logs the delay divided by 10, e.g. 50 ms logs 5.
                    Log.d(TAG,"scroll seek bar to : " + mDelayMs / 10);
                }
                // Every emission is taken as the end of the pending write and unlocks the UI.
                notifyDataUploaded();
            }
        });

//        ***  Using of InterstitialAd  API ***
        mAnimationViewModel.getPurchaseDataList().observe(getViewLifecycleOwner(), new Observer<List<PurchaseData>>() {
            @Override
            public void onChanged(List<PurchaseData> purchaseDataList) {
//                ***  Using of InterstitialAd  API ***
                AdvertisingManagerNewAPI.setPremium(false);
                for (PurchaseData purchase: purchaseDataList) {
                    if (purchase.getSku().equals("premium_ads_free")) {
                        // premium purchase found: turn ads off
//                  ***  Using of InterstitialAd  API ***
                        AdvertisingManagerNewAPI.setPremium(true);
                    }
                }
            }
        });

       //docker buttons should be disabled before any action
        disableAllButton();

        //Docker buttons logic
        ib_add.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                mAnimationViewModel.insertEmptyFrame(mFrameList, mCurrentPosition, mIdProject); // Insert frame after the current position
                // Must follow the insert: insertUpdateView announces the row at mCurrentPosition +
                // 1 and moves the selection to it.
                insertUpdateView();
                Log.d(TAG,"add empty frame to position : " + mCurrentPosition);
                notifyAboutSavingData();
            }
            // Double click does the same as a single click, here and on the other docker buttons.
            @Override
            public void doubleclick() {
                mAnimationViewModel.insertEmptyFrame(mFrameList, mCurrentPosition, mIdProject);
                insertUpdateView();
                Log.d(TAG,"add empty frame to position : " + mCurrentPosition);
                notifyAboutSavingData();
            }
        });

        ib_add_copy.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // Same flow as ib_add, but the frame is built by insertCopyFrame.
                mAnimationViewModel.insertCopyFrame(mFrameList, mCurrentPosition, mIdProject);
                insertUpdateView();
                Log.d(TAG,"add copy frame to position : " + mCurrentPosition);
                notifyAboutSavingData();
            }

            @Override
            public void doubleclick() {
                mAnimationViewModel.insertCopyFrame(mFrameList, mCurrentPosition, mIdProject);
                insertUpdateView();
                Log.d(TAG,"add copy frame to position : " + mCurrentPosition);
                notifyAboutSavingData();
            }
        });

        ib_delete.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // Deletion waits for the dialog: DeleteDialog reports to onActivityResult with
                // REQUEST_DELETE_FRAME, and the frame is only deleted on RESULT_OK with a non-null
                // intent.
                final DeleteDialog alertDialog = DeleteDialog.newInstance(0, DeleteDialog.TYPE_DELETE);
                alertDialog.setTargetFragment(f_animation.this, REQUEST_DELETE_FRAME);
                alertDialog.show(getFragmentManager(), "deleteDialog");
            }
            @Override
            public void doubleclick() {
                final DeleteDialog alertDialog = DeleteDialog.newInstance(0, DeleteDialog.TYPE_DELETE);
                alertDialog.setTargetFragment(f_animation.this, REQUEST_DELETE_FRAME);
                alertDialog.show(getFragmentManager(), "deleteDialog");
            }
        });

        animation_exit.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // Leaves only when no save is pending; otherwise the saving toast is shown and the
                // screen stays.
                if(isDataRecordingFinished()) {
                    mToastAnimation.cancel();
                sendPositionResult();
                } else {
                    mToastAnimation.show();
                }
            }

            @Override
            public void doubleclick() {
                if(isDataRecordingFinished()) {
                    mToastAnimation.cancel();
                sendPositionResult();
                } else {
                    mToastAnimation.show();
                }
            }
        });

        ib_import.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
            @Override
            public void clicked() {
                // Without both storage permissions a request is made and the picker opens from
                // onRequestPermissionsResult; with them, delayImportPressed lets at most one
                // picker open per 2 s.
                if (!checkPermissions()) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                    Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE not granted");
                } else if (delayImportPressed()) {
                    startImageIntent();
                    Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE granted");
                }}

            @Override
            public void doubleclick() {
                if (!checkPermissions()) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
                    Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE not granted");
                } else if (delayImportPressed()) {
                    startImageIntent();
                    Log.d(TAG, "permission.WRITE(READ)_EXTERNAL_STORAGE granted");
                }}
        });

        ib_preview.setOnToggleListener(new ImageButton_custom.OnToggleListener() {
          @Override
          public void clicked() {
              // Passes the project id, current delay and grid size, with height given before
              // width.
              final PreviewPlayerDialog previewPlayerDialog =
                      PreviewPlayerDialog.newInstance(mIdProject, mDelayMs, mHeightPixelGird, mWidthPixelGird);
              previewPlayerDialog.setTargetFragment(f_animation.this, REQUEST_DELAY);
              previewPlayerDialog.show(getFragmentManager(), "settings_dialog");
          }

          @Override
          public void doubleclick() {
              final PreviewPlayerDialog previewPlayerDialog =
                      PreviewPlayerDialog.newInstance(mIdProject, mDelayMs, mHeightPixelGird, mWidthPixelGird);
              previewPlayerDialog.setTargetFragment(f_animation.this, REQUEST_DELAY);
              previewPlayerDialog.show(getFragmentManager(), "settings_dialog");
          }
        });

        // fade the window in the first time the view is created
        if (firstLoadAnimation) {
            firstLoadAnimation = false;
            main_window.setAlpha(0);
            main_window.animate().alpha(1).setDuration(500);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ad manager is only created here, so sendPositionResult relies on this having run
        // before either exit path.
        mAdvertisingManagerNewAPI = new AdvertisingManagerNewAPI();
        mAdvertisingManagerNewAPI.load(requireContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handled result needs RESULT_OK and a non-null intent; anything else is dropped.
        if (resultCode != Activity.RESULT_OK || data == null) return;

        switch (requestCode) {
            case REQUEST_DELETE_FRAME:
                // Deletes the selected frame, then moves the selection back one, e.g. deleting
                // frame 3 selects 2, while deleting frame 0 keeps 0.
                mAnimationViewModel.deleteFrame(mFrameList, mCurrentPosition);
                mAdapter.notifyItemRemoved(mCurrentPosition);
                Log.d(TAG,"delete frame to position : " + mCurrentPosition);
                if (mCurrentPosition > 0)
                    mAnimationViewModel.setPosition(mCurrentPosition - 1);
                else
                    mAnimationViewModel.setPosition(0);
                notifyAboutSavingData();
                break;
            case REQUEST_GALLERY_IMAGE:
                Log.d(TAG,"open gallery URi -> " + data.getData().toString());
                // Hands the picked URI and the grid size to ImportImageDialog, which calls
                // importImage or errorMessage on this fragment.
                final ImportImageDialog importImageDialog =
                        ImportImageDialog.newInstance(mWidthPixelGird, mHeightPixelGird, data.getData().toString());
                importImageDialog.setTargetFragment(f_animation.this, 123234);
                importImageDialog.show(getFragmentManager(), "import_image_dialog");

                break;
        }
    }
//***************Import logic***********************
    private boolean checkPermissions() {
        // True only if both write and read storage are granted.
        return (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            && (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            // Opens the picker only when both requested permissions come back granted, checked in
            // the order they were requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED ) {
                startImageIntent();
                Log.d(TAG,"permission." +
                        "WRITE(READ)_EXTERNAL_STORAGE granted");

            } else {
                Log.d(TAG,"permission.WRITE(READ)_EXTERNAL_STORAGE not granted");
            }
        }}

    private void startImageIntent() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for images that can be opened as a stream; the
        // chooser's result arrives in onActivityResult as REQUEST_GALLERY_IMAGE.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(MIME);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Intent chooser = Intent.createChooser(intent, "select");
        startActivityForResult(chooser, REQUEST_GALLERY_IMAGE);
    }

    @Override
    public void importImage(Bitmap bitmap) {
        // Opaque white gets blue 254 because the empty marker -1 is the same int as opaque white
        // (0xFFFFFFFF); without the substitute, white pixels would read as empty.
        final int white_substitute_blue = 254;
        final int reserved_empty = -1;

        // read image pixels
        int[][] matrix_Image = new int[mHeightPixelGird ][mWidthPixelGird];
        // Rows come first: x walks the height and y the width, so getPixel takes (y, x) as
        // (column, row). The bitmap must be at least width by height, or getPixel throws.
        for (int x = 0; x < matrix_Image.length; x++) {
            for (int y = 0; y < matrix_Image[x].length; y++) {
                // read pixel
                int color_pixel = bitmap.getPixel(y, x);
                // read transparency for chanel alpha
                int alpha = Color.alpha(bitmap.getPixel(y, x));

                // Example: opaque 0xFFFFFFFF becomes 0xFFFFFFFE, while a fully transparent pixel
                // of any colour becomes -1.
                if ((alpha == 255) && (color_pixel == Color.WHITE)) {
                    matrix_Image[x][y] = Color.argb(255, 255, 255, white_substitute_blue);
                } // reserved color for pixel
                else if (alpha == 0) {
                    matrix_Image[x][y] = reserved_empty;
                } // for semi-transparency maybe simple pixels
                else if (alpha < 255 && alpha > 0) {
                    // Blends the pixel over opaque white, which gives an opaque colour; e.g. black
                    // at alpha 128 comes out grey with each channel near 127.
                    matrix_Image[x][y] = ColorUtils.compositeColors(color_pixel, reserved_empty);
                } else {
                    matrix_Image[x][y] = color_pixel;
                }
            }
        }
        // Insert frame after the current position
        mAnimationViewModel.insertImportFrame(mFrameList, mCurrentPosition, mIdProject, matrix_Image);
        // Same follow-up as the add buttons: announce and select the row after the current one,
        // then lock the UI for the write.
        insertUpdateView();
        Log.d(TAG,"add insert frame to position : " + mCurrentPosition);
        notifyAboutSavingData();
    }

    @Override
    public void errorMessage() {
        // Built each time from the shared custom toast helper, unlike the cached exit toast.
        Toast toast_import_error = DialogTools.getCustomToast(requireActivity(), R.string.import_error);
        toast_import_error.setDuration(Toast.LENGTH_SHORT);
        toast_import_error.show();
    Log.d(TAG,"ERROR OF IMPORT FORMAT");

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row on return and re-emits the current position so the selection highlight
        // is restored.
        mAdapter.notifyDataSetChanged();
        mAnimationViewModel.setPosition(mCurrentPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the whole frame list and the project info on every pause.
        mAnimationViewModel.updateProjectInfoDB(mFrameList, mProjectInfo);
    Log.d(TAG,"onPause() -> updateProjectDB(List<Frame>)");

    }

    private void updateButtons(List<Frame> frameList) {
        // Delete stays available only with two or more frames, so the last frame cannot be
        // removed.
        if (frameList.size() > 1)
            ib_delete.set_enabled();
        else
            ib_delete.set_disabled();

    }

    private void insertUpdateView() {
        // The new frame sits right after the selection; e.g. with frame 2 selected, row 3 is
        // announced and becomes selected. Delete is enabled because the list now has at least two
        // frames.
        mAdapter.notifyItemInserted(mCurrentPosition + 1);
        mAnimationViewModel.setPosition(mCurrentPosition + 1);
        ib_delete.set_enabled();
    }

    // Protection from multiple clicks on the Import button for 2 sec
    public boolean delayImportPressed() {
        // Returns true at most once per 2000 ms. Example: presses at t and t+1500 give true, then
        // false, and a third press right after gives false too.
        if (mPreviousTimei + 2000 < System.currentTimeMillis()) {
            mPreviousTimei = System.currentTimeMillis();
            return true;
        }
        return false;
    }

//***  Using of InterstitialAd  API ***
// Shows an ad, then returns the current position to the calling activity
void sendPositionResult() {
    // The result is set and the activity finished only inside AdTask.execute, so leaving depends
    // on the ad manager running that task.
    mAdvertisingManagerNewAPI.show(requireActivity(),
            new AdvertisingManagerNewAPI.AdTask() {
        @Override
        public void execute() {
            Intent resultIntent = new Intent();
            // showPosition reads this key back on the calling side.
            resultIntent.putExtra(EXTRA_CURRENT_POSITION, mCurrentPosition);
            requireActivity().setResult(Activity.RESULT_OK, resultIntent);
    Log.d(TAG,"setResult -> current position : " + mCurrentPosition);
            requireActivity().finish();
        }
    });
}

    /**
     * The width is stored from pixelWidthGird. These keys are the same ones onCreate and
     * onCreateView read back from the activity intent.
     */
    public static Intent newIntent(Context packageContext, long idProject,
                                   int currentPosition, int delayMs, int pixelWidthGird, int pixelHeightGird) {
        // Targets a_animation, whose intent this fragment reads in onCreate and onCreateView.
        Intent intent = new Intent(packageContext, a_animation.class);
        intent.putExtra(EXTRA_START_ID_PROJECT, idProject);
        intent.putExtra(EXTRA_START_POSITION, currentPosition);
        intent.putExtra(EXTRA_DELAY_MS, delayMs);
        intent.putExtra(EXTRA_ANIMATION_WIDTH, pixelWidthGird);
        intent.putExtra(EXTRA_ANIMATION_HEIGHT,  pixelHeightGird);
        return intent;
    }

    public static int showPosition(Intent data) {
        // Returns 0 when the result intent carries no position.
        return  data.getIntExtra(EXTRA_CURRENT_POSITION, 0);
    }

    private void disableAllButton() {
        // Covers every docker button except exit, which stays active so a press during saving can
        // still show the toast.
        ib_delete.set_disabled();
        ib_add.set_disabled();
        ib_add_copy.set_disabled();
        ib_import.set_disabled();
        ib_preview.set_disabled();
    }

//*********************** ItemTouchHelper *************************************************************
    ItemTouchHelper mItemTouchHelperHorizontal= new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.START|ItemTouchHelper.END, 0) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            final int fromPosition = source.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // Forward drags are applied as neighbour swaps, e.g. 1 to 4 runs moveRight(1,2),
            // (2,3), (3,4); backward drags use a single moveLeft call.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    mAnimationViewModel.moveRight(mFrameList, i, i + 1);
                }
            } else {
                mAnimationViewModel.moveLeft(mFrameList, fromPosition, toPosition);
            }
            // Only animates the row; nothing is saved until clearView runs at the drop.
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press drag starts only after notifyDataUploaded has unlocked editing.
            if (mItemTouchHelperSwitch == true) return true;
            return false;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) { }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // Only drag starts are handled; the held row is told it was picked up.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
    Log.d(TAG,"move from position : " + (viewHolder!= null ?
                        String.valueOf(viewHolder.getAdapterPosition()):"-1111"));
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
    Log.d(TAG,"move to position : " + viewHolder.getAdapterPosition());
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
            // After the drop, the dropped row becomes selected, the UI is locked, and the new
            // order is written with updateFrames.
            mAnimationViewModel.setPosition(viewHolder.getAdapterPosition());

            notifyAboutSavingData();
            mAnimationViewModel.updateFrames(mFrameList);
        }
    });

    /**
     * Same behaviour as the horizontal helper, for the portrait list with UP and DOWN drags.
     */
    ItemTouchHelper mItemTouchHelperVertical = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            final int fromPosition = source.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // Same stepping as the horizontal helper: forward drags as neighbour swaps, backward
            // drags as one moveLeft.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    mAnimationViewModel.moveRight(mFrameList, i, i + 1);
                }
            } else {
                mAnimationViewModel.moveLeft(mFrameList, fromPosition, toPosition);
            }
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        @Override
        public boolean isLongPressDragEnabled() {
            if (mItemTouchHelperSwitch == true) return true;
            return false;
        }
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) { }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                Log.d(TAG,"move from position : " +
                        (viewHolder!= null ? String.valueOf(viewHolder.getAdapterPosition()):"-1111"));
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemViewHolder.onItemSelected();
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            Log.d(TAG,"move to position : " + viewHolder.getAdapterPosition());
            if (viewHolder instanceof ItemTouchHelperViewHolder) {
                ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                itemViewHolder.onItemClear();
            }
            // Selects the dropped row before locking and writing, matching the horizontal helper.
            mAnimationViewModel.setPosition(viewHolder.getAdapterPosition());
            notifyAboutSavingData();
            mAnimationViewModel.updateFrames(mFrameList);
        }
    });

    /**
     * Puts the screen in its saving state: docker buttons off except exit, dragging and checkboxes
     * off, and exit blocked until notifyDataUploaded runs.
     */
    private void notifyAboutSavingData() {
        Log.d(TAG,"notifyAboutSavingData()-------|");
        disableAllButton();
        mItemTouchHelperSwitch = false;
        mDataRecordingFinished = false;
        mAdapter.setCheckBoxEnabled(false);
        Log.d(TAG,"            LongPressDrag : " +  mItemTouchHelperSwitch);
    }

    private void notifyDataUploaded() {
        Log.d(TAG, "notifyDataUploaded()-------|");
        // A worker thread yields until the RecyclerView finishes its item animations, then posts
        // the unlock to the handler's thread so the view calls run there.
        new Thread(new Runnable() {
            public void run() {
                while (mRecyclerView.isAnimating()) Thread.yield();
                mHandlerAnimationDelay.post(new Runnable() {
                    @Override
                    public void run() {
                        ib_add.set_enabled();
                        ib_add_copy.set_enabled();
                        ib_import.set_enabled();
                        ib_preview.set_enabled();
                        // Delete is re-enabled only with two or more frames, unlike the other
                        // buttons.
                        updateButtons(mFrameList);
                        mItemTouchHelperSwitch = true;
                        mDataRecordingFinished = true;
                        mAdapter.setCheckBoxEnabled(true);
                        // A non-null payload makes RecyclerView treat this as a partial update of
                        // every row, so the checkbox enable is bound without a full rebind.
                        mAdapter.notifyItemRangeChanged(0,mFrameList.size(), new Object());
                        // Brings the selected frame into view once the list has settled.
                        mRecyclerView.scrollToPosition(mCurrentPosition);
                        Log.d(TAG,"            LongPressDrag : " + mItemTouchHelperSwitch);
                    }
                });

            }
        }).start();
    }

    /**
     * Read by both exit paths; false from creation until the first data emission unlocks the
     * screen.
     */
    public boolean isDataRecordingFinished() { return mDataRecordingFinished; }

    /**
     * Fills every view field; onCreateView calls it right after inflating, before any listener or
     * adapter setup that uses them.
     */
    private void initView(View view) {
        ib_import = (ImageButton_custom) view.findViewById(R.id.ib_import);
        animation_exit = (ImageButton_custom) view.findViewById(R.id.animation_exit);
        ib_preview =(ImageButton_custom) view.findViewById(R.id.ib_preview);
        title_animation = (TextView) view.findViewById(R.id.title_animation);
        mRootConstraintLayout = (ConstraintLayout) view.findViewById(R.id.animation_constraint);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_animation);
        ib_add = (ImageButton_custom) view.findViewById(R.id.ib_add);
        ib_add_copy = (ImageButton_custom) view.findViewById(R.id.ib_add_copy);
        ib_delete = (ImageButton_custom) view.findViewById(R.id.ib_delete);
        main_window = (FrameLayout) view.findViewById(R.id.main_window);

    }
}
