// Stand-in for com.daimajia.slider.library.SliderLayout (the app's fork of AndroidImageSlider): a
// ViewPager of slides with a dot indicator, a page transformer, an animation run on each page
// change, and auto cycling to the next slide every duration ms between startAutoCycle() and stopAutoCycle().
package com.daimajia.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.Animations.BaseAnimationInterface;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the slides in a plain ViewPager, so paging stops at both ends. moveNextPosition and
 * movePrevPosition wrap by scrolling across every page, unlike AndroidImageSlider, whose endless
 * pager keeps moving one way. Only two transformers and two indicator placements exist here, far
 * fewer than AndroidImageSlider offers. Auto cycling also keeps running while the user touches the
 * slider, whereas AndroidImageSlider pauses it on touch.
 */
public class SliderLayout extends RelativeLayout {

    public enum Transformer {
        Default, DepthPage
    }

    public enum PresetIndicators {
        Center_Bottom, Right_Bottom
    }

    private final ViewPager pager;
    private final PagerIndicator indicator;
    private final List<BaseSliderView> slides = new ArrayList<>();
    private final SparseArray<View> slideViews = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseAnimationInterface animation;
    private long duration = 4000;
    private boolean cycling = true;
    private int shownPosition;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = slides.get(position).getView();
            container.addView(view);
            slideViews.put(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            slideViews.remove(position);
        }
    };

    /** The page on the left slides away; the one coming from the right rises from behind it. */
    private static final ViewPager.PageTransformer DEPTH_PAGE = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            if (position <= -1 || position >= 1) {
                page.setAlpha(0);
            } else if (position <= 0) {
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);
            } else {
                page.setAlpha(1 - position);
                page.setTranslationX(page.getWidth() * -position);
                float scale = 0.75f + 0.25f * (1 - position);
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new PagerIndicator(context);
        addView(indicator);
        setPresetIndicator(PresetIndicators.Center_Bottom);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;

            @Override
            public void onPageScrollStateChanged(int state) {
                View current = slideViews.get(shownPosition);
                if (scrollState == ViewPager.SCROLL_STATE_IDLE && animation != null && current != null) {
                    animation.onPrepareCurrentItemLeaveScreen(current);
                }
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                View previous = slideViews.get(shownPosition);
                View next = slideViews.get(position);
                if (animation != null && next != null) {
                    animation.onPrepareNextItemShowInScreen(next);
                    if (previous != null) {
                        animation.onCurrentItemDisappear(previous);
                    }
                    animation.onNextItemAppear(next);
                }
                shownPosition = position;
                indicator.update(slides.size(), position);
                scheduleCycle();
            }
        });
    }

    public void addSlider(BaseSliderView slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        indicator.update(slides.size(), pager.getCurrentItem());
        scheduleCycle();
    }

    public void setPresetTransformer(Transformer transformer) {
        pager.setPageTransformer(true, transformer == Transformer.DepthPage ? DEPTH_PAGE : null);
    }

    public void setPresetIndicator(PresetIndicators preset) {
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(preset == PresetIndicators.Right_Bottom ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        params.setMargins(margin, margin, margin, margin);
        indicator.setLayoutParams(params);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        this.animation = animation;
    }

    public void setDefaultIndicatorColor(int selected, int unselected) {
        indicator.setDefaultIndicatorColor(selected, unselected);
    }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility visibility) {
        indicator.setIndicatorVisibility(visibility);
    }

    /** Time in ms each slide shows while cycling. */
    public void setDuration(long duration) {
        this.duration = duration;
        scheduleCycle();
    }

    public void startAutoCycle() {
        cycling = true;
        scheduleCycle();
    }

    public void stopAutoCycle() {
        cycling = false;
        handler.removeCallbacks(cycle);
    }

    public void movePrevPosition() {
        if (!slides.isEmpty()) {
            pager.setCurrentItem((pager.getCurrentItem() - 1 + slides.size()) % slides.size(), true);
        }
    }

    public void moveNextPosition() {
        if (!slides.isEmpty()) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size(), true);
        }
    }

    public void setCurrentPosition(int position) {
        if (position >= 0 && position < slides.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    private void scheduleCycle() {
        handler.removeCallbacks(cycle);
        if (cycling && slides.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(cycle, duration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
