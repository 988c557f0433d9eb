/*
 * A Picasso transformation that scales a bitmap so its longer side meets a bound while keeping the
 * aspect ratio. key() includes both bounds, so results for different bounds are cached apart.
 */
package com.daimajia.slider.library.Tricks;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class MaxRatioTransform implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public MaxRatioTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight;

        // For example, 1000x500 with bounds 400x400 becomes 400x200. Square and portrait images
        // take the else branch and are fitted by height. Smaller images are scaled up too.
        if(source.getWidth() > source.getHeight()){
            targetWidth = this.maxWidth;
            targetHeight = (int)(targetWidth * ((double)source.getHeight()/source.getWidth()));
        }
        else {
            targetHeight = this.maxHeight;
            targetWidth = (int)(targetHeight * ((double)source.getWidth() / source.getHeight()));
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // Picasso expects the input to be recycled whenever a new bitmap is returned.
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }
}
