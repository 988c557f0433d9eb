package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.model.AmenitiesItem;
import com.alnorel.mobileconcierge.model.RoomService;

import java.util.List;

/**
 * Inner list of one RoomService's group items. Each row keeps its own count from 0 to 10. The
 * shared field quantity keeps the running total for the whole group, and every change copies it
 * into roomService and into the summary itemsSelectedText.
 */
class AmenitiesGroupAdapter extends RecyclerView.Adapter<AmenitiesGroupAdapter.AmenitiesGroupViewHolder> {
    private List<AmenitiesItem> dataSet;
    private RoomService roomService;
    private TextView itemsSelectedText;
    private int quantity = 0;
    private Context context;

    static class AmenitiesGroupViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName, addQty, subtractQty, itemQty, divider;
        private ViewSwitcher viewSwitcher;
        private View addWidget, addSubtractWidget;

        private AmenitiesGroupViewHolder(Context context, View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.amenities_group_item);
            divider = itemView.findViewById(R.id.amenities_group_divider);
            viewSwitcher = itemView.findViewById(R.id.qty_widget);
            addWidget = itemView.findViewById(R.id.add_button_widget);
            addSubtractWidget = itemView.findViewById(R.id.add_subtract_widget);

            addQty = itemView.findViewById(R.id.add_qty);
            subtractQty = itemView.findViewById(R.id.subtract_qty);
            itemQty = itemView.findViewById(R.id.item_qty);

            // Color.parseColor throws IllegalArgumentException if the theme string is not a
            // parsable color.
            int themeColor = Color.parseColor(Helper.getThemeColor());

            // These casts depend on the layout's child order. In addWidget, child 0 is a TextView
            // and child 1 is a LinearLayout holding a TextView. In addSubtractWidget, children 0
            // and 2 have GradientDrawable backgrounds and child 1 is a TextView. Reordering the
            // layout throws ClassCastException.
            ((TextView) ((ViewGroup) addWidget).getChildAt(0)).setTextColor(themeColor);

            ((TextView) ((LinearLayout) ((ViewGroup) addWidget).getChildAt(1)).getChildAt(0)).setTextColor(themeColor);

            ((GradientDrawable) addWidget.getBackground()).setStroke(2, themeColor);
            ((GradientDrawable) ((ViewGroup) addWidget).getChildAt(1).getBackground())
                    .setColor(themeColor);

            ((GradientDrawable) addSubtractWidget.getBackground()).setStroke(2, themeColor);
            ((TextView) ((ViewGroup) addSubtractWidget).getChildAt(1)).setTextColor(themeColor);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(0)
                    .getBackground()).setColor(themeColor);
            ((GradientDrawable) ((ViewGroup) addSubtractWidget).getChildAt(2)
                    .getBackground()).setColor(themeColor);
        }
    }


    /**
     * Initialize the dataSet of the Adapter
     *
     * @param roomService the parent room service which holds the group items
     * @param itemsSelectedText TextView
     */
    AmenitiesGroupAdapter(Context context, RoomService roomService, TextView itemsSelectedText) {
        this.roomService = roomService;
        this.dataSet = roomService.getGroupItems();
        this.itemsSelectedText = itemsSelectedText;
        this.context = context;
        this.quantity = roomService.getQty();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // getGroupItems() must not be null. The list adapter builds this adapter only for a group
        // with a non-empty list.
        return dataSet.size();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public AmenitiesGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.amenities_group_list_item, viewGroup, false);

        return new AmenitiesGroupViewHolder(context, view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final AmenitiesGroupViewHolder holder, final int position) {

        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        holder.itemName.setText(dataSet.get(position).getItem());
        holder.itemQty.setText(String.valueOf(dataSet.get(position).getQty()));

        // A one-element array lets the anonymous listeners change a value captured from this bind.
        // It starts equal to getQty() because it is parsed from the text set just above.
        final int[] currentQty = {Integer.parseInt(holder.itemQty.getText().toString())};

        holder.subtractQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentQty[0] > 0) {
                    currentQty[0]--;

                    /** Set group item quantity **/
                    quantity -= 1;
                    // The item is looked up by its position at click time, not by the position
                    // captured when the row was bound.
                    dataSet.get(holder.getAdapterPosition()).setQty(currentQty[0]);

                    // When the group total reaches 0, the summary is hidden and the service is
                    // marked unchecked.
                    if (quantity == 0) { // Hide itemsSelectedText if no items have been selected
                        itemsSelectedText.setVisibility(View.GONE);
                        roomService.setChecked(false);
                    } else { // Display textview with received quantity
                        String text = String.valueOf(quantity) + " " +
                                context.getString(R.string.items_selected);

                        itemsSelectedText.setText(text);
                        itemsSelectedText.setVisibility(View.VISIBLE);
                        roomService.setChecked(true);
                    }
                    roomService.setQty(quantity);

                    // When a row reaches 0 it goes back to the add button instead of showing 0.
                    if (currentQty[0] == 0 && holder.viewSwitcher.getDisplayedChild() != 0) {
                        holder.viewSwitcher.showPrevious();
                    } else {
                        holder.itemQty.setText(String.valueOf(currentQty[0]));
                    }
                }
            }
        });

        holder.addQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item is capped at 10. The group total has no separate cap.
                if (currentQty[0] < 10) {
                    currentQty[0] += 1;

                    /** Set group item quantity **/
                    quantity += 1;
                    holder.itemQty.setText(String.valueOf(currentQty[0]));
                    dataSet.get(holder.getAdapterPosition()).setQty(currentQty[0]);

                    String text = String.valueOf(quantity) + " " +
                            context.getString(R.string.items_selected);
                    itemsSelectedText.setText(text);

                    // If itemsSelectedText is GONE, display it with received quantity
                    itemsSelectedText.setVisibility(View.VISIBLE);

                    roomService.setQty(quantity);
                    roomService.setChecked(true);
                }
            }
        });

        holder.addWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.viewSwitcher.getDisplayedChild() == 0) {
                    holder.viewSwitcher.showNext();
                }
                // The add button first shows the stepper and then goes through addQty. That way
                // the cap, the total and roomService are updated in only one place. For example,
                // the first tap on a row at 0 shows the stepper with 1 and adds 1 to the total.
                holder.addQty.performClick();
            }
        });

        // The bind of the last row loads the stored total into quantity again, as the constructor
        // does, so clicks are counted from the stored total.
        if (position == dataSet.size() - 1) { // Check for last item in the list
            holder.divider.setVisibility(View.INVISIBLE);
            quantity = roomService.getQty(); // Get stored quantity for last item

            if (quantity != 0) { // Set quantity text and view if predefined quantity to non-zero
                String text = String.valueOf(quantity) + " " +
                        context.getString(R.string.items_selected);
                itemsSelectedText.setText(text);
                itemsSelectedText.setTag(text);

                roomService.setQty(quantity);
                roomService.setChecked(true);
            } else {
                roomService.setChecked(false);
            }
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Animations are removed so that switching views while binding a recycled row happens
        // without a fade. The fade-in is restored at the end for user taps.
        holder.viewSwitcher.setInAnimation(null);
        holder.viewSwitcher.setOutAnimation(null);


        // Set quantity item data
        if (dataSet.get(position).getQty() != 0) { // If non-zero quantity, show qty_change view
            if (holder.viewSwitcher.getDisplayedChild() == 0) {
                holder.viewSwitcher.showNext();
            }
            holder.itemQty.setText(String.valueOf(dataSet.get(position).getQty()));
        } else if (holder.viewSwitcher.getDisplayedChild() != 0) { // If zero quantity, show add btn
            holder.viewSwitcher.setDisplayedChild(0);
        }


        // Set in animation for viewSwitcher
        holder.viewSwitcher.setInAnimation(context, android.R.anim.fade_in);

    }
}
