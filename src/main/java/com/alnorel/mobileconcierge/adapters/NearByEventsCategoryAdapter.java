/*
 * Shows nearby-event categories as fixed-size rows, each with a name and an icon loaded through
 * the shared Picasso instance. Row size comes from the screen dimension pair and is set once, when
 * a holder is created. Tapping a row starts NearByEventsActivity and passes the chosen Module as a
 * Parcelable extra under GlobalVar.DESTINATION_CATEGORY_KEY.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.NearByEventsActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Module;

import java.util.List;

/**
 *  Displays the nearby event categories.
 */

public class NearByEventsCategoryAdapter extends RecyclerView.Adapter<NearByEventsCategoryAdapter.ViewHolder> {

    private Context context;
    private List<Module> destinationCategories;
    /**
     * Read once in the constructor and used both for the icon height and for each row's size.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public NearByEventsCategoryAdapter(Context context, List<Module> destinationList) {
        this.context = context;
        this.destinationCategories = destinationList;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return destinationCategories.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The icon is resized with width 0 and height first / 6, so Picasso keeps its aspect
        // ratio. For a first of 1080, that is 180 pixels tall.
        holder.categoryName.setText(destinationCategories.get(position).getName());

        //Using Picasso library to load icon.
        ConciergeMobile.getInstance()
                .getPicasso()
                .load(destinationCategories.get(position).getIcon())
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .resize(0, screenDimenPair.first / 6)
                .into(holder.categoryImage);

        // The Module is looked up by position when tapped and sent through the Bundle, so the
        // activity gets its own parcelled copy rather than the list element.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                Intent intent = new Intent(context, NearByEventsActivity.class);
                Bundle extras = new Bundle();
                // The pos value comes from the holder's position at click time.
                extras.putParcelable(GlobalVar.DESTINATION_CATEGORY_KEY, destinationCategories.get(pos));
                intent.putExtras(extras);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.destination_category_list_item, parent, false);
        // The screen pair is passed in so the holder can fix its row size once, instead of on
        // every bind.
        return new ViewHolder(view, context, screenDimenPair);
    }


    /**
     * To initialize the views of the list items
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ItemClickListener clickListener;
        private ImageView categoryImage;
        private TextView categoryName;

        private ViewHolder(View itemView, Context context, Pair<Integer, Integer> screenDimen) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.category_image);
            categoryName = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(this);
            //Dynamic linear layout parameters.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenDimen.first, screenDimen.second / 6);
            // The row is first dimension wide and second / 6 tall, so 1080 and 1920 give 1080 by
            // 320. The top margin is dimen14, and these params replace those from inflation.
            params.topMargin = (int) context.getResources().getDimension(R.dimen.dimen14);
            itemView.setLayoutParams(params);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // This relies on onBindViewHolder having set clickListener before the row is tapped.
            clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
