/*
 * Shows a list of RoomService entries. Each row either takes a quantity directly through an add
 * button and a counter from 1 to 10, or, for a group service, expands a nested list run by
 * AmenitiesGroupAdapter. Clicks write quantity and checked state straight into the shared
 * RoomService objects, so the list itself holds the selection. The field previousExpandedView is
 * shared by all rows, so opening one nested list hides the one opened before. A tap on a row's
 * click container goes through ViewHolder.onClick to the ItemClickListener set in
 * onBindViewHolder, and expanding casts context to RequestAmenitiesActivity to scroll there.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.RequestAmenitiesActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.RoomService;

import java.util.List;

public class AmenitiesListAdapter extends RecyclerView.Adapter<AmenitiesListAdapter.ViewHolder> {
    private List<RoomService> roomServices;
    private Context context;
    /**
     * Screen width is first and height is second, read once here. Row height is height / 6 and
     * icon height is width / 6.
     */
    private Pair<Integer, Integer> screenDimenPair;
    /**
     * The nested list expanded last, or null before any expansion. Shared by all rows so at most
     * one expanded list is left visible.
     */
    private View previousExpandedView;

    public AmenitiesListAdapter(Context context, List<RoomService> roomServices) {
        this.context = context;
        this.roomServices = roomServices;
        this.screenDimenPair = Helper.getScreenDimensions();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView serviceIcon;
        private TextView serviceName, itemSelected, addQty, subtractQty, itemQty;
        private LinearLayout serviceContainer, clickContainer;
        private RecyclerView amenitiesGroupList;
        private ViewSwitcher viewSwitcher;
        private View addWidget, addSubtractWidget;
        private ItemClickListener clickListener;


        private ViewHolder(View itemView, Pair<Integer, Integer> screenDimenPair, Context context) {
            super(itemView);

            serviceIcon = itemView.findViewById(R.id.serviceIcon);
            serviceContainer = itemView.findViewById(R.id.service_container);
            serviceName = itemView.findViewById(R.id.serviceName);
            itemSelected = itemView.findViewById(R.id.items_selected);
            amenitiesGroupList = itemView.findViewById(R.id.amenities_item_list);
            viewSwitcher = itemView.findViewById(R.id.qty_widget);
            addWidget = itemView.findViewById(R.id.add_button_widget);
            addSubtractWidget = itemView.findViewById(R.id.add_subtract_widget);

            addQty = itemView.findViewById(R.id.add_qty);
            subtractQty = itemView.findViewById(R.id.subtract_qty);
            itemQty = itemView.findViewById(R.id.item_qty);

            clickContainer = itemView.findViewById(R.id.click_container);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            amenitiesGroupList.setLayoutManager(layoutManager);

            amenitiesGroupList.setHasFixedSize(true);
            amenitiesGroupList.setNestedScrollingEnabled(false);

            // The container takes the full screen width and a sixth of its height; a 1080 by 1920
            // screen gives rows of 1080 by 320.
            serviceContainer.setLayoutParams(new LinearLayout.LayoutParams(screenDimenPair.first,
                    screenDimenPair.second / 6));

            // Only an in-animation is set, so the switch between add button and counter fades in
            // and does not fade out.
            viewSwitcher.setInAnimation(context, android.R.anim.fade_in);


            /** Set theme color **/
            int themeColor = Color.parseColor(Helper.getThemeColor());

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

            // Only the click container is wired to onClick, so taps on the add or counter widgets
            // do not expand the row.
            clickContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // Passes the holder position and false for isLongClick; the listener set in bind reads
            // getAdapterPosition itself and ignores these arguments.
            clickListener.onClick(view, getPosition(), false);
        }

        /**
         * Replaced on every bind, so a recycled holder always calls the listener made for its
         * current item.
         */
        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public AmenitiesListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.amenities_list_item, parent, false);

        return new AmenitiesListAdapter.ViewHolder(itemView, screenDimenPair, context);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        //Set the data with new info
        holder.serviceName.setText(roomServices.get(position).getRoomService());

        // Width 0 in resize keeps the aspect ratio, so the icon is scaled to a height of a sixth
        // of the screen width; the placeholder shows while loading and on failure.
        ConciergeMobile.getInstance().getPicasso().load(roomServices.get(position).getServiceIcon())
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .resize(0, screenDimenPair.first / 6)
                .into(holder.serviceIcon);

        // The counter starts from this service's stored quantity, not from the row's text, which
        // a recycled row still holds from its previous item.
        final int[] currentQty = {roomServices.get(position).getQty()};

        // Tapping the add button starts the count at 1.
        holder.addWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** In case of dual views, hide expanded view before selecting parent view **/
                if (previousExpandedView != null) {
                    // Hides the other expanded list so a single-item selection is not made with a
                    // group list still open.
                    previousExpandedView.setVisibility(View.GONE);
                }

                // Posted so the switch and the model update run after the current click has
                // finished.
                holder.viewSwitcher.post(new Runnable() {
                    @Override
                    public void run() {

                        if (holder.viewSwitcher.getDisplayedChild() == 0) {
                            holder.viewSwitcher.showNext();
                        }

                        // Always 1, whatever count the row held before; a service stored at 4 and
                        // shown as unchecked restarts at 1.
                        currentQty[0] = 1;
                        holder.itemQty.setText(String.valueOf(currentQty[0]));

                        // The position is read when this runs, so it still points at the right
                        // service if rows moved since binding.
                        roomServices.get(holder.getAdapterPosition())
                                .setQty(currentQty[0]);
                        roomServices.get(holder.getAdapterPosition()).setChecked(true);
                    }
                });

            }
        });

        holder.subtractQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count never drops below 0. Going from 1 to 0 switches back to the add button
                // and unchecks the service, leaving the old text in itemQty unchanged.
                if (currentQty[0] > 0) {
                    currentQty[0] -= 1;

                    roomServices.get(holder.getAdapterPosition()).setQty(currentQty[0]);

                    if (currentQty[0] == 0 && holder.viewSwitcher.getDisplayedChild() != 0) {
                        holder.viewSwitcher.showPrevious();
                        roomServices.get(holder.getAdapterPosition()).setChecked(false);
                    } else
                        holder.itemQty.setText(String.valueOf(currentQty[0]));
                }
            }
        });

        holder.addQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capped at 10; a tap at 10 changes nothing. Checked is not set here, since the
                // count is only reachable after the add button has set it.
                if (currentQty[0] < 10) {
                    currentQty[0] += 1;
                    holder.itemQty.setText(String.valueOf(currentQty[0]));

                    roomServices.get(holder.getAdapterPosition()).setQty(currentQty[0]);
                }
            }
        });

        // Handles taps on the click container, expanding or collapsing the nested group list.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {

                // Only a group service with a non-empty group list reacts; any other tap does
                // nothing.
                if (roomServices.get(holder.getAdapterPosition()).isGroupItem() &&
                        roomServices.get(holder.getAdapterPosition()).getGroupItems() != null &&
                        !roomServices.get(holder.getAdapterPosition()).getGroupItems().isEmpty()) {
                    // A visible nested list is collapsed and the arrow turned down; its adapter is
                    // kept until the next expansion.
                    if (holder.amenitiesGroupList.getVisibility() == View.VISIBLE) {
                        Helper.collapse(holder.amenitiesGroupList);
                        holder.serviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
                    } else {
                        // A new adapter is built on each expansion, so it reads the current group
                        // items and stored group total. It writes its summary into this row's
                        // itemSelected.
                        RecyclerView.Adapter adapter = new AmenitiesGroupAdapter(context,
                                roomServices.get(holder.getAdapterPosition()), holder.itemSelected);
                        holder.amenitiesGroupList.setAdapter(adapter);

                        // Hides the last expanded list only when it belongs to another row.
                        if (previousExpandedView != null && previousExpandedView != holder.amenitiesGroupList) {
                            previousExpandedView.setVisibility(View.GONE);
                        }
                        // Animates the list open, then records it, flips the arrow up and asks the
                        // activity to scroll this row into view.
                        Helper.expand(holder.amenitiesGroupList);
                        previousExpandedView = holder.amenitiesGroupList;

                        holder.serviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_keyboard_arrow_up_black_24dp, 0);

                        ((RequestAmenitiesActivity) context).scrollToPosition(holder.getAdapterPosition());
                    }
                }

            }
        });

        /** Set up dual view (with group items) or single view (for item selection with quantity) **/
        if (!roomServices.get(position).isGroupItem()) {
            // A single-item service never shows the nested list, summary or arrow, since a
            // recycled row may carry them from a group service.
            holder.amenitiesGroupList.setVisibility(View.GONE);
            holder.itemSelected.setVisibility(View.GONE);
            holder.viewSwitcher.setVisibility(View.VISIBLE);
            holder.serviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            /** Populate values if item was previously selected **/
            if (roomServices.get(position).isChecked()) {
                // A service checked before shows its stored count again. An unchecked one shows
                // the add button, with 1 as the starting value.
                if (holder.viewSwitcher.getDisplayedChild() == 0) {
                    holder.viewSwitcher.showNext();
                }
                holder.itemQty.setText(String.valueOf(roomServices.get(position).getQty()));
            } else {
                if (holder.viewSwitcher.getDisplayedChild() != 0) {
                    holder.viewSwitcher.showPrevious();
                }
                // Only the shown text is 1; currentQty keeps the stored quantity until the add
                // button resets it.
                holder.itemQty.setText(String.valueOf(1));
            }
        } else {
            // A group service shows no counter; its total is shown in itemSelected instead.
            holder.viewSwitcher.setVisibility(View.GONE);
            holder.serviceName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_keyboard_arrow_down_black_24dp, 0);
            // This runs from the view's queue and reads the row's adapter position at run time.
            // The summary is shown only when the stored group total is not 0, and hidden otherwise.
            holder.itemSelected.post(new Runnable() {
                @Override
                public void run() {
                    // Reads the quantity at run time through the adapter position, since this runs
                    // after binding has finished.
                    if (roomServices.get(holder.getAdapterPosition()).getQty() != 0) {
                        holder.itemSelected.setVisibility(View.VISIBLE);
                        holder.itemSelected.setText(roomServices.get(holder.getAdapterPosition()).getQty() + " " +
                                context.getString(R.string.items_selected));
                    } else {
                        holder.itemSelected.setVisibility(View.GONE);
                    }
                }
            });
        }


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // One row per RoomService, group or single.
        return roomServices.size();
    }
}
