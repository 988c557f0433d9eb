/*
 * Shows each offer or promotion as a card with its name and a cropped image, and opens
 * OfferDetailActivity for the tapped card. Each ViewHolder routes its item clicks to an
 * ItemClickListener, and onBindViewHolder replaces that listener on every bind. The listener reads
 * the holder's current adapter position and puts that offer in the intent under
 * GlobalVar.MODULE_OBJECT. On API 21 and up it starts the activity with a shared-element
 * transition from the tapped view.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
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
import com.alnorel.mobileconcierge.activities.OfferDetailActivity;
import com.alnorel.mobileconcierge.activities.OffersPromotionsActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.OffersPromotion;

import java.util.List;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.ViewHolder> {
    private List<OffersPromotion> offersPromotions;
    private Context context;
    /**
     * Read once in the constructor. The first value is the image's target width, and the second
     * value sets its target height.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public OffersAdapter(Context context, List<OffersPromotion> offersPromotions) {
        this.context = context;
        this.offersPromotions = offersPromotions;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public OffersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final OffersPromotion offersPromotion = offersPromotions.get(position);

        holder.name.setText(offersPromotion.getName());

        // Picasso resizes to the first value by a quarter of the second plus 100, then
        // center-crops; for a pair of (1080, 1920) that is 1080 by 580. The same placeholder
        // covers both loading and failure.
        ConciergeMobile.getInstance().getPicasso().load(offersPromotion.getImage())
                .placeholder(R.drawable.placeholder_image)
                .error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, screenDimenPair.second / 4 + 100)
                .centerCrop()
                .into(holder.thumbnail);

        // Set on every bind, so a recycled holder drops the listener of its previous row.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // A tap while the list is being updated has no row to open.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                Intent mIntent = new Intent(context, OfferDetailActivity.class);
                // The offer is looked up again from the holder's current position rather than the
                // position captured at bind time, so inserts or removals after binding don't open
                // the wrong offer.
                mIntent.putExtra(GlobalVar.MODULE_OBJECT, offersPromotions.get(holder.getAdapterPosition()));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On this branch context must be an OffersPromotionsActivity or the cast
                    // throws ClassCastException. The tapped view is shared under the transition
                    // name in R.string.thumbnail.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((OffersPromotionsActivity) context, view, context.getString(R.string.thumbnail));
                    context.startActivity(mIntent, options.toBundle());
                } else
                    context.startActivity(mIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return offersPromotions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView thumbnail;
        private ItemClickListener clickListener;

        private ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.card_title);
            thumbnail = itemView.findViewById(R.id.card_thumbnail);
            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // Always reports a short click. The position may be RecyclerView.NO_POSITION, which
            // the adapter's listener checks before using it.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
