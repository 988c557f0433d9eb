/*
 * Supplies room numbers to a spinner from a caller-owned list of strings. The dropdown rows are
 * built by getCustomView from room_spinner_list_item, with a ViewHolder cached on each row. The
 * closed spinner view is left to ArrayAdapter, which fills the resource given to the constructor
 * from getItem. getCount and getItem read roomList directly, since no items are passed to the
 * superclass.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;

import java.util.List;

public class RoomSpinnerAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private List<String> roomList;
    /**
     * Holder of the row bound most recently. It is reassigned on every getCustomView call and used
     * only within that call.
     */
    private ViewHolder holder = null;

    public RoomSpinnerAdapter(Context context, int resource, List<String> roomList) {
        super(context, resource);
        this.mContext = context;
        this.roomList = roomList;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new RoomSpinnerAdapter.ViewHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.room_spinner_list_item, parent, false);
            holder.roomNumber = convertView.findViewById(R.id.room_no);
            // Storing the holder as the row's tag lets a recycled row skip findViewById.
            convertView.setTag(holder);
        } else {
            // a recycled row keeps its own holder
            holder = (RoomSpinnerAdapter.ViewHolder) convertView.getTag();
        }

        holder.roomNumber.setText(roomList.get(position));
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes list views check isEnabled for each position instead of assuming
        // every row is enabled.
        return false;
    }

    @Override
    public int getCount() {
        return roomList.size();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public String getItem(int position) {
        return roomList.get(position);
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    static class ViewHolder {
        TextView roomNumber;
    }
}
