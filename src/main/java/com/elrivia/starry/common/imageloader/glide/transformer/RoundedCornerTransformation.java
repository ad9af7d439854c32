/*
 * A Glide bitmap transformation that keeps the image size and clips it to a rounded rectangle
 * inset by margin. transform draws the source through a clamped shader onto a same-sized ARGB_8888
 * bitmap from the pool. getId folds radius and margin into the cache key, so results with
 * different shapes are cached separately.
 */
package com.elrivia.starry.common.imageloader.glide.transformer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds the image's corners with the given radius in pixels, after an inset of margin pixels on
 * every side; what lies outside the rounded rectangle is transparent.
 */
public class RoundedCornerTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;

    public RoundedCornerTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(result);
        // The shader is not translated, so image pixels stay in place and the margin strip is left
        // transparent. For example, with a 100x80 image and margin 5, the visible area spans 5 to
        // 95 across and 5 to 75 down.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        return "RoundedCornerTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
