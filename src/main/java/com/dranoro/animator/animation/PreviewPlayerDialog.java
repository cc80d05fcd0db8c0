/*
 * Plays a preview of one project's animation inside a dialog. Frames come from the activity-scoped
 * AnimationViewModel as LiveData, are sorted, and the first one is drawn on the PixelGird. The
 * play button starts a worker thread that steps through the frames and posts messages to a Handler
 * on the main looper, which redraws the grid and the frame counter. The worker and the UI share
 * mAnimationStarted, mDelayMs and mFrameList. The seek bar sets the delay, which is written back
 * to the view model. The Handler is created in onResume, so playback relies on onResume having
 * run.
 */
package com.dranoro.animator.animation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.dranoro.animator.R;
import com.dranoro.animator.components.PixelGird;
import com.dranoro.animator.database.entity.Frame;
import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.util.DialogTools;
import com.dranoro.animator.util.FrameComparator;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PreviewPlayerDialog extends DialogFragment {
    private static final String TAG = "PreviewPlayerDialog";

    /**
     * Message codes for MyHandler; for MESSAGE_SHOW_FRAME, arg1 carries the frame index.
     */
    private static final int MESSAGE_SHOW_FRAME = 100;
    private static final int MESSAGE_STOP_ANIMATION = 101;


    private AnimationViewModel mAnimationViewModel;

    private PixelGird mPixelGird;
    private int mWidthPixelGird;
    private int mHeightPixelGird;
    private long mIdProject;
    private int mDelayMs;
    private List<Frame> mFrameList;
    private ImageButton ib_play;
    private ConstraintLayout settings_container;
    private TextView play_frame_number;
    private TextView sb_delay_title;
    private SeekBar sb_delay;

    /**
     * Volatile because the main thread writes it and the worker loop reads it; clearing it ends
     * both the frame loop and the busy-wait.
     */
    private volatile boolean mAnimationStarted;
    /**
     * Tracks whether the play button is currently in its stop state.
     */
    private boolean mPlay = false;

    private MyHandler mMyHandler;

    /**
     * Returns an instance of this class.
     *
     * @param id_project id to extract data from the database when displaying
     * @param delay      in milliseconds between drawing frames in animation
     */
    public static PreviewPlayerDialog newInstance(long id_project, int delay, int pgHeight, int pgWidth) {
        Bundle args = new Bundle();
        PreviewPlayerDialog dialog = new PreviewPlayerDialog();
        args.putLong("id_project", id_project);
        args.putInt("mDelayMs", delay);
        args.putInt("mWidthPixelGird", pgWidth);
        args.putInt("mHeightPixelGird", pgHeight);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under "mDelayms", which differs in case from the argument key "mDelayMs"; onCreate
        // reads this same key on restore, so a delay the user changed survives recreation.
        outState.putInt("mDelayms", mDelayMs);
        super.onSaveInstanceState(outState);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdProject = getArguments().getLong("id_project");

        // A restored delay takes priority over the delay passed in the arguments.
        if (savedInstanceState != null) {
            mDelayMs = savedInstanceState.getInt("mDelayms");
            Log.d(TAG, "delay savedInstanceState = " + mDelayMs);
        } else {
            mDelayMs = getArguments().getInt("mDelayMs");
            Log.d(TAG, "delay args = " + mDelayMs);
        }

        mHeightPixelGird = getArguments().getInt("mHeightPixelGird");
        mWidthPixelGird = getArguments().getInt("mWidthPixelGird");

        AnimationViewModelFactory factoryAnimation = new AnimationViewModelFactory(
                requireActivity().getApplication(), mIdProject, 0, mDelayMs
        );

        // Scoped to the activity, so this dialog shares the ViewModel instance with other users of
        // that activity.
        mAnimationViewModel = new ViewModelProvider(requireActivity(), factoryAnimation)
                .get(AnimationViewModel.class);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //        No Title.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.preview_player_diaolg, null);
        initView(view);

        DialogTools.dialogSizeSet(this, settings_container, 360, 470, 361, 471);

        // The render thread started here is stopped in onDestroyView.
        mPixelGird.initSize(mWidthPixelGird, mHeightPixelGird);
        mPixelGird.setMode(PixelGird.ZOOM);
        mPixelGird.drawPixelDelimiter(PixelGird.DELIMITER_NONE);
        mPixelGird.startRenderThread();
        play_frame_number.setText("1");

//        init mFrameList and show 0 frame on instance draw.
        mAnimationViewModel.getProjectInfoWithFrames().observe(getViewLifecycleOwner(), new Observer<ProjectInfoWithFrames>() {
            @Override
            public void onChanged(ProjectInfoWithFrames projectInfoWithFrames) {
                Log.d(TAG, "onChanged() init mFrameList, set frame 0");
                mFrameList = projectInfoWithFrames.getFrames();
                // Sorting comes before index 0 is read; an empty frame list would make get(0)
                // throw IndexOutOfBoundsException.
                Collections.sort(mFrameList, new FrameComparator());
                mPixelGird.setColorList(mFrameList.get(0).getFrame());
                // Progress is stored in units of 10 ms, so 500 ms becomes 50; setting it fires
                // onProgressChanged, which refreshes the delay title.
                sb_delay.setProgress(mDelayMs / 10);
            }
        });

        ib_play.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"SourceLockedOrientationActivity", "ResourceAsColor"})
            @Override
            public void onClick(View v) {
                if (!mPlay) {
                    mPlay = true;

                    startAnimation();

                    ib_play.setBackgroundColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.warning_red, null));
                    ib_play.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ic_baseline_stop_24, null));
                } else {
                    mPlay = false;
                    stopAnimation();
                    ib_play.setBackgroundColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.basic_green, null));
                    ib_play.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ic_baseline_play_arrow_24, null));
                }
            }
        });

        sb_delay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is rounded down to a multiple of 5 and divided by 100 to give seconds,
                // so 47 becomes 45 and then 0.45 s; any value from 0 to 4 gives 0, which is raised
                // to the 0.05 s minimum.
                float deltaS = (float) (seekBar.getProgress() - (seekBar.getProgress() % 5)) / 100;
                if (deltaS == 0) deltaS = 0.05f;

                sb_delay_title.setText(getActivity().getResources()
                        .getString(R.string.delay_value, deltaS));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float deltaS = (float) (seekBar.getProgress() - (seekBar.getProgress() % 5)) / 100;
                if (deltaS == 0) deltaS = 0.05f;
                // Seconds are converted to milliseconds and stored in both places; the worker
                // reads mDelayMs at each frame, so the change applies while playing.
                mAnimationViewModel.setDelay((int) (deltaS * 1000));
                mDelayMs = (int) (deltaS * 1000);
            }
        });

        return view;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    final private MessageListener mMessageListener = new MessageListener() {
        @Override
        public void showFrame(int id) {
            mPixelGird.setColorList(mFrameList.get(id).getFrame());
            play_frame_number.setText(String.valueOf(id + 1));
        }

        @Override
        public void stopAnimation() {
            // Called once the worker loop exits, to reset the display to the first frame.
            mPixelGird.setColorList(mFrameList.get(0).getFrame());
            play_frame_number.setText("1");
        }
    };

    private void startAnimation() {
        Log.d(TAG, "startAnimation()");
        // Set before the thread starts so that the loop condition is already true when run()
        // begins.
        mAnimationStarted = true;
        new Thread(mAnimationRunnable).start();
    }

    /**
     * Only clears the flag; the worker notices it, leaves its loops and posts
     * MESSAGE_STOP_ANIMATION itself.
     */
    private void stopAnimation() {
        Log.d(TAG, "stopAnimation()");
        mAnimationStarted = false;
        mPlay = false;
        play_frame_number.setText("1");
    }

    private final Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {

            // Repeats the whole frame sequence until the flag is cleared.
            while (mAnimationStarted) {
                for (int i = 0; i < mFrameList.size(); i++) {
                    long fireTime = System.currentTimeMillis();
                    // Read again for each frame, so a new slider value takes effect on the next
                    // frame.
                    long delayTime = mDelayMs;

                    // Frames whose isExceptions() is false are skipped without any delay; if no
                    // frame qualifies, the outer loop spins with no waiting.
                    if (mFrameList.get(i).isExceptions()) {
                        mMyHandler.obtainMessage(MESSAGE_SHOW_FRAME, i, -1).sendToTarget();
                    } else {
                        continue;
                    }

                    // Checked right after posting, so a stop does not have to wait out the current
                    // frame's delay.
                    if (!mAnimationStarted) {
                        break;
                    }

                    // busy-wait until the frame delay has passed or the animation is stopped
                    while (mAnimationStarted && fireTime + delayTime > System.currentTimeMillis()) {
                    }
                }
            }
            // Sent after the loop ends so the main thread resets to the first frame.
            mMyHandler.obtainMessage(MESSAGE_STOP_ANIMATION).sendToTarget();
        }
    };

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onResume() {
        super.onResume();
        if (mMyHandler == null) {
            // onResume runs on the main thread, so myLooper() is the main looper; the handler is
            // built only once and reused.
            mMyHandler = new MyHandler(Looper.myLooper(), mMessageListener);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onPause() {
        super.onPause();
        ib_play.setBackgroundColor(ResourcesCompat.getColor(requireContext().getResources(), R.color.basic_green, null));
        ib_play.setImageDrawable(ResourcesCompat.getDrawable(requireContext().getResources(), R.drawable.ic_baseline_play_arrow_24, null));
        // Pausing always resets the button and ends playback.
        stopAnimation();

        // A null token removes every pending message, including queued frame updates; the worker
        // thread may still post one stop message after this, as it exits on its own schedule.
        mMyHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPixelGird.stopRenderThread();
        // Pushes the final delay back to the shared view model.
        mAnimationViewModel.setDelay(mDelayMs);
    }

    private void initView(View view) {
        mPixelGird = view.findViewById(R.id.pixelgird_animation);
        ib_play = view.findViewById(R.id.play);
        settings_container = view.findViewById(R.id.settings_container);
        play_frame_number = view.findViewById(R.id.play_frame_number);
        sb_delay_title = view.findViewById(R.id.sb_delay_title);
        sb_delay = view.findViewById(R.id.sb_delay);
    }

    /**
     * Static and holding the listener weakly, so queued messages do not keep the dialog strongly
     * reachable; the mMessageListener field holds the strong reference while the dialog is alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MessageListener> mMessageListenerWeakReference;

        MyHandler(Looper looper, final MessageListener messageListener) {
            super(looper);
            mMessageListenerWeakReference = new WeakReference<>(messageListener);
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void handleMessage(@NonNull Message msg) {
            MessageListener listener = mMessageListenerWeakReference.get();

            switch (msg.what) {
                case MESSAGE_SHOW_FRAME:
                    // arg1 is the frame index that the worker passed to obtainMessage.
                    listener.showFrame(msg.arg1);
                    Log.d(TAG, "SHOW_FRAME by id: " + msg.arg1);
                    break;
                case MESSAGE_STOP_ANIMATION:
                    listener.stopAnimation();
                    Log.d(TAG, "STOP_ANIMATION");
                    break;
            }
        }
    }

    /**
     * Implemented by mMessageListener and called by MyHandler on its looper thread.
     */
    interface MessageListener {
        void showFrame(int id);

        void stopAnimation();
    }
}
