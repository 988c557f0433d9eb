// Stand-in for com.yarolegovich.slidingrootnav.SlidingRootNav (SlidingRootNav library): the layout
// that holds the menu under the activity's content and slides the content aside to show it.
package com.yarolegovich.slidingrootnav;

import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingRootNav extends FrameLayout {

    private View menu;
    private View content;
    private DrawerArrowDrawable toggleIcon;
    private int dragDistance;
    private boolean opened;
    private boolean locked;

    public SlidingRootNav(Context context) {
        super(context);
    }

    public SlidingRootNav(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Menu is child 0, content child 1 (on top). */
    void attach(View menu, View content, int dragDistance, boolean opened, DrawerArrowDrawable toggleIcon) {
        this.menu = menu;
        this.content = content;
        this.dragDistance = dragDistance;
        this.toggleIcon = toggleIcon;
        addView(menu);
        addView(content);
        if (opened) {
            openMenu();
        } else {
            closeMenu();
        }
    }

    public ViewGroup getLayout() {
        return this;
    }

    void toggleMenu() {
        if (opened) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        if (locked) {
            return;
        }
        opened = true;
        menu.setVisibility(VISIBLE);
        content.animate().translationX(dragDistance).start();
        if (toggleIcon != null) {
            toggleIcon.setProgress(1f);
        }
    }

    public void closeMenu() {
        opened = false;
        content.animate().translationX(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    menu.setVisibility(INVISIBLE);
                }
            }
        }).start();
        if (toggleIcon != null) {
            toggleIcon.setProgress(0f);
        }
    }

    public boolean isMenuClosed() {
        return !opened;
    }

    /** A locked menu stays as it is and the toggle no longer opens it. */
    public void setMenuLocked(boolean locked) {
        this.locked = locked;
    }

    /** While the menu is open, a touch on the content beside it closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (opened && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getX() >= dragDistance) {
            closeMenu();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
