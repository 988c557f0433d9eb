/*
 * Backs an autocomplete dropdown of place suggestions whose last row is a logo rather than a
 * suggestion. The constructor appends an empty string to the caller's result list, so that list
 * then holds one extra item. getCount, getItem and getView read that shared list directly, and
 * each place id comes from placeIdList at the same index. The filter does no matching: it hands
 * back the whole list, so the dropdown refreshes with whatever the caller has put in it.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alnorel.mobileconcierge.R;

import java.util.List;

public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private List<String> placeIdList;
    private List<String> resultList;
    private Context mContext;

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId,
                        List<String> resultList,List<String> placeIdList) {
        super(context, textViewResourceId);
        mContext = context;
        this.placeIdList = placeIdList;
        // Keeps a reference, not a copy, so the add below changes the caller's list too.
        // Suggestions ["A", "B"] become ["A", "B", ""], with the logo row at position 2.
        this.resultList = resultList;

        // adding an empty item for the required google logo to be displayed after the query is complete
        resultList.add("");
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves count at 0, which makes publishResults invalidate the
                // data set instead of refreshing it.
                if (constraint != null) {
                    filterResults.values = resultList;
                    filterResults.count = resultList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {

                    notifyDataSetChanged();
                }
                else {

                    notifyDataSetInvalidated();
                }
            }};
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that not every row is selectable, which matches the logo row that getView
        // builds disabled and not clickable.
        return false;
    }

    @Override
    public String getItem(int position) {
        return resultList.get(position);
    }

    @Override
    @NonNull
    public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        // Only the last position reuses convertView, and only a logo row; other rows are always
        // inflated again, because a recycled view may be the logo row, which has no
        // autocompleteText.
        if (row == null || pos != (resultList.size() - 1) || row.findViewById(R.id.autocompleteText) != null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (pos != (resultList.size() - 1)) {
                row = inflater.inflate(R.layout.autocomplete_list_item, parent, false);
                row.setEnabled(true);

            } else {
                row = inflater.inflate(R.layout.autocomplete_google_logo, parent, false);
                row.setEnabled(false);
                row.setClickable(false);
            }

        }

        // placeIdList must have an entry at every suggestion index. The id is stored as the text
        // view's tag so it travels with the chosen row.
        if (pos != (resultList.size() - 1)) {
            TextView autocompleteText = row.findViewById(R.id.autocompleteText);
            autocompleteText.setText(resultList.get(pos));
            autocompleteText.setTag(placeIdList.get(pos));
        }

        return row;
    }

}
