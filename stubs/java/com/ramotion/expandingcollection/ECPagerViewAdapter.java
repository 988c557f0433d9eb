// Stand-in for com.ramotion.expandingcollection.ECPagerViewAdapter (Expanding Collection library):
// makes one card per ECCardData and lets the subclass fill its head and content list.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

public abstract class ECPagerViewAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final List<ECCardData> dataset;
    private final SparseArray<ECPagerCard> cards = new SparseArray<>();
    ViewPager pager;

    public ECPagerViewAdapter(Context context, List<ECCardData> dataset) {
        this.inflater = LayoutInflater.from(context);
        this.dataset = dataset;
    }

    public abstract void instantiateCard(LayoutInflater inflater, ViewGroup head, ListView list, ECCardData data);

    /** The card on the pager's current page, or null before it is made. */
    public ECPagerCard getActiveCard() {
        return pager == null ? null : cards.get(pager.getCurrentItem());
    }

    ECCardData getData(int position) {
        return position >= 0 && position < dataset.size() ? dataset.get(position) : null;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ECPagerCard card = new ECPagerCard(container.getContext());
        ECCardData data = dataset.get(position);
        Integer headBackground = data.getHeadBackgroundResource();
        if (headBackground != null) {
            card.getHead().setBackgroundResource(headBackground);
        }
        instantiateCard(inflater, card.getHead(), card.getEcPagerCardContentList(), data);
        container.addView(card);
        cards.put(position, card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        cards.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
