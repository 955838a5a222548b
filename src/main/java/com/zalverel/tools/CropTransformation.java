/*
 * Glide transformation that scales the source bitmap uniformly until it covers a fixed width x
 * height box. It then draws the scaled bitmap into a bitmap of exactly that size, taken from the
 * pool or newly created, so whatever overflows the box is clipped.
 */
package com.zalverel.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Scales a bitmap to fill width x height and cuts off what overflows, keeping the top or the
 * middle of the picture.
 */
public class CropTransformation extends BitmapTransformation {

    public enum CropType {
        TOP,
        CENTER
    }

    private final int width;
    private final int height;
    private final CropType cropType;

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        super(context);
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        // The output size is the constructor's width and height, not outWidth and outHeight; a
        // recycled bitmap from Glide's pool is tried first.
        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        // The larger ratio makes the image cover both dimensions. Example: 400x200 into 100x100
        // gives max(0.25, 0.5) = 0.5, so the image becomes 200x100 with left = (100 - 200) / 2 =
        // -50 and top 0, since the heights match.
        float scale = Math.max((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        float scaledWidth = scale * toTransform.getWidth();
        float scaledHeight = scale * toTransform.getHeight();
        float left = (width - scaledWidth) / 2;
        // TOP pins the image's top edge to the box; CENTER splits the vertical overflow equally
        // above and below.
        float top = cropType == CropType.TOP ? 0 : (height - scaledHeight) / 2;
        // Copies the source's alpha setting onto the result before drawing.
        TransformationUtils.setAlpha(toTransform, result);
        new Canvas(result).drawBitmap(toTransform, null,
                new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(TransformationUtils.PAINT_FLAGS));
        return result;
    }

    @Override
    public String getId() {
        // Glide keys cached results on this id, so it includes every parameter that changes the
        // output.
        return "CropTransformation(width=" + width + ", height=" + height + ", cropType=" + cropType + ")";
    }
}
