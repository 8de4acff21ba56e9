/*
 * Tests icon loading for dialer results, both through the engine's IconManager and through
 * separate IconManager instances built on the engine's AppManager. Icons load on worker threads
 * and report through load listeners, so tests either poll with await or read the bitmap the result
 * view shows. The tests cover the drawn contact disc, loads requested while paused, listener
 * removal when a dialer is destroyed, and the disk cache that outlives a manager. Native graphics
 * mode lets the tests read real pixel values.
 */
package name.cyvoria.appdialer.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.R;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.Settings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconManagerTest {

    /** Idles the main looper until the condition holds: icons load on worker threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 200 times with 25 ms sleeps, about 5 seconds in all, idling the main looper
        // each time so listener callbacks posted there run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            TestWorld.idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The bitmap the result view labelled so shows, or null. */
    static Bitmap shownIcon(Activity activity, String label) {
        // Only pages the ViewPager currently has as children are searched, and each row on a page
        // must have both the label and the icon view.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View view = page.getChildAt(i);
                if (label.equals(((TextView) view.findViewById(R.id.app_view_label)).getText().toString())) {
                    Drawable icon = ((ImageView) view.findViewById(R.id.app_view_icon)).getDrawable();
                    // Gives null when the icon is not a BitmapDrawable, so await also keeps
                    // waiting while a placeholder of another kind is shown.
                    return icon instanceof BitmapDrawable ? ((BitmapDrawable) icon).getBitmap() : null;
                }
            }
        }
        return null;
    }

    @Test
    public void resultsShowAppIconsAndRoundContactIcons() throws Exception {
        TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        Activity dialer = TestWorld.startDialer().get();
        // On the numpad the single key 2 is enough to list both Camera and Anna Smith.
        TestWorld.press(dialer, "2");
        assertTrue(TestWorld.resultLabels(dialer).containsAll(java.util.Arrays.asList("Camera", "Anna Smith")));
        await(() -> shownIcon(dialer, "Camera") != null && shownIcon(dialer, "Anna Smith") != null);

        // Anna Smith has no photo: a coloured disc from round_icons with white letters on it.
        Bitmap anna = shownIcon(dialer, "Anna Smith");
        // The bitmap is assumed square, and a transparent top-left corner shows that the disc does
        // not fill the square.
        int size = anna.getWidth();
        assertEquals(0, Color.alpha(anna.getPixel(0, 0)));
        // Samples the middle column a sixth of the way down, above the letters; with a 96-pixel
        // icon that is pixel (48, 16).
        int disc = anna.getPixel(size / 2, size / 6);
        boolean known = false;
        // The disc colour must equal one of the round_icons colours exactly.
        for (int color : TestWorld.context().getResources().getIntArray(R.array.round_icons)) {
            known |= color == disc;
        }
        assertTrue(Integer.toHexString(disc), known);
        boolean letters = false;
        // Scans one row at 11/20 of the height across the middle three fifths; with 96 pixels that
        // is y 52 and x 19 to 76, and any pixel with all three channels above 200 counts as a
        // white letter.
        for (int x = size / 5; x < size * 4 / 5; x++) {
            int pixel = anna.getPixel(x, size * 11 / 20);
            letters |= Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
        }
        assertTrue(letters);
    }

    @Test
    public void loadsAskedForWhilePausedRunOnceThePauseEnds() throws Exception {
        Engine engine = TestWorld.setUp();
        // A separate manager, so the engine's own cache and listeners are not involved.
        IconManager icons = new IconManager(TestWorld.context(), engine.getAppManager());
        List<Seed> told = new ArrayList<>();
        icons.addIconLoadListener((seed, bitmap) -> told.add(seed));
        App camera = new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main");
        App maps = new App("Google Maps", TestWorld.MAPS, TestWorld.MAPS + ".Main");
        // While paused, getIcon returns null at once; the test then expects the load to run once
        // the pause ends.
        icons.paused = true;
        assertNull(icons.getIcon(camera));
        icons.paused = false;
        assertNull(icons.getIcon(maps));
        // Both loads report, and the one asked for during the pause reports first.
        await(() -> told.size() == 2);
        assertEquals(java.util.Arrays.asList(camera, maps), told);
    }

    @Test
    public void aDestroyedDialerStopsListeningForIcons() {
        Engine engine = TestWorld.setUp();
        // Counts against the engine's manager before the start, since setUp or other components
        // may already have listeners.
        int listening = engine.getIconManager().listeners.size();
        ActivityController<AppDialer> dialer = TestWorld.startDialer();
        // Starting a dialer adds exactly one listener, and destroying it removes that one again.
        assertEquals(listening + 1, engine.getIconManager().listeners.size());
        dialer.pause().stop().destroy();
        assertEquals(listening, engine.getIconManager().listeners.size());
    }

    @Test
    public void diskCacheOutlivesTheManagerAndInvalidateDropsTheApp() throws Exception {
        Engine engine = TestWorld.setUp();
        App camera = new App("Camera", TestWorld.CAMERA, TestWorld.CAMERA + ".Main");
        // Loading through the engine's manager also leaves the icon in the disk cache, which the
        // fresh manager reads below.
        Bitmap icon = engine.getIconManager().loadAppIcon(camera);
        assertNotNull(icon);
        // Once uninstalled only the disk cache still knows the icon.
        shadowOf(TestWorld.context().getPackageManager()).removePackage(TestWorld.CAMERA);
        // Removing the package leaves the app manager with nothing to load.
        assertNull(engine.getAppManager().loadIcon(camera.getPackageName(), camera.getActivityName()));

        IconManager fresh = new IconManager(TestWorld.context(), engine.getAppManager());
        List<Seed> told = new ArrayList<>();
        fresh.addIconLoadListener((seed, bitmap) -> told.add(seed));
        // The first request returns null and loads from the disk cache in the background; after
        // the listener fires, the bitmap is served at the same width.
        assertNull(fresh.getIcon(camera));
        await(() -> !told.isEmpty());
        assertEquals(Collections.singletonList(camera), told);
        assertEquals(icon.getWidth(), fresh.getIcon(camera).getWidth());

        // Invalidating drops the app from memory and disk, so with the package gone neither
        // getIcon nor a direct load finds an icon.
        fresh.invalidate(Collections.<Seed>singleton(camera));
        assertNull(fresh.getIcon(camera));
        assertNull(fresh.loadAppIcon(camera));
    }
}
