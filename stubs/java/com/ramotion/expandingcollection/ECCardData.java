// Stand-in for com.ramotion.expandingcollection.ECCardData (Expanding Collection library): the data
// of one card: its backgrounds and the items of its content list.
package com.ramotion.expandingcollection;

import java.util.List;

public interface ECCardData<T> {
    /** Drawable shown behind the pager while this card is active, or null. */
    Integer getMainBackgroundResource();

    /** Drawable behind the card's head, or null. */
    Integer getHeadBackgroundResource();

    List<T> getListItems();
}
