/*
 * Plays a splash sequence: the app name, date and version text views fade to full opacity one
 * after another, then the gallery screen opens and the hosting activity finishes. onCreateView
 * inflates the layout, finds the three views and starts the first fade. Each fade's end listener
 * starts the next one, so the only state shared across the chain is the three view fields and
 * DURATION.
 */
package com.dranoro.animator.splash_screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranoro.animator.R;
import com.dranoro.animator.gallery.f_gallery;

public class SplashScreenFragment extends Fragment {

    private TextView version;
    private TextView appname;
    private TextView date;
    /**
     * Total time for the whole sequence, split evenly across three fades: integer division gives
     * 1900 / 3 = 633 ms each, so the chain runs about 1899 ms.
     */
    private final long DURATION = 1900;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.splash_screen, container, false);

        appname = view.findViewById(R.id.appname);
        date = view.findViewById(R.id.date);
        version = view.findViewById(R.id.version);

        // The nested listeners set the order: the date fades only when the name fade ends, and the
        // version fades only when the date fade ends.
        appname.animate()
                .alpha(1f)
                .setDuration(DURATION / 3)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        date.animate()
                                .alpha(1f)
                                .setDuration(DURATION / 3)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        version.animate()
                                                .alpha(1f)
                                                .setDuration(DURATION / 3)
                                                .setListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        super.onAnimationEnd(animation);
                                                        // The last listener can fire after the fragment has
                                                        // been detached, when getContext returns null; the
                                                        // check then skips navigation, since requireActivity
                                                        // would throw in that state.
                                                        if (getContext() != null) {
                                                            startActivity(f_gallery.newIntent(getContext()));
                                                            // Finishing the activity removes the splash from the
                                                            // task, so pressing back in the gallery does not
                                                            // come back here.
                                                            requireActivity().finish();
                                                        }
                                                    }
                                                });
                                    }
                                });
                    }
                });

        return view;
    }
}
