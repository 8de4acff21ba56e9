/*
 * Sets an activity's theme from the pref_key_theme preference. One map serves normal screens and
 * one serves screens without an action bar. The known names are light and warm; a missing
 * preference reads as light, and an unknown name falls back to the light style of the matching
 * map.
 */
package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import name.cyvoria.appdialer.R;

public class ThemeHelper {

    private static Map themes = new HashMap();
    private static Map fullscreenThemes = new HashMap();

    static {
        themes.put("light", R.style.AppDialerTheme);
        themes.put("warm", R.style.AppDialerTheme_Warm);
        fullscreenThemes.put("light", R.style.AppDialerTheme_NoActionBar);
        fullscreenThemes.put("warm", R.style.AppDialerTheme_Warm_NoActionBar);
    }

    public static void applyTheme(Context context) {
        Integer theme = (Integer) themes.get(getThemeName(context));
        context.setTheme(theme != null ? theme : R.style.AppDialerTheme);
    }

    public static void applyNoActionBarTheme(Context context) {
        Integer theme = (Integer) fullscreenThemes.get(getThemeName(context));
        context.setTheme(theme != null ? theme : R.style.AppDialerTheme_NoActionBar);
    }

    private static String getThemeName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_theme", "light");
    }

}
