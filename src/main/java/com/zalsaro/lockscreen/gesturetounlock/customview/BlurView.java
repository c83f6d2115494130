/*
 * Renders a frosted copy of another view. Each draw shrinks the source view by DOWNSAMPLE into a
 * reused offscreen bitmap, box-blurs that bitmap in place with a radius scaled down by the same
 * factor, stretches it back over this view with bitmap filtering, and paints the overlay colour on
 * top. The offscreen bitmap and its canvas are kept between draws and are rebuilt only when the
 * source's downsampled size changes. Until setBlurredView is called only the overlay colour is
 * drawn, and since the blur is redone in every onDraw the copy only changes when this view is
 * invalidated.
 */
package com.zalsaro.lockscreen.gesturetounlock.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a blurred copy of another view (the wallpaper) with an overlay colour over it. The copy is
 * taken at a quarter of the size and box-blurred, then stretched over this view.
 */
public class BlurView extends View {

    /**
     * Shrink factor for both the offscreen copy and the blur radius: a 1080 x 1920 source becomes
     * a 270 x 480 bitmap.
     */
    private static final int DOWNSAMPLE = 4;

    private View mBlurredView;
    /**
     * In full-size pixels; with DOWNSAMPLE 4 it becomes 15 / 4 = 3 in the small bitmap, so each
     * output pixel averages 7 samples per pass.
     */
    private int mBlurRadius = 15;
    private int mOverlayColor = Color.TRANSPARENT;
    /**
     * Reused across draws; mBitmapCanvas always draws into this bitmap and is replaced together
     * with it.
     */
    private Bitmap mBitmap;
    private Canvas mBitmapCanvas;
    /**
     * Filtering smooths the quarter-size bitmap when it is stretched back up in onDraw.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mDest = new Rect();

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
    }

    /**
     * Radius in pixels of the full-size view.
     */
    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A source that has not been laid out yet has zero size and is skipped, leaving only the
        // overlay colour.
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            // Math.max keeps the bitmap at least 1 pixel on each side: a source 3 pixels wide
            // gives 3 / 4 = 0, raised to 1.
            int width = Math.max(1, mBlurredView.getWidth() / DOWNSAMPLE);
            int height = Math.max(1, mBlurredView.getHeight() / DOWNSAMPLE);
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mBitmapCanvas = new Canvas(mBitmap);
            }
            // Clears the previous frame, so transparent parts of the source do not keep old
            // pixels.
            mBitmap.eraseColor(Color.TRANSPARENT);
            // save and restore confine the shrinking scale to this draw; without restore the scale
            // would compound on the shared canvas every frame.
            mBitmapCanvas.save();
            mBitmapCanvas.scale((float) width / mBlurredView.getWidth(), (float) height / mBlurredView.getHeight());
            mBlurredView.draw(mBitmapCanvas);
            mBitmapCanvas.restore();
            // The radius is shrunk with the bitmap and kept at least 1: a radius of 3 gives 3 / 4
            // = 0, raised to 1.
            blur(mBitmap, Math.max(1, mBlurRadius / DOWNSAMPLE));
            mDest.set(0, 0, getWidth(), getHeight());
            // A null source rect means the whole bitmap, stretched to this view's bounds, which
            // need not match the source's size.
            canvas.drawBitmap(mBitmap, null, mDest, mPaint);
        }
        // Drawn even when there is no source; the default transparent colour adds nothing.
        canvas.drawColor(mOverlayColor);
    }

    /**
     * Box blur, one pass along the rows and one down the columns: each pixel becomes the mean of
     * the 2 * radius + 1 pixels around it, clamped at the edges.
     */
    private static void blur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // The first pass runs along rows (pixels 1 apart, rows width apart) into pass; the second
        // swaps those roles to run down columns and writes back into pixels.
        boxPass(pixels, pass, width, height, 1, width, radius);
        boxPass(pass, pixels, height, width, width, 1, radius);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * One-dimensional box filter: line l starts at l * lineStep and its i-th pixel sits at start +
     * i * step, so one loop serves both rows and columns. Indices past either end are clamped, so
     * with radius 1 the first pixel of a line averages pixels 0, 0 and 1. The cost is length *
     * lines * (2 * radius + 1).
     */
    private static void boxPass(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        int count = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int pixel = in[start + Math.min(length - 1, Math.max(0, i + k)) * step];
                    // >>> keeps alpha unsigned; >> 24 would sign-extend opaque pixels to a
                    // negative value.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                // Integer division truncates each mean, and the channels are averaged separately,
                // not weighted by alpha.
                out[start + i * step] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
    }
}
