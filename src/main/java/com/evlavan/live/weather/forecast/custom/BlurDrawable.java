package com.evlavan.live.weather.forecast.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a blurred copy of a bitmap: the bitmap is scaled down by the radius and drawn back up with
 * filtering. The copy replaces what is under it (SRC), so drawing onto the source bitmap itself
 * keeps its alpha.
 */
public class BlurDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius = 1f;

    public BlurDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setRadius(float radius) {
        this.radius = Math.max(1f, radius);
        invalidateSelf();
    }

    /**
     * A drawable without an intrinsic size (a GradientDrawable, for instance) is drawn on 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = Math.max(1, Math.round(bitmap.getWidth() / radius));
        int height = Math.max(1, Math.round(bitmap.getHeight() / radius));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Rect bounds = getBounds().isEmpty() ? new Rect(0, 0, canvas.getWidth(), canvas.getHeight()) : getBounds();
        canvas.drawBitmap(small, null, bounds, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
