package com.belritra.okmusi.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleImageTransformation implements Transformation {

    private final static String KEY = "circleImageTransformation";

    @Override
    public Bitmap transform(Bitmap source) {
        // 获取裁剪正方形裁剪后的坐标和边长
        int length = Math.min(source.getWidth(), source.getHeight());
        // Offsets centre the square crop: a 200x100 bitmap gives length 100, x 50, y 0.
        int x = (source.getWidth() - length) / 2;
        int y = (source.getHeight() - length) / 2;
        Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifting the shader by -x,-y makes the centred square start at the result's origin.
        matrix.setTranslate(-x, -y);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The result keeps the source's config, so the circle's corners are only transparent if
        // that config has alpha.
        Bitmap result = Bitmap.createBitmap(length, length, source.getConfig());
        Canvas canvas = new Canvas(result);
        RectF rect = new RectF(0, 0, length, length);
        canvas.drawOval(rect, paint);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // A fixed key means every instance shares one cache entry for the same image.
        return KEY;
    }
}
