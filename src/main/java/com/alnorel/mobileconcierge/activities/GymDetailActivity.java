/*
 * Shows a gym's details from a Gym object that Gson decodes out of a JSON string in the launching
 * intent. onCreate fills an image slider, a facilities list, the location, email and description,
 * and sets up a brochure button that opens a stored PDF or downloads it. It also attaches a scroll
 * listener that fades a white action bar background in from fully transparent and shows the gym
 * title once the page is scrolled far enough. The slider is kept in a field so onRestart and
 * onStop can start and stop its auto-cycling.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.adapters.GymFacilitiesAdapter;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Gym;
import com.alnorel.mobileconcierge.model.SliderImage;
import com.alnorel.mobileconcierge.network.DownloadFile;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity used for displaying the details of a Gym
 */
public class GymDetailActivity extends AppCompatActivity {

    /**
     * Held as a field because the lifecycle callbacks below resume and pause its slide timer.
     */
    private SliderLayout mImageSlider;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set the mask drawable for action bar and add scroll change listener on scrollview
        final ColorDrawable actionBarBackground = new ColorDrawable(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
            getSupportActionBar().setTitle("");
            // The bar starts fully transparent over the slider; the scroll listener raises the
            // alpha later.
            actionBarBackground.setAlpha(0);
        }

        setContentView(R.layout.activity_gym_detail);
        mImageSlider = findViewById(R.id.gym_slider);
        TextView gymLocation = findViewById(R.id.gymLocation);
        TextView emailId = findViewById(R.id.gymMailId);
        TextView description = findViewById(R.id.gymDescription);
        RecyclerView facilityRecyclerView = findViewById(R.id.gymFacilities);

        final TextView brochure = findViewById(R.id.brochure);
        final ScrollViewX scrollView = findViewById(R.id.scroll_container);
        brochure.setBackground(new ActionButtonDrawable(this));
        //set the layout manager for recycler view
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        facilityRecyclerView.setLayoutManager(linearLayoutManager);
        facilityRecyclerView.setItemAnimator(new DefaultItemAnimator());
        facilityRecyclerView.setNestedScrollingEnabled(false);
        facilityRecyclerView.setHasFixedSize(true);

        // Without the JSON extra, gym stays null and none of the content, brochure or scroll setup
        // below runs.
        Gym gym = null;
        String gymJson = getIntent().getStringExtra(GlobalVar.MODULE_JSON_KEY);
        if (gymJson != null) {
            gym = new Gson().fromJson(gymJson, Gym.class);
        }
        if (gym != null) {
            if (gym.getFacilities() != null) {
                // The facilities list gets an adapter only when the gym has facilities; otherwise
                // the view is left without one.
                facilityRecyclerView.setAdapter(new GymFacilitiesAdapter(gym.getFacilities()));
            }

            Pair<Integer, Integer> pair = Helper.getScreenDimensions();
            int width = pair.first;
            // The slider height is a fixed fraction of the screen height: a 1920-pixel-tall screen
            // gives 1920 / 2.4 = 800 pixels, used both to resize the images and as the slider's
            // height.
            int height = (int) (pair.second / 2.4);

            if (gym.getSliderImages() != null) {
                for (SliderImage sliderImage : gym.getSliderImages()) {
                    // Entries without an image URL are skipped.
                    if (sliderImage.getImageUrl() != null && !sliderImage.getImageUrl().isEmpty()) {
                        TextSliderView textSliderView = new TextSliderView(this);
                        textSliderView
                                .description(sliderImage.getImageTitle())
                                .image(sliderImage.getImageUrl())
                                .setScaleType(BaseSliderView.ScaleType.Resize)
                                .setResizeDimen(new Pair<>(width, height));
                        mImageSlider.addSlider(textSliderView);
                    }
                }

                mImageSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
                mImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
                mImageSlider.setCustomAnimation(new DescriptionAnimation());
                mImageSlider.setDefaultIndicatorColor(Color.parseColor(Helper.getThemeColor()), Color.WHITE);
                // Auto-cycle interval of 4000 ms per slide.
                mImageSlider.setDuration(4000);
            }

            gymLocation.setText(gym.getGymLocation());

            final SpannableStringBuilder scrolledTitle;
            if (gym.getGymTitle() != null && !gym.getGymTitle().isEmpty()) {
                scrolledTitle = Helper.getCustomSpannableString(GymDetailActivity.this, gym.getGymTitle());
            } else {
                // Null keeps the action bar title empty even when the page is scrolled past the
                // threshold.
                scrolledTitle = null;
            }

            if (getSupportActionBar() != null) {
                // Gives the slider the same height that its images are resized to.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                mImageSlider.setLayoutParams(params);
                facilityRecyclerView.setNestedScrollingEnabled(false);
            }

            emailId.setText(getString(R.string.item_emailid) + ": " + gym.getGymEmail());
            description.setText(gym.getGymDescription());

            // The gym's own brochure is offered only when both its name and download URL are
            // present; otherwise the button appears only if a name is stored in shared preferences
            // and that PDF exists under the external storage path for the organization.
            if (gym.getBrochureName() != null && gym.getBrochureDownloadUrl() != null) {
                brochure.setVisibility(View.VISIBLE);
                // The gym is stored as the tag so the click handler can read it back.
                brochure.setTag(gym);
            } else {
                //check if the brochure exist in app folder
                String brochureName = ConciergeMobile.getInstance().getSharedPreference().getString(
                        GlobalVar.VAR_GYM_BROCHURE_NAME, null);
                if (brochureName == null || !new File(GlobalVar.EXT_STORAGE_MAPLE_PATH +
                        ConciergeMobile.getInstance().getOrganizationName() + "/" +
                        brochureName + GlobalVar.PDF_FILE_EXTENSION).exists()) {
                    brochure.setVisibility(View.GONE);
                } else {
                    brochure.setVisibility(View.VISIBLE);
                    brochure.setText(brochureName);
                    brochure.setTag(gym);
                }
            }

            brochure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Gym gym = (Gym) v.getTag();
                    // Without the gym's own brochure name and URL, the button stands for the
                    // stored brochure.
                    String brochureName = gym.getBrochureName() != null && gym.getBrochureDownloadUrl() != null ? gym.getBrochureName()
                            : ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.VAR_GYM_BROCHURE_NAME, null);
                    // Same path as the existence check above: storage base, organization name,
                    // slash, brochure name and the PDF extension.
                    File localFile = new File(GlobalVar.EXT_STORAGE_MAPLE_PATH +
                            ConciergeMobile.getInstance().getOrganizationName() + "/" +
                            brochureName + GlobalVar.PDF_FILE_EXTENSION);
                    if (localFile.exists()) {
                        Helper.openDocument(GymDetailActivity.this, brochureName);
                    } else {
                        // When the file is not on the device, it is downloaded from the gym's URL
                        // under the chosen name, with the preference key passed to the download
                        // task.
                        new DownloadFile(GymDetailActivity.this, GlobalVar.VAR_GYM_BROCHURE_NAME).execute
                                (gym.getBrochureDownloadUrl(), brochureName);
                    }
                }
            });

            //Add the scroll change listener here
            final int scrollThreshold = (int) (Helper.getScreenDimensions().second / 2.5);
            // With a 1920-pixel screen height the threshold is 1920 / 2.5 = 768, so a scroll of
            // 384 gives alpha (255.0 / 768) * 384 = 127.5, truncated to 127.
            scrollView.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
                @Override
                public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
                    int alphaValue = getAlphaForActionBar(v.getScrollY());
                    actionBarBackground.setAlpha(alphaValue);
                }

                private int getAlphaForActionBar(int scrollPosition) {
                    // Past the threshold the bar is fully opaque and shows the gym title if one
                    // exists.
                    if (scrollPosition > scrollThreshold) {
                        if (scrolledTitle != null) {
                            getSupportActionBar().setTitle(scrolledTitle);
                        }
                        return 255;
                    }

                    // Negative scroll positions clamp to transparent without touching the title.
                    if (scrollPosition < 0) {
                        return 0;
                    }

                    // At or below the threshold the title is cleared, so at exactly the threshold
                    // the bar is opaque but untitled.
                    getSupportActionBar().setTitle("");
                    return (int) ((255.0 / scrollThreshold) * scrollPosition);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow enabled in onCreate, goes back.
        onBackPressed();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the slide timer that onStop halted.
        mImageSlider.startAutoCycle();
    }

    @Override
    protected void onStop() {
        // Stops the slide timer while the activity is not visible, until onRestart. mImageSlider is
        // assigned in onCreate before the point where a missing gym stops the setup, so it is set here.
        mImageSlider.stopAutoCycle();
        super.onStop();
    }
}
