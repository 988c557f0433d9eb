/*
 * Shows a list of heading and value pairs, one row of two text views per summary item. The second
 * constructor takes an optional gravity that is applied to each value text. With the default
 * NO_GRAVITY the value keeps the gravity from its layout.
 */
package com.alnorel.mobileconcierge.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.SummaryItem;

import java.util.List;

public class SummaryDialogAdapter extends RecyclerView.Adapter<SummaryDialogAdapter.TableViewHolder> {

    private List<SummaryItem> dataSet;
    /**
     * NO_GRAVITY means the layout's own gravity is left untouched.
     */
    private int gravity = Gravity.NO_GRAVITY;

    public SummaryDialogAdapter(List<SummaryItem> dataSet) {
        this.dataSet = dataSet;
    }
    public SummaryDialogAdapter(List<SummaryItem> dataSet, int gravity) {
        this.dataSet = dataSet;
        this.gravity = gravity;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int pos) {
        holder.headingText.setText(dataSet.get(pos).getHeading());
        holder.valueText.setText(dataSet.get(pos).getValue());
        // Applied on each bind, so every recycled row gets the same alignment.
        if(gravity != Gravity.NO_GRAVITY) holder.valueText.setGravity(gravity);
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_summary_list_item, parent, false);
        return new TableViewHolder(itemView);
    }

    /**
     * Caches the heading and value views, found once per inflated row.
     */
    static class TableViewHolder extends RecyclerView.ViewHolder {
        TextView headingText, valueText;

        private TableViewHolder(View view) {
            super(view);
            headingText = view.findViewById(R.id.item_heading);
            valueText = view.findViewById(R.id.item_value);
        }
    }
}
