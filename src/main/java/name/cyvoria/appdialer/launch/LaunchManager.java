/*
 * Sends each launch to the launcher for the seed's class, then queues post-launch bookkeeping
 * through IndexUpdateService. onPostLaunch, the update side, records usage stats, bumps the launch
 * counter, and refreshes notifications, the search widget and analytics. applyLastUsed sets each
 * contact icon's default action from its stats, so tapping it repeats its last call or SMS.
 */
package name.cyvoria.appdialer.launch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.notifications.NotificationService;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.Stats;
import name.cyvoria.appdialer.search.StatsManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.update.IndexUpdateService;
import name.cyvoria.appdialer.util.Counter;
import name.cyvoria.appdialer.util.Log;
import name.cyvoria.appdialer.widgets.SearchWidgetService;

public class LaunchManager {
    private final Context context;
    /**
     * Keyed by concrete class; a subclass of App or Contact finds no launcher.
     */
    private final HashMap launchers;
    private final StatsManager statsManager;

    /**
     * Only two seed types can be launched: App and Contact.
     */
    public LaunchManager(Context context, StatsManager statsManager) {
        this.context = context;
        this.statsManager = statsManager;
        this.launchers = new HashMap();
        this.launchers.put(App.class, new AppLauncher(context));
        this.launchers.put(Contact.class, new ContactLauncher(context));
    }

    public final void launch(Action action, Seed seed, Referrer referrer) {
        this.launchWithExtra(action, seed, referrer, null);
    }

    /**
     * extra may be null; ContactLauncher's SMS and CALL need it set. A missing launcher logs an
     * error and skips bookkeeping.
     */
    public final void launchWithExtra(Action action, Seed seed, Referrer referrer, Extra extra) {
        Launcher launcher = (Launcher) this.launchers.get(seed.getClass());
        if (launcher == null) {
            Log.error("Couldn't find proper launcher for " + seed);
        } else {
            try {
                launcher.perform(action, seed, extra);
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.logError("Couldn't perform action " + action, e);
            }

            // post-launch bookkeeping is handed over to the update service
            LaunchData data = new LaunchData();
            data.action = action;
            data.extra = extra;
            data.referrer = referrer;
            data.seed = seed;
            Intent intent = new Intent("name.cyvoria.appdialer.POST_LAUNCH");
            intent.putExtra("launch-data", data);
            // LaunchData is serialized into the intent, so the seed, extra and enums it holds must
            // be Serializable.
            IndexUpdateService.sendUpdateIntent(this.context, intent);
        }
    }

    /**
     * Runs where IndexUpdateService handles the POST_LAUNCH intent that launchWithExtra sent.
     */
    public final void onPostLaunch(Intent intent) {
        LaunchData data = (LaunchData) intent.getSerializableExtra(
                "launch-data");
        Action action = data.action;
        Seed seed = data.seed;
        Referrer referrer = data.referrer;
        Extra extra = data.extra;
        // Contact actions other than CALL and SMS are all recorded as DEFAULT. Example: EDIT on a
        // contact is stored as DEFAULT, while CALL keeps its action and number.
        if (seed instanceof Contact && action != Action.CALL && action != Action.SMS) {
            action = Action.DEFAULT;
        }

        this.statsManager.recordUse(action, seed, extra);
        Counter.incrementCount(this.context, Counter.launchCountKey);
        NotificationService.startRefresh(this.context);
        SearchWidgetService.requestUpdate(this.context);
        Analytics.trackLaunch(this.context, action, referrer);
    }

    /**
     * Non-contact icons are left as they are. A contact with a stored last-used extra gets that
     * number and action; every other contact defaults to CALL with no number set here.
     */
    public static void applyLastUsed(StatsManager statsManager, List list) {
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            LaunchIcon icon = (LaunchIcon) iterator.next();
            if (icon instanceof ContactIcon) {
                ContactIcon contactIcon = (ContactIcon) icon;
                Stats stats = statsManager.getStats(contactIcon.seed);
                if (stats != null && stats.mLastUsedExtra != null) {
                    contactIcon.setPhoneNumber(stats.mLastUsedExtra.mExtra);
                    contactIcon.setAction(stats.mLastUsedAction);
                    continue;
                }

                contactIcon.setAction(Action.CALL);
            }
        }
    }
}
