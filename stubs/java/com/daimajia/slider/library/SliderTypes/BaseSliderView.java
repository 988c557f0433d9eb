// Stand-in for com.daimajia.slider.library.SliderTypes.BaseSliderView (the app's fork of
// AndroidImageSlider): one slide of a SliderLayout: an image loaded with Picasso, scaled as asked,
// and an optional description.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.Tricks.MaxRatioTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class BaseSliderView {

    /** Tag of the description bar in a slide's view. */
    public static final String DESCRIPTION_TAG = "slider_description";

    /**
     * CenterCrop fills the slide, CenterInside shows the whole image; Resize scales the image to fit
     * the size given with setResizeDimen, keeping its aspect ratio.
     */
    public enum ScaleType {
        CenterCrop, CenterInside, Resize
    }

    protected final Context mContext;
    private String url;
    private String description;
    private ScaleType scaleType = ScaleType.CenterCrop;
    private Pair<Integer, Integer> resizeDimen;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    /** Width and height in px the image is scaled to (Resize) or cropped into (CenterCrop). */
    public BaseSliderView setResizeDimen(Pair<Integer, Integer> resizeDimen) {
        this.resizeDimen = resizeDimen;
        return this;
    }

    /** Builds the slide's view. */
    public abstract View getView();

    protected void loadImage(ImageView target) {
        if (url == null || url.isEmpty()) {
            return;
        }
        RequestCreator request = Picasso.with(mContext).load(url);
        boolean sized = resizeDimen != null && resizeDimen.first != null && resizeDimen.second != null
                && resizeDimen.first > 0 && resizeDimen.second > 0;
        switch (scaleType) {
            case Resize:
                target.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (sized) {
                    request.transform(new MaxRatioTransform(resizeDimen.first, resizeDimen.second));
                } else {
                    request.fit().centerInside();
                }
                break;
            case CenterInside:
                target.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                (sized ? request.resize(resizeDimen.first, resizeDimen.second) : request.fit()).centerInside();
                break;
            default:
                target.setScaleType(ImageView.ScaleType.CENTER_CROP);
                (sized ? request.resize(resizeDimen.first, resizeDimen.second) : request.fit()).centerCrop();
                break;
        }
        request.into(target);
    }
}
