/*
 * Builds the settings screen from R.xml.preferences and routes clicks on its action entries to
 * their helpers. Value changes are handled only while the fragment is resumed, because the change
 * listener is registered in onResume and removed in onPause. Each handled change either sets a
 * result code on the hosting activity, restarts the engine, or both, and the notification setting
 * is only tracked.
 */
package name.cyvoria.appdialer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.iab.ProHelper;
import name.cyvoria.appdialer.util.Feedback;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.ShareHelper;

/**
 * The preferences Settings reads, and the actions offered beside them. The dialer takes up a new
 * theme (result 1) or keyboard or additional language (result 2) on return; search settings
 * restart the engine.
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Codes seen by the activity that started Settings; a later change overwrites an earlier one,
     * so a theme change followed by a keyboard change returns 2.
     */
    public static final int RESULT_THEME_CHANGED = 1;
    public static final int RESULT_KEYBOARD_CHANGED = 2;

    /**
     * Entries that trigger an action instead of storing a value; each must exist in
     * R.xml.preferences, since onCreate calls setOnPreferenceClickListener on findPreference
     * without a null check.
     */
    private static final String[] ACTION_KEYS = {"pref_key_icon_pack", "pref_key_feedback",
            "pref_key_share_app", "pref_key_share_stats", "pref_key_unlock_pro"};

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version string.
            return "";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        for (String key : ACTION_KEYS) {
            findPreference(key).setOnPreferenceClickListener(this);
        }
        findPreference("pref_key_version").setSummary(getVersionName(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume pairs with the removal in onPause, so changes made while paused
        // produce no result code or restart.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause so no change reaches this fragment once it is pausing.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        switch (key) {
            case "pref_key_theme":
                getActivity().setResult(RESULT_THEME_CHANGED);
                break;
            case "pref_key_keyboard":
            // The keyboard and the additional language share one result code and, unlike the
            // theme, also restart the engine at once.
            case "pref_key_additional_lang":
                getActivity().setResult(RESULT_KEYBOARD_CHANGED);
                AppDialerApp.getEngine().restart();
                break;
            case "pref_key_contact_search":
                AppDialerApp.getEngine().restart();
                break;
            case "pref_key_notifications":
                // getBoolean defaults to true, so a missing value is tracked as on.
                Analytics.trackQuickLaunchPanelSetting(preferences.getBoolean(key, true));
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "pref_key_icon_pack":
                IconPackHelper.showIconPackChooser(getActivity());
                break;
            case "pref_key_feedback":
                Feedback.sendFeedback(getActivity());
                break;
            case "pref_key_share_app":
                new ShareHelper(getActivity()).shareApp();
                break;
            case "pref_key_share_stats":
                new ShareHelper(getActivity()).shareStats();
                break;
            case "pref_key_unlock_pro":
                ProHelper.purchase(getActivity());
                break;
        }
        // Returning true marks the click as handled by this listener.
        return true;
    }
}
