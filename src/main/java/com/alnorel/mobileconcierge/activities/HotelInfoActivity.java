/*
 * Shows the hotel profile screen from the organisation JSON cached on disk: name, address, an
 * image slider, a description, a brochure button and social and website links, each hidden when
 * its value is absent. A scroll listener fades the white action bar in as the user scrolls past
 * the slider, and swaps the hotel name in as the title once it is fully opaque. The activity is
 * the click listener for the link, share and brochure views, and onClick routes by view id. For
 * social links it tries the matching native app first and falls back to a browser URL. The
 * slider's auto-cycling is stopped in onStop and resumed in onRestart.
 */
package com.alnorel.mobileconcierge.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Organisation;
import com.alnorel.mobileconcierge.model.SliderImage;
import com.alnorel.mobileconcierge.network.DownloadFile;
import com.alnorel.mobileconcierge.widgets.ActionButtonDrawable;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;

import java.io.File;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HotelInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Parsed from the cached JSON in onCreate and read again by onClick; it stays null when the
     * file is missing or unparsable, and each onClick branch that needs it returns early in that
     * case.
     */
    private Organisation organisation;
    private SliderLayout hotelInfoSlider;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context for Calligraphy so the custom fonts apply to every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info);

        // for toolbar transparency
        final ColorDrawable actionBarBackground = new ColorDrawable(Color.WHITE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
            getSupportActionBar().setTitle("");
            actionBarBackground.setAlpha(0);
        }

        hotelInfoSlider = findViewById(R.id.hotel_info_slider);
        final TextView hotelName = findViewById(R.id.hotel_name);
        final TextView hotelAddress = findViewById(R.id.hotel_location);
        final TextView hotelDesc = findViewById(R.id.hotel_description);
        final TextView hotelBrochure = findViewById(R.id.hotel_brochure);
        ScrollViewX scrollContainer = findViewById(R.id.scroll_container);

        final LinearLayout facebookContainer = findViewById(R.id.facebook_container);
        final LinearLayout twitterContainer = findViewById(R.id.twitter_container);
        final LinearLayout instaContainer = findViewById(R.id.insta_container);
        final LinearLayout websiteContainer = findViewById(R.id.website_container);
        final LinearLayout shareAppContainer = findViewById(R.id.share_app_container);

        // check if loyalty is enabled then shareApp button should be invisible else visible
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        // The share row is hidden only when loyalty is enabled in preferences and the phone is
        // verified; in every other case it is shown.
        if (prefs.getBoolean(GlobalVar.ORG_IS_LOYALTY_ENABLED, false) && Helper.isPhoneVerified()) {
            shareAppContainer.setVisibility(View.GONE);
        } else {
            shareAppContainer.setVisibility(View.VISIBLE);
        }

        String organisationJson;
        Gson gson = new Gson();
        organisationJson = Helper.readJsonFromFile(GlobalVar.ORGANIZATION_JSON);

        // When the file is absent or parses to null, nothing is filled in and none of the click
        // listeners below are attached, so every row is inert.
        if (organisationJson != null) {
            organisation = gson.fromJson(organisationJson, Organisation.class);
            if (organisation != null) {

                hotelName.setText(organisation.getName());
                hotelAddress.setText(organisation.getAddress());

                if (organisation.getImages() != null) {
                    showHotelGallery(organisation.getImages());
                }

                if (organisation.getDescription() != null) {
                    hotelDesc.setText(organisation.getDescription());
                } else {
                    hotelDesc.setVisibility(View.GONE);
                }

                if (organisation.getDocument() != null) {
                    // Styles the brochure view as an action button only when a document link
                    // exists; otherwise the view is removed from the layout.
                    hotelBrochure.setBackground(new ActionButtonDrawable(this));
                } else {
                    hotelBrochure.setVisibility(View.GONE);
                }

                // Each link row is hidden only for a null value; an empty string still leaves the
                // row visible and clickable.
                checkNullValue(facebookContainer, organisation.getFacebook());
                checkNullValue(twitterContainer, organisation.getTwitter());
                checkNullValue(instaContainer, organisation.getInstagram());
                checkNullValue(websiteContainer, organisation.getWebsite());

                // for showing organization name in title when hotelName is hidden (after scrolling)
                final SpannableStringBuilder titleText = Helper.getCustomSpannableString(HotelInfoActivity.this
                        , organisation.getName());

                // Uses the second value of the screen dimensions pair divided by 2.4; for example,
                // 1920 gives a slider 800 px tall.
                int desiredHeight = (int) (Helper.getScreenDimensions().second / 2.4); // for getting exact height of layout

                // modifying height of slider layout
                hotelInfoSlider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                        , desiredHeight));
                // Scroll distance at which the bar becomes fully opaque: 50 px past the slider's
                // bottom, so 850 for an 800 px slider.
                final int scrollT = desiredHeight + 50;

                // getting vertical scroll offset of scroll_container to define actionBar color alpha
                scrollContainer.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
                    @Override
                    public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
                        actionBarBackground.setAlpha(getAlphaForActionBar(v.getScrollY()));
                    }

                    private int getAlphaForActionBar(int scrollY) {
                        // Above the threshold, alpha is 255 and the hotel name becomes the title.
                        // Negative offsets clamp to 0. In between, alpha rises linearly and the
                        // title is cleared. With scrollT 850, scrollY 425 gives (255/850)*425 =
                        // 127.5, truncated to 127. A scrollY exactly equal to scrollT takes the
                        // linear branch and yields 255 with an empty title.
                        if (scrollY > scrollT) {
                            if (titleText != null) {
                                HotelInfoActivity.this.getSupportActionBar().setTitle(titleText);
                            }
                            return 255;
                        } else if (scrollY < 0) {
                            return 0;
                        } else {
                            int alpha = (int) ((255.0 / scrollT) * scrollY);
                            HotelInfoActivity.this.getSupportActionBar().setTitle("");
                            return alpha;
                        }
                    }
                });

                // setting click listeners on layouts containing social links
                facebookContainer.setOnClickListener(this);
                twitterContainer.setOnClickListener(this);
                instaContainer.setOnClickListener(this);
                websiteContainer.setOnClickListener(this);
                shareAppContainer.setOnClickListener(this);
                hotelBrochure.setOnClickListener(this);
            }
        }
    }

    /**
     * Toggles visibility both ways, so a row reappears if it is called again with a non-null
     * value.
     */
    private void checkNullValue(View entity, String value) {
        if (value == null) {
            entity.setVisibility(View.GONE);
        } else {
            entity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the home/up arrow enabled in onCreate, simply goes back.
        onBackPressed();
        return true;
    }

    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            uri = Uri.parse("http://" + url);
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(openUrlIntent);
    }

    private void shareApplication() {
        SharedPreferences prefs = ConciergeMobile.getInstance().getSharedPreference();
        // Organisation name, address and short code are read from shared preferences rather than
        // from the parsed organisation, with empty strings when a key is missing.
        String applicationMessage = "Hey, check out this new application \"" + getString(R.string.app_name)
                + "\", your personal digital butler for " + prefs.getString(GlobalVar.ORG_NAME, "")
                + ", " + prefs.getString(GlobalVar.ORG_ADDRESS, "") + "."
                + "\n\n" + getString(R.string.download_this_application) + " - " + "\n";

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            String downloadUrl = "https://concierge-app.example/app/"
                    + prefs.getString(GlobalVar.ORG_SHORT_CODE, "") + "\n\n";
            intent.putExtra(Intent.EXTRA_TEXT, applicationMessage + downloadUrl);
            // Shows a system chooser for any app that accepts plain text. Any exception is only
            // printed, so the user sees no error.
            startActivity(Intent.createChooser(intent, "Choose one"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // opening fb using fb app
            case R.id.facebook_container:
                if (organisation == null)
                    return;
                Intent facebookIntent;
                try {
                    // getPackageInfo throws NameNotFoundException when the Facebook app is not
                    // installed, which sends control to the catch block below.
                    int versionCode = this.getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                    // Installed apps at or above this version code get the page link wrapped in
                    // the app's facewebmodal URI. Older installs go through openUrl instead.
                    if (versionCode >= 3002850) {
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + organisation.getFacebook());
                        facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
                        this.startActivity(facebookIntent);
                    } else {
                        openUrl(organisation.getFacebook());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Without the app, the stored link is opened as-is with ACTION_VIEW; unlike
                    // openUrl, no scheme is added.
                    facebookIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(organisation.getFacebook()));
                    this.startActivity(facebookIntent);
                }
                break;

            // opening twitter using twitter app
            case R.id.twitter_container:
                if (organisation == null)
                    return;
                try {
                    Uri uri = Uri.parse(organisation.getTwitter());
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // setPackage limits the intent to the Twitter app. If that app is missing,
                    // startActivity throws ActivityNotFoundException and openUrl opens the link in
                    // any handler.
                    twitterIntent.setPackage("com.twitter.android");
                    startActivity(twitterIntent);
                } catch (ActivityNotFoundException e) {
                    openUrl(organisation.getTwitter());
                }
                break;

            // opening instagram using instagram app
            case R.id.insta_container:
                if (organisation == null)
                    return;
                try {
                    Uri uri = Uri.parse(organisation.getInstagram());
                    Intent instaIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Same app-first pattern as Twitter: restricted to the Instagram app, with a
                    // fallback to openUrl when it is not installed.
                    instaIntent.setPackage("com.instagram.android");
                    startActivity(instaIntent);
                } catch (ActivityNotFoundException e) {
                    openUrl(organisation.getInstagram());
                }
                break;

            case R.id.website_container:
                if (organisation == null)
                    return;
                openUrl(organisation.getWebsite());
                break;

            case R.id.share_app_container:
                shareApplication();
                break;

            case R.id.hotel_brochure:
                if (organisation == null)
                    return;
                // The brochure is cached as "Hotel" plus the PDF extension under a folder named
                // after the organisation. The "Hotel" name passed to openDocument and DownloadFile
                // below is the same one this path checks for.
                File file = new File(GlobalVar.EXT_STORAGE_MAPLE_PATH +
                        ConciergeMobile.getInstance().getOrganizationName()
                        + "/Hotel" + GlobalVar.PDF_FILE_EXTENSION);
                if (file.exists()) {
                    // An existing local copy is opened directly. Otherwise DownloadFile runs in
                    // the background with the document URL and that same name.
                    Helper.openDocument(this, "Hotel");
                } else
                    new DownloadFile(this, GlobalVar.VAR_HOTEL_BROCHURE_NAME).execute(organisation.getDocument(),
                            "Hotel");
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes the auto-cycling that onStop paused.
        if (hotelInfoSlider != null)
            hotelInfoSlider.startAutoCycle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-cycling is stopped while the activity is not visible, and starts again in onRestart.
        if (hotelInfoSlider != null)
            hotelInfoSlider.stopAutoCycle();
    }

    private void showHotelGallery(List<SliderImage> imageList) {
        if (imageList != null) {
            for (SliderImage sliderImage : imageList) {
                // Entries with a null or empty image URL are skipped; each remaining one becomes a
                // slide with its title as the caption, centre-cropped.
                if (sliderImage.getImageUrl() != null && !sliderImage.getImageUrl().isEmpty()) {
                    TextSliderView textSliderView = new TextSliderView(this);
                    textSliderView
                            .description(sliderImage.getImageTitle())
                            .image(sliderImage.getImageUrl())
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop);
                    hotelInfoSlider.addSlider(textSliderView);
                }
            }
        }
        // The transformer, indicator and timing below are applied even when no slide was added.
        // The indicator uses the theme colour and white, and slides auto-cycle every 4000 ms.
        hotelInfoSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        hotelInfoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        hotelInfoSlider.setCustomAnimation(new DescriptionAnimation());
        hotelInfoSlider.setDefaultIndicatorColor(Color.parseColor(Helper.getThemeColor()), Color.WHITE);
        hotelInfoSlider.setDuration(4000);
    }
}
