/*
 * Settings screen that puts SettingsFragment in the content area and closes when the action bar's
 * home button is pressed. While the screen exists it listens to the default preferences and starts
 * a notification refresh when the notifications toggle changes. Opening it also starts the billing
 * service for users who are not pro.
 */
package name.cyvoria.appdialer.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.iab.IabService;
import name.cyvoria.appdialer.iab.ProHelper;
import name.cyvoria.appdialer.notifications.NotificationService;
import name.cyvoria.appdialer.ui.ThemeHelper;

public class SettingsActivity extends Activity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window being created.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        if (!ProHelper.isPro(this)) {
            startService(new Intent(this, IabService.class));
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered here and removed in onDestroy, so changes are heard for the activity's whole
        // lifetime.
        preferences.registerOnSharedPreferenceChangeListener(this);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.title_activity_settings);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home only finishes this screen and goes back to whatever opened it.
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only the notifications key matters here; every other change is ignored.
        if ("pref_key_notifications".equals(key)) {
            NotificationService.startRefresh(this);
        }
    }

}
