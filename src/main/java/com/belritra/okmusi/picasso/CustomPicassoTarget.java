package com.belritra.okmusi.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Adapts Picasso's Target by adding the requested url to each callback, so one callback can serve
 * many loads.
 */
public class CustomPicassoTarget implements Target {
    /**
     * Set once in the constructor and passed back unchanged in every callback.
     */
    private String url;

    public CustomPicassoTarget(String url, TargetCallback targetCallback) {
        this.url = url;
        this.targetCallback = targetCallback;
    }

    private TargetCallback targetCallback;

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // A null callback is allowed; events are then dropped.
        if (targetCallback != null) {
            targetCallback.onBitmapLoaded(url, bitmap, from);
        }
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (targetCallback != null) {
            targetCallback.onBitmapFailed(url, errorDrawable);
        }

    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (targetCallback != null) {
            targetCallback.onPrepareLoad(url, placeHolderDrawable);
        }

    }

    /**
     * Each method mirrors a Target method with the url in front.
     */
    public interface TargetCallback {

        void onBitmapLoaded(String url, Bitmap bitmap, Picasso.LoadedFrom from);

        void onBitmapFailed(String url, Drawable errorDrawable);

        /**
         * Will be called right before a request to submit an image is sent to Picasso.
         * The placeholder drawable is the drawable which is set as the image by Picasso
         * just before loading the actual image from the network or disk.
         *
         * @param placeHolderDrawable
         */
        void onPrepareLoad(String url, Drawable placeHolderDrawable);
    }
}
