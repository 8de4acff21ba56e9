/*
 * Application entry point. It sets up storage, analytics, crash reporting and fonts, turns logging
 * off, creates and starts the single Engine, and then runs a license check. Static getters expose
 * the instance and the engine to activities such as AppDialer.
 */
package name.cyvoria.appdialer;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.utils.L;

import name.cyvoria.appdialer.iab.LicenseManager;
import name.cyvoria.appdialer.ui.FontManager;
import name.cyvoria.appdialer.util.Log;

public class AppDialerApp extends Application {

	private static AppDialerApp instance;
	private static Engine engine;

	@Override
	public void onCreate() {
		instance = this;
        Storage.init(this);
        Analytics.initGoogleAnalytics(this);
		Crashlytics.start(this);
		Log.disable();
		L.writeLogs(false);
		super.onCreate();
		FontManager.init(this);
		// The engine is created once per process; AppDialer gets it through getEngine.
		engine = new Engine(this);
		engine.start();

        LicenseManager licenseManager = new LicenseManager(this);
        licenseManager.check();
	}

	public static AppDialerApp getInstance() {
		return instance;
	}

	public static Engine getEngine() {
		return engine;
	}
}
