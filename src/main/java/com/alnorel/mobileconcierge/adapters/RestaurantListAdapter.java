/*
 * Lists restaurants as image rows and routes a tap according to the module string given at
 * construction. In "ORDER" mode each row also gets an open or closed marker: a tap on an open
 * restaurant opens DiningActivity, and a tap on a closed one only shows a warning toast. In
 * "TABLE" mode a tap opens RestaurantMenusActivity, and any other module value leaves taps with no
 * effect. Clicks go from the holder's row listener into an ItemClickListener that the adapter
 * replaces on every bind. Both tap paths cast the context to RestaurantSelectionActivity, so the
 * adapter must be created with that activity.
 */
package com.alnorel.mobileconcierge.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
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
import com.alnorel.mobileconcierge.activities.DiningActivity;
import com.alnorel.mobileconcierge.activities.RestaurantMenusActivity;
import com.alnorel.mobileconcierge.activities.RestaurantSelectionActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.sdsmdg.tastytoast.TastyToast;

import java.util.List;

public class RestaurantListAdapter extends RecyclerView.Adapter<RestaurantListAdapter.ViewHolder> {

    private Context context;
    private List<Restaurant> restaurantList;
    private String module;
    /**
     * Screen width and height, read once in the constructor and used to size every image request.
     */
    private Pair<Integer, Integer> screenDimenPair;


    public RestaurantListAdapter(Context context, List<Restaurant> restaurantList, String module) {
        this.context = context;
        this.restaurantList = restaurantList;
        this.module = module;
        screenDimenPair = Helper.getScreenDimensions();
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final Restaurant restaurant = restaurantList.get(position);

        viewHolder.name.setText(restaurant.getName());
        // Thumbnails fill the screen width at a height of a quarter of the screen height plus 100
        // px. On a 1080x1920 screen that is 1080x580, center-cropped so the source image is not
        // stretched.
        ConciergeMobile.getInstance().getPicasso().load(restaurant.getThumbnail())
                .placeholder(R.drawable.placeholder_image).error(R.drawable.placeholder_image)
                .resize(screenDimenPair.first, screenDimenPair.second / 4 + 100).centerCrop().into(viewHolder.thumbnail);
        if (module.equals("ORDER")) {
            if (restaurant.isOpen()) {
                // A closed icon still loading for the row's earlier restaurant must not land here.
                ConciergeMobile.getInstance().getPicasso().cancelRequest(viewHolder.openCloseImage);
                viewHolder.openCloseImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right_black_24dp));
            } else {
                // A target height of 0 lets Picasso keep the icon's aspect ratio, so only the
                // width is fixed, at a sixth of the screen: 180 px on a 1080 px wide screen.
                ConciergeMobile.getInstance().getPicasso().load(R.drawable.closed_icon).resize(screenDimenPair.first / 6, 0).into(viewHolder.openCloseImage);
            }
        }
        // A fresh listener is installed on every bind so that the captured restaurant matches the
        // row's current item. The holder keeps only the latest listener.
        viewHolder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int pos, boolean isLongClick) {
                if (module.equals("ORDER")) {
                    if (restaurant.isOpen()) {
                        Intent intent = new Intent(context, DiningActivity.class);
                        // The item is looked up by getAdapterPosition, not the bound position, so
                        // moves since binding are followed.
                        intent.putExtra(GlobalVar.MODULE_JSON_KEY, restaurantList.get(viewHolder.getAdapterPosition()));
                        // On Lollipop and later, DiningActivity starts here with a shared-element
                        // transition. Older versions hand the restaurant to the activity's
                        // sendIntent and do not use the intent built above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The shared view is the one that was clicked, which is the whole row
                            // because the holder registers itself on itemView. It is shared under
                            // the transition name "image".
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((RestaurantSelectionActivity) context
                                    , view, "image");
                            context.startActivity(intent, options.toBundle());
                        } else {
                            ((RestaurantSelectionActivity) context).sendIntent(restaurantList.get(viewHolder.getAdapterPosition()));
                        }
                    } else {
                        TastyToast.makeText(context, context.getString(R.string.sorry_restaurant_is_closed), TastyToast.LENGTH_SHORT,
                                TastyToast.WARNING);
                    }
                } else if (module.equals("TABLE")) {
                    // TABLE passes the restaurant under MODULE_OBJECT, while ORDER uses
                    // MODULE_JSON_KEY, so the two target activities read different extra keys.
                    Intent intent = new Intent(context, RestaurantMenusActivity.class);
                    intent.putExtra(GlobalVar.MODULE_OBJECT, restaurantList.get(viewHolder.getAdapterPosition()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Only the thumbnail is shared here, paired with the transition name
                        // "image".
                        Pair<View, String> pair = Pair.create(viewHolder.thumbnail, "image");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((RestaurantSelectionActivity) context
                                , pair);
                        context.startActivity(intent, options.toBundle());
                    } else
                        context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurant_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView name;
        private ImageView thumbnail;
        private ImageView openCloseImage;
        private ItemClickListener clickListener;

        private ViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.restaurant_title);
            thumbnail = itemView.findViewById(R.id.restaurant_thumbnail);
            openCloseImage = itemView.findViewById(R.id.restaurant_open_close);

            // The holder listens on the whole row and forwards each tap to the ItemClickListener
            // set during binding, with the current adapter position and isLongClick set to false.
            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            clickListener.onClick(v, getAdapterPosition(), false);
        }
    }

}
