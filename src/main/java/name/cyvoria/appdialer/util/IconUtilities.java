/*
 * Renders an app icon into a square bitmap of the app's icon size, optionally themed by an icon
 * pack's back, mask and overlay drawables and a scale factor. All drawing goes through one shared
 * static Canvas, so each call holds its lock. The size and paints are set up on the first call
 * from the context's resources. The icon is fitted and centered, scaled about the center, cut by
 * the mask, placed over the back drawable and covered by the overlay.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import name.cyvoria.appdialer.R;

public final class IconUtilities {
    /**
     * Output bitmap size in pixels, -1 until the first createIconBitmap call reads it from
     * resources.
     */
    public static int iconBitmapWidth = -1;
    public static int iconBitmapHeight = -1;
    private static final Paint blurPaint = new Paint();
    private static final Paint glowPaint = new Paint();
    private static final Paint shadowPaint = new Paint();
    private static final Paint disabledPaint = new Paint();
    private static final Rect oldBounds = new Rect();
    /**
     * One canvas reused for every icon; calls synchronize on it, and each call detaches it from
     * its bitmap before returning.
     */
    private static final Canvas canvas = new Canvas();
    private static int iconWidth = -1;
    private static int iconHeight = -1;
    static int[] indicatorColors;
    static int colorIndex;

    static {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
        indicatorColors = new int[]{
                0xffff0000, 0xff00ff00, 0xff0000ff
        };
        colorIndex = 0;
    }

    public static Bitmap createIconBitmap(Drawable icon, Context context, Drawable iconBack, Drawable iconMask, Drawable iconUpon, float scale) {
        Bitmap result;
        // Holding the canvas lock also serializes the one-time size and paint setup below.
        synchronized (canvas) {
            if (iconWidth == -1) {
                Resources resources = context.getResources();
                float density = resources.getDisplayMetrics().density;
                iconWidth = iconHeight = (int) resources.getDimension(R.dimen.app_icon_size);
                iconBitmapWidth = iconWidth;
                iconBitmapHeight = iconHeight;
                blurPaint.setMaskFilter(new BlurMaskFilter(density * 5.0F, BlurMaskFilter.Blur.NORMAL));
                glowPaint.setColor(-15616);
                shadowPaint.setColor(-29184);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.2F);
                disabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
                disabledPaint.setAlpha(136);
            }
            int sWidth = iconWidth;
            int sHeight = iconHeight;
            // A PaintDrawable has no natural size, so it is given the target size. A
            // BitmapDrawable without density info is matched to the screen density, so its
            // intrinsic size is in screen pixels.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(sWidth);
                painter.setIntrinsicHeight(sHeight);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int width = sWidth;
            int height = sHeight;
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            // Keeps the aspect ratio inside the square. Example: a 200x100 source in a 48-pixel
            // square has ratio 2, so it is drawn 48x24 at x 0, y 12. Without a positive intrinsic
            // size, the icon fills the square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }
            int bw = iconBitmapWidth;
            int bh = iconBitmapHeight;
            Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            Canvas canvas = IconUtilities.canvas;
            canvas.setBitmap(bitmap);
            int x = (bw - width) / 2;
            int y = (bh - height) / 2;
            // The icon's bounds are changed for drawing and restored at the end, so the caller's
            // drawable keeps its own layout.
            oldBounds.set(icon.getBounds());
            icon.setBounds(x, y, x + width, y + height);
            canvas.save();
            // Scales about the bitmap center: 1 keeps the size, and 0.8 shrinks the icon to 80
            // percent.
            canvas.scale(scale, scale, bw / 2, bh / 2);
            icon.draw(canvas);
            canvas.restore();
            // DST_OUT erases icon pixels wherever the mask is opaque. The mask must be a
            // BitmapDrawable for this cast, and it takes the icon's bounds.
            if (iconMask != null) {
                iconMask.setBounds(icon.getBounds());
                BitmapDrawable bitmapDrawable = (BitmapDrawable) iconMask;
                Paint maskPaint = bitmapDrawable.getPaint();
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                iconMask.draw(canvas);
            }
            result = bitmap;
            // With a back drawable, a second bitmap is drawn: the back first, then the masked icon
            // on top.
            if (iconBack != null) {
                canvas.setBitmap(null);
                result = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(result);
                iconBack.setBounds(icon.getBounds());
                iconBack.draw(canvas);
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            // The overlay is drawn last, onto whichever bitmap is the result.
            if (iconUpon != null) iconUpon.draw(canvas);
            icon.setBounds(oldBounds);
            // Detaches the result, so the shared canvas keeps no reference to it.
            canvas.setBitmap(null);
            return result;
        }
    }
}
