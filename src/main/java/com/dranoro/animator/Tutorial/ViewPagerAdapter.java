/*
 * Supplies the tutorial pages to a ViewPager2 as RecyclerView items, inflating tutorial_item for
 * each page. Each item's picture, title, text and dots indicator are filled from one InfoPage. The
 * fragment must call setManualPage before the pager asks for the item count, because getItemCount
 * reads the list. It must call serViewPagerListener before the first bind, because
 * onBindViewHolder calls the listener directly. After each bind, the listener receives the bound
 * position.
 */
package com.dranoro.animator.Tutorial;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranoro.animator.R;
import com.dranoro.animator.components.DotsProgress;

import java.util.ArrayList;

public class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewPagerHolder> {
    private String TAG = "ViewPagerAdapter";

    private ViewPagerListener mListener;
    /**
     * Used both to inflate item layouts and to load page drawables in the holder.
     */
    private Context mContext;
    private ArrayList<TutorialFragment.InfoPage> manualPage;


    public ViewPagerAdapter(Context context) {
        Log.d("ViewPagerAdapter", "constructor()");
        mContext = context;
    }

    //реализация подписки интерфейса на события в этом классе
    public void serViewPagerListener(ViewPagerListener listener) {
        Log.d(TAG, "serViewPagerListener");
        mListener = listener;
    }

    /**
     * The list is kept by reference, and no notify call is made here, so changes after the pager
     * is attached are not shown until something rebinds.
     */
    public void setManualPage(ArrayList<TutorialFragment.InfoPage> manualPage) {
        Log.d(TAG, "setManualPage");
        this.manualPage = manualPage;
    }

    //создаем новый объект холдера, если холдера нет в ресайкле
    @NonNull
    @Override
    public ViewPagerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View view = LayoutInflater.from(mContext).inflate(R.layout.tutorial_item,
                parent, false);
        return new ViewPagerHolder(view);
    }

    //привязка холдера к объекту
    @Override
    public void onBindViewHolder(@NonNull ViewPagerHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder id" + position);
        // The page is filled before the listener hears of it, so the reported position already has
        // its views set. The report follows RecyclerView binding rather than a page-selection
        // callback.
        holder.bind(manualPage.get(position), position);
        mListener.change(position);
    }

    //Длина данных
    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount " + manualPage.size());
        return manualPage.size();
    }

    /**
     * Non-static so that bind can read the adapter's manualPage and mContext.
     */
    class ViewPagerHolder extends RecyclerView.ViewHolder {
        private final ImageView slideImage;
        private final TextView commentary;
        private final TextView man_title;

        private DotsProgress dotsProgress;

        public ViewPagerHolder(@NonNull View itemView) {
            super(itemView);
            Log.d("ViewPagerHolder", "constructor()");
            slideImage = itemView.findViewById(R.id.slideImage);
            commentary = itemView.findViewById(R.id.commentary);
            dotsProgress = itemView.findViewById(R.id.progress);
            man_title = itemView.findViewById(R.id.man_title);
        }

        void bind(TutorialFragment.InfoPage infoPage, int position) {
            Log.d("ViewPagerHolder", "bind()");
            // Passing null as the theme loads the drawable without applying any theme.
            slideImage.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), infoPage.getPicId(), null));
            commentary.setText(infoPage.getTextId());
            // Each page draws its own indicator: the dot count is the whole list size and the
            // selected dot is this page's index, so page 3 of 18 shows 18 dots with index 3
            // marked.
            dotsProgress.setNumberDots(manualPage.size());
            dotsProgress.setSelected(position);
            man_title.setText(infoPage.getTitleId());
        }
    }

    // интерфейс обновления данных и его метод
    public interface ViewPagerListener {
        void change(int position);
    }
}
