/*
 * Drives the dialer's settings screen end to end under Robolectric. A test starts the dialer
 * through TestWorld and opens the settings with a long press, and choose changes one preference
 * through the screen's list and dialog. backToDialer then hands the screen's result code back to
 * the dialer, and the test checks the keys and search results that follow. Each visit must call
 * openSettings, choose and backToDialer in that order, because backToDialer reads the result code
 * that choose left on that settings activity. The engine made in setUp is shared by all three and
 * is awaited after each return.
 */
package name.cyvoria.appdialer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Made fresh by setUp before each test; backToDialer waits on it after the dialer takes a
     * result.
     */
    private Engine engine;
    /**
     * The helpers call dialer.get() each time, so they reach the new activity once a theme change
     * has recreated the dialer (checked before the second visit in
     * resultTellsTheDialerWhatChanged).
     */
    private ActivityController<AppDialer> dialer;

    @Before
    public void setUp() {
        engine = TestWorld.setUp();
    }

    @Test
    public void longPressOnClearOpensSettingsWhereTheNumpadIsPicked() {
        dialer = TestWorld.startDialer();
        // The starting keyboard has a key tagged Q; after the numpad is chosen it is gone.
        assertNotNull(dialer.get().findViewById(R.id.dialer).findViewWithTag("Q"));
        SettingsActivity settings = openSettings();
        ActionBar bar = settings.getActionBar();
        assertEquals(settings.getString(R.string.title_activity_settings), bar.getTitle());
        // The up arrow is shown, which is the button backToDialer imitates through
        // android.R.id.home.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        choose(settings, "pref_key_keyboard", 1);
        backToDialer(settings);

        View keys = dialer.get().findViewById(R.id.dialer);
        assertNull(keys.findViewWithTag("Q"));
        // On a phone keypad 6-2-7 spells "Map" (M=6, A=2, P=7), so numpad digits reach Google
        // Maps.
        TestWorld.press(dialer.get(), "6", "2", "7");
        assertTrue(TestWorld.resultLabels(dialer.get()).contains("Google Maps"));
    }

    @Test
    public void resultTellsTheDialerWhatChanged() {
        dialer = TestWorld.startDialer();
        AppDialer first = dialer.get();
        SettingsActivity settings = openSettings();
        choose(settings, "pref_key_theme", 0);
        // Index 0 leaves the result at RESULT_CANCELED (0); index 1 ("warm", as checked two lines
        // down) sets code 1.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        choose(settings, "pref_key_theme", 1);
        assertEquals(1, shadowOf(settings).getResultCode());
        assertEquals("warm", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_key_theme", null));
        backToDialer(settings);
        assertNotSame(first, dialer.get());

        settings = openSettings();
        choose(settings, "pref_key_additional_lang", 1);
        // The language change reports code 2, unlike the theme's 1; the keyboard change below
        // reports 2 as well.
        assertEquals(2, shadowOf(settings).getResultCode());
        backToDialer(settings);
        View q = dialer.get().findViewById(R.id.dialer).findViewWithTag("Q");
        // The added language at index 1 puts its letter beside Q on the same key.
        assertEquals("QЙ", ((TextView) q.findViewById(R.id.key_label)).getText().toString());

        settings = openSettings();
        choose(settings, "pref_key_keyboard", 1);
        assertEquals(2, shadowOf(settings).getResultCode());
        assertEquals(Settings.KEYBOARD_NUMPAD, Settings.getKeyboard(settings));
    }

    @Test
    public void contactSearchOffRestartsTheEngineWithoutContacts() {
        Settings.setKeyboard(TestWorld.context(), Settings.KEYBOARD_NUMPAD);
        // Done before the dialer starts, so its first search already runs on numpad digits against
        // the restarted engine.
        engine.restart();
        engine.awaitLaunch();
        dialer = TestWorld.startDialer();
        // 2-6-6-2 spells "Anna" on the keypad.
        TestWorld.press(dialer.get(), "2", "6", "6", "2");
        assertTrue(TestWorld.resultLabels(dialer.get()).contains("Anna Smith"));

        SettingsActivity settings = openSettings();
        // A negative index only taps the row and opens no dialog; for this key the tap turns
        // contact search off, as the next line checks.
        choose(settings, "pref_key_contact_search", -1);
        assertFalse(Settings.isContactSearchEnabled(settings));
        backToDialer(settings);

        TestWorld.press(dialer.get(), "2", "6", "6", "2");
        assertFalse(TestWorld.resultLabels(dialer.get()).contains("Anna Smith"));
    }

    /**
     * Falls back to the key labelled key_more when the layout has no clear button. The long press
     * must report itself handled, and the intent the dialer started for a result becomes the
     * settings activity, which is fully set up. The dialer activity stays as it is.
     */
    private SettingsActivity openSettings() {
        AppDialer activity = dialer.get();
        View clear = activity.findViewById(R.id.btn_clear);
        if (clear == null) {
            clear = findByText(activity.findViewById(R.id.dialer), activity.getString(R.string.key_more));
        }
        assertTrue(clear.performLongClick());
        // Taking the next started-for-result record removes it, so each visit reads only its own
        // request.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference in the list; for a list preference, taps the item at index in its dialog. */
    private static void choose(SettingsActivity settings, String key, int index) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by identity with the preference object; a key missing from the screen
        // clicks nothing. The position stands in for the row id too.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        if (index >= 0) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(dialog).clickOnItem(index);
            // The list preference closes its dialog through a post to the dialog's window, which
            // is not attached here: close it as that post would.
            dialog.dismiss();
        }
        // Runs the work the clicks posted, so the caller sees the saved preference and result
        // code.
        TestWorld.idle();
    }

    /** Closes the settings as the up button does and hands their result to the dialer. */
    private void backToDialer(SettingsActivity settings) {
        // android.R.id.home is the id the up button sends; the settings must then finish
        // themselves.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        // Robolectric matches a result to the pending request by its intent, so the request names
        // SettingsActivity as openSettings started it.
        Intent request = new Intent(dialer.get(), SettingsActivity.class);
        shadowOf(dialer.get()).receiveResult(request, shadowOf(settings).getResultCode(), null);
        engine.awaitLaunch();
        // Moves the main looper's clock on 1.1 seconds, so work the dialer posts with a delay up
        // to that span runs before the test reads its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /**
     * Depth-first search in child order that returns the first TextView whose text equals the
     * given string, or null. contentEquals compares any CharSequence, so styled text matches too.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
