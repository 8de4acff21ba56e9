/*
 * Runs each intent on the IntentService worker thread, one at a time. A key press from a widget
 * appends its key to the typed text kept in the default preferences, or clears that text for the
 * action key. Every intent then redraws all placed search widgets. The redraw waits for the
 * engine's launch, lets the current keyboard fill the widget layout, and adds one result view per
 * icon found for the typed text. Each result view gets a pending intent that launches its seed
 * with the default action and a widget referrer. requestUpdate starts a redraw without a press.
 */
package name.cyvoria.appdialer.widgets;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.LauncherActivity;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.search.SearchManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.LaunchIconHelper;

/**
 * Keeps what was typed on the widget, searches it like the dialer does and redraws every placed
 * widget with the keyboard and a row of results.
 */
public class SearchWidgetService extends IntentService {

    /** The key that clears what was typed. */
    public static final String ACTION_KEY = "action";

    /**
     * Marks intents that carry a key press. Intents from requestUpdate have no action, so they
     * only redraw.
     */
    private static final String ACTION_PRESS = "name.cyvoria.appdialer.widgets.PRESS";
    private static final String EXTRA_KEY = "key";
    private static final String PREF_TYPED_KEYS = "widget-typed-keys";
    /**
     * Caps both the search results and the recents list, so at most this many rows show.
     */
    private static final int RESULTS_COUNT = 4;

    public SearchWidgetService() {
        super("SearchWidgetService");
    }

    /**
     * The key is also the intent's data, so each key gets its own PendingIntent.
     */
    public static PendingIntent getPendingIntent(Context context, String key) {
        Intent intent = new Intent(context, SearchWidgetService.class);
        intent.setAction(ACTION_PRESS);
        // PendingIntent matching ignores extras but compares data. Without a per-key URI, every
        // key would share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its key extra
        // with the key of the last one built.
        intent.setData(Uri.fromParts("key", key, null));
        intent.putExtra(EXTRA_KEY, key);
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void requestUpdate(Context context) {
        context.startService(new Intent(context, SearchWidgetService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Kept in the preferences, so what the widget shows still holds after the process ends.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String typedKeys = prefs.getString(PREF_TYPED_KEYS, "");
        if (intent != null && ACTION_PRESS.equals(intent.getAction())) {
            String key = intent.getStringExtra(EXTRA_KEY);
            // Example: stored "62" plus key "7" gives "627", while the action key resets the text
            // to "".
            typedKeys = ACTION_KEY.equals(key) ? "" : typedKeys + key;
            prefs.edit().putString(PREF_TYPED_KEYS, typedKeys).apply();
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(this, SearchWidgetProvider.class));
        // With no widget placed there is nothing to draw, so the engine is never waited on. A
        // pressed key has still been saved above.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }

        Engine engine = AppDialerApp.getEngine();
        // Blocks this worker thread until the engine has launched, since the keyboard, search and
        // icon loading below all come from it.
        engine.awaitLaunch();
        IKeyboard keyboard = engine.getKeyboard();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_search);
        keyboard.createWidgetRenderer(this).render(views);

        views.removeAllViews(R.id.widget_results);
        // One referrer, built from the typed text and the keyboard's name, is shared by every
        // result intent of this redraw.
        Referrer referrer = new Referrer(Referrer.Type.WIDGET, typedKeys, keyboard.getName());
        IconManager iconManager = engine.getIconManager();
        for (LaunchIcon icon : findIcons(engine, typedKeys)) {
            // Null entries in the result list are skipped instead of being drawn as empty rows.
            if (icon == null) continue;
            RemoteViews result = new RemoteViews(getPackageName(), R.layout.widget_result);
            result.setTextViewText(R.id.result_label, icon.getLabel());
            // An icon that is neither an app nor a contact still gets its label and click target,
            // but no image.
            if (icon instanceof AppIcon) {
                result.setImageViewBitmap(R.id.result_icon, iconManager.loadAppIcon((App) icon.seed));
            } else if (icon instanceof ContactIcon) {
                result.setImageViewBitmap(R.id.result_icon, iconManager.loadContactIconSync((Contact) icon.seed));
            }
            result.setOnClickPendingIntent(R.id.result_button,
                    LauncherActivity.getLaunchPendingIntent(this, Action.DEFAULT, icon.seed, referrer));
            views.addView(R.id.widget_results, result);
        }
        // A single RemoteViews goes to every widget id, so all placed widgets show the same keys
        // and results.
        widgetManager.updateAppWidget(widgetIds, views);
    }

    /**
     * The search results for the typed keys, or the last used apps while nothing is typed.
     */
    private List<LaunchIcon> findIcons(Engine engine, String typedKeys) {
        List<LaunchIcon> icons = null;
        if (typedKeys.length() > 0) {
            SearchManager.SearchRequest request = new SearchManager.SearchRequest();
            request.setQuery(typedKeys);
            icons = engine.getSearchManager().search(request, RESULTS_COUNT);
        } else if (Settings.isLastUsedAppsShown(this)) {
            icons = LaunchIconHelper.createIcons(engine.getStatsManager().getRecentSeeds(), RESULTS_COUNT);
        }
        // Never returns null. When nothing is typed and last used apps are turned off in the
        // settings, the list is empty and no results show.
        return icons != null ? icons : new ArrayList<LaunchIcon>();
    }
}
