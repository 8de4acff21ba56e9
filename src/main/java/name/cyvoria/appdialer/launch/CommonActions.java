/*
 * Starts two actions that leave the dialer: pinning a shortcut to the home screen and opening an
 * app's store page. pinAppToHome wraps an activity in a launcher-style intent and hands it to
 * pinShortcutToHome, which sends it as a broadcast.
 */
package name.cyvoria.appdialer.launch;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class CommonActions {

    public static void pinAppToHome(Context context, String name, String pkg, String activity, Bitmap icon) {
        // ACTION_MAIN with CATEGORY_LAUNCHER and an explicit component starts the activity
        // pkg/activity the way a launcher would.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(new ComponentName(pkg, activity));
        pinShortcutToHome(context, name, launchIntent, icon);
    }

    /**
     * Asks the home screen to add the shortcut through its install-shortcut broadcast.
     */
    public static void pinShortcutToHome(Context context, String name, Intent intent, Bitmap icon) {
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        install.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        install.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        // sendBroadcast returns no answer, so whether the shortcut was added is never known here.
        context.sendBroadcast(install);
    }

    /**
     * Opens the store's details page, or the web page when no store app answers.
     */
    public static void openOnGooglePlay(Context context, String pkg) {
        try {
            context.startActivity(viewIntent("market://details?id=" + pkg));
        } catch (ActivityNotFoundException e) {
            context.startActivity(viewIntent("https://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    private static Intent viewIntent(String uri) {
        // FLAG_ACTIVITY_NEW_TASK lets these intents start from a Context that is not an activity,
        // such as a service or the application.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
