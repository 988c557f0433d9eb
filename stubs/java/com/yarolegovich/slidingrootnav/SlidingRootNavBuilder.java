// Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNavBuilder (SlidingRootNav library):
// wraps the activity's content in a SlidingRootNav with the given menu layout.
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SlidingRootNavBuilder {

    private final Activity activity;
    private int dragDistanceDp = 180;
    private boolean menuOpened;
    private Toolbar toolbar;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingRootNavBuilder withDragDistance(int dp) {
        this.dragDistanceDp = dp;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        this.menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        this.menuLayoutRes = layoutRes;
        return this;
    }

    /** Moves the activity's content view into a new SlidingRootNav, under which the menu lies. */
    public SlidingRootNav inject() {
        // Unlike the library, this stub sets up no dragging of the content, so a swipe neither
        // opens nor closes the menu.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        final SlidingRootNav nav = new SlidingRootNav(activity);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, nav, false);
        DrawerArrowDrawable icon = null;
        if (toolbar != null) {
            icon = new DrawerArrowDrawable(toolbar.getContext());
            toolbar.setNavigationIcon(icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nav.toggleMenu();
                }
            });
        }
        int dragDistance = (int) (dragDistanceDp * activity.getResources().getDisplayMetrics().density);
        nav.attach(menu, content, dragDistance, menuOpened, icon);
        contentParent.addView(nav, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return nav;
    }
}
