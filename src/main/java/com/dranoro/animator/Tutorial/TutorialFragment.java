/*
 * Shows the app's tutorial as a swipeable pager of 18 pages, each built from a title, a picture
 * and a text resource. onCreateView finds the back button and the pager, builds the page list with
 * getManual, gives it to a ViewPagerAdapter and attaches that adapter to the pager. It then
 * registers a listener that only logs bound positions. The back button finishes the hosting
 * activity, and each view creation logs one analytics event. InfoPage is the per-page record the
 * adapter reads, and newIntent gives other screens an Intent that opens ActivityTutorial.
 */
package com.dranoro.animator.Tutorial;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoro.animator.R;

import java.util.ArrayList;

public class TutorialFragment extends Fragment {
    private String TAG = "TutorialFragment";

    private ViewPager2 viewPager2;
    private ViewPagerAdapter viewPagerAdapter;
    private ImageView back;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "oncreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tutorial, container, false);
        // initView must run first, because it fills the back and viewPager2 fields that every
        // following step uses.
        initView(v);
        Log.d(TAG, "initView");

        viewPagerAdapter = new ViewPagerAdapter(requireContext());
        // The page list is set before setAdapter because the adapter's getItemCount calls size()
        // on it, so a null list would throw as soon as the pager asks for the count.
        viewPagerAdapter.setManualPage(getManual());
        viewPager2.setAdapter(viewPagerAdapter); // ViewPager2соединен с ViewPagerAdapter
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());

        viewPager2.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            //сюда события как ViewPager2 добавлен или как уничтожается
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });

        // This is installed before the view is returned, so it is in place before the pager lays
        // out and binds any page; onBindViewHolder calls it without a null check.
        viewPagerAdapter.serViewPagerListener(new ViewPagerAdapter.ViewPagerListener() { //Listener

            @Override
            public void change(int position) {
                //здесь можно реагировать на обновления в ViewPagerAdapter
                //например с помощью switch(position) разместить view
                Log.d(TAG, "adapter call change() " + position);

            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity, rather than removing the fragment, closes the whole
                // tutorial screen.
                requireActivity().finish();
            }
        });

        // This is logged once per onCreateView, so each time the view is recreated, for example
        // after a rotation, another MANUAL event is logged.
        Bundle param = new Bundle();
        param.putString("MANUAL", "VIEW");
        mFirebaseAnalytics.logEvent("MANUAL", param);


        return v;
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Builds the pages in display order, and the list size (18 here) is also the number of dots
     * each page draws. The first and last pages reuse the launcher and save icons; the pages
     * between them use man01 to man16.
     */
    private ArrayList<InfoPage> getManual() {
        ArrayList<InfoPage> infoPages = new ArrayList<>();
        infoPages.add(new InfoPage(R.string.man_title_00, R.drawable.ic_launcher_round, R.string.man_00));
        infoPages.add(new InfoPage(R.string.man_title_01, R.drawable.man01, R.string.man_01));
        infoPages.add(new InfoPage(R.string.man_title_02, R.drawable.man02, R.string.man_02));
        infoPages.add(new InfoPage(R.string.man_title_03, R.drawable.man03, R.string.man_03));
        infoPages.add(new InfoPage(R.string.man_title_04, R.drawable.man04, R.string.man_04));
        infoPages.add(new InfoPage(R.string.man_title_05, R.drawable.man05, R.string.man_05));
        infoPages.add(new InfoPage(R.string.man_title_06, R.drawable.man06, R.string.man_06));
        infoPages.add(new InfoPage(R.string.man_title_07, R.drawable.man07, R.string.man_07));
        infoPages.add(new InfoPage(R.string.man_title_08, R.drawable.man08, R.string.man_08));
        infoPages.add(new InfoPage(R.string.man_title_09, R.drawable.man09, R.string.man_09));
        infoPages.add(new InfoPage(R.string.man_title_10, R.drawable.man10, R.string.man_10));
        infoPages.add(new InfoPage(R.string.man_title_11, R.drawable.man11, R.string.man_11));
        infoPages.add(new InfoPage(R.string.man_title_12, R.drawable.man12, R.string.man_12));
        infoPages.add(new InfoPage(R.string.man_title_13, R.drawable.man13, R.string.man_13));
        infoPages.add(new InfoPage(R.string.man_title_14, R.drawable.man14, R.string.man_14));
        infoPages.add(new InfoPage(R.string.man_title_15, R.drawable.man15, R.string.man_15));
        infoPages.add(new InfoPage(R.string.man_title_16, R.drawable.man16, R.string.man_16));
        infoPages.add(new InfoPage(R.string.man_title_17, R.drawable.ic_baseline_save_24, R.string.man_17));
        return infoPages;
    }

    /**
     * Holds three resource ids for one page. As a non-static inner class, it needs an enclosing
     * TutorialFragment instance, which getManual supplies.
     */
    public class InfoPage {
        int picId;
        int textId;
        int titleId;

        public InfoPage() {
        }

        /**
         * The arguments come title first, then picture, then text, which differs from the field
         * order; because all three are int, swapped arguments would still compile.
         */
        public InfoPage(int titleId, int picId, int textId) {
            this.picId = picId;
            this.textId = textId;
            this.titleId = titleId;
        }

        public int getPicId() {
            return picId;
        }

        public int getTextId() {
            return textId;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    //Intent для запуска экрана обучения из других классов
    public static Intent newIntent(Context packageContext) {
        // Targets ActivityTutorial, whose createFragment returns this fragment class.
        return new Intent(packageContext, ActivityTutorial.class);
    }

    /**
     * Both lookups use ids from the tutorial layout, so a missing id leaves its field null.
     */
    private void initView(View parent) {
        back = parent.findViewById(R.id.back);
        viewPager2 = parent.findViewById(R.id.viewpager);
    }
}
