/*
 * Robolectric tests of launching from results and recording each use. A tap on a result starts the
 * app or places a call. The context menu badges and gates entries for a free user. Stats keep the
 * count, last action and last number of each seed. Tests drive a dialer built by TestWorld, read
 * started activities from the application shadow, and run the queued index updates before reading
 * stats. The last test checks that a contact icon takes the number and action of the contact's
 * last recorded use.
 */
package name.cyvoria.appdialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.Window;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;
import name.cyvoria.appdialer.launch.LaunchData;
import name.cyvoria.appdialer.launch.LaunchManager;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Anna's number as stored. The call intent's data carries it encoded with Uri.encode.
     */
    private static final String ANNA = "+1 (555) 010-2030";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Contact anna(Engine engine) {
        // Takes the first contact the manager yields, which these tests treat as Anna.
        return (Contact) engine.getContactManager().getContacts().iterator().next();
    }

    private Intent started() {
        // Takes the next started activity off the queue and fails the test if there is none, so
        // each call consumes one launch.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    @Test
    public void tapLaunchesTheAppOrCallsTheContactAndRecordsTheUse() {
        Engine engine = TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        AppDialer dialer = TestWorld.startDialer().get();

        TestWorld.press(dialer, "2", "2", "6");
        TestWorld.resultView(dialer, "Camera").performClick();
        assertEquals(new ComponentName(TestWorld.CAMERA, TestWorld.CAMERA + ".Main"), started().getComponent());
        // The use count is read only after the queued index update services have run.
        EngineTest.runIndexUpdates();
        App camera = new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main");
        assertEquals(1, engine.getStatsManager().getStats(camera).mUseCount);
        // Back in the dialer, the recents it shows after a launch start with Camera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Camera", TestWorld.resultLabels(dialer).get(0));

        TestWorld.press(dialer, "2", "6", "6", "2");
        TestWorld.resultView(dialer, "Anna Smith").performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Example: the data is "tel:" followed by "+1 (555) 010-2030" with its spaces, parentheses
        // and plus sign escaped.
        assertEquals(Uri.parse("tel:" + Uri.encode(ANNA)), call.getData());
        EngineTest.runIndexUpdates();
        Stats stats = engine.getStatsManager().getStats(anna(engine));
        assertEquals(Action.CALL, stats.mLastUsedAction);
        assertEquals(ANNA, stats.mLastUsedExtra.mExtra);
    }

    @Test
    public void contactActionsOtherThanCallAndSmsAreRecordedAsDefault() {
        Engine engine = TestWorld.setUp();
        Contact anna = anna(engine);
        // Three post-launch reports for Anna, and only the CALL report carries a number.
        for (Action action : new Action[]{Action.CALL, Action.EDIT, Action.INFO}) {
            LaunchData data = new LaunchData();
            data.action = action;
            data.seed = anna;
            data.extra = action == Action.CALL ? new Extra(ANNA) : null;
            data.referrer = new Referrer(Referrer.Type.APP, "", "numpad");
            // The LaunchData is put under the "launch-data" key, the extra onPostLaunch reads it
            // from.
            engine.getLaunchManager().onPostLaunch(new Intent().putExtra("launch-data", data));
        }
        Stats stats = engine.getStatsManager().getStats(anna);
        // All three uses count, but the last used action and number stay those of the CALL.
        assertEquals(3, stats.mUseCount);
        assertEquals(Action.CALL, stats.mLastUsedAction);
        assertEquals(ANNA, stats.mLastUsedExtra.mExtra);
    }

    @Test
    public void everyMenuEntryButCallIsBadgedAndGatedForAFreeUser() {
        TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        AppDialer dialer = TestWorld.startDialer().get();
        String badge = dialer.getString(R.string.pro_badge) + " ";

        TestWorld.press(dialer, "2", "2", "6");
        ContextMenuBuilder menu = new ContextMenuBuilder(dialer);
        TestWorld.resultView(dialer, "Camera").createContextMenu(menu);
        // Camera's menu has four entries, and each title starts with the pro badge followed by a
        // space.
        assertEquals(4, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getTitle().toString().startsWith(badge));
        }
        // Choosing App info as a free user opens the unlock dialog and starts no activity. The
        // pending transaction must be executed before the fragment can be found.
        dialer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.findItem(R.id.actionAppInfo));
        dialer.getFragmentManager().executePendingTransactions();
        assertNotNull(dialer.getFragmentManager().findFragmentByTag("unlock-pro-dialog"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the typed keys so the next presses start a fresh query.
        dialer.onSearchCleared();
        TestWorld.press(dialer, "2", "6", "6", "2");
        menu = new ContextMenuBuilder(dialer);
        TestWorld.resultView(dialer, "Anna Smith").createContextMenu(menu);
        // A call and an SMS entry for the one number, then Edit, Add to home screen, Contact info.
        assertEquals(5, menu.size());
        MenuItem call = menu.findItem(R.id.actionCall);
        // Call is the only entry without the badge, and its title shows the number. Choosing it
        // starts a call at once.
        assertFalse(call.getTitle().toString().startsWith(badge));
        assertTrue(call.getTitle().toString().contains(ANNA));
        assertTrue(menu.findItem(R.id.actionSendSms).getTitle().toString().startsWith(badge));
        dialer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, call);
        assertEquals(Intent.ACTION_CALL, started().getAction());
    }

    @Test
    public void contactIconTakesTheLastUsedNumberAndAction() {
        TestWorld.setUp();
        Engine engine = AppDialerApp.getEngine();
        // Anna gets a second number, and the contacts are refreshed so the engine sees it.
        TestWorld.addContact("anna", "Anna Smith", "555 777");
        engine.getContactManager().refreshContacts();
        Contact anna = anna(engine);

        List<LaunchIcon> icons = Collections.<LaunchIcon>singletonList(new ContactIcon(anna));
        LaunchManager.applyLastUsed(engine.getStatsManager(), icons);
        // Before the SMS use below is recorded, the icon resolves to ANNA and the CALL action.
        assertEquals(ANNA, ((ContactIcon) icons.get(0)).getPhoneNumber());
        assertEquals(Action.CALL, ((ContactIcon) icons.get(0)).getAction());

        // After an SMS to the second number, a freshly built icon switches to that number and to
        // SMS. A new icon is used so nothing carries over from the first one.
        engine.getStatsManager().recordUse(Action.SMS, anna, new Extra("555 777"));
        icons = Collections.<LaunchIcon>singletonList(new ContactIcon(anna));
        LaunchManager.applyLastUsed(engine.getStatsManager(), icons);
        assertEquals("555 777", ((ContactIcon) icons.get(0)).getPhoneNumber());
        assertEquals(Action.SMS, ((ContactIcon) icons.get(0)).getAction());
    }
}
