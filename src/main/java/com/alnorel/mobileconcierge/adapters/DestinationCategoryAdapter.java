/*
 * Lists destination categories, each row showing a module's name and icon, and opens
 * DestinationGuideActivity with the tapped module. Rows are inflated from
 * destination_category_list_item and sized by the holder constructor from the screen dimensions
 * read once in the adapter's constructor. onBindViewHolder fills the row and sets a click
 * callback, which the holder invokes with the position it has when tapped.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.DestinationGuideActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;

import java.util.List;

public class DestinationCategoryAdapter extends RecyclerView.Adapter<DestinationCategoryAdapter.ViewHolder> {

    private List<com.alnorel.mobileconcierge.model.Module> destinationCategories;
    private Context context;
    private Pair<Integer, Integer> screenDimenPair;

    public DestinationCategoryAdapter(Context context, List<com.alnorel.mobileconcierge.model.Module> modules) {
        this.context = context;
        destinationCategories = modules;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return destinationCategories.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.categoryName.setText(destinationCategories.get(position).getName());
        // Width 0 lets Picasso keep the icon's aspect ratio while the height is a sixth of the
        // first screen dimension; for 1080 that is 180 pixels. The placeholder icon shows while
        // loading and on error.
        ConciergeMobile.getInstance().getPicasso()
                .load(destinationCategories.get(position).getIcon())
                .placeholder(R.drawable.placeholder_icon).error(R.drawable.placeholder_icon)
                .resize(0, screenDimenPair.first / 6)
                .into(holder.categoryImage);
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View v, int pos, boolean isLongClick) {
                Intent intent = new Intent(context, DestinationGuideActivity.class);
                // pos is the holder's adapter position at tap time, so the extra is the module the
                // row shows at that moment.
                intent.putExtra(GlobalVar.DESTINATION_CATEGORY_KEY, destinationCategories.get(pos));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.destination_category_list_item, parent, false);
        // The context and dimensions are passed so the holder can size each row once when it is
        // created rather than on every bind.
        return new ViewHolder(view, context, screenDimenPair);
    }


    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView categoryImage;
        private TextView categoryName;
        private ItemClickListener clickListener;

        private ViewHolder(View itemView, Context context, Pair<Integer, Integer> screenDimenPair) {
            super(itemView);
            categoryImage = itemView.findViewById(R.id.category_image);
            categoryName = itemView.findViewById(R.id.category_name);
            itemView.setOnClickListener(this);
            // Each row gets the first dimension as its width and a sixth of the second as its
            // height, with a top margin from dimen14; for 1080 by 1920 a row is 1080 by 320.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenDimenPair.first, screenDimenPair.second / 6);
            params.topMargin = (int) context.getResources().getDimension(R.dimen.dimen14);
            itemView.setLayoutParams(params);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            this.clickListener.onClick(view, getAdapterPosition(), false);
        }
    }
}
