// Part of the stand-in for the Expanding Collection library (com.ramotion.expandingcollection): one
// card of an ECPagerView, a head over a content list that is hidden until the card expands.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

public class ECPagerCard extends LinearLayout {

    private final FrameLayout head;
    private final ListView contentList;

    ECPagerCard(Context context) {
        super(context);
        setOrientation(VERTICAL);
        head = new FrameLayout(context);
        contentList = new ListView(context);
        addView(head, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(contentList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 0f));
    }

    FrameLayout getHead() {
        return head;
    }

    public ListView getEcPagerCardContentList() {
        return contentList;
    }

    /** Collapsed, the list is 0 px tall, so it lays out no rows; expanded, it takes the rest. */
    void setExpanded(boolean expanded) {
        contentList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, expanded ? 1f : 0f));
    }
}
