/*
 * Finds installed icon packs, lets the user pick one, and loads the chosen pack's mapping from app
 * components to drawable names. findIconPacks queries activities by launcher theme actions and
 * categories. showIconPackChooser lists those packs in a dialog, and setIconPack stores the choice
 * and reloads apps. loadIconPack must run before any lookup. It fills appFilter from the first
 * source that works: the pack's appfilter.xml asset, its appfilter XML resource, a string array,
 * or its drawable field names. It also resolves the back, mask and overlay drawables and the scale
 * factor, and getIconResId then maps an ActivityInfo to a drawable id in the pack's Resources.
 */
package name.cyvoria.appdialer.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.settings.Settings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackHelper {
    /**
     * Intent actions that icon packs declare; findIconPacks queries each one separately.
     */
    public static final String[] iconPackActions = {
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme"
    };
    /**
     * Categories that icon packs attach to an ACTION_MAIN activity; findIconPacks queries each one
     * on its own.
     */
    public static final String[] iconPackCategories = {
            "com.fede.launcher.THEME_ICONPACK",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME"
    };
    private final Context context;
    /**
     * Lookup table filled by loadIconPack. Lowercase keys (package, package.activity, or the
     * special keys iconback, iconmask, iconupon and scale) map to a drawable name in the pack, or
     * to the scale factor text. It starts empty and becomes null when loadAppFilter returns null.
     */
    private Map appFilter;
    /**
     * Resources and package name of the loaded pack; both stay null until loadIconPack succeeds,
     * and getIconId needs both.
     */
    private Resources resources;
    private String packageName;
    @Getter
    private Drawable iconBack;
    @Getter
    private Drawable iconMask;
    @Getter
    private Drawable iconUpon;
    @Getter
    private float scaleFactor;

    public IconPackHelper(Context context) {
        this.context = context;
        appFilter = new HashMap();
    }

    /**
     * Resolves a special key such as iconback in two steps: key to drawable name through
     * appFilter, then name to id in the pack's package. Returns null when no pack is loaded, the
     * key has no entry, or the pack has no drawable of that name.
     */
    private Drawable loadDrawable(String name) {
        boolean loaded = resources != null && packageName != null && appFilter != null;
        if (loaded) {
            String iconName = (String) appFilter.get(name);
            if (!TextUtils.isEmpty(iconName)) {
                int id = getIconId(iconName);
                if (id != 0) return resources.getDrawable(id);
            }
        }
        return null;
    }

    /**
     * Returns a map from package name to IconPackInfo. Because all queries write into one map
     * keyed by package, a pack found by several queries appears once, and the last match is kept.
     */
    public static Map findIconPacks(Context context) {
        Intent intent = new Intent();
        Map packages = new HashMap();
        PackageManager packageManager = context.getPackageManager();
        for (String action : iconPackActions) {
            intent.setAction(action);
            for (ResolveInfo r : packageManager.queryIntentActivities(intent, 0)) {
                IconPackInfo info = new IconPackInfo(r, packageManager);
                packages.put(r.activityInfo.packageName, info);
            }
        }
        Intent main = new Intent(Intent.ACTION_MAIN);
        for (String category : iconPackCategories) {
            // Only one category is on the intent per query and it is removed afterwards, because
            // an intent carrying several categories only matches activities that declare all of
            // them.
            main.addCategory(category);
            for (ResolveInfo r : packageManager.queryIntentActivities(main, 0)) {
                IconPackInfo info = new IconPackInfo(r, packageManager);
                packages.put(r.activityInfo.packageName, info);
            }
            main.removeCategory(category);
        }
        return packages;
    }

    /**
     * Walks the document from the parser's current event to END_DOCUMENT and acts only on start
     * tags. Entries go into the given map, and a later entry replaces an earlier one with the same
     * key.
     */
    private static void parseAppFilter(XmlPullParser parser, Map appFilter) throws IOException, XmlPullParserException {
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                // Skip
            } else if (parser.getName().equalsIgnoreCase("iconmask") ||
                    parser.getName().equalsIgnoreCase("iconback") ||
                    parser.getName().equalsIgnoreCase("iconupon")) {
                String value = parser.getAttributeValue(null, "img");
                // Without an img attribute, the first attribute of any name is used; for scale
                // below, this fallback applies only when the tag has exactly one attribute. Keys
                // are the lowercased tag names that loadDrawable and loadIconPack ask for.
                if (value == null && parser.getAttributeCount() > 0) {
                    value = parser.getAttributeValue(0);
                }
                appFilter.put(parser.getName().toLowerCase(), value);
            } else if (parser.getName().equalsIgnoreCase("scale")) {
                String value = parser.getAttributeValue(null, "factor");
                if (value == null && parser.getAttributeCount() == 1) {
                    value = parser.getAttributeValue(0);
                }
                appFilter.put(parser.getName().toLowerCase(), value);
            } else if (parser.getName().equalsIgnoreCase("item")) {
                String component = parser.getAttributeValue(null, "component");
                String drawable = parser.getAttributeValue(null, "drawable");
                // Example: ComponentInfo{com.example/com.example.Main} has its 14-character prefix
                // and closing brace cut off and is lowercased to com.example/com.example.main. The
                // length check needs at least one character between the braces.
                if (!TextUtils.isEmpty(component) && !TextUtils.isEmpty(drawable) && component.startsWith("ComponentInfo{") && component.endsWith("}") && component.length() >= 16) {
                    component = component.substring(14, component.length() - 1).toLowerCase();
                    // A value without a slash is stored as it is. With a slash, it is split into
                    // package and class, and both the package key and the package.class key point
                    // to the drawable, matching the two lookups in getIconResId. For the example,
                    // the keys are com.example and com.example.com.example.main.
                    if (!component.contains("/")) {
                        appFilter.put(component, drawable);
                    } else {
                        // unflattenFromString yields null for malformed text, and then the item is
                        // dropped.
                        ComponentName comp = ComponentName.unflattenFromString(component);
                        if (comp != null) {
                            appFilter.put(comp.getPackageName(), drawable);
                            appFilter.put(comp.getPackageName() + "." + comp.getClassName(), drawable);
                        }
                    }

                }
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    // this is only used when appfilter.xml is missing in a theme
    // it essentially recreates this file from the drawable resources in the
    // themes "drawable" resource
    private static void addDrawableFields(Context context, Map appFilter, String pkg) {
        // Loads the pack's generated R$drawable class through a context for that package and reads
        // its public fields; any failure here leaves the map unchanged.
        Field[] drawableFields;
        try {
            Context theirCtx = context.createPackageContext(pkg, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            drawableFields = Class.forName(pkg + ".R$drawable", true, theirCtx.getClassLoader()).getFields();
        } catch (Exception e) {
            return;
        }

        // process drawables
        for (Field f : drawableFields) {
            // Example: a field com_example_app is stored under com.example.app, and its prefix
            // com.example also points to it. iconName keeps the lowercase underscore form, which
            // is the resource name getIconId later looks up.
            String name = f.getName();
            String iconName = name.toLowerCase();

            // l33tness for icon matching
            // this is if one of the icons is named com_example_package_pkgname
            name = name.replaceAll("_", ".");
            appFilter.put(name, iconName);
            int dotIndex = name.lastIndexOf(".");

            // this is if the icon is named example_pkgname
            if (dotIndex > 0 && dotIndex != name.length() - 1) {
                String start = name.substring(0, dotIndex);
                if (!TextUtils.isEmpty(start))
                    appFilter.put(start, iconName);

                String end = name.substring(dotIndex + 1);
                if (!TextUtils.isEmpty(end))
                    appFilter.put(start + "." + end, iconName);
            }
        }
    }

    /**
     * Must be called before the getters and getIconResId are used. Returns false when the package
     * has no resources; appFilter has already been replaced at that point, while resources and
     * packageName keep their earlier values.
     */
    public final boolean loadIconPack(String pkg) {
        appFilter = loadAppFilter(context, pkg);
        try {
            resources = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        packageName = pkg;
        // These lookups go through packageName and resources, so they run only after both are set.
        iconBack = loadDrawable("iconback");
        iconMask = loadDrawable("iconmask");
        iconUpon = loadDrawable("iconupon");
        // scaleFactor is 0 when the pack has no scale entry or the entry is not a float.
        scaleFactor = 0;
        String factor = (String) appFilter.get("scale");
        if (factor != null) {
            try {
                scaleFactor = Float.valueOf(factor);
            } catch (NumberFormatException e) {

            }
        }
        return true;
    }

    /**
     * Builds a new filter map for the package, or returns null for an empty name or an unknown
     * package. Sources are tried in order and the first one that works wins: the assets file
     * appfilter.xml, the xml resource appfilter, the string array theme_iconpack or icon_pack,
     * then the drawable field names.
     */
    private static Map loadAppFilter(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) return null;
        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(pkg);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        Map filter = new HashMap();
        XmlPullParser parser = null;
        InputStream inputStream = null;
        try { // fast path
            // Any failure while opening or preparing the asset, a missing file included, falls
            // through to the compiled XML resource.
            inputStream = res.getAssets().open("appfilter.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
        } catch (Exception e) {
            // fast method failed -> get appfilter resource
            int appfilterid = res.getIdentifier("appfilter", "xml", pkg);
            if (appfilterid != 0) {
                parser = res.getXml(appfilterid);
            }
        }
        if (parser != null) { // parse
            try {
                // If parsing throws, the entries read before the failure stay in the map and the
                // method goes on to the array and field fallbacks.
                parseAppFilter(parser, filter);
                return filter;
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs on the success return, so the parser and the stream
                // are closed whenever parsing was attempted.
                if (parser instanceof XmlResourceParser) {
                    ((XmlResourceParser) parser).close();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        // try the appfilter array
        // NOTE: this is probably a bad idea since no icon masks, etc. will
        // be loaded
        int arrid = res.getIdentifier("theme_iconpack", "array", pkg);
        if (arrid == 0) arrid = res.getIdentifier("icon_pack", "array", pkg);
        if (arrid != 0) { // can use app list.
            // Each entry is handled like a drawable field name: com_example_app is stored under
            // com.example.app and com.example, with the lowercase entry as the drawable name.
            // Empty entries are skipped.
            String[] thismap = res.getStringArray(arrid);
            for (String entry : thismap) {
                if (TextUtils.isEmpty(entry))
                    continue;

                String iconName = entry.toLowerCase();

                // l33tness for icon matching
                // this is if one of the icons is named com_example_package_pkgname
                entry = entry.replaceAll("_", ".");
                filter.put(entry, iconName);
                int dotIndex = entry.lastIndexOf(".");

                // this is if the icon is named example_pkgname
                if (dotIndex > 0 && dotIndex != entry.length() - 1) {
                    String start = entry.substring(0, dotIndex);
                    if (!TextUtils.isEmpty(start))
                        filter.put(start, iconName);

                    String end = entry.substring(dotIndex + 1);
                    if (!TextUtils.isEmpty(end))
                        filter.put(start + "." + end, iconName);
                }
            }
        } else { // make fields for appfilter
            // With no array either, the keys are derived from the names of the pack's drawable
            // resources.
            addDrawableFields(context, filter, pkg);
        }
        return filter;
    }

    /**
     * Shows a toast when no pack is installed. Otherwise it opens a dialog whose first row is the
     * built-in default, and picking the row already in use does nothing.
     */
    public static void showIconPackChooser(final Context context) {
        Map packages = findIconPacks(context);
        if (packages.isEmpty()) {
            Toast.makeText(context, R.string.no_icon_packs, Toast.LENGTH_SHORT).show();
        } else {
            final IconAdapter adapter = new IconAdapter(context, packages);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.icon_pack_chooser_title);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // selectedPosition is set only when getView has drawn the current pack's row;
                    // until then it is -1 and any pick counts as a change.
                    boolean isSameAsSelected = adapter.selectedPosition == which;
                    if (!isSameAsSelected) {
                        String selectedPackage = adapter.getPackageName(which);
                        setIconPack(context, selectedPackage);
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * The default row passes the package name default_icon_pack, which is stored like any other
     * choice.
     */
    public static void setIconPack(Context context, String selectedPackage) {
        Log.debug("Selected icon pack: " + selectedPackage);
        Settings.setIconPack(context, selectedPackage);
        AppDialerApp.getEngine().getIconManager().clearCache();
        AppDialerApp.getEngine().getAppManager().reloadAll();
        Analytics.trackIconPackSetting(selectedPackage);
    }

    /**
     * Looks the name up as a drawable in the loaded pack's package; 0 means not found. It needs
     * resources and packageName from a successful loadIconPack.
     */
    private int getIconId(String name) {
        return resources.getIdentifier(name, "drawable", packageName);
    }

    public final Resources getResources() {
        return resources;
    }

    /**
     * Tries the most specific key first, then the package alone. Example: activity
     * com.example.Main in com.example looks up com.example.com.example.main, then com.example.
     * Returns 0 when neither key exists or the pack lacks the named drawable.
     */
    public final int getIconResId(ActivityInfo info) {
        String packageName = info.packageName.toLowerCase();
        String activityName = info.name.toLowerCase();
        String resource = (String) appFilter.get(packageName + "." + activityName);
        if (resource == null) {
            resource = (String) appFilter.get(packageName); // ex: org.adw.launcher
            if (resource == null) return 0;
        }
        int id = getIconId(resource);
        if (id != 0) return id;
        return 0;
    }

    /**
     * List adapter for the chooser dialog: IconPackInfo rows sorted by label, ignoring case, with
     * the default entry pinned first.
     */
    static class IconAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList items;
        String currentPackage;
        /**
         * Row index of the pack now in use, recorded while rows are drawn; it stays -1 until that
         * row is shown.
         */
        int selectedPosition = -1;

        IconAdapter(Context context, Map packages) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList(packages.values());
            Collections.sort(items, new Comparator<IconPackInfo>() {
                @Override
                public int compare(IconPackInfo lhs, IconPackInfo rhs) {
                    return lhs.label.compareToIgnoreCase(rhs.label);
                }
            });
            String defaultIconPackName = context.getResources().getString(R.string.default_icon_pack);
            // Inserted after sorting, so the default always stays at position 0.
            items.add(0, new IconPackInfo(defaultIconPackName, "default_icon_pack"));
            // Read once here; each row is checked by comparing its package name with this value.
            currentPackage = Settings.getIconPack(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getPackageName(position);
        }

        public final String getPackageName(int position) {
            return ((IconPackInfo) items.get(position)).packageName;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when the list supplies none.
            if (view == null) {
                view = inflater.inflate(R.layout.icon_pack_chooser_item, null);
            }
            IconPackInfo info = (IconPackInfo) items.get(position);
            TextView txtView = (TextView) view.findViewById(R.id.icon_pack_label);
            txtView.setText(info.label);
            ImageView imgView = (ImageView) view.findViewById(R.id.icon_pack_preview);
            imgView.setImageDrawable(info.icon);
            RadioButton radioButton = (RadioButton) view.findViewById(R.id.pack_radioButton);
            boolean isChecked = info.packageName.equals(currentPackage);
            radioButton.setChecked(isChecked);
            // Drawing has a side effect: it records which row is checked, for the click handler in
            // showIconPackChooser.
            if (isChecked) selectedPosition = position;
            return view;
        }

    }
}
