/*
 * Shows one event passed as a Parcelable argument: its name, date badge, time range, venue and
 * description. The cover picture appears twice, blurred as a header background and sharp in front
 * of it. onCreateView binds the views and onActivityCreated then reads the event and calls
 * showEvent, so showEvent relies on those views being bound and on the host being an
 * EventInfoActivity. As the page scrolls, the host's action bar background fades in, and the event
 * name becomes its title once half a screen height is passed. Tapping the picture opens it full
 * screen in a dialog, loaded from the URL stored in the picture's tag.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.EventInfoActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Events;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventInfoFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the event and onActivityCreated reads it back.
     */
    private static final String ARG_EVENT="arg_event";

    private TextView eventName;
    private TextView eventDate;
    private TextView eventTime;
    private TextView eventVenueName;
    private TextView eventVenueAddress;
    private TextView eventDescription;
    private ImageView eventPic;
    /**
     * Scroll view that reports scroll changes to a listener. showEvent uses it to fade the action
     * bar.
     */
    private ScrollViewX scrollContainer;

    public EventInfoFragment() {
        // Required empty public constructor
    }

    public static EventInfoFragment newInstance(Events event) {
        EventInfoFragment fragment=new EventInfoFragment();
        Bundle args=new Bundle();
        args.putParcelable(ARG_EVENT,event);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments or no event in them, showEvent is not called and the views keep their
        // layout content.
        if (getArguments()!=null){
            Events event=getArguments().getParcelable(ARG_EVENT);
            if (event!=null){
                showEvent(event);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound here because showEvent, called later from onActivityCreated, writes
        // to them.
        View view=inflater.inflate(R.layout.fragment_event_info, container, false);
        this.eventName= view.findViewById(R.id.eventName);
        this.eventTime= view.findViewById(R.id.eventTime);
        this.eventDate= view.findViewById(R.id.eventDate);
        this.eventVenueName= view.findViewById(R.id.eventVenueName);
        this.eventVenueAddress= view.findViewById(R.id.eventVenueAddress);
        this.eventDescription= view.findViewById(R.id.eventDescription);
        this.eventPic= view.findViewById(R.id.eventProfilePic);
        this.scrollContainer= view.findViewById(R.id.scroll_container);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The view's tag must hold the image URL as a String, as showEvent sets on eventPic. A
     * placeholder shows while loading or on error. A tap outside, back, or the close icon
     * dismisses the dialog.
     */
    public void openImageDialog(View view){
        final Dialog dialog=new Dialog(getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);

        ImageView imageView= dialog.findViewById(R.id.dialogImage);
        ImageView closeDialog= dialog.findViewById(R.id.close_dialog);

        ConciergeMobile.getInstance().getPicasso()
                .load((String) view.getTag())
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .into(imageView);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The host must be an EventInfoActivity. Its ColorDrawable actionBarDrawable is the action bar background
     * faded here as the page scrolls.
     */
    public void showEvent(final Events event){
        // screenDimensions.second is used as the screen height. Half of it is both the fade
        // distance and the blurred header's height.
        final Pair<Integer,Integer> screenDimensions= Helper.getScreenDimensions();
        final ColorDrawable actionBarDrawable=((EventInfoActivity)getActivity()).actionBarDrawable;
        final ActionBar actionBar=((EventInfoActivity)getActivity()).getSupportActionBar();

        scrollContainer.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewX scrollViewX, int l, int t, int oldl, int oldt) {
                actionBarDrawable.setAlpha(getAlphaForActionBar(scrollViewX.getScrollY())); //0 to 255
            }
            /**
             * @param scrollY : scrollView y position.
             * @return alpha : for actionBar background.
             */
            private int getAlphaForActionBar(int scrollY) {
                int alpha = 0;
                int minDist = screenDimensions.second/2;
                if (scrollY> minDist) {
                    if (actionBar!=null)
                        actionBar.setTitle(Helper.getCustomSpannableString(getActivity(),event.getEventName()));
                    alpha=255;
                } else if (scrollY<0) {
                    alpha = 0;
                } else {
                    alpha = (int) (255d/minDist*scrollY);
                    if (actionBar!=null)
                    actionBar.setTitle("");
                }
                return alpha;
            }
        });

        // The header is sized and loaded only while the fragment's view exists.
        if (getView()!=null){
            final ImageView blurBackground= getView().findViewById(R.id.eventProfileBlurBackground);
            ViewTreeObserver viewTreeObserver=blurBackground.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the sizing and loading run only on the first layout
                    // pass, when the header's width is known.
                    blurBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The header keeps its measured width and takes half the screen height.
                    blurBackground.setLayoutParams(new RelativeLayout.LayoutParams(blurBackground.getWidth(),screenDimensions.second/2));
                    // Posted so that the blurred load starts after the new layout params are
                    // applied, letting fit() measure the resized header.
                    blurBackground.post(new Runnable() {
                        @Override
                        public void run() {
                            ConciergeMobile.getInstance().getPicasso()
                                    .load(event.getCoverPictureUrl())
                                    .placeholder(R.drawable.placeholder_icon)
                                    .error(R.drawable.placeholder_icon)
                                    .fit()
                                    .centerCrop()
                                    .transform(new BlurTransformation(getActivity(),25))
                                    .into(blurBackground);
                        }
                    });
                    // Picasso's get() blocks and may not be called on the main thread, so the
                    // cover is fetched on AsyncTask's executor, only to learn its aspect ratio.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap myBitmap = ConciergeMobile.getInstance().getPicasso()
                                        .load(event.getCoverPictureUrl())
                                        .get();
                                // get() gives null for an event without a cover picture, so there
                                // is nothing to size.
                                if (myBitmap==null) return;
                                // Height the picture would have at the header's width. For
                                // example, an 800x600 bitmap on a 1080-wide header gives
                                // 600/800*1080 = 810.
                                final int bitmapHeight= (int) ((double) myBitmap.getHeight()/myBitmap.getWidth()*blurBackground.getWidth());
                                eventPic.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RequestCreator requestCreator;
                                        // A picture shorter than the header is sized to the
                                        // header's width minus 100 pixels; otherwise to its height
                                        // minus 100. The 0 keeps the aspect ratio in both cases.
                                        // With a 1080x960 header and a computed height of 810, the
                                        // width 980 is chosen.
                                        if (bitmapHeight<blurBackground.getHeight()){
                                            requestCreator=ConciergeMobile.getInstance().getPicasso()
                                                    .load(event.getCoverPictureUrl())
                                                    .resize(blurBackground.getWidth()-100,0);
                                        }else {
                                            requestCreator=ConciergeMobile.getInstance().getPicasso()
                                                    .load(event.getCoverPictureUrl())
                                                    .resize(0,blurBackground.getHeight()-100);
                                        }
                                        requestCreator.into(eventPic);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Without the picture the main image shows the placeholder, as
                                // the blurred background does.
                                eventPic.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        eventPic.setImageResource(R.drawable.placeholder_icon);
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }

        // This tag is the URL openImageDialog loads when the picture is tapped.
        eventPic.setTag(event.getCoverPictureUrl());
        eventName.setText(event.getEventName());
        // Only the date part before 'T' feeds the "dd MMM" badge. Without a start time the badge
        // keeps its layout text.
        if (event.getStartTime()!=null) {
            Date date=Helper.convertStringToDate(event.getStartTime().split("T")[0]);
            // Locale.ENGLISH keeps the month abbreviation in English whatever the device locale
            // is.
            SimpleDateFormat monthDay=new SimpleDateFormat("dd MMM", Locale.ENGLISH);
            eventDate.setText(monthDay.format(date));
        }
        // Start and end are parsed as yyyy-MM-dd'T'HH:mm:ss and printed in the app's extended
        // format. A missing time stays an empty string.
        DateFormat sdf=new SimpleDateFormat(GlobalVar.EXTENSIVE_DATE_TIME_FORMAT,Locale.ENGLISH);
        String startTime="";
        String endTime="";
        if (event.getStartTime()!=null) {
            startTime = sdf.format(Helper.convertToDateFormat(event.getStartTime(), "yyyy-MM-dd'T'HH:mm:ss"));
        }
        if (event.getEndTime()!=null) {
            endTime = sdf.format(Helper.convertToDateFormat(event.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss"));
        }

        // With no end time only the start shows. With both, the text reads "start - end", and with
        // only an end it reads " - end".
        if (endTime.isEmpty()){
            eventTime.setText(startTime);
        }else {
            eventTime.setText(startTime + " - " + endTime);
        }
        // getVenue() and getLocation() must not be null here. Only the street, city, country and
        // zip values are checked for null.
        eventVenueName.setText(event.getVenue().getName());
        String venueAddress="";
        // Present parts join with commas in the order street, city, country, zip. Street S, city
        // C, country K and zip Z give "S,C,K,Z"; without the city the result is "S,K,Z".
        venueAddress+= event.getVenue().getLocation().getStreet()!=null?event.getVenue().getLocation().getStreet()+",":"";
        venueAddress+=event.getVenue().getLocation().getCity()!=null?event.getVenue().getLocation().getCity()+",":"";
        venueAddress+=event.getVenue().getLocation().getCountry()!=null?event.getVenue().getLocation().getCountry():"";
        venueAddress+=event.getVenue().getLocation().getZip()!=null?","+event.getVenue().getLocation().getZip():"";
        eventVenueAddress.setText(venueAddress);
        eventDescription.setText(event.getDescription());
        // A tap opens the full-screen dialog for the URL stored in this view's tag.
        eventPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageDialog(view);
            }
        });
    }

}
