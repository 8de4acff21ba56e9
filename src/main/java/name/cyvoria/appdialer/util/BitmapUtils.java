/*
 * Turns drawables into bitmaps and derives new bitmaps from them: a circular crop, a mostly
 * desaturated copy and a downscaled copy. New bitmaps are ARGB_8888. drawableToBitmap and
 * scaleToFit can instead return an existing bitmap.
 */
package name.cyvoria.appdialer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap manipulation
 */
public class BitmapUtils {
    /**
     * A BitmapDrawable yields its own bitmap. Other drawables are drawn at their intrinsic size,
     * and a non-positive dimension, such as -1 for a drawable with no intrinsic size, becomes 1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(w > 0 ? w : 1, h > 0 ? h : 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the centred square of the source inside a circle on a transparent background. The
     * source is recycled, so callers must not use it afterwards.
     */
    public static Bitmap cropToCircle(Bitmap source) {
        Bitmap bitmap;
        Rect outputRect;
        Rect cropRect;
        int srcW, srcH;
        int dstW, dstH;
        srcW = source.getWidth();
        srcH = source.getHeight();

        if (srcW == srcH) {
            outputRect = new Rect(0, 0, srcW, srcH);
            cropRect = new Rect(outputRect);
        } else {
            // The crop is the area read from the source. E.g. 100x60: side 60, center (50,30),
            // read 20..80 x 0..60.
            dstW = Math.min(srcW, srcH);
            dstH = dstW;

            int cx = srcW / 2;
            int cy = srcH / 2;

            int l = cx - dstW / 2;
            int r = cx + dstW / 2;
            int t = cy - dstH / 2;
            int b = cy + dstH / 2;
            outputRect = new Rect(0, 0, dstW, dstH);
            cropRect = new Rect(l, t, r, b);
        }

        bitmap = Bitmap.createBitmap(outputRect.width(), outputRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        RectF rect = new RectF(outputRect);

        paint.setAntiAlias(true);
        // Clears to fully transparent. The oval's colour does not matter, because only its
        // coverage is used as a mask.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rect, paint);

        // SRC_IN keeps source pixels only where the oval was drawn, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, cropRect, outputRect, paint);

        source.recycle();
        return bitmap;
    }

    /**
     * Saturation 0.2 keeps a fifth of the colour rather than going fully grey. The input bitmap is
     * neither changed nor recycled.
     */
    public static Bitmap toGrayscale(Bitmap in) {
        Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(out);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.2f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(in, 0, 0, p);
        return out;
    }

    /**
     * The smaller ratio keeps the aspect ratio. For example, 200x100 into 100x100 gives min(0.5,
     * 1.0) = 0.5, so the result is 100x50. When scale is at least 1 the original object is
     * returned unchanged, so images are never enlarged.
     */
    public static Bitmap scaleToFit(Bitmap og, float maxWidth, float maxHeight) {
        float scale = Math.min(maxWidth / og.getWidth(), maxHeight / og.getHeight());

        return scale >= 1 ? og :
                Bitmap.createScaledBitmap(og, (int) (og.getWidth() * scale),
                        (int) (og.getHeight() * scale), true);
    }
}
