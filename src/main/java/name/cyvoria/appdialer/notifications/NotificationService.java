/*
 * Rebuilds the recent-launch notification off the main thread. startRefresh runs only on Jelly
 * Bean and above: it queues this service when notifications are enabled in settings, and cancels
 * the notification otherwise. onHandleIntent waits for the engine to finish launching and turns up
 * to eight recent seeds into icons. It then loads each icon's bitmap synchronously and hands the
 * list to NotificationHelper.
 */
package name.cyvoria.appdialer.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.LaunchIconHelper;
import name.cyvoria.appdialer.util.Log;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("NotificationService");
    }

    public static void startRefresh(Context context) {
        // Below Jelly Bean neither a refresh nor a cancel happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Settings.isNotificationsEnabled(context)) {
                Intent intent = new Intent(context, NotificationService.class);
                context.startService(intent);
            } else {
                NotificationHelper.cancelNotification(context);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.debug("Start refresh notification");
        Engine engine = AppDialerApp.getEngine();
        // Blocks this worker thread until the engine is ready, so its stats and icon managers can
        // be used.
        engine.awaitLaunch();
        StatsManager statsManager = engine.getStatsManager();
        IconManager iconManager = engine.getIconManager();

        List<Seed> seeds = statsManager.getRecentSeeds();
        // Matches the eight slots of the expanded notification.
        int limit = 8;
        List<LaunchIcon> icons = LaunchIconHelper.createIcons(seeds, limit);

        // Bitmaps are loaded here, on the worker thread, because the notification skips
        // collapsed-row icons that have none.
        for (LaunchIcon icon: icons) {
            if (icon instanceof AppIcon) {
                icon.icon = iconManager.loadAppIcon((App) ((AppIcon) icon).seed);
            } else if (icon instanceof ContactIcon) {
                icon.icon = iconManager.loadContactIconSync((Contact) ((ContactIcon) icon).seed);
            }
        }

        // Failures while building or posting are reported to Crashlytics instead of ending the run
        // with an exception.
        try {
            NotificationHelper.showNotification(this, icons);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
