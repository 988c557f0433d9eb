/*
 * Shows the details of one convention passed as a parcelable extra: its name, a capacity line,
 * facility bullets, a description and an image slider sized from the screen height. The action bar
 * starts as a fully transparent white drawable. A scroll listener raises that drawable's alpha as
 * the page scrolls and shows the convention name as the title past a threshold. The enquiry button
 * opens ConfirmRequestActivity with the same convention when Helper's booking check passes. The
 * slider's auto cycle is stopped in onStop.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.SimpleBulletListAdapter;
import com.alnorel.mobileconcierge.model.Convention;
import com.alnorel.mobileconcierge.utils.NoDescriptionAnimation;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.NonScrollListView;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConventionDetailActivity extends AppCompatActivity {

    private SliderLayout mImageSlider;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(colorDrawable);
            getSupportActionBar().setTitle("");
            // Alpha 0 hides the bar background at first; the same drawable instance is faded in
            // later by the scroll listener.
            colorDrawable.setAlpha(0);
        }

        setContentView(R.layout.activity_convention_detail);

        mImageSlider = findViewById(R.id.convention_slider);

        TextView conventionName = findViewById(R.id.convention_name);
        TextView conventionDescription = findViewById(R.id.convention_description);
        TextView conventionCapacity = findViewById(R.id.convention_capacity);
        NonScrollListView conventionFacilities = findViewById(R.id.convention_facilities);
        TextView conventionEnquiry = findViewById(R.id.convention_enquiry);
        ScrollViewX scrollViewX = findViewById(R.id.scroll_container);
        conventionEnquiry.setBackground(new ActionButtonDrawable(ConventionDetailActivity.this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // A missing extra leaves every view unfilled and registers no click or scroll listener.
        final Convention convention = getIntent().getParcelableExtra(GlobalVar.MODULE_OBJECT);

        if(convention != null) {
            conventionName.setText(convention.getName());
            // With a capacity of 300 this shows the accommodates string, then 300, then the guests
            // string, joined by single spaces.
            conventionCapacity.setText(getString(R.string.accommodates) + " " + String.valueOf(convention.getCapacity()) + " " + getString(R.string.guests));

            if(convention.getFacilities() != null) {
                SimpleBulletListAdapter amenityAdapter = new SimpleBulletListAdapter(ConventionDetailActivity.this, convention.getFacilities());
                conventionFacilities.setAdapter(amenityAdapter);
            }

            Pair<Integer, Integer> deviceDimension = Helper.getScreenDimensions();

            int screenWidth = deviceDimension.first;
            // Slider height is screen height divided by 2.4, truncated; for example, 1920 gives
            // 800. The same size is used to resize images and for the slider's layout height.
            int layoutHeight = (int) (deviceDimension.second / 2.4);
            if(convention.getGallery() != null) {
                for (String url : convention.getGallery()) {
                    // Null or empty URLs are skipped, so the slider may end up with fewer slides
                    // than the gallery has entries.
                    if (url != null && !url.isEmpty()) {
                        TextSliderView textSliderView = new TextSliderView(this);
                        textSliderView.image(url)
                                .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                                .setResizeDimen(new Pair<Integer, Integer>(screenWidth, layoutHeight));

                        mImageSlider.addSlider(textSliderView);
                    }
                }

                mImageSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                mImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
                mImageSlider.setCustomAnimation(new NoDescriptionAnimation());
                mImageSlider.setDefaultIndicatorColor(Color.parseColor(Helper.getThemeColor()), Color.WHITE);
                // Each slide stays for 4000 ms before the slider auto-cycles to the next.
                mImageSlider.setDuration(4000);
            }

            if(getSupportActionBar() != null) {
                // The computed height is applied only when an action bar exists; otherwise the
                // height from the layout stays.
                mImageSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight));
            }

            conventionDescription.setText(convention.getDescription());

            conventionEnquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If Helper's check fails, the click does nothing here.
                    if (Helper.isConditionMetBeforeBooking(ConventionDetailActivity.this)) {
                        Intent intent = new Intent(ConventionDetailActivity.this, ConfirmRequestActivity.class);
                        intent.putExtra(GlobalVar.MODULE_KEY, "CONVENTION");
                        intent.putExtra(GlobalVar.MODULE_OBJECT, convention);
                        startActivity(intent);
                    }
                }
            });

            // The fade threshold is screen height divided by 2.5, truncated; for example, 1920
            // gives 768.
            final int threshold = (int) ((Helper.getScreenDimensions().second) / 2.5);
            scrollViewX.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {

                @Override
                public void onScrollChanged(ScrollViewX scrollViewX, int x, int y, int oldX, int oldY) {
                    // Reads the view's current scrollY instead of the y argument passed to the
                    // callback.
                    colorDrawable.setAlpha(getAlphaForActionBar(scrollViewX.getScrollY()));
                }

                // Above the threshold the alpha is 255 and the name becomes the title. Below zero
                // it is 0 and the title is left as is. Otherwise the title is cleared and the
                // alpha is linear. For example, with a threshold of 768, scrollY 384 gives
                // (255/768)*384 = 127.5, which truncates to 127. At exactly the threshold the else
                // branch gives 255 with an empty title.
                private int getAlphaForActionBar(int scrollY) {
                    if (scrollY > threshold) {
                        getSupportActionBar().setTitle(Helper.getCustomSpannableString(ConventionDetailActivity.this, convention.getName()));
                        return 255;
                    } else if (scrollY < 0) {
                        return 0;
                    }else {
                        getSupportActionBar().setTitle("");
                        return (int) ((255.0 / threshold) * scrollY);
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back navigation.
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        // Stops the slider's automatic cycling before the activity finishes stopping, so slides do
        // not keep advancing while the screen is hidden.
        mImageSlider.stopAutoCycle();
        super.onStop();
    }
}
