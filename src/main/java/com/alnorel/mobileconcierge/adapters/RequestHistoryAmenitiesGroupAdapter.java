/*
 * Shows a read-only list of requested amenity items, one row per AmenitiesItem with its name and
 * quantity. The adapter keeps the list it was given and reads it on each call, so getItemCount and
 * binding follow whatever that list holds. Rows have no click handling.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.AmenitiesItem;

import java.util.List;

public class RequestHistoryAmenitiesGroupAdapter extends RecyclerView.Adapter<RequestHistoryAmenitiesGroupAdapter.ViewHolder> {

    private List<AmenitiesItem> amenitiesItems;
    private Context context;

    public RequestHistoryAmenitiesGroupAdapter(Context context, List<AmenitiesItem> amenitiesItems) {
        this.context = context;
        this.amenitiesItems = amenitiesItems;
    }

    @Override
    public int getItemCount() {
        return amenitiesItems.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        viewHolder.itemName.setText(amenitiesItems.get(position).getItem());
        // The quantity gets the prefix "X ", so an item with quantity 3 shows "X 3".
        viewHolder.itemQty.setText("X " + amenitiesItems.get(position).getQty());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_history_amenities_group_item, viewGroup, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ItemClickListener clickListener;
        private TextView itemName, itemQty;

        private ViewHolder(View itemView) {
            super(itemView);

            // Both text views are found once per inflated row and reused each time the
            // RecyclerView rebinds this holder.
            itemName = itemView.findViewById(R.id.request_text_view1);
            itemQty = itemView.findViewById(R.id.request_text_view2);
        }
    }

}
