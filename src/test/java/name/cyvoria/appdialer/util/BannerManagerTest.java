/*
 * Checks the share banner. Start and launch counts are preset so that the second dialer start is
 * the first to show it, and clicking it opens a chooser for the one installed share target. The
 * click also logs a SHARE event to the analytics log and removes the banner. A later start does
 * not bring the banner back.
 */
package name.cyvoria.appdialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {
    private static final String CHAT = "com.example.chat";

    @Test
    public void shownOnceAfterEnoughUseAndAcceptingSharesTheApp() throws Exception {
        TestWorld.setUp();
        // Each start of the dialer counts one more start.
        PreferenceManager.getDefaultSharedPreferences(TestWorld.context()).edit()
                .putInt("key-start-count", BannerManager.MIN_START_COUNT - 2)
                .putInt(Counter.launchCountKey, BannerManager.MIN_LAUNCH_COUNT).commit();
        // The count starts at MIN_START_COUNT - 2, so this start makes it MIN_START_COUNT - 1 and
        // no banner shows; the next start reaches MIN_START_COUNT.
        assertNull(TestWorld.startDialer().get().findViewById(R.id.banner_share));

        // One share target: the chooser opens it by itself and lists nothing else.
        TestWorld.installApp(CHAT, "Chat");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        shadowOf(TestWorld.context().getPackageManager()).addIntentFilterForActivity(new ComponentName(CHAT, CHAT + ".Main"), send);
        AppDialer dialer = TestWorld.startDialer().get();
        // Emptied so that the first GoogleAnalytics entry read below comes from the banner click.
        ShadowLog.clear();
        dialer.findViewById(R.id.banner_share).performClick();
        Intent chooser = shadowOf(dialer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(CHAT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        // With its one target named in EXTRA_INTENT, the chooser gets no other initial intents.
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("&ea=SHARE"));
        assertNull(dialer.findViewById(R.id.banner_share));

        // A third start is past the minimum, yet the accepted banner stays gone.
        assertNull(TestWorld.startDialer().get().findViewById(R.id.banner_share));
    }
}
