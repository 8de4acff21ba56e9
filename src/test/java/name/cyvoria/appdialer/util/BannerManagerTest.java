package name.cyvoria.appdialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

    @Test
    public void shownOnceAfterEnoughUseAndAcceptingSharesTheApp() {
        TestWorld.setUp();
        // Each start of the dialer counts one more start.
        PreferenceManager.getDefaultSharedPreferences(TestWorld.context()).edit()
                .putInt("key-start-count", BannerManager.MIN_START_COUNT - 2)
                .putInt(Counter.launchCountKey, BannerManager.MIN_LAUNCH_COUNT).commit();
        assertNull(TestWorld.startDialer().get().findViewById(R.id.banner_share));

        AppDialer dialer = TestWorld.startDialer().get();
        ShadowLog.clear();
        dialer.findViewById(R.id.banner_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(dialer).getNextStartedActivity().getAction());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg.contains("&ea=SHARE"));
        assertNull(dialer.findViewById(R.id.banner_share));

        assertNull(TestWorld.startDialer().get().findViewById(R.id.banner_share));
    }
}
