/*
 * Keeps an in-memory set of launchable apps in step with the package manager and storage, and
 * loads their icons. loadApps fills the set from storage or from a full query. updatePackage,
 * removePackage and reloadAll compute added and removed entries under the object lock and save the
 * set; outside the lock they pass the listener a fresh copy. Icons come from the selected icon
 * pack when it loads, otherwise from the app itself or the system default.
 */
package name.cyvoria.appdialer.search.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.IconUtilities;
import name.cyvoria.appdialer.util.Log;

public class AppManager {

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Density used to fetch icons, one bucket above the screen's own density.
     */
    private final int iconDensity;
    private OnIndexChangeListener listener;
    private IconPackHelper iconPackHelper;

    /**
     * The update methods change or replace this set under the object lock, and getApps hands out
     * only copies.
     */
    private Set apps = new HashSet();
    private String currentIconPack = null;

    public AppManager(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Low maps to medium, medium to high, TV and high to extra-high, and so on. Any other
        // value is scaled by 1.5 and rounded, so 420 dpi gives 630.
        switch (displayMetrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                iconDensity = DisplayMetrics.DENSITY_MEDIUM;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                iconDensity = DisplayMetrics.DENSITY_HIGH;
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                iconDensity = DisplayMetrics.DENSITY_XHIGH;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                iconDensity = DisplayMetrics.DENSITY_XXHIGH;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                iconDensity = DisplayMetrics.DENSITY_XXXHIGH;
                break;
            default:
                iconDensity = (int) (displayMetrics.densityDpi * 1.5f + 0.5f);
        }
    }

    /**
     * @return true if the app cache was created for the first time
     */
    public final boolean loadApps() {
        apps = Storage.loadApps();
        // Fewer than five stored entries is treated as no cache at all. The full launcher query
        // then runs, its result is saved, and the method returns true.
        if (apps.size() < 5) {
            Log.debug("Create cache for first time");
            apps = queryLaunchableApps(null);
            DelayMeasurer.start("Save apps to db");
            Storage.saveApps(apps);
            DelayMeasurer.stop("Save apps to db");
            return true;
        }
        return false;
    }

    public final synchronized Set getApps() {
        // Copies under the lock so callers can iterate while updates mutate or replace the shared
        // set.
        return new HashSet(apps);
    }

    /**
     * A null package name leaves the intent unrestricted and returns every launcher activity;
     * otherwise only that package's activities come back. Entries collapse by package and
     * activity.
     */
    private Set queryLaunchableApps(String packageName) {
        Set apps = new HashSet();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(mainIntent, 0);
        for (final ResolveInfo ri : availableActivities) {
            if (ri.activityInfo != null) {
                String label = ri.activityInfo.loadLabel(packageManager).toString();
                apps.add(new App(label, ri.activityInfo.packageName, ri.activityInfo.name));
            }
        }
        return apps;
    }

    /**
     * Returns null only when the activity itself cannot be found. Otherwise it tries, in order,
     * the icon pack's drawable, the activity's icon resource and the system default app icon.
     */
    public final Drawable loadIcon(String packageName, String className) {
        Drawable icon = null;

        ComponentName cn = new ComponentName(packageName, className);
        ActivityInfo info = null;
        try {
            info = packageManager.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("Icon couldn't be found for " + packageName + "/" + className);
            return icon;
        }

        IconPackHelper iconPack = resolveIconPack();

        try {
            assert info.applicationInfo != null;
            if (iconPack != null) {
                int iconResId = iconPack.getIconResId(info);
                if (iconResId != 0) {
                    icon = loadDrawableForDensity(iconPack.getResources(), iconResId, iconDensity);
                }
                // A drawable supplied by the pack is returned as is, so the compositing below
                // applies only to icons the pack does not cover.
                if (icon != null) {
                    return icon;
                }
            }
            // If the package's resources cannot be found, the exception is swallowed and the
            // system default icon is used.
            Resources resources = packageManager.getResourcesForApplication(info.applicationInfo);

            int iconId = info.getIconResource();
            if (iconId != 0) {
                icon = loadDrawableForDensity(resources, iconId, iconDensity);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (icon == null) {
            icon = loadDrawableForDensity(Resources.getSystem(), android.R.mipmap.sym_def_app_icon, iconDensity);
        }

        // Draws the icon onto the pack's back, mask and overlay images at the pack's scale factor.
        if (iconPack != null) {
            Bitmap unthemedIcon = IconUtilities.createIconBitmap(icon, context, iconPack.getIconBack(), iconPack.getIconMask(), iconPack.getIconUpon(), iconPack.getScaleFactor());
            icon = new BitmapDrawable(context.getResources(), unthemedIcon);
        }
        return icon;
    }

    public final void updatePackage(String packageName) {
        Set added;
        Set removed;
        synchronized (this) {
            Log.debug("Add or update apps for package: " + packageName);
            // 'installed' is what the package manager reports now; 'old' is what the cache held
            // for this package.
            Set installed = queryLaunchableApps(packageName);
            Set old = filterByPackage(apps, packageName);

            added = new HashSet(installed);
            added.removeAll(old);

            removed = new HashSet(old);
            removed.removeAll(installed);

            // Remove uninstalled and add new items
            apps.removeAll(old);
            apps.addAll(installed);
            Storage.saveApps(apps);
        }
        // The listener runs outside the lock and receives a new copy of the full set.
        if (listener != null) {
            listener.onIndexChanged(added, removed, getApps());
        }
    }

    /**
     * Matches on the exact package name and returns a new set, so callers can remove its members
     * from the cache while still holding it.
     */
    private static Set filterByPackage(Set cached, String packageName) {
        HashSet oldEntries = new HashSet();
        for (Object obj : cached) {
            App entry = (App) obj;
            if (packageName.equals(entry.getPackageName())) {
                oldEntries.add(entry);
            }
        }
        return oldEntries;
    }

    public final void reloadAll() {
        Log.debug("Force reread all apps");
        // The slow package query runs before the lock is taken; only the diff and the swap are
        // guarded.
        Set newCached = queryLaunchableApps(null);
        Set added;
        Set removed;
        synchronized (this) {
            added = new HashSet(newCached);
            added.removeAll(apps);
            removed = new HashSet(apps);
            removed.removeAll(newCached);
            apps = newCached;
            Storage.saveApps(apps);
        }
        if (listener != null) {
            listener.onIndexChanged(added, removed, getApps());
            // Listeners get the incremental change first and the reload notice after it.
            listener.onIndexReloaded();
        }
    }

    public final int removePackage(String uninstalled) {
        Set removed;
        synchronized (this) {
            removed = filterByPackage(apps, uninstalled);
            apps.removeAll(removed);
            Storage.saveApps(apps);
        }
        if (listener != null) {
            listener.onIndexChanged(new HashSet(), removed, getApps());
        }

        // Reset icon pack preference for removed package
        String currentIconPack = Settings.getIconPack(context);
        if (currentIconPack.equals(uninstalled)) {
            IconPackHelper.setIconPack(context, "default_icon_pack");
        }

        // Counts removed activity entries, which is zero for a package that had none cached.
        return removed.size();
    }

    public final int updatePackages(String[] packageNames) {
        for (String each : packageNames) {
            updatePackage(each);
        }
        // Returns the number of package names passed in, not the number of entries changed.
        return packageNames.length;
    }

    public final int removePackages(String[] packageNames) {
        for (String each : packageNames) {
            removePackage(each);
        }
        return packageNames.length;
    }

    /**
     * Returns null instead of throwing when the id has no drawable.
     */
    private static Drawable loadDrawableForDensity(Resources r, int id, int density) {
        Drawable d = null;
        try {
            d = r.getDrawableForDensity(id, density);
        } catch (Resources.NotFoundException ignored) {
        }
        return d;
    }

    public final void setOnIndexChangeListener(OnIndexChangeListener callback) {
        this.listener = callback;
    }

    /**
     * Rebuilds the helper only when the setting string differs from the last one seen. A pack that
     * fails to load leaves null and rewrites the setting to the default, so the next call takes
     * the default branch.
     */
    private synchronized IconPackHelper resolveIconPack() {
        String iconPack = Settings.getIconPack(context);
        if (!iconPack.equals(currentIconPack)) {
            currentIconPack = iconPack;
            if ("default_icon_pack".equals(iconPack)) {
                iconPackHelper = null;
            } else {
                iconPackHelper = new IconPackHelper(context);
                if (!iconPackHelper.loadIconPack(iconPack)) {
                    iconPackHelper = null;
                    IconPackHelper.setIconPack(context, "default_icon_pack");
                }
            }
        }
        return iconPackHelper;
    }
}
