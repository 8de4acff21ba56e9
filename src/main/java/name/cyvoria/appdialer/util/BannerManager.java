/*
 * Shows a promotion banner at most once per install and handles taps on it. show reads a stored
 * flag and two use counters, and it shows the banner only when the flag is unset and both counts
 * have reached their minimums. In that case it sets the flag, inflates the banner, makes this
 * object the listener of its four buttons and lays the banner across the top of the content.
 * onClick acts on the tapped button, reports it to analytics and then detaches the banner, so show
 * must have added it first.
 */
package name.cyvoria.appdialer.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.launch.CommonActions;

/**
 * Once the app has been used enough, shows a banner once that invites the user to rate the app
 * on the store, share it or share their stats.
 */
public class BannerManager implements View.OnClickListener {
    /**
     * Both thresholds must be met. With 5 starts but only 9 launches, show returns without showing
     * anything.
     */
    static final int MIN_START_COUNT = 5;
    static final int MIN_LAUNCH_COUNT = 10;
    private static final String KEY_BANNER_SHOWN = "key-promo-banner-shown";

    private final Activity activity;
    private View banner;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(KEY_BANNER_SHOWN, false)
                || Counter.getCount(activity, "key-start-count") < MIN_START_COUNT
                || Counter.getCount(activity, Counter.launchCountKey) < MIN_LAUNCH_COUNT) {
            return;
        }
        // The flag is written before the banner is inflated, so the banner counts as shown even if
        // the user never taps it.
        prefs.edit().putBoolean(KEY_BANNER_SHOWN, true).apply();
        banner = activity.getLayoutInflater().inflate(R.layout.promo_banner, null);
        for (int id : new int[]{R.id.banner_rate, R.id.banner_share, R.id.banner_stats, R.id.banner_close}) {
            banner.findViewById(id).setOnClickListener(this);
        }
        activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.banner_rate) {
            CommonActions.openOnGooglePlay(activity, activity.getPackageName());
            Analytics.trackPromo(Analytics.PromoType.RATING);
        } else if (id == R.id.banner_share) {
            new ShareHelper(activity).shareApp();
            Analytics.trackPromo(Analytics.PromoType.SHARE);
        } else if (id == R.id.banner_stats) {
            new ShareHelper(activity).shareStats();
            Analytics.trackPromo(Analytics.PromoType.STATS);
        }
        ((ViewGroup) banner.getParent()).removeView(banner);
    }
}
