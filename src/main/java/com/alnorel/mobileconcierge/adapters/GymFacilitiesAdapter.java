/*
 * Shows a list of gym facilities, one row per Facility with its name and its timing text.
 */
package com.alnorel.mobileconcierge.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.Facility;

import java.util.List;

/**
 * Adapter for displaying gym facilities
 */
public class GymFacilitiesAdapter extends RecyclerView.Adapter<GymFacilitiesAdapter.GymFacilityViewHolder> {
    /**
     * Held by reference, not copied; changes made to it later need a notify call before they show.
     */
    private List<Facility> dataSet;

    public GymFacilitiesAdapter(List<Facility> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(GymFacilityViewHolder holder, int position) {
        // Both texts come straight from the Facility at this position.
        holder.facilityName.setText(dataSet.get(position).getFacility());
        holder.facilityTiming.setText(dataSet.get(position).getTiming());
    }

    @Override
    public GymFacilityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gym_facility_list_item, parent, false);
        // Every row uses the same layout, so viewType is ignored.
        return new GymFacilityViewHolder(view);
    }

    // ViewHolder for Facility
    static class GymFacilityViewHolder extends RecyclerView.ViewHolder {
        TextView facilityName;
        TextView facilityTiming;

        private GymFacilityViewHolder(View itemView) {
            super(itemView);
            facilityName = itemView.findViewById(R.id.facilityName);
            facilityTiming = itemView.findViewById(R.id.facilityTiming);
        }
    }
}
