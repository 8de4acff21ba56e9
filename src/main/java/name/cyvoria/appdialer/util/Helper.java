/*
 * Small helpers: a tablet flag read from resources, a random id, trimming and highlighting of a
 * match in text, an API-level check and a check for Chinese as the additional language.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import java.util.Locale;
import java.util.Random;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.settings.Settings;

/**
 * Just helpers that don't fit anywhere else
 */
public class Helper {

    /**
     * A missing resource counts as not a tablet.
     */
    public static boolean isTablet() {
        boolean val = false;
        try {
            val = AppDialerApp.getInstance().getResources().getBoolean(R.bool.is_tablet);
        } catch (Resources.NotFoundException ignore) {
        }
        return val;
    }

    /**
     * The millisecond time truncated to int, plus a random int. The sum wraps on overflow and can
     * be negative.
     */
    public static int generateId() {
        int id = (int) System.currentTimeMillis();
        return id + new Random().nextInt();
    }

    /**
     * With end 0 the text is returned unhighlighted. Otherwise the text is cut so the match begins
     * near the front. If fewer than 10 characters follow start, some text before the match is kept
     * instead.
     */
    public static SpannableString applyHighlight(String bigstring, int start, int end, int backgroundColor) {
        SpannableString highlighted;

        int totalLength = bigstring.length();

        if (end == 0) { // For no matches just return string without matching
            highlighted = new SpannableString(bigstring);
        } else {

            int targetLength = 10;
            int adjustedStart;

            // Example: length 20, start 15, end 18 gives 10 - 5 = 5 and adjustedStart 10. The text
            // from index 5 is kept and the span becomes 10..13, the same characters as 15..18
            // before the cut.
            int adjustNeeded = (targetLength - (totalLength - start));

            if (adjustNeeded > 0) {
                if (start - adjustNeeded > 0) {
                    adjustedStart = start - adjustNeeded;
                } else {
                    adjustedStart = 0;
                }

                if (adjustedStart > 0) {
                    bigstring = bigstring.substring(start - adjustedStart);
                    end = end - start + adjustedStart;
                    start = adjustedStart;
                }
            } else {
                // Example: length 30, start 5, end 8 gives adjustNeeded -15. The text from index 5
                // is kept and the span becomes 0..3.
                bigstring = bigstring.substring(start);
                end -= start;
                start = 0;
            }

            highlighted = new SpannableString(bigstring);

            // Compared against the length before trimming.
            if (end <= totalLength) {
                highlighted.setSpan(new BackgroundColorSpan(backgroundColor), start, end, 0);
            }
        }

        return highlighted;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Compares the stored additional language with the code "zh".
     */
    public static boolean isChineseLocale(Context ctx) {
        String locale = Settings.getAdditionalLanguage(ctx);
        return (Locale.CHINESE.getLanguage().equals(locale));
    }
}
