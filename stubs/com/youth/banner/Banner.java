// Stand-in for the youth Banner library (com.youth.banner; the served 2.2.x does not fit the code):
// a FrameLayout with a horizontal, page-snapping RecyclerView over the adapter (one item per page,
// swiped by the user) and the indicator at the bottom centre.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.constant.IndicatorConfig;
import com.youth.banner.indicator.Indicator;

/**
 * Pages move only when the user swipes. youth Banner by default turns its pages on a timer and
 * loops from the last page back to the first, but this one has no auto-play and no loop.
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends android.widget.FrameLayout {

    private final RecyclerView pager;
    private final LinearLayoutManager layoutManager;
    private Indicator indicator;
    private BA adapter;
    private int currentPosition;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        pager = new RecyclerView(context);
        pager.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != RecyclerView.NO_POSITION) {
                    currentPosition = position;
                    updateIndicator();
                }
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner<T, BA> setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            removeView(this.indicator.getIndicatorView());
        }
        this.indicator = indicator;
        IndicatorConfig.Margins margins = indicator.getIndicatorConfig().getMargins();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        addView(indicator.getIndicatorView(), params);
        updateIndicator();
        return this;
    }

    /** Pages through adapter's items from the first one; follows its notifyDataSetChanged(). */
    public Banner<T, BA> setAdapter(BA adapter) {
        this.adapter = adapter;
        currentPosition = 0;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                currentPosition = Math.max(0, Math.min(currentPosition, adapter.getItemCount() - 1));
                updateIndicator();
            }
        });
        pager.setAdapter(adapter);
        updateIndicator();
        return this;
    }

    private void updateIndicator() {
        if (indicator != null && adapter != null) {
            indicator.onPageChanged(adapter.getItemCount(), currentPosition);
        }
    }
}
