// Stand-in for com.ramotion.expandingcollection.ECPagerView (Expanding Collection library): a
// ViewPager of cards; toggle() expands the active card's content list over the screen, collapse()
// folds it back.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A ViewPager of cards: toggle() opens the active card at once to fill the view, and collapse()
 * folds it back. The library's pager animates both, which this one does not.
 */
public class ECPagerView extends FrameLayout {

    private final ViewPager pager;
    private ECPagerViewAdapter adapter;
    private ECBackgroundSwitcherView backgroundSwitcher;
    private ECPagerCard expandedCard;
    private int collapsedTopMargin;

    public ECPagerView(Context context) {
        this(context, null);
    }

    public ECPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showBackground(position);
            }
        });
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPagerViewAdapter(ECPagerViewAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = pager;
        pager.setAdapter(adapter);
        showBackground(pager.getCurrentItem());
    }

    public void setBackgroundSwitcherView(ECBackgroundSwitcherView view) {
        backgroundSwitcher = view;
        showBackground(pager.getCurrentItem());
    }

    private void showBackground(int position) {
        if (backgroundSwitcher != null && adapter != null) {
            backgroundSwitcher.show(adapter.getData(position));
        }
    }

    /** Expands the active card, or collapses the expanded one. */
    public void toggle() {
        if (!collapse() && adapter != null && adapter.getActiveCard() != null) {
            expandedCard = adapter.getActiveCard();
            expandedCard.setExpanded(true);
            if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
                collapsedTopMargin = params.topMargin;
                params.topMargin = 0;
                setLayoutParams(params);
            }
        }
    }

    /** Collapses the expanded card; returns false when none was expanded. */
    public boolean collapse() {
        if (expandedCard == null) {
            return false;
        }
        expandedCard.setExpanded(false);
        expandedCard = null;
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.topMargin = collapsedTopMargin;
            setLayoutParams(params);
        }
        return true;
    }
}
