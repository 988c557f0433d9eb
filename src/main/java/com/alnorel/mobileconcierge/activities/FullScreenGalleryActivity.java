/*
 * Shows a full-screen image gallery chosen by an option id in the launching intent. For the
 * gallery option it turns the intent's image URL list into zoomable slides sized to the real
 * screen, hides the page indicators, stops auto-cycling and wires the left and right arrows to
 * step the slider. For the video and document options it hides the slider.
 */
package com.alnorel.mobileconcierge.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.ZoomSliderView;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.utils.NoDescriptionAnimation;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FullScreenGalleryActivity extends Activity {

    /**
     * Method to show the images in the gallery for an item.
     *
     * @param slider The SliderLayout class that contains image slider
     * @param slides List holding the image urls
     */
    private void showGallery(final SliderLayout slider, List<String> slides) {
        ImageView leftArrow = findViewById(R.id.left_arrow);
        ImageView rightArrow = findViewById(R.id.right_arrow);
        // A null list adds no slides and skips the slider setup, yet the arrow listeners below are
        // still attached.
        if (slides != null) {
            for (String item : slides) {
                // Null or empty URLs are skipped, so the slide count can be smaller than the list
                // size.
                if (item != null && !item.isEmpty()) {
                    ZoomSliderView sliderView = new ZoomSliderView(FullScreenGalleryActivity.this);
                    sliderView
                            .image(item)
                            .setScaleType(BaseSliderView.ScaleType.Resize)
                            .setResizeDimen(Helper.getRealScreenDimensions());
                    slider.addSlider(sliderView);
                }
            }
            slider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            slider.setCustomAnimation(new NoDescriptionAnimation());
            slider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            // Slides move only through the arrows, since auto-cycling is stopped here.
            slider.stopAutoCycle();
        }

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider.movePrevPosition();
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slider.moveNextPosition();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Its public void signature taking a View lets it serve as a click handler; it just finishes
     * the activity.
     */
    public void closeGallery(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        SliderLayout sliderLayout = findViewById(R.id.gallery);
        if (getIntent() != null) {
            // A missing extra yields 0; an id that matches none of the options leaves the slider
            // with the visibility its layout gives it.
            int id = getIntent().getIntExtra(GlobalVar.OPTION_VAR, 0);
            if (id == GlobalVar.OPTION_GALLERY) {
                showGallery(sliderLayout, getIntent().getStringArrayListExtra(GlobalVar.IMAGES));
                sliderLayout.setVisibility(View.VISIBLE);
            } else if (id == GlobalVar.OPTION_VIDEO || id == GlobalVar.OPTION_DOCUMENT) {
                sliderLayout.setVisibility(View.GONE);
            }
        }
    }
}
