// Stand-in for com.ramotion.expandingcollection.ECCardContentListItemAdapter (Expanding Collection
// library): the adapter of a card's content list, an ArrayAdapter over the card's items.
package com.ramotion.expandingcollection;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ECCardContentListItemAdapter<T> extends ArrayAdapter<T> {

    public ECCardContentListItemAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
