/*
 * Sets up the shared test device by registering three launchable apps with the package manager and
 * one contact in a contacts provider. It then makes the running engine reload apps and contacts
 * and waits for it to settle. Tests call setUp first, then start the dialer from the real launch
 * intent and drive it through key clicks and main-looper idling. They read results back from the
 * pager adapter or the result views. The contacts provider is held in a static field and rebuilt
 * on each setUp, so rows added by one test do not carry over into the next.
 */
package name.cyvoria.appdialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.LaunchIcon;

/**
 * The device the tests run on: three apps and one contact, picked up by the running engine through
 * its own reload path, and helpers that use the dialer as a person would.
 */
public final class TestWorld {
    /**
     * Package names of the three installed apps, used by tests to build App seeds and to recognise
     * launches.
     */
    public static final String MAPS = "com.google.android.apps.maps";
    public static final String CAMERA = "com.android.camera2";
    public static final String FILES = "com.example.files";

    /**
     * The provider whose rows back the contacts query; setUp clears it so the next addContact
     * registers a fresh one.
     */
    private static Contacts contacts;

    /**
     * Waits for any launch already in progress before changing packages and contacts, then reloads
     * both and waits again so searches see the new data.
     */
    public static Engine setUp() {
        Engine engine = AppDialerApp.getEngine();
        engine.awaitLaunch();
        contacts = null;
        installApp(MAPS, "Google Maps");
        installApp(CAMERA, "Camera");
        installApp(FILES, "My Files");
        addContact("anna", "Anna Smith", "+1 (555) 010-2030");
        // Reloading goes through the engine's own managers, so the app picks up the installed
        // packages and contact rows as it would on a device.
        engine.getAppManager().reloadAll();
        engine.getContactManager().refreshContacts();
        engine.awaitLaunch();
        // Runs main-thread work posted during the reload before any test uses the engine.
        idle();
        return engine;
    }

    /** As setUp, with the keyboard chosen as the settings do, once the first start stored its default. */
    public static Engine setUp(String keyboard) {
        // Waits first so that the keyboard written here is not replaced by the default stored at
        // first start; setUp then reloads with this keyboard in place.
        AppDialerApp.getEngine().awaitLaunch();
        Settings.setKeyboard(context(), keyboard);
        return setUp();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launchable app with one activity, pkg + ".Main", labelled as given. */
    public static void installApp(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        // The package must be installed before its activity and intent filter are added, so that
        // the activity belongs to a known package.
        shadowOf(context().getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = app;
        // The activity is exported and given a MAIN/LAUNCHER filter, so launcher-style queries to
        // the package manager list it as launchable.
        activity.exported = true;
        ComponentName component = new ComponentName(pkg, activity.name);
        shadowOf(context().getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** A contact with one phone row per number, in the contacts provider the app queries. */
    public static void addContact(String lookup, String name, String... numbers) {
        // A client is acquired only to check whether a provider is registered for the contacts
        // authority; an existing one is closed again so it is not left open.
        ContentProviderClient client = context().getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
        if (contacts == null || client == null) {
            // A new provider is set up when none exists yet or setUp has cleared the field;
            // otherwise rows go into the current one.
            contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        } else {
            client.close();
        }
        for (String number : numbers) {
            // Each number gets its own row, with an id of the current row count plus one, so the
            // first row has id 1 and a second number then gets 2.
            contacts.rows.add(new Object[]{(long) contacts.rows.size() + 1, lookup, name, number});
        }
    }

    /** Drops the contact's phone rows from the contacts provider. */
    public static void removeContact(String lookup) {
        // Needs addContact to have run since the last setUp, because the provider field is null
        // until then.
        contacts.rows.removeIf(row -> lookup.equals(row[1]));
    }

    public static ActivityController<AppDialer> startDialer() {
        // Uses the app's own launch intent, so the dialer starts as it would from a launcher.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        ActivityController<AppDialer> controller = Robolectric.buildActivity(AppDialer.class, launch).setup();
        // Moves the main looper clock forward 1.1 seconds so that work posted with a delay up to
        // then runs before the controller is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return controller;
    }

    /**
     * Finds each key by its view tag on the dialer and clicks it, idling after every key so each
     * keystroke is handled before the next; an unknown tag fails with a null view.
     */
    public static void press(Activity activity, String... keys) {
        View dialer = activity.findViewById(R.id.dialer);
        for (String key : keys) {
            dialer.findViewWithTag(key).performClick();
            idle();
        }
    }

    /**
     * Reads the seeds the pager adapter currently holds, in adapter order, and takes each one's
     * label, so every seed must be a LaunchIcon.
     */
    public static List<String> resultLabels(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        List<String> labels = new ArrayList<>();
        for (Object icon : ((SearchResultAdapter) pager.getAdapter()).seeds) {
            labels.add(((LaunchIcon) icon).getLabel());
        }
        return labels;
    }

    /** The result view on the dialer's pager that shows the given label. */
    public static View resultView(Activity activity, String label) {
        return find(activity.findViewById(R.id.view_pager), label);
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first view whose
     * tag is a LaunchIcon with the given label, or null.
     */
    private static View find(View view, String label) {
        if (view.getTag() instanceof LaunchIcon && label.equals(((LaunchIcon) view.getTag()).getLabel())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs the main looper's tasks that are due now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone rows of the contacts provider: _id, lookup, display_name, number. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row follows the cursor's column order: id, lookup key, display name, number.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the phone-numbers URI is answered; any other query gets null.
            if (!Phone.CONTENT_URI.equals(uri)) {
                return null;
            }
            // A new cursor is built on each query, so rows added or removed since the last query
            // show up in the next one.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone._ID, Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.NUMBER});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The write methods change nothing, so rows change only through the rows list.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
