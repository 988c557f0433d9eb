/*
 * Shows one Destination passed as a parcelable argument, with its name, vicinity, rating, open-now
 * state, a photo over a blurred copy of it, a cab-booking button and a map. onCreateView binds the
 * views, and onActivityCreated then sizes the map container, first adds a map centred on the
 * organisation coordinates stored in shared preferences, places the booking button and hands the
 * argument to showDestinationDetails. showDestinationDetails fills the views, loads the images
 * after the first layout and replaces the map with one centred on the destination. The host must
 * be a DestinationDetailActivity, because its action-bar drawable is faded in as the content
 * scrolls.
 */
package com.alnorel.mobileconcierge.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.activities.CabBookingActivity;
import com.alnorel.mobileconcierge.activities.DestinationDetailActivity;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.model.Destination;
import com.alnorel.mobileconcierge.widgets.ScrollViewX;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class DestinationDetailFragment extends Fragment {

    /**
     * Key for the parcelable Destination that newInstance stores and onActivityCreated reads back.
     */
    private static final String ARG_DESTINATION = "arg_destination";

    /**
     * Visible only when the ORG_CAB_BOOKING preference is true; its click handler is set in
     * showDestinationDetails, so it does nothing if no destination was passed.
     */
    private FloatingActionButton bookCabDestinationButton;
    private TextView destinationName;
    private ImageView destinationPic;
    private TextView destinationAddress;
    private TextView openClose;
    private RatingBar ratingBar;
    private ScrollViewX scrollContainer;

    public DestinationDetailFragment() {
    }

    public static DestinationDetailFragment newInstance(Destination destination) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_DESTINATION, destination);
        DestinationDetailFragment fragment = new DestinationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The second value is used as the screen height in every size worked out below.
        final Pair<Integer, Integer> screenDimensions = Helper.getScreenDimensions();
        /**
         * Dynamically making height of AirMapFragment 1/3 of the whole screen
         */
        if (getView() != null) {
            FrameLayout layout = getView().findViewById(R.id.destination_location_container);
            // Example: a height of 1920 gives 1920 / 3 + 100 = 740 pixels for the map container.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (screenDimensions.second / 3) + 100
            );
            layout.setLayoutParams(layoutParams);
        }

        /**
         * Displaying Airmap Fragment
         *
         */
        SharedPreferences sharedPreference = ConciergeMobile.getInstance().getSharedPreference();
        // Preference values that were never saved default to 0, which centres this first map at
        // latitude 0, longitude 0.
        AirMapFragment airMapFragment = AirMapFragment.newInstance(sharedPreference.getFloat(
                GlobalVar.ORG_LATITUDE, 0F), sharedPreference.getFloat(GlobalVar.ORG_LONGITUDE, 0F), getString(R.string.you_are_here)
        );
        // The map goes into a container inside this fragment's layout but is added through the
        // activity's fragment manager.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.destination_location_container,
                airMapFragment).commitAllowingStateLoss();

        /**
         * Handling Visibility and Location of bookCabDestinationButton
         */
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Example: a height of 1920 gives a top margin of 960 - 100 = 860 pixels, with a 40-pixel
        // end margin.
        frameLayoutParams.setMargins(0, (screenDimensions.second / 2) - 100, 40, 0);
        frameLayoutParams.gravity = Gravity.END;
        bookCabDestinationButton.setLayoutParams(frameLayoutParams);
        if (sharedPreference.getBoolean(GlobalVar.ORG_CAB_BOOKING, false)) {
            bookCabDestinationButton.setVisibility(View.VISIBLE);
        } else {
            bookCabDestinationButton.setVisibility(View.GONE);
        }
        /**
         * Showing the business details if passed
         */
        if (getArguments() != null && getArguments().getParcelable(ARG_DESTINATION) != null) {
            final Destination destination = getArguments().getParcelable(ARG_DESTINATION);
            showDestinationDetails(destination);
        }

        // This cast throws ClassCastException if the host is any other activity type.
        final ColorDrawable actionBarDrawable = ((DestinationDetailActivity) getActivity()).actionBarDrawable;
        scrollContainer.setOnScrollViewListener(new ScrollViewX.OnScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollViewX v, int l, int t, int oldl, int oldt) {
                actionBarDrawable.setAlpha(getAlphaForActionBar(v.getScrollY()));
            }

            // Maps scroll offset to alpha over half the screen height. Example: height 1920 gives
            // maxDist 960, so scrollY 480 gives (255 / 960) * 480 = 127.5, cut to 127, and
            // anything past 960 gives 255.
            private int getAlphaForActionBar(int scrollY) {
                int minDist = 0, maxDist = screenDimensions.second / 2;
                if (scrollY > maxDist) {
                    return 255;
                } else if (scrollY < minDist) {
                    return 0;
                } else {
                    return (int) ((255 / (double) maxDist) * scrollY);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fields are bound here, which runs before onActivityCreated uses them.
        View mainView = inflater.inflate(R.layout.fragment_destination_gallery, container, false);

        destinationName = mainView.findViewById(R.id.destinationName);
        destinationPic = mainView.findViewById(R.id.destinationPic);
        destinationAddress = mainView.findViewById(R.id.destinationAddress);
        openClose = mainView.findViewById(R.id.openClose);
        ratingBar = mainView.findViewById(R.id.rating);
        bookCabDestinationButton = mainView.findViewById(R.id.bookCabDestinationButton);
        scrollContainer = mainView.findViewById(R.id.scroll_container);
        // The theme colour is a string parsed by Color.parseColor, which throws
        // IllegalArgumentException if the string cannot be parsed.
        bookCabDestinationButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(Helper.getThemeColor())));
        return mainView;
    }

    /**
     * Shows the image whose URL is stored as the clicked view's String tag in a full-screen dialog
     * that a touch outside or the close icon dismisses.
     */
    public void openImageDialog(View view) {
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        ImageView image = dialog.findViewById(R.id.dialogImage);
        ImageView closeDialog = dialog.findViewById(R.id.close_dialog);
        ConciergeMobile.getInstance().getPicasso().load((String) view.getTag())
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon).into(image);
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
     * Does nothing for null. The text views are filled even when getView is null, but the image
     * and map steps need the view.
     */
    public void showDestinationDetails(final Destination destination) {
        if (destination != null) {
            final Pair<Integer, Integer> screenDimensions = Helper.getScreenDimensions();
            String destinationImageUrl = "http://placeholder.example/";
            // The first photo is used when any exist; otherwise the default URL stays.
            if (destination.getPhotos() != null && !destination.getPhotos().isEmpty()) {
                destinationImageUrl = destination.getPhotos().get(0).getPhotoUrl();
            }
            if (getView() != null) {
                final ImageView blurBackground = getView().findViewById(R.id.destinationBlurBackground);
                final String imageUrl = destinationImageUrl;
                ViewTreeObserver viewTreeObserver = blurBackground.getViewTreeObserver();
                // Waits for the first layout so that blurBackground has a real width; the listener
                // removes itself, so this code runs only once.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        blurBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // The backdrop keeps its laid-out width, and its height is set to half the
                        // screen.
                        blurBackground.setLayoutParams(new RelativeLayout.LayoutParams(
                                blurBackground.getWidth(), screenDimensions.second / 2
                        ));
                        blurBackground.post(new Runnable() {
                            @Override
                            public void run() {
                                // fit() needs the view's size, so the load is posted to run after
                                // the new layout params take effect; the blur radius is 25.
                                ConciergeMobile.getInstance().getPicasso().load(imageUrl)
                                        .placeholder(R.drawable.placeholder_icon)
                                        .error(R.drawable.placeholder_icon)
                                        .fit().centerCrop()
                                        .transform(new BlurTransformation(getActivity(), 25))
                                        .into(blurBackground);
                            }
                        });

                        // Picasso's synchronous get() must not run on the main thread, so the
                        // bitmap is fetched on AsyncTask's executor.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    Bitmap myBitmap = ConciergeMobile.getInstance().getPicasso().load(imageUrl).get();
                                    // Scales the bitmap height to the backdrop width. Example: an
                                    // 800x600 bitmap and a width of 1080 give 600 / 800 * 1080 =
                                    // 810.
                                    final int height = (int) ((float) myBitmap.getHeight() / myBitmap.getWidth() * blurBackground.getWidth());

                                    destinationPic.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            RequestCreator requestCreator;
                                            // In the example, 810 is below a backdrop height of
                                            // 960, so the image is resized to width 980 with a
                                            // height of 0, which keeps its aspect ratio; taller
                                            // images are fitted to height minus 100 instead.
                                            if (height < blurBackground.getHeight()) {
                                                requestCreator = ConciergeMobile.getInstance().getPicasso().load(imageUrl)
                                                        .resize(blurBackground.getWidth() - 100, 0);
                                            } else {
                                                requestCreator = ConciergeMobile.getInstance().getPicasso().load(imageUrl)
                                                        .resize(0, blurBackground.getHeight() - 100);
                                            }
                                            requestCreator.into(destinationPic);
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Without the photo the main picture shows the placeholder,
                                    // as the blurred background does.
                                    destinationPic.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            destinationPic.setImageResource(R.drawable.placeholder_icon);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                // openImageDialog reads this tag when the picture is tapped.
                destinationPic.setTag(destinationImageUrl);
                destinationPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openImageDialog(destinationPic);
                    }
                });
            }

            destinationName.setText(destination.getName());

            destinationAddress.setText(destination.getVicinity());

            // Ratings below 1, including 0, hide the bar.
            if (destination.getRating() < 1f) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(destination.getRating());
            }

            // A null open-now value leaves openClose unchanged.
            if (destination.getOpeningHours() != null && destination.getOpeningHours().getOpenNow() != null) {
                if (destination.getOpeningHours().getOpenNow()) {
                    openClose.setText(getString(R.string.open_now));
                    openClose.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                } else {
                    openClose.setText(getString(R.string.closed));
                    openClose.setTextColor(Color.RED);
                }
            }

            bookCabDestinationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole destination is passed as an extra to CabBookingActivity.
                    Intent intent = new Intent(getContext(), CabBookingActivity.class);
                    intent.putExtra(GlobalVar.DESTINATION_LOCATION_CAB_BOOK_KEY, destination);
                    startActivity(intent);
                }
            });

            /**
             * Showing AIrMapFragment
             */
            if (destination.getGeometry() != null && destination.getGeometry().getLocation() != null) {

                AirMapFragment airMapFragment = (AirMapFragment) getActivity().getSupportFragmentManager()
                        .findFragmentById(R.id.destination_location_container);
                // The branch runs when the lookup finds nothing or finds an added fragment, and
                // then puts in a new map centred on the destination with its name as the marker
                // title.
                if (airMapFragment == null || airMapFragment.isAdded()) {
                    airMapFragment = AirMapFragment.newInstance(destination.getGeometry().getLocation().getLat(),
                            destination.getGeometry().getLocation().getLng(), destination.getName());
                    FragmentTransaction fragmentTransaction =
                            getActivity().getSupportFragmentManager().beginTransaction();
                    // replace removes the organisation-centred map added in onActivityCreated,
                    // with a fade transition.
                    fragmentTransaction.replace(R.id.destination_location_container, airMapFragment);
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }
}
