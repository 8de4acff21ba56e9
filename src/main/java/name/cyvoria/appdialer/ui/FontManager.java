package name.cyvoria.appdialer.ui;

import android.app.Application;
import android.graphics.Typeface;

/**
 * Holds the typefaces of the dialer, all from the system's own font families.
 */
public class FontManager {
    private static FontManager instance;

    private final Typeface typeface;
    private final Typeface textTypeface;
    private final Typeface iconTypeface;

    private FontManager() {
        typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        textTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        iconTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    public static void init(Application application) {
        instance = new FontManager();
    }

    public static FontManager getInstance() {
        return instance;
    }

    /** Key digits and labels. */
    public final Typeface getTypeface() {
        return typeface;
    }

    /** Result labels and descriptions. */
    public final Typeface getTextTypeface() {
        return textTypeface;
    }

    /** Letters drawn on generated round icons. */
    public final Typeface getIconTypeface() {
        return iconTypeface;
    }
}
