/*
 * Shows a list of menu image URLs as thumbnails. Tapping one opens a full-screen dialog with a
 * manual slider over every non-empty URL, starting on the tapped image. Null or empty URLs still
 * get a thumbnail row, which Picasso fills with the placeholder, but they get no slide. The slide
 * index is therefore corrected by the number of such entries before the tapped one.
 */
package com.alnorel.mobileconcierge.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.ZoomSliderView;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.app.ConciergeMobile;
import com.alnorel.mobileconcierge.interfaces.ItemClickListener;
import com.alnorel.mobileconcierge.utils.NoDescriptionAnimation;

import java.util.List;

/**
 * Adapter class for the menu images list.
 */


public class MenuRecyclerAdapter extends
        RecyclerView.Adapter<MenuRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<String> menuImages;
    /**
     * Fetched once at construction and used to size every thumbnail.
     */
    private Pair<Integer, Integer> screenDimenPair;

    public MenuRecyclerAdapter(Context context, List<String> menuImages) {
        this.context = context;
        this.menuImages = menuImages;
        screenDimenPair = Helper.getScreenDimensions();
    }

    /**
     * Method to show menu images in a full screen dialog on clicking a menu image
     *
     * @param pos the current position.
     */
    private void fullScreenMode(final int pos) {
        // Each tap builds a new full-screen dialog. The views below can only be looked up after
        // setContentView.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_full_screen_mode);

        final SliderLayout mSlider = dialog.findViewById(R.id.dialog_slider);
        ImageView close = dialog.findViewById(R.id.close_dialog);
        ImageView mPrevious = dialog.findViewById(R.id.left_arrow);
        ImageView mNextSlide = dialog.findViewById(R.id.right_arrow);
        // Null or empty URLs before the tapped image have no slide, so the slide is that many
        // places earlier than pos.
        int skipped = 0;
        if (menuImages != null) {
            // The count stops before pos. For the list a, "", b with pos 2, skipped becomes 1, so
            // slide 1 is b.
            for (int i = 0; i < pos; i++) {
                if (menuImages.get(i) == null || menuImages.get(i).isEmpty()) {
                    skipped++;
                }
            }
            for (String imageUrl : menuImages) {
                // This uses the same emptiness test as the skip count, so slide indices line up
                // with the corrected position.
                if (!(imageUrl == null || imageUrl.isEmpty())) {
                    ZoomSliderView sliderView = new ZoomSliderView(context);
                    sliderView
                            .image(imageUrl)
                            .setScaleType(BaseSliderView.ScaleType.CenterInside);
                    mSlider.addSlider(sliderView);
                }
            }
            mSlider.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            mSlider.setCustomAnimation(new NoDescriptionAnimation());
            mSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
            // Auto-cycling is stopped so the slider stays on the image the user chose until they
            // press an arrow.
            mSlider.stopAutoCycle();

        }
        if (dialog.getWindow() != null) {
            // A transparent window background lets the dialog's own layout define what is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Both a tap outside and the back key dismiss the dialog, in addition to the close button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlider.movePrevPosition();
            }
        });

        mNextSlide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSlider.moveNextPosition();
            }
        });

        // Copied into a final local so the Runnable below can read it.
        final int slide = pos - skipped;
        // The jump is posted to the slider's queue, so it runs after this method has added the
        // slides and shown the dialog, not in the middle of setup.
        mSlider.post(new Runnable() {
            @Override
            public void run() {
                mSlider.setCurrentPosition(slide);
            }
        });

        //Close dialog on clicking the close button.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuImages.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        /**
         * Using picasso library to load the thumbnail image.
         */
        ConciergeMobile.getInstance().getPicasso()
                .load(menuImages.get(position))
                .placeholder(R.drawable.placeholder_icon)
                .error(R.drawable.placeholder_icon)
                .resize(screenDimenPair.first / 4, screenDimenPair.second / 5)
                .centerCrop()
                .into(holder.menuImage);

        // The position is read from the holder at click time, so the dialog opens on the image the
        // row shows now.
        holder.setClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
                // On clicking of image show in full screen.
                fullScreenMode(holder.getAdapterPosition());
            }
        });


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.
                getContext()).inflate(R.layout.layout_imageview, parent, false);
        return new ViewHolder(view);
    }

    /**
     * To initialize the views of the list item
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private ItemClickListener clickListener;
        private ImageView menuImage;

        private ViewHolder(View itemView) {
            super(itemView);
            menuImage = itemView.findViewById(R.id.image);
            // Taps on the whole row are forwarded to the listener set during binding.
            itemView.setOnClickListener(this);
        }

        private void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onClick(view, getAdapterPosition(), false);
        }

    }
}
