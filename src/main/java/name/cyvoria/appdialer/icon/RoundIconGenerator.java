/*
 * Draws a letter avatar: a filled circle whose color is picked from a resource array by the text's
 * hash, outlined in a second color, with up to two leading characters centred inside in the icon
 * typeface.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.text.TextUtils;

import name.cyvoria.appdialer.R.array;
import name.cyvoria.appdialer.ui.FontManager;

public class RoundIconGenerator {
    private final FontManager fontManager = FontManager.getInstance();
    private final int[] colors;

    public RoundIconGenerator(Context context) {
        // Must be non-empty, or the modulo in createIcon divides by zero.
        this.colors = context.getResources().getIntArray(array.round_icons);
    }

    public final Bitmap createIcon(String text, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Equal texts always get the same color. Example: "ab" hashes to 3105, so with eight
        // colors it gets index 3105 % 8 = 1.
        int colorIndex = Math.abs(text.hashCode()) % this.colors.length;
        int color = this.colors[colorIndex];
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // setColor replaces alpha as well, so opacity is set after it.
        paint.setAlpha(255);
        paint.setStyle(Style.FILL);
        // Example: size 90 gives stroke 3 and radius 42, which keeps the outline inside the
        // bitmap.
        int strokeWidth = size / 30;
        paint.setStrokeWidth(strokeWidth);
        int center = size / 2;
        canvas.drawCircle(center, center, size / 2 - strokeWidth, paint);
        paint.setColor(16777215);
        paint.setAlpha(255);
        paint.setStyle(Style.STROKE);
        canvas.drawCircle(center, center, size / 2 - strokeWidth, paint);
        paint = new Paint();
        paint.setColor(16777215);
        paint.setAlpha(255);
        float textSize = center;
        paint.setTypeface(this.fontManager.getIconTypeface());
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setTextAlign(Align.CENTER);
        // up to two leading characters, or a smiley when there is no text
        if (!TextUtils.isEmpty(text)) {
            text = text.substring(0, text.length() >= 2 ? 2 : 1);
        } else {
            text = ":)";
        }

        float centerY = center;
        // Example: size 90 gives text size 45 and baseline (22.5 + 45) × 0.9 = 60.75 px.
        canvas.drawText(text, center, (float) ((textSize / 2.0F + centerY) * 0.9D), paint);
        return bitmap;
    }
}
