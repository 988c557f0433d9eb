/*
 * Binds rows of a request-history list whose element class depends on a type string: room services
 * for housekeeping and amenities, buffet entries for tables, variants for orders, and time ranges
 * for conferences. All rows share one layout with four text views, a nested child list and a
 * separator. onBindViewHolder picks a branch by the type string and hides the views that branch
 * leaves empty. The raw list is cast unchecked to the branch's element class, so the caller must
 * pass a list whose elements match the type.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.Buffet;
import com.alnorel.mobileconcierge.model.RoomService;
import com.alnorel.mobileconcierge.model.TimeRange;
import com.alnorel.mobileconcierge.model.Variant;

import java.util.Date;
import java.util.List;

class HistoryServiceListAdapter extends RecyclerView.Adapter<HistoryServiceListAdapter.ViewHolder> {

    /**
     * Untyped on purpose: each switch branch assigns it to a typed list, and the elements must
     * match that branch's class or the get() calls fail with a ClassCastException.
     */
    private List objects;
    /**
     * Chooses the bind branch: "HOUSEKEEPING", "AMENITIES", "TABLE", "ORDER" or "CONFERENCE"; any
     * other value binds nothing into the row.
     */
    private String type;
    private Context context;
    /**
     * Used only in the housekeeping branch, as the text shown when a service time equals the
     * uppercased "now" string.
     */
    private String extraParam;

    HistoryServiceListAdapter(Context context, List objects, String type, String extraParam) {
        this.objects = objects;
        this.type = type;
        this.context = context;
        this.extraParam = extraParam;
    }

    @Override
    public int getItemCount() {
        // size() is called without a null check, so objects must be non-null here even though
        // onBindViewHolder tests for null.
        return objects.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        if (objects == null || objects.isEmpty()) return;
        switch (type) {
            case "HOUSEKEEPING":
                List<RoomService> housekeepingService = objects;
                viewHolder.textView1.setText(housekeepingService.get(position).getRoomService());
                viewHolder.textView2.setVisibility(View.GONE);
                viewHolder.textView4.setVisibility(View.GONE);
                viewHolder.childItems.setVisibility(View.GONE);
                // Service times come in the forms HouseKeepingListAdapter stores: the later_at
                // string plus a space and a clock time, or the uppercased now string. The later_at
                // prefix and its trailing space are stripped, leaving the clock time. A "now"
                // value is replaced by extraParam. The result is trimmed and uppercased; a null
                // time leaves textView3 untouched.
                String serviceTime = housekeepingService.get(position).getServiceTime();
                if (serviceTime != null) {
                    if (serviceTime.contains(context.getString(R.string.later_at)))
                        serviceTime = serviceTime.replace(context.getString(R.string.later_at) + " ", "");
                    else if (housekeepingService.get(position).getServiceTime().equals(context.getString(R.string.now).toUpperCase()))
                        serviceTime = extraParam;
                    viewHolder.textView3.setText(serviceTime.trim().toUpperCase());
                }
                // Visibility is set in both directions because recycled holders keep whatever an
                // earlier binding set; only the final row hides its separator.
                if (position == housekeepingService.size() - 1)
                    viewHolder.separator.setVisibility(View.GONE);
                else
                    viewHolder.separator.setVisibility(View.VISIBLE);
                break;
            case "AMENITIES":
                List<RoomService> amenitiesService = objects;
                viewHolder.textView1.setText(amenitiesService.get(position).getRoomService());
                viewHolder.textView2.setVisibility(View.GONE);
                viewHolder.textView4.setVisibility(View.GONE);
                // A group item hides the quantity container, the parent of textView3, and lists
                // its sub-items in the nested RecyclerView through a new
                // RequestHistoryAmenitiesGroupAdapter built on every bind.
                if (amenitiesService.get(position).isGroupItem()) {
                    ((ViewGroup) viewHolder.textView3.getParent()).setVisibility(View.GONE);
                    RequestHistoryAmenitiesGroupAdapter groupAdapter = new RequestHistoryAmenitiesGroupAdapter(context, amenitiesService.get(position).getGroupItems());
                    viewHolder.childItems.setAdapter(groupAdapter);
                    viewHolder.childItems.setVisibility(View.VISIBLE);
                } else {
                    // Shows the quantity with an "X " prefix, e.g. qty 2 gives "X 2".
                    viewHolder.textView3.setText("X " + amenitiesService.get(position).getQty());
                    ((ViewGroup) viewHolder.textView3.getParent()).setVisibility(View.VISIBLE);
                    viewHolder.childItems.setVisibility(View.GONE);
                }

                if (position == amenitiesService.size() - 1)
                    viewHolder.separator.setVisibility(View.GONE);
                else
                    viewHolder.separator.setVisibility(View.VISIBLE);
                break;

            case "TABLE":
                List<Buffet> buffetList = objects;
                viewHolder.textView2.setVisibility(View.GONE);
                viewHolder.textView4.setVisibility(View.GONE);
                // Both branches set the same name text; only non-alacarte entries get a price, the
                // unit price times the number of people, e.g. 12.5 × 4 = 50.0 before
                // Helper.setPriceFormat.
                if (buffetList.get(position).getName().equalsIgnoreCase(context.getString(R.string.alacarte)))
                    viewHolder.textView1.setText(buffetList.get(position).getName() + " x " + buffetList.get(position).getPeople());
                else {
                    viewHolder.textView1.setText(buffetList.get(position).getName() + " x " + buffetList.get(position).getPeople());
                    viewHolder.textView3.setText(Helper.setPriceFormat(buffetList.get(position).getPrice() * (double) buffetList.get(position).getPeople()));
                }
                break;
            case "ORDER":
                List<Variant> orderItems = objects;
                // A "Default" variant is left out of the label: "Tea x 2" rather than "Tea (Large)
                // x 2".
                viewHolder.textView1.setText((orderItems.get(position).getVariant().equals("Default")) ? orderItems.get(position).getName() + " x " + orderItems.get(position).getQty() : orderItems.get(position).getName() + " (" + orderItems.get(position).getVariant() + ") x " + orderItems.get(position).getQty());
                viewHolder.textView4.setVisibility(View.GONE);
                viewHolder.textView2.setVisibility(View.GONE);
                // Line total is unit price times quantity, e.g. 3.0 × 2 = 6.0, then formatted.
                viewHolder.textView3.setText(Helper.setPriceFormat(orderItems.get(position).getPrice() * (double) orderItems.get(position).getQty()));
                break;
            case "CONFERENCE":
                List<TimeRange> timeRanges = objects;
                // Start and end strings must match "yyyy-MM-dd HH:mm:ss" to be parsed.
                Date startDate = Helper.convertToDateFormat(timeRanges.get(position).getStartTime(), "yyyy-MM-dd HH:mm:ss");
                Date endDate = Helper.convertToDateFormat(timeRanges.get(position).getEndTime(), "yyyy-MM-dd HH:mm:ss");
                // Slots are numbered from 1, so position 0 shows the slot label followed by 1.
                viewHolder.textView1.setText(context.getString(R.string.slot) + (position + 1));
                // The date comes only from the start time; textView4 shows the start and end times
                // as a range.
                viewHolder.textView3.setText(Helper.getDateInDesiredFormat(startDate, GlobalVar.FULL_MONTH_DATE_FORMAT));
                viewHolder.textView4.setText(Helper.getDateInDesiredFormat(startDate, GlobalVar.TIME_FORMAT) + " - " + Helper.getDateInDesiredFormat(endDate, GlobalVar.TIME_FORMAT));
                viewHolder.textView2.setVisibility(View.GONE);

                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.history_service_list_item, viewGroup, false);
        // The adapter's context, not the parent's, is passed so the nested list's layout manager
        // uses it.
        return new ViewHolder(context, view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView1, textView2, textView3, textView4;
        private RecyclerView childItems;
        private View separator;

        private ViewHolder(Context context, View itemView) {
            super(itemView);
            textView1 = itemView.findViewById(R.id.request_text_view1);
            textView2 = itemView.findViewById(R.id.request_text_view2);
            textView3 = itemView.findViewById(R.id.request_text_view3);
            textView4 = itemView.findViewById(R.id.request_text_view4);
            childItems = itemView.findViewById(R.id.child_items);
            separator = itemView.findViewById(R.id.separator);

            // The nested list gets a linear layout manager and no nested scrolling, so it scrolls
            // with the outer list instead of on its own.
            childItems.setLayoutManager(new LinearLayoutManager(context));
            childItems.setNestedScrollingEnabled(false);
        }
    }
}
