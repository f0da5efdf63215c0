/*
 * Glide bitmap transformation that redraws the image with rounded corners at its own size. The
 * radius is kept in dp for cache identity and converted once to pixels for drawing. equals,
 * hashCode and updateDiskCacheKey all rest on that dp value, so Glide reuses cached results only
 * for the same radius.
 */
package com.belritra.okmusi.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a bitmap; the radius is given in dp.
 */
public class RoundTransformation extends BitmapTransformation {

    private static final String ID = "com.belritra.okmusi.glide.RoundTransformation";

    private final int radiusDp;

    private final float radius;

    public RoundTransformation(int radiusDp) {
        this.radiusDp = radiusDp;
        // Uses the system display density: for example, 8 dp at density 3.0 gives 24 pixels.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radiusDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored, so the result keeps the source size.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Lets the corners outside the rounded rectangle stay transparent.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, a radius of 8 hashes ID followed by "8". If the drawing ever changes
        // without a new ID, stale disk cache entries would still be served.
        messageDigest.update((ID + radiusDp).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundTransformation && ((RoundTransformation) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusDp;
    }
}
