/*
 * Wraps Glide so every view load uses the same options: a placeholder that doubles as the error
 * image, and disk caching of both source and transformed results. loadImage is the core; the
 * banner and cover loaders only forward to it, while the resize and notification loaders build
 * their own options. The two toRoundBitmap overloads work without Glide on a bitmap already in
 * memory and return a new ARGB_8888 bitmap, leaving the input untouched.
 */
package com.belritra.okmusi.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.NotificationTarget;

/**
 * Image loading through Glide, and the round cuts of bitmaps used by notifications.
 */
public class ImageUtils {

    /**
     * Loads url into the view, cropped to fill it (centerCrop) and to a circle (circleCrop) as
     * asked; res shows while loading and when the load fails.
     */
    public static void loadImage(Context context, String url, boolean centerCrop, boolean circleCrop, ImageView imageView, int res) {
        // DiskCacheStrategy.ALL keeps both the downloaded data and the transformed result, so the
        // same url loaded with other crop options reuses the download.
        RequestOptions options = new RequestOptions().placeholder(res).error(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        if (centerCrop) {
            options = options.centerCrop();
        }
        if (circleCrop) {
            options = options.circleCrop();
        }
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    /**
     * Forwards unchanged to loadImage, as does loadLibraryBanners.
     */
    public static void loadLibraryBanner(Context context, String url, boolean centerCrop, boolean circleCrop, ImageView imageView, int res) {
        loadImage(context, url, centerCrop, circleCrop, imageView, res);
    }

    public static void loadLibraryBanners(Context context, String url, boolean centerCrop, boolean circleCrop, ImageView imageView, int res) {
        loadImage(context, url, centerCrop, circleCrop, imageView, res);
    }

    /**
     * Loads a cover: an image URL, or a frame of a local video file.
     */
    public static void loadVideoCover(Context context, String url, ImageView imageView, boolean circleCrop, int res) {
        // Always center-crops; only the circle cut is left to the caller.
        loadImage(context, url, true, circleCrop, imageView, res);
    }

    /**
     * Loads url scaled down to width x height pixels.
     */
    public static void loadResizeImage(Context context, String url, ImageView imageView, int res, int width, int height) {
        RequestOptions options = new RequestOptions().placeholder(res).error(res)
                .override(width, height).diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void loadNotificationImage(Context context, String url, NotificationTarget target, int res) {
        RequestOptions options = new RequestOptions().placeholder(res).error(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // With the application context the request is tied to no screen, so closing one does not
        // cancel a notification image. asBitmap is needed because NotificationTarget takes a
        // Bitmap.
        Glide.with(context.getApplicationContext()).asBitmap().load(url).apply(options).into(target);
    }

    /**
     * The largest centred circle of the bitmap.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Side of the square output: for example, a 200 x 100 bitmap gives a size of 100.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Shifts the source so its centre lands under the circle: for 200 x 100 the shift is (-50,
        // 0), so source columns 50 to 149 fill the circle.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }

    /**
     * The bitmap with its corners rounded by radius pixels; color paints the corner mask.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap, int color, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap only where the mask has alpha, so the corners become transparent
        // and the mask's own colour never shows. A translucent color fades the whole image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
