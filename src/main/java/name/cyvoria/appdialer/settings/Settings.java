/*
 * Static accessors over the app's default shared preferences for notifications, the widget,
 * contact search, keyboard layout, additional language and icon pack. Most reads just return a
 * fixed default when nothing is stored. The keyboard and language getters instead pick a value on
 * first read and write it back, so later reads see a fixed choice. Changing the notifications
 * setting through this class also starts a notification refresh.
 */
package name.cyvoria.appdialer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import name.cyvoria.appdialer.notifications.NotificationService;
import name.cyvoria.appdialer.util.Counter;

/**
 * Helper class for accessing preferences
 */
public class Settings {

    public final static String KEYBOARD_QWERTY = "qwerty";
    public final static String KEYBOARD_NUMPAD = "numpad";

    /**
     * Two-letter language codes that count as an additional language. Both iw and he are listed
     * because Java's Locale can report Hebrew as iw.
     */
    public final static List SUPPORTED_LANGUAGES = Arrays.asList("ru", "uk", "he", "iw", "fa", "zh", "ar", "el");

    public static boolean isNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_notifications", true);
    }

    public static boolean isLastUsedAppsShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_widget_show_last_used_apps", true);
    }

    public static boolean isContactSearchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_key_contact_search", true);
    }

    public static String getKeyboard(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String keyboard = prefs.getString("pref_key_keyboard", null);
        // With no stored layout, a start count above 2 gives numpad and anything lower gives
        // qwerty: a count of 3 gives numpad, 2 gives qwerty. The pick is saved, so it no longer
        // changes as the count grows.
        if (keyboard == null) {
            if (Counter.getCount(context, "key-start-count") > 2) {
                keyboard = KEYBOARD_NUMPAD;
            } else {
                keyboard = KEYBOARD_QWERTY;
            }
            prefs.edit().putString("pref_key_keyboard", keyboard).apply();
        }
        return keyboard;
    }

    public static void setKeyboard(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putString("pref_key_keyboard", value).apply();
    }

    public static String getAdditionalLanguage(Context context) {
        String result = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_additional_lang", null);
        // Detection runs only while nothing is stored, because detectAdditionalLanguage saves its
        // answer, including none.
        if (result == null) {
            result = detectAdditionalLanguage(context);
        }
        return result;
    }

    public static String detectAdditionalLanguage(Context context) {
        String result;
        String lang = Locale.getDefault().getLanguage();
        if (SUPPORTED_LANGUAGES.contains(lang)) {
            // Folds iw into he so Hebrew is stored as one value. A default locale of fr is not in
            // the list, so it stores none.
            if ("iw".equals(lang)) {
                lang = "he";
            }
            result = lang;
        } else {
            result = "none";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_additional_lang", result).apply();
        return result;
    }

    public static void setIconPack(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putString("pref_key_icon_pack_package", value).apply();
    }

    public static String getIconPack(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).
                getString("pref_key_icon_pack_package", "default_icon_pack");
    }

    public static void setNotificationsEnabled(Context context, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).
                edit().putBoolean("pref_key_notifications", value).apply();
        // The refresh starts after the write, so it already reads the new value.
        NotificationService.startRefresh(context);
    }
}
