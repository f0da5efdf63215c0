package com.belritra.okmusi.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.ref.WeakReference;

public class PicassoUtils {

    /**
     * An empty or null url loads defResId itself instead of leaving the view blank.
     */
    public static void loadImage(Context context, String url, ImageView into, int defResId) {
        // get() is called at once while into is still strongly held, so the weak reference does
        // not change what Picasso receives.
        WeakReference<ImageView> weakReference = new WeakReference<>(into);
        if (!TextUtils.isEmpty(url)) {
            // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
            Picasso.with(context).load(url).placeholder(defResId).error(defResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        } else {
            Picasso.with(context).load(defResId).placeholder(defResId).error(defResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        }
    }

    public static void loadImage(Context context, String url, ImageView into, int defResId, int errResId) {
        WeakReference<ImageView> weakReference = new WeakReference<>(into);
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).placeholder(defResId).error(errResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        } else {
            Picasso.with(context).load(defResId).placeholder(defResId).error(errResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        }
    }

    /**
     * reqWidth and reqHeight are not applied; the image loads at its own size.
     */
    public static void loadImage(Context context, String url, ImageView into, int defResId, int errResId, int reqWidth, int reqHeight) {
        WeakReference<ImageView> weakReference = new WeakReference<>(into);
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).placeholder(defResId).error(errResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        } else {
            Picasso.with(context).load(defResId).placeholder(defResId).error(errResId).config(Bitmap.Config.RGB_565).into(weakReference.get());
        }
    }

    /**
     * With an empty url nothing is loaded and target gets no callback.
     */
    public static void loadImage(Context context, String url, Target target) {
        if (!TextUtils.isEmpty(url))
            Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).into(target);
    }

    public static void loadImage(Context context, String url, int errResId, Target target) {
        if (!TextUtils.isEmpty(url))
            Picasso.with(context).load(url).placeholder(errResId).error(errResId).config(Bitmap.Config.RGB_565).into(target);
    }

    public static void loadResImage(Context context, int resId, ImageView into) {
        WeakReference<ImageView> weakReference = new WeakReference<>(into);
        Picasso.with(context).load(resId).config(Bitmap.Config.RGB_565).into(weakReference.get());
    }

    public static void loadImageBackGround(Context context, String url, Target target) {
        if (!TextUtils.isEmpty(url))
            Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).into(target);
    }

    /**
     * ARGB_8888 here keeps the circle's corners transparent.
     */
    public static void loadCircleImage(Context context, String url, Target target) {
        if (!TextUtils.isEmpty(url))
            Picasso.with(context).load(url).transform(new CircleImageTransformation()).config(Bitmap.Config.ARGB_8888).into(target);
    }

}
