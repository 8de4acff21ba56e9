/*
 * Tests the notification panel of recent launches and the settings switch that removes it. The
 * app's work runs in intent services, which runStartedServices executes in the order they were
 * started, idling the main looper after each. Panel icons are checked by inflating the
 * notification's RemoteViews and clicking them, which must start LauncherActivity with LaunchData
 * whose referrer type is NOTIFICATION. A launch run through LauncherActivity reorders the recents,
 * so the launched app is shown first in the panel.
 */
package name.cyvoria.appdialer.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.launch.LaunchData;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.SettingsActivity;
import name.cyvoria.appdialer.widgets.SearchWidgetProvider;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    /**
     * The Robolectric application, whose shadow records started services, started activities and
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the intent services the app started, in order, as Android would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        // Static so other tests can run the started services too; it reads the application itself
        // instead of using the instance field.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Keeps draining until the queue is empty, so services started by a service run in the
        // same call; services that are not IntentServices are taken off the queue and not run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
            }
            TestWorld.idle();
        }
    }

    private Notification shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails unless exactly one notification is posted, so one panel replaces the last rather
        // than being added beside it.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Clicks an icon of the panel and returns what its LauncherActivity intent carries. */
    private LaunchData tap(View icon) {
        // Clears earlier activity starts so that the next one recorded is the one this click
        // caused.
        shadowOf(app).clearNextStartedActivities();
        icon.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        return (LaunchData) intent.getSerializableExtra("launch-data");
    }

    @Test
    public void panelShowsRecentsAndPutsTheLaunchedAppFirst() throws Exception {
        TestWorld.setUp();
        runStartedServices();
        // The widget, drawn after the panel, makes launch intents for the same recents.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(SearchWidgetProvider.class, R.layout.widget_search);
        runStartedServices();

        Notification notification = shown();
        // RemoteViews are inflated into a throwaway FrameLayout parent, so the icons can be found
        // and clicked as views.
        ViewGroup icons = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_icons);
        assertEquals(4, icons.getChildCount());
        View expanded = notification.bigContentView.apply(app, new FrameLayout(app));
        // The big view shows the expanded section and the same four icons as the compact view.
        assertEquals(View.VISIBLE, expanded.findViewById(R.id.notification_expanded).getVisibility());
        assertEquals(4, ((ViewGroup) expanded.findViewById(R.id.notification_icons)).getChildCount());

        View camera = null;
        // Taps each icon in turn until one launches Camera, checking on the way that every tapped
        // icon reports the notification referrer.
        for (int i = 0; i < icons.getChildCount() && camera == null; i++) {
            LaunchData data = tap(icons.getChildAt(i));
            assertEquals(Referrer.Type.NOTIFICATION, data.referrer.mType);
            if (data.seed instanceof App && TestWorld.CAMERA.equals(((App) data.seed).getPackageName())) {
                camera = icons.getChildAt(i);
            }
        }
        shadowOf(app).clearNextStartedActivities();
        camera.performClick();
        // Creating LauncherActivity with the tapped intent performs the launch as Android would,
        // which records Camera as the latest launch.
        Robolectric.buildActivity(LauncherActivity.class, shadowOf(app).getNextStartedActivity()).create();
        runStartedServices();

        icons = shown().contentView.apply(app, new FrameLayout(app)).findViewById(R.id.notification_icons);
        // After the services rebuild the panel, the first icon launches Camera.
        assertEquals(TestWorld.CAMERA, ((App) tap(icons.getChildAt(0)).seed).getPackageName());
    }

    @Test
    public void turningNotificationsOffInTheSettingsCancelsThePanel() throws Exception {
        TestWorld.setUp();
        // The settings activity shows its preferences in a fragment placed in the content view.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        runStartedServices();
        // The panel must be showing before the switch is turned off.
        shown();
        ((CheckBoxPreference) fragment.findPreference("pref_key_notifications")).setChecked(false);
        // Turning the switch off starts services that cancel the panel, leaving no notifications.
        runStartedServices();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }
}
