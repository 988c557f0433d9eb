/*
 * Shows a list of strings as bullet rows. Each text is converted by Helper.toCamelCase, trimmed
 * and drawn in the seventy_percent_black color. Rows are inflated from bullet_list_item only when
 * no recycled view is offered.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;

import java.util.List;

public class SimpleBulletListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The inflater is static, so all instances share one. Each constructor replaces it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    private List<String> serviceList;

    public SimpleBulletListAdapter(Context context, List<String> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return serviceList.size();
    }

    @Override
    public Object getItem(int i) {
        // getItem returns the position itself as a boxed Integer, not the string at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bullet_list_item, parent, false);
        }
        // The text view is looked up on every call, since the Holder is never stored on the row.
        holder.itemText = convertView.findViewById(R.id.list_item_text);
        String itemText = Helper.toCamelCase(serviceList.get(i));
        holder.itemText.setTextColor(ContextCompat.getColor(context, R.color.seventy_percent_black));
        holder.itemText.setText(itemText.trim());
        return convertView;
    }

    private class Holder {
        TextView itemText;
    }

}
