/*
 * Sends app usage events to two analytics back ends. Flurry gets session start and end plus named
 * events with string parameter maps. One Google Analytics tracker, held in a static field, gets
 * screen views, events and timings. That tracker is created only by initGoogleAnalytics, which the
 * application class calls at startup, so every tracker-based method depends on that call having
 * run first. trackLaunch reports a single launch to both back ends, and trackTiming reads a
 * DelayMeasurer timer and stops it before reporting the value.
 */
package name.cyvoria.appdialer;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import name.cyvoria.appdialer.iab.ProHelper;
import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Referrer;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.Helper;
import name.cyvoria.appdialer.util.Log;

public class Analytics {
	/**
	 * Shared tracker that stays null until initGoogleAnalytics runs; every method that sends
	 * through it requires that call first.
	 */
	private static Tracker tracker;

	public static void startFlurrySession(Activity activity) {
		// Turns off Flurry's own logging and its uncaught-exception capture before opening the
		// session for this activity; AppDialer pairs this with endFlurrySession in onStop.
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.setCaptureUncaughtExceptions(false);
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	}

    public static GoogleAnalytics initGoogleAnalytics(Context context) {
        // Builds the tracker from the tracking ID string resource and returns the GoogleAnalytics
        // instance; calling it again replaces the stored tracker.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(context.getString(R.string.ga_trackingId));
        return analytics;
    }

    public static void endFlurrySession(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}

	public static void logSearchBeforeInit() {
		FlurryAgent.logEvent("Warning. Used search before init");
	}

	public static void trackLaunch(Context context, Action action, Referrer referrer) {
        // Reports one launch. Flurry gets an Action event carrying the action, launcher type,
        // tablet flag, pro flag and query length. GA gets a screen view whose name encodes the
        // same data, then a Start event, then a Search event only when a query was typed.
        Map<String, String> analyticsParams = new HashMap<>();
        boolean isTablet = Helper.isTablet();
        boolean isPro = ProHelper.isPro(context);
        // Query length is used as the value of both GA events, so referrer.mSearchedSymbols must
        // not be null.
        int searchedSymbols = referrer.mSearchedSymbols.length();
		analyticsParams.put("action", action.name());
		analyticsParams.put("launcher type", referrer.mType.name());
        analyticsParams.put("on tablet", Boolean.toString(isTablet));
        analyticsParams.put("pro version", Boolean.toString(isPro));
        analyticsParams.put("searched symbols count", Integer.toString(searchedSymbols));
		FlurryAgent.logEvent("Action", analyticsParams);
        String pro = isPro ? "pro" : "free";
        // Joins the type name and the query length; for example, type APP with 3 symbols gives
        // APP3, so a free user's launch gets the screen name LAUNCH(APP3-free).
        String type = referrer.mType + "" + searchedSymbols;

        // The screen name is set before the AppViewBuilder hit is sent, so that hit is recorded
        // under this name.
        tracker.setScreenName(action.name() + "(" + type + "-" + pro + ")");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Start")
                .setAction(action.name())
                .setLabel("symbols: " + searchedSymbols)
                        .setValue(searchedSymbols)
                        .build()
        );
        // A launch counts as a Search only when at least one symbol was typed; the event label is
        // the keyboard name.
        if (searchedSymbols > 0) {
            tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("App")
                    .setAction("Search")
                    .setLabel(referrer.mKeyboard)
                            .setValue(searchedSymbols)
                            .build()
            );
        }
    }

	public static void trackPromo(Analytics.PromoType promoType) {
        // The label is fixed to accepted: true, and the promo constant's name is the event action.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Share")
                .setAction(promoType.toString())
                .setLabel("accepted: true")
                .build()
        );
    }
	/**
	 * toString on these constants returns the constant name, which trackPromo uses as the event
	 * action.
	 */
	public enum PromoType { RATING, SHARE, STATS }

	public static void trackUnlockProDialog(boolean accepted) {
		// Sent to Flurry and also written to the debug log, which AppDialerApp disables at
		// startup.
		Map<String,String> params = new HashMap<>();
		params.put("accepted", String.valueOf(accepted));
		FlurryAgent.logEvent("Unlock pro dialog", params);
		Log.debug("Unlock pro dialog " + accepted);
	}

	public static void trackIabSetupNotFinished(String message) {
		Map<String,String> params = new HashMap<>();
		params.put("message", message);
		FlurryAgent.logEvent("Iab setup not finished", params);
	}

	public static void logManualProUnlock() {
		FlurryAgent.logEvent("Warning! Manual Pro unlock");
	}

	public static void trackGoodGuyAnswer(boolean accepted) {
		Map<String,String> params = new HashMap<>();
		params.put("GoodGuy", Boolean.toString(accepted));
		FlurryAgent.logEvent("Are you good guy?", params);
	}

	public static void trackFirstActionTimeout() {
		// Reports the time since AppDialer.onCreate started the firstActionTimeout timer.
		trackTiming("firstActionTimeout");
	}

    public static void trackLastActionTimeout() {
        trackTiming("lastActionTimeout");
    }

    private static void trackTiming(String timingName) {
        // Elapsed time is read before the timer is stopped. The hit uses raw measurement-protocol
        // keys for category, variable, label and time, and the timer name fills both variable and
        // label.
        long timing = DelayMeasurer.elapsedMillis(timingName);
        DelayMeasurer.stop(timingName);
        // Nothing is sent when the measurer reports no positive elapsed time.
        if (timing > 0) {
            tracker.send(new HitBuilders.TimingBuilder()
                    .set("&utc", "Performance")
                    .set("&utl", timingName)
                    .set("&utv", timingName)
                    .set("&utt", Long.toString(timing))
                    .build());
            Log.debug(timingName + " = " + timing);
        }
    }

    public static void trackIconPackSetting(String iconPack) {
        // The chosen icon pack name becomes the label of a Settings event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("Icon pack")
                .setLabel(iconPack)
                .build());
    }

    public static void trackQuickLaunchPanelSetting(boolean value) {
        // The label is the string true or false.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Settings")
                .setAction("Quick Launch Panel")
                .setLabel(String.valueOf(value))
                .build());
    }
}
