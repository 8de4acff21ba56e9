/*
 * Takes package, storage, contact, launch and locale broadcasts on the service's worker thread and
 * updates the app index or contacts to match. sendUpdateIntent wraps the original broadcast as an
 * extra and starts the service. onHandleIntent waits on the engine's launch, then branches on the
 * wrapped intent's action. A missing wrapped intent means a full reload of apps and contacts.
 * Single-package actions read the name from the data URI, while external-storage actions read a
 * package list.
 */
package name.cyvoria.appdialer.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.util.Log;

/**
 * Updates AppManager or ContactManager.
 */
public class IndexUpdateService extends IntentService {

    /**
     * Refreshed from the engine at the start of every handled intent and only read inside
     * onHandleIntent.
     */
    private AppManager appManager;

    public IndexUpdateService() {
        super("IndexUpdateService");
    }

    /**
     * The original intent travels as the "extra-update-intent" extra. Passing null here makes the
     * service reload everything.
     */
    public static void sendUpdateIntent(Context ctx, Intent intent) {
        Intent serviceIntent = new Intent(ctx, IndexUpdateService.class)
                .putExtra("extra-update-intent", intent);
        ctx.startService(serviceIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Engine engine = AppDialerApp.getEngine();
        // Called before any manager is fetched, so every update comes after the engine's launch
        // step.
        engine.awaitLaunch();
        appManager = engine.getAppManager();
        Intent updateIntent = intent.getParcelableExtra("extra-update-intent");

        // Nothing wrapped: rebuild the whole app index and refresh contacts.
        if (updateIntent == null) {
            appManager.reloadAll();
            engine.getContactManager().refreshContacts();
            return;
        }

        // Actions not listed below are ignored.
        switch (updateIntent.getAction()) {
            case Intent.ACTION_PACKAGE_ADDED:
            case Intent.ACTION_PACKAGE_REMOVED:
            case Intent.ACTION_PACKAGE_CHANGED:
                // Package broadcasts carry a "package:<name>" URI, and the scheme-specific part is
                // the package name.
                String packageName = updateIntent.getData().getSchemeSpecificPart();
                // True while a package is being reinstalled or upgraded. An upgrade sends REMOVED
                // and then ADDED, both with this flag set.
                boolean updating = updateIntent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

                if (TextUtils.isEmpty(packageName)) {
                    Log.error("Broken update intent. packageName is null");
                    break;
                }

                switch (updateIntent.getAction()) {
                    case Intent.ACTION_PACKAGE_ADDED:
                        if (updating) {
                            Log.debug("App updated: " + packageName);
                        } else {
                            Log.debug("App added: " + packageName);
                        }
                        appManager.updatePackage(packageName);
                        break;

                    case Intent.ACTION_PACKAGE_REMOVED:
                        // A removal that is part of an upgrade is skipped. The ADDED that follows
                        // updates the entry instead, so the app is not dropped from the index in
                        // between.
                        if (!updating) {
                            Log.debug("App deleted: " + packageName);
                            appManager.removePackage(packageName);
                        }
                        break;

                    case Intent.ACTION_PACKAGE_CHANGED:
                        Log.debug("App updated: " + packageName);
                        appManager.updatePackage(packageName);
                        break;
                }
                break;

            case Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE:
            case Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE:
                String[] packages = updateIntent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);

                // A null or empty list is logged and nothing is changed.
                if (packages == null || packages.length == 0) {
                    Log.error("Broken external application availability intent");
                    break;
                }

                switch (updateIntent.getAction()) {
                    case Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE: // external storage with applications has become available
                        Log.debug("Application available: " + Arrays.toString(packages));
                        appManager.updatePackages(packages);
                        break;

                    case Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE: // external storage with applications has become unavailable
                        Log.debug("Application unavailable: " + Arrays.toString(packages));
                        appManager.removePackages(packages);
                        break;
                }
                break;

            case "name.cyvoria.appdialer.UPDATE_CONTACTS":
                engine.getContactManager().refreshContacts();
                break;

            case "name.cyvoria.appdialer.POST_LAUNCH":
                engine.getLaunchManager().onPostLaunch(updateIntent);
                break;

            // The additional language is re-detected before the reload, so the reloaded index is
            // built with the new setting.
            case Intent.ACTION_LOCALE_CHANGED:
                Settings.detectAdditionalLanguage(this);
                appManager.reloadAll();
                break;
        }
    }
}
