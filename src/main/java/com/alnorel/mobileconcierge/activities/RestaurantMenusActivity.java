/*
 * Shows the details of one Restaurant passed as a Parcelable extra: a header image, name, opening
 * hours, a horizontal strip of menu images, a list of buffets and a book-table button that opens
 * ConfirmTableActivity. The action bar starts transparent with no title. As the ScrollViewX
 * scrolls, its white background fades in across the header height and the restaurant name appears
 * once the header has scrolled past.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.BuffetRecyclerAdapter;
import com.alnorel.mobileconcierge.adapters.MenuRecyclerAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Restaurant;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RestaurantMenusActivity extends AppCompatActivity {
    
    @Override
    protected void attachBaseContext( Context newBase ) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
    
        // The same drawable is given to the action bar and changed by the scroll listener, so
        // changing its alpha fades the bar.
        final ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(2.0f);
            getSupportActionBar().setBackgroundDrawable(drawable);
            // Alpha is cleared after the drawable is attached so the bar starts transparent over
            // the header image.
            drawable.setAlpha(0);
        }
        
        setContentView(R.layout.activity_restaurant_menus);
        ImageView restaurantThumbnail = findViewById(R.id.restaurant_thumbnail);
        TextView restaurantName = findViewById(R.id.restaurant_name);
        TextView restaurantTimings = findViewById(R.id.restaurant_timings);
        RecyclerView menuImageRecyclerView = findViewById(R.id.menu_image_recycler_view);
        ImageView noMenuImage = findViewById(R.id.no_menu_image);
        LinearLayout buffetContainer = findViewById(R.id.buffet_container);
        FrameLayout menuContainer = findViewById(R.id.menu_container);
        RecyclerView buffetsRecyclerView = findViewById(R.id.buffets_recycler_view);
        TextView bookTable = findViewById(R.id.book_table);
        ScrollViewX scrollView = findViewById(R.id.scroll_container);
        
        // Without the extra, the layout stays as inflated and no listeners are set.
        if (getIntent() != null && getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT) != null) {
            final Restaurant restaurant = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);
            getSupportActionBar().setTitle("");
            // The first value is used as the width and the second as the height.
            final Pair<Integer, Integer> screenDimensions = Helper.getScreenDimensions();
            if (restaurantThumbnail != null) {
                // The image is sized to the full width and a third of the height plus 100 px, the
                // same as headerHeight below. Example: on a 1080×1920 screen that is 1080×740.
                ConciergeMobile.getInstance().getPicasso().load(restaurant.getThumbnail())
                        .resize(screenDimensions.first, screenDimensions.second / 3 + 100)
                        .placeholder(R.drawable.placeholder_image).centerCrop()
                        .error(R.drawable.placeholder_image).into(restaurantThumbnail);
            }
            
            bookTable.setBackground(new ActionButtonDrawable(this));
            restaurantName.setText(restaurant.getName());
            String timings = restaurant.getStartTime() + " " + getString(R.string.to) + " " + restaurant.getEndTime();
            restaurantTimings.setText(timings);
            
            // With no menu images, the strip is hidden and a placeholder is shown instead.
            if (restaurant.getMenuImages() != null && !restaurant.getMenuImages().isEmpty()) {
                menuContainer.setVisibility(View.VISIBLE);
                noMenuImage.setVisibility(View.GONE);
                menuImageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                        false));
                menuImageRecyclerView.setHasFixedSize(true);
                menuImageRecyclerView.setAdapter(new MenuRecyclerAdapter(this, restaurant.getMenuImages()));
                // Turning off nested scrolling lets the outer ScrollViewX take the scroll, so its
                // listener sees the motion that drives the fade.
                menuImageRecyclerView.setNestedScrollingEnabled(false);
            } else {
                menuContainer.setVisibility(View.GONE);
                noMenuImage.setVisibility(View.VISIBLE);
            }
            
            if (restaurant.getBuffets() != null && !restaurant.getBuffets().isEmpty()) {
                buffetContainer.setVisibility(View.VISIBLE);
                buffetsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                buffetsRecyclerView.setHasFixedSize(true);
                buffetsRecyclerView.setAdapter(new BuffetRecyclerAdapter(this, restaurant.getBuffets()));
                buffetsRecyclerView.setNestedScrollingEnabled(false);
            } else buffetContainer.setVisibility(View.GONE);
            
            bookTable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Booking opens only when Helper's pre-booking check passes; the Restaurant is
                    // sent on unchanged.
                    if (Helper.isConditionMetBeforeBooking(RestaurantMenusActivity.this)) {
                        Intent intent = new Intent(RestaurantMenusActivity.this, ConfirmTableActivity.class);
                        intent.putExtra(GlobalVar.MODULE_OBJECT, restaurant);
                        startActivity(intent);
                    }
                }
            });
            // The fade runs over exactly the header height, for example 740 px on a 1920 px tall
            // screen.
            final int headerHeight = (screenDimensions.second / 3) + 100;
            scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
                @Override
                public void onScrollChanged( ScrollViewX v, int l, final int scrollY, int oldl, int oldt ) {
                    drawable.setAlpha(getAlphaForActionBar(v.getScrollY()));
                }
    
                // Maps scroll position linearly from 0 at the top to 255 at headerHeight. Example:
                // headerHeight 740 and scrollY 370 gives (255.0/740)·370 = 127.5, truncated to
                // 127.
                private int getAlphaForActionBar( int scrollY ) {
                    int minDist = 0, maxDist = headerHeight;
                    // Past the header the bar is opaque and shows the name. Inside the range the
                    // title is reset to empty on every scroll event.
                    if (scrollY > maxDist) {
                        getSupportActionBar().setTitle(Helper.getCustomSpannableString(RestaurantMenusActivity.this, restaurant.getName()));
                        return 255;
                    } else if (scrollY < minDist) {
                        return 0;
                    } else {
                        getSupportActionBar().setTitle("");
                        return (int) ((255.0 / maxDist) * scrollY);
                    }
                }
            });
        }
    }
    
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        onBackPressed();
        return true;
    }
    
    /**
     * After the default back handling, supportFinishAfterTransition finishes the activity through
     * any shared-element exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        supportFinishAfterTransition();
    }
}
