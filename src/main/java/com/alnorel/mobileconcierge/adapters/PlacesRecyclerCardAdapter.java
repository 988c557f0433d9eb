/*
 * Lists nearby destinations as cards showing name, icon and vicinity, and reports the tapped one
 * to a DestinationChooseListener. The data list is shared with the caller; addDestinationToList
 * appends to it and redraws the whole list. Each bind installs a new click listener on the holder.
 * That listener receives the holder's adapter position at click time, fills in the photo URLs of
 * that destination, and then passes the destination on.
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
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.DestinationChooseListener;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.model.Photo;

import java.util.List;

public class PlacesRecyclerCardAdapter extends RecyclerView.Adapter<PlacesRecyclerCardAdapter.PlaceCardViewHolder> {
    private List<Destination> dataSet;
    private Context context;
    private Pair<Integer, Integer> screenDimenPair;
    /**
     * Receives the chosen destination only after its photo URLs have been set.
     */
    private DestinationChooseListener destinationChooseListener;

    public PlacesRecyclerCardAdapter(Context context, List<Destination> dataSet, DestinationChooseListener destinationChooseListener) {
        this.dataSet = dataSet;
        this.context = context;
        this.destinationChooseListener = destinationChooseListener;
        screenDimenPair = Helper.getScreenDimensions();
    }

    public void addDestinationToList(Destination destination) {
        dataSet.add(destination);
        // A full refresh rather than an insert notification, so every visible card is rebound.
        notifyDataSetChanged();
    }

    @Override
    public PlaceCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.place_card_item, parent, false);

        return new PlaceCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PlaceCardViewHolder holder, final int position) {
        // Binding reads the bound position, but the click listener below uses the position it is
        // handed when the tap happens.
        holder.nameView.setText(dataSet.get(position).getName());
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // Here position is the click-time adapter position passed by
                // PlaceCardViewHolder.onClick; it shadows the outer bound position.
                for(Photo photo: dataSet.get(position).getPhotos()) {
                    // Each photo's URL is rebuilt from its width and photo reference on every tap,
                    // before the listener sees the destination.
                    photo.setPhotoUrl(UrlBuilder.getNearbyLocationPicURL(photo.getWidth(), photo.getPhotoReference()));
                }
                destinationChooseListener.destinationSelected(dataSet.get(position));
            }
        });
        // Rows without an icon skip the image load entirely.
        if(dataSet.get(position).getIcon() != null) {
            // A width of 0 lets Picasso keep the aspect ratio while the height becomes a sixth of
            // the first screen value; for 1080 that is 180 pixels.
            ConciergeMobile.getInstance().getPicasso().load(dataSet.get(position).getIcon())
                    .placeholder(R.drawable.placeholder_icon)
                    .error(R.drawable.placeholder_icon)
                    .resize(0, screenDimenPair.first / 6)
                    .into(holder.imageView);
        }
        holder.distanceView.setText(dataSet.get(position).getVicinity());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class PlaceCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView distanceView;
        ImageView imageView;
        private ItemClickListener clickListener;

        private PlaceCardViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.card_name);
            distanceView = itemView.findViewById(R.id.card_distance);
            imageView = itemView.findViewById(R.id.card_image);
            itemView.setOnClickListener(this);
        }

        void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Forwards every click as a short click with the holder's current adapter position.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
