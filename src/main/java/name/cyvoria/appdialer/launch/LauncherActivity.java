package name.cyvoria.appdialer.launch;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;

/**
 * Launches the seed its intent carries, for the notification and the widget, and finishes.
 */
public class LauncherActivity extends Activity {
    private static final String EXTRA_LAUNCH_DATA = "launch-data";

    /**
     * The seed's hash is the request code and the referrer type the action, so each seed gets its
     * own PendingIntent per referrer type.
     */
    public static PendingIntent getLaunchPendingIntent(Context context, Action action, Seed seed, Referrer referrer) {
        LaunchData data = new LaunchData();
        data.action = action;
        data.seed = seed;
        data.referrer = referrer;
        Intent intent = new Intent(context, LauncherActivity.class).setAction(referrer.mType.name());
        intent.putExtra(EXTRA_LAUNCH_DATA, data);
        return PendingIntent.getActivity(context, seed.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LaunchData data = (LaunchData) getIntent().getSerializableExtra(EXTRA_LAUNCH_DATA);
        AppDialerApp.getEngine().getLaunchManager().launchWithExtra(data.action, data.seed, data.referrer, data.extra);
        finish();
    }
}
