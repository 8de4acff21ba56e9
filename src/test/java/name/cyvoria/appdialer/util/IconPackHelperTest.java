/*
 * Tests icon packs end to end. installPack makes a fake ADW theme app whose APK holds only
 * assets/appfilter.xml and whose Resources come from that file, so the pack's drawable names
 * resolve to framework drawables. One test picks the pack in IconPackHelper's chooser and sees
 * Settings and IconManager's icons change, and one checks how IconUtilities places a wide icon
 * over a back. A third checks how the appfilter rules are parsed and looked up.
 */
package name.cyvoria.appdialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.icon.IconManager;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.Settings;

/**
 * Native graphics give bitmaps real pixels, which the sameAs and getPixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconPackHelperTest {
    static final String PACK = "com.example.pack";

    /**
     * Installs an ADW theme whose assets hold the given appfilter.xml; its drawables are named as
     * "android:drawable/x", so the framework's own resources stand in for the pack's.
     */
    static void installPack(String appfilter) throws Exception {
        TestWorld.installApp(PACK, "Example Pack");
        // The THEMES action filter is what lets the chooser list the pack.
        shadowOf(TestWorld.context().getPackageManager()).addIntentFilterForActivity(
                new ComponentName(PACK, PACK + ".Main"), new IntentFilter("org.adw.launcher.THEMES"));
        // A plain zip with one assets entry is enough for an AssetManager to read the appfilter.
        File apk = File.createTempFile("pack", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appfilter.xml"));
            zip.write(appfilter.getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Resources system = Resources.getSystem();
        // Entries in this static map are what the package manager returns as the resources of
        // PACK.
        ShadowPackageManager.resources.put(PACK, new Resources(assets, system.getDisplayMetrics(), system.getConfiguration()));
    }

    /**
     * Fills in only the package and class name, the two fields the lookups in these tests read.
     */
    static ActivityInfo activity(String pkg, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = name;
        return info;
    }

    @Test
    public void packChosenInTheChooserChangesCameraIcon() throws Exception {
        Engine engine = TestWorld.setUp();
        installPack("<resources><iconback img=\"android:drawable/btn_star_big_on\"/><scale factor=\"0.5\"/>"
                + "<item component=\"ComponentInfo{com.android.camera2/com.android.camera2.Main}\" drawable=\"android:drawable/ic_menu_camera\"/></resources>");
        IconManager icons = engine.getIconManager();
        App camera = new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main");
        App maps = new App("Google Maps", TestWorld.MAPS, TestWorld.MAPS + ".Main");
        // Icons taken before any pack is chosen, for comparison below.
        Bitmap cameraBefore = icons.loadAppIcon(camera);
        Bitmap mapsBefore = icons.loadAppIcon(maps);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IconPackHelper.showIconPackChooser(activity);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter rows = chooser.getListView().getAdapter();
        // The default entry comes first under the key "default_icon_pack", then the pack's package
        // name.
        assertEquals(2, rows.getCount());
        assertEquals("default_icon_pack", rows.getItem(0));
        assertEquals(PACK, rows.getItem(1));
        shadowOf(chooser).clickOnItem(1);
        // Lets the choice be applied before Settings is read.
        TestWorld.idle();
        assertEquals(PACK, Settings.getIconPack(activity));

        // Camera takes the pack's own icon; Maps, which the pack has none for, is drawn on its back.
        Bitmap cameraAfter = icons.loadAppIcon(camera);
        Bitmap mapsAfter = icons.loadAppIcon(maps);
        assertFalse(cameraAfter.sameAs(cameraBefore));
        assertFalse(mapsAfter.sameAs(mapsBefore));
        // The pack's own camera icon differs from the Maps icon drawn on the star back.
        assertFalse(cameraAfter.sameAs(mapsAfter));
    }

    @Test
    public void aBackImageKeepsAWideIconWhereItWasPlaced() {
        // A 2:1 red bitmap; scaled to fill the square's width, it covers only the middle half of
        // the height.
        Bitmap wide = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // Built with a blue back and a scale of 1; neither null argument is used here.
        Bitmap icon = IconUtilities.createIconBitmap(new BitmapDrawable(TestWorld.context().getResources(), wide),
                TestWorld.context(), new ColorDrawable(Color.BLUE), null, null, 1f);
        // The icon spans the square's width and its middle half, the back shows only behind it.
        int size = icon.getWidth();
        // For a size of 96, rows 26 and 69 lie inside the red band from 24 to 72, and row 21 lies
        // above it. Row 21 is fully clear, so no blue back is drawn outside the icon.
        assertEquals(Color.RED, icon.getPixel(size / 2, size / 4 + 2));
        assertEquals(Color.RED, icon.getPixel(size / 2, size * 3 / 4 - 3));
        assertEquals(0, Color.alpha(icon.getPixel(size / 2, size / 4 - 3)));
    }

    @Test
    public void appFilterIsParsedAndLookedUpByActivityThenPackage() throws Exception {
        // The mask tag names its image in an attribute other than img. The camera entry is in
        // mixed case, the notes entry has no class, and the Maps entry lacks the ComponentInfo
        // wrapper.
        installPack("<resources>\n<iconmask foo=\"android:drawable/star_big_on\"/>\n<scale factor=\"0.8\"/>\n"
                + "<item component=\"ComponentInfo{com.example.files/com.example.files.Main}\" drawable=\"android:drawable/ic_menu_save\"/>\n"
                + "<item component=\"ComponentInfo{com.example.files/com.example.files.Edit}\" drawable=\"android:drawable/ic_menu_edit\"/>\n"
                + "<item component=\"ComponentInfo{COM.Android.Camera2/com.android.camera2.MAIN}\" drawable=\"android:drawable/ic_menu_camera\"/>\n"
                + "<item component=\"ComponentInfo{com.example.notes}\" drawable=\"android:drawable/ic_menu_agenda\"/>\n"
                + "<item component=\"com.google.android.apps.maps/com.google.android.apps.maps.Main\" drawable=\"android:drawable/ic_menu_mapmode\"/>\n"
                + "</resources>");
        IconPackHelper pack = new IconPackHelper(TestWorld.context());
        // A package that is not installed loads nothing.
        assertFalse(pack.loadIconPack("com.example.missing"));
        assertTrue(pack.loadIconPack(PACK));

        // The activity's own entry wins over its package's entry, which the last item wrote.
        assertEquals(android.R.drawable.ic_menu_save, pack.getIconResId(activity("com.example.files", "com.example.files.Main")));
        // Files has no entry for Other, so it falls back to the package entry, and the Edit item,
        // written after Main, gives ic_menu_edit.
        assertEquals(android.R.drawable.ic_menu_edit, pack.getIconResId(activity("com.example.files", "com.example.files.Other")));
        // Components match whatever their case; a component without a class names a whole package.
        assertEquals(android.R.drawable.ic_menu_camera, pack.getIconResId(activity(TestWorld.CAMERA, "com.android.camera2.Main")));
        assertEquals(android.R.drawable.ic_menu_agenda, pack.getIconResId(activity("com.example.notes", "com.example.notes.Main")));
        // Only "ComponentInfo{...}" entries count.
        assertEquals(0, pack.getIconResId(activity(TestWorld.MAPS, TestWorld.MAPS + ".Main")));

        // The mask falls back to the tag's first attribute.
        assertNotNull(pack.getIconMask());
        assertNull(pack.getIconBack());
        // The scale factor is read as written, 0.8.
        assertEquals(0.8f, pack.getScaleFactor(), 0f);
    }
}
