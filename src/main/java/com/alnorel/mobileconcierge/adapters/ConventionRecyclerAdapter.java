/*
 * Shows a list of conventions as cards, each with the name and a thumbnail loaded through the
 * app's shared Picasso instance, and opens ConventionDetailActivity for the tapped card.
 * onCreateViewHolder inflates card_list_item, onBindViewHolder fills it and installs a click
 * callback, and the holder forwards taps to that callback. The list and context are held by
 * reference, and the screen dimensions are read once at construction.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.ConventionDetailActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Convention;

import java.util.List;

public class ConventionRecyclerAdapter extends RecyclerView.Adapter<ConventionRecyclerAdapter.ViewHolder> {

    private List<Convention> conventions;
    private Context context;
    /**
     * Screen dimensions read once here; the first is used as the image width and the second to
     * derive the image height.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public ConventionRecyclerAdapter(Context context, List<Convention> convention) {
        this.context = context;
        this.conventions = convention;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return conventions.size();
    }

    @Override
    public void onBindViewHolder(final ConventionRecyclerAdapter.ViewHolder holder, int position) {
        final Convention convention = conventions.get(position);
        holder.name.setText(convention.getName());
        // The thumbnail is scaled to the first dimension wide and a quarter of the second plus 100
        // tall, then center-cropped; for dimensions 1080 and 1920 that gives 1080 by 580. The
        // placeholder also serves as the error image.
        ConciergeMobile.getInstance().getPicasso()
                .load(convention.getThumbnail())
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, (screenDimenPair.second / 4) + 100)
                .centerCrop()
                .into(holder.thumbnail);
        // Each bind replaces the holder's callback, so a recycled card opens the item it currently
        // shows.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                Intent intent = new Intent(context, ConventionDetailActivity.class);
                // The item is looked up by the holder's position at click time, not the position
                // it was bound at.
                intent.putExtra(GlobalVar.MODULE_OBJECT, conventions.get(holder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ConventionRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_item, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView thumbnail;
        private ItemClickListener clickListener;

        private ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.card_title);
            thumbnail = v.findViewById(R.id.card_thumbnail);
            v.setOnClickListener(this);
        }

        /**
         * Must be called in onBindViewHolder before a tap arrives, since onClick calls the
         * listener without a null check.
         */
        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            this.clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
