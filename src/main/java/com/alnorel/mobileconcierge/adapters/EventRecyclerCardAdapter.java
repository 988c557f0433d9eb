/*
 * Shows events as cards with the event name, a profile picture and the venue name, and reports the
 * tapped event to an EventChooseListener instead of starting an activity itself. onBindViewHolder
 * fills each card and sets a click callback on the holder, which calls it with its adapter
 * position when the card is tapped. The screen dimensions used for image sizing are read once when
 * the adapter is built.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.EventChooseListener;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Events;

import java.util.List;

public class EventRecyclerCardAdapter extends RecyclerView.Adapter<EventRecyclerCardAdapter.EventCardViewHolder> {

    /**
     * Held by reference, so changes to the caller's list appear once the adapter is notified of
     * them.
     */
    private List<Events> dataSet;
    /**
     * Called from the click callback without a check, so it must be non-null.
     */
    private EventChooseListener eventChooseListener;
    private Pair<Integer, Integer> screenDimenPair;

    public EventRecyclerCardAdapter(Context context, List<Events> eventList, EventChooseListener eventChooseListener) {
        dataSet = eventList;
        this.eventChooseListener = eventChooseListener;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public void onBindViewHolder(EventCardViewHolder holder, int position) {
        holder.eventName.setText(dataSet.get(position).getEventName());
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                // pos comes from the holder's getAdapterPosition at tap time, so the event
                // reported is the one at the card's current position in dataSet.
                eventChooseListener.eventSelected(dataSet.get(pos));
            }
        });
        // The image is loaded only for a non-null URL. A null URL cancels the holder's earlier load
        // and shows the placeholder, so a recycled card keeps no other event's picture.
        // The height is a sixth of the screen width, and width 0 keeps the aspect ratio.
        if (dataSet.get(position).getProfilePictureUrl() != null) {
            ConciergeMobile.getInstance().getPicasso()
                    .load(dataSet.get(position).getProfilePictureUrl())
                    .placeholder(R.drawable.placeholder_icon).error(R.drawable.placeholder_icon)
                    .resize(0, screenDimenPair.first / 6)
                    .into(holder.image);
        } else {
            ConciergeMobile.getInstance().getPicasso().load((String) null)
                    .placeholder(R.drawable.placeholder_icon).into(holder.image);
        }
        // The view named distance receives the venue's name; getVenue() must return non-null for
        // every event or this bind throws.
        holder.distance.setText(dataSet.get(position).getVenue().getName());
    }

    @Override
    public EventCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_card_item, parent, false);
        return new EventCardViewHolder(view);
    }

    static class EventCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView eventName;
        ImageView image;
        TextView distance;
        private ItemClickListener clickListener;

        private EventCardViewHolder(View view) {
            super(view);
            eventName = view.findViewById(R.id.event_card_name);
            distance = view.findViewById(R.id.event_card_distance);
            image = view.findViewById(R.id.event_card_image);
            view.setOnClickListener(this);
        }

        /**
         * Replaced on every bind; onClick calls it unchecked, so it must be set before the card
         * can be tapped.
         */
        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            this.clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
