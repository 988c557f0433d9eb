/*
 * Binds each spa package to a card showing its image, name, bulleted service list and a booking
 * button labelled with the price. Each bind resets the card to collapsed. Tapping the card then
 * opens or shuts the child container, swaps the arrow icon, lets the name wrap, and on opening
 * asks the hosting activity to scroll to that row. Tapping the booking button starts the confirm
 * activity with the module key and the package at the holder's current position, once the booking
 * checks pass. Screen dimensions are read once in the constructor and reused to size every image.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.ConfirmRequestActivity;
import com.alnorel.mobileconcierge.activities.SpaBookingActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.SpaPackage;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.NonScrollListView;

import java.text.DecimalFormat;
import java.util.List;

public class SpaPackageListAdapter extends RecyclerView.Adapter<SpaPackageListAdapter.ViewHolder> {
    private List<SpaPackage> spaPackageList;
    /**
     * Screen width and height: first is passed as the target width and second feeds the target
     * height when images are resized.
     */
    private Pair<Integer, Integer> screenDimenPair;
    private Context context;

    /**
     * The context supplies strings, drawables and intents, and expanding a card casts it to
     * SpaBookingActivity, so the adapter expects that activity as its context.
     */
    public SpaPackageListAdapter(Context context, List<SpaPackage> spaPackageList) {
        this.context = context;
        this.spaPackageList = spaPackageList;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return spaPackageList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        // Allows one optional decimal digit, so 25.0 shows as 25 and 12.34 as 12.3.
        DecimalFormat df = new DecimalFormat("0.#");
        // Images are cropped to the full screen width and a quarter of the screen height plus 100
        // pixels, so a 1080 by 1920 screen gives 1080 by 580. The placeholder shows while loading
        // and on failure.
        ConciergeMobile.getInstance().getPicasso()
                .load(spaPackageList.get(pos).getImageUrl()).placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, screenDimenPair.second / 4 + 100).centerCrop()
                .into(holder.packageImage);
        // The label puts the currency symbol and formatted price in brackets, then the booking
        // text; a price of 12.34 puts the symbol and 12.3 inside the brackets.
        String text = "(" + context.getString(R.string.currency_symbol)
                + " " + df.format(spaPackageList.get(pos).getPackagePrice()) + ") " + context.getString(R.string.book_appointment);
        holder.bookAppointment.setText(text);
        // A new bullet adapter is set on every bind, so the service list always matches the
        // package now at this position.
        holder.spaPackageServices.setAdapter(new SimpleBulletListAdapter(context, spaPackageList.get(pos).getSpaServiceList()));
        // A recycled holder may still show another package expanded, so every bind starts
        // collapsed, as the layout does.
        if (holder.childContainer != null) {
            holder.childContainer.setVisibility(View.GONE);
            holder.spaPackageName.setEllipsize(TextUtils.TruncateAt.END);
            holder.spaPackageName.setMaxLines(1);
            Drawable dwDown = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
            holder.spaPackageName.setCompoundDrawablesWithIntrinsicBounds(null, null, dwDown, null);
        }

        // The listener is replaced on each bind and the holder forwards card clicks to it. Open or
        // shut is read from the container's visibility, so no separate flag is stored.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                if(holder.childContainer != null) {
                    if (holder.childContainer.getVisibility() == View.GONE) {
                        // Expanding lifts the one-line limit to five lines and then scrolls the
                        // host, which must be a SpaBookingActivity for the cast to hold.
                        Helper.expand(holder.childContainer);
                        holder.spaPackageName.setEllipsize(null);
                        holder.spaPackageName.setMaxLines(5);
                        Drawable dwUp = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_up_black_24dp);
                        holder.spaPackageName.setCompoundDrawablesWithIntrinsicBounds(null, null, dwUp, null);
                        ((SpaBookingActivity)context).scrollToPosition(holder.getAdapterPosition());
                    }
                    else {
                        // Collapsing restores the same one-line, ellipsized state that each bind
                        // starts from.
                        Helper.collapse(holder.childContainer);
                        holder.spaPackageName.setEllipsize(TextUtils.TruncateAt.END);
                        holder.spaPackageName.setMaxLines(1);
                        Drawable dwDown = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_black_24dp);
                        holder.spaPackageName.setCompoundDrawablesWithIntrinsicBounds(null, null, dwDown, null);
                    }
                }
            }
        });
        holder.bookAppointment.setVisibility(View.VISIBLE);
        holder.bookAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless the helper's booking preconditions hold for this context.
                if (Helper.isConditionMetBeforeBooking(context)) {
                    Intent intent = new Intent(context, ConfirmRequestActivity.class);
                    intent.putExtra(GlobalVar.MODULE_KEY, "SPA");
                    // Reads the package at the holder's current adapter position rather than the
                    // bound pos, since rows may have moved after binding.
                    intent.putExtra(GlobalVar.MODULE_OBJECT, spaPackageList.get(holder.getAdapterPosition()));
                    context.startActivity(intent);
                }
            }
        });

        holder.spaPackageName.setText(spaPackageList.get(pos).getPackageName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spapackage_list_item, parent, false);
        // The holder gets the adapter's context rather than the parent's, for building the button
        // background.
        return new ViewHolder(itemView, context);
    }

    /**
     * Holds the views of one card and relays clicks on the whole card to the listener set during
     * binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder   implements View.OnClickListener {

        private TextView spaPackageName;
        private NonScrollListView spaPackageServices;
        private ImageView packageImage;
        private TextView bookAppointment;
        private ItemClickListener clickListener;
        private View childContainer;

        private ViewHolder(View itemView, final Context context) {
            super(itemView);

            spaPackageName = itemView.findViewById(R.id.spa_package_name);
            spaPackageServices = itemView.findViewById(R.id.spa_services_list);
            packageImage = itemView.findViewById(R.id.spa_package_image);
            bookAppointment = itemView.findViewById(R.id.book_appointment);
            // May be absent from the layout; when null, binding and clicks skip all expand and
            // collapse logic.
            childContainer = itemView.findViewById(R.id.spa_package_child_container);

            bookAppointment.setBackground(new ActionButtonDrawable(context));

            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener listener) {
            this.clickListener = listener;
        }

        @Override
        public void onClick(View v) {
            // Relies on setClickListener having run, which onBindViewHolder does on every bind.
            clickListener.onClick(v, getAdapterPosition(), false);
        }
    }
}
