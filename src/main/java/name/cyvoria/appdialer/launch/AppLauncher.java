/*
 * Carries out the chosen action on an app. It pins a shortcut, starts the app's launcher activity,
 * opens the system uninstall screen or the app-details settings screen, or opens the app's store
 * page; any action not named in the switch does nothing. Every launch intent is started from the
 * stored context with FLAG_ACTIVITY_NEW_TASK.
 */
package name.cyvoria.appdialer.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;

public class AppLauncher implements Launcher {
    private final Context context;

    @Override
    public final void perform(Action action, Seed seed, Extra extra) {
        // LaunchManager picks this launcher by the seed's exact class, so the seed is always an
        // App here.
        App app = (App) seed;
        switch (action) {
            case PIN_HOME:
                // The icon comes straight from AppManager as a drawable, not from IconManager's
                // round cache.
                BitmapDrawable icon = (BitmapDrawable) AppDialerApp.getEngine().getAppManager().loadIcon(app.getPackageName(), app.getActivityName());
                CommonActions.pinAppToHome(this.context, app.getName(), app.getPackageName(), app.getActivityName(), icon.getBitmap());
                break;
            case LAUNCH:
            case DEFAULT:
                Intent launchIntent = new Intent();
                // Naming both package and activity starts that exact entry point, even when a
                // package has several launcher activities.
                ComponentName component = new ComponentName(app.getPackageName(), app.getActivityName());
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setAction(Intent.ACTION_MAIN);
                // own activities are started without resetting their task
                if (app.getPackageName().contains("name.cyvoria.appdialer")) {
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // RESET_TASK_IF_NEEDED makes an existing task of the app come forward in its
                    // launch state, as a home-screen launcher would.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                launchIntent.setComponent(component);
                this.context.startActivity(launchIntent);
                break;
            case DELETE:
                Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
                deleteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // A package: URI built with fromParts, so the package name is used as it stands,
                // without URI parsing.
                deleteIntent.setData(Uri.fromParts("package", app.getPackageName(), null));
                this.context.startActivity(deleteIntent);
                break;
            case INFO:
                Intent infoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                infoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                infoIntent.setData(Uri.fromParts("package", app.getPackageName(), null));
                this.context.startActivity(infoIntent);
                break;
            case ON_GOOGLE_PLAY:
                CommonActions.openOnGooglePlay(this.context, app.getPackageName());
        }

    }

    public AppLauncher(Context context) {
        this.context = context;
    }
}
