/*
 * Robolectric tests of the dialer screen: keyboards, search, paging of results, the no-results
 * message, launching and the clear key. The first test walks one session from QWERTY to the
 * numpad. It presses keys through TestWorld and checks both the result labels and the pages the
 * ViewPager shows. The second test passes icons straight to the Dialer view to check paging. The
 * helpers send touch events through the decor view and advance the main looper so that animations
 * and delayed updates finish before each check.
 */
package name.cyvoria.appdialer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.settings.SettingsActivity;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.Dialer;
import name.cyvoria.appdialer.ui.LaunchIcon;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void dialerFromTheLauncherSearchesWithBothKeyboards() {
        // These apps are installed before setUp, so the engine's first index already holds three
        // apps whose names start with M.
        TestWorld.installApp("com.example.mapviewer", "Map Viewer");
        TestWorld.installApp("com.example.marker", "Marker");
        TestWorld.installApp("com.example.naptimer", "Nap Timer");
        Engine engine = TestWorld.setUp();
        AppDialer a = TestWorld.startDialer().get();

        // A new user gets QWERTY and six recents, the last one the unlock pro icon.
        assertTrue(key(a, "Q").isShown());
        // Keys are found by their tag, the letter or digit they type. A QWERTY layout has no "2"
        // key.
        assertNull(key(a, "2"));
        List<String> recents = TestWorld.resultLabels(a);
        assertEquals(6, recents.size());
        assertEquals(a.getString(R.string.unlock_pro_app_name), recents.get(5));
        // A page holds three results, so the first page shows the first three recents.
        assertEquals(recents.subList(0, 3), labelsOnPage(a, 0));

        TestWorld.press(a, "M", "A");
        List<String> found = TestWorld.resultLabels(a);
        assertTrue(found.toString(), found.containsAll(asList("Google Maps", "Map Viewer", "Marker")));
        // Camera holds "ma" inside the word yet is not found, so matching is not by plain
        // substring.
        assertFalse(found.contains("Camera"));

        // The numpad, chosen in the settings, which restart the engine.
        Settings.setKeyboard(a, Settings.KEYBOARD_NUMPAD);
        engine.restart();
        engine.awaitLaunch();
        // The dialer is started again after the restart so that it is built with the numpad.
        a = TestWorld.startDialer().get();
        assertNull(key(a, "Q"));
        String[] letters = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        for (int i = 0; i < letters.length; i++) {
            // Example: i = 0 gives key "2" labelled ABC, and i = 7 gives key "9" labelled WXYZ.
            View key = key(a, String.valueOf((char) ('2' + i)));
            assertTrue(key.isShown());
            assertEquals(letters[i], ((TextView) key.findViewById(R.id.lbl_letters)).getText().toString());
        }

        // 6-2-7 matches M-A-P, N-A-P and M-A-R, which covers Maps, Map Viewer, Nap Timer and
        // Marker.
        TestWorld.press(a, "6", "2", "7");
        found = TestWorld.resultLabels(a);
        assertTrue(found.toString(), found.containsAll(asList("Google Maps", "Map Viewer", "Marker", "Nap Timer")));
        // Four to six results take two pages of three, and the second page holds the results from
        // the fourth on.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(found.subList(3, found.size()), labelsOnPage(a, 1));

        // No results show the message; a tap on it clears the search.
        TestWorld.press(a, "9", "9", "9", "9", "9");
        assertTrue(TestWorld.resultLabels(a).isEmpty());
        TextView message = (TextView) a.findViewById(R.id.message);
        // Advances 600 ms of main looper time so the message's fade ends before its alpha is read.
        settle();
        assertEquals(a.getString(R.string.str_message), message.getText().toString());
        assertEquals(1f, message.getAlpha(), 0f);
        tapCenter(a, a.findViewById(R.id.view_pager));
        settle();
        assertEquals(0f, message.getAlpha(), 0f);

        // A tap on a result launches it; the dialer then shows the recents, the launched app first.
        TestWorld.press(a, "6");
        settle();
        // The first view on the shown page is tapped. Its tag holds the LaunchIcon whose seed is
        // the app expected to launch.
        View result = shownPage(a).getChildAt(0);
        App app = (App) ((LaunchIcon) result.getTag()).seed;
        tapCenter(a, result);
        Intent launched = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.getPackageName(), launched.getComponent().getPackageName());
        settle();
        assertEquals(app.getName(), TestWorld.resultLabels(a).get(0));

        // The clear key clears, its long press opens the settings, a tap outside the card closes.
        View clear = a.findViewById(R.id.btn_clear);
        clear.performClick();
        assertTrue(TestWorld.resultLabels(a).isEmpty());
        clear.performLongClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A tap inside the card, on the page indicator, must not close the screen.
        tapCenter(a, a.findViewById(R.id.view_pager_indicator));
        assertFalse(a.isFinishing());
        int[] outside = new int[2];
        a.findViewById(R.id.dialer_container).getLocationInWindow(outside);
        // A point 5 px in from the dialer container's top-left corner counts as outside the card,
        // and tapping it finishes the activity.
        tap(a, outside[0] + 5, outside[1] + 5);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultsFillPagesOfThree() {
        TestWorld.setUp();
        AppDialer a = TestWorld.startDialer().get();
        Dialer dialer = (Dialer) a.findViewById(R.id.dialer);
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);

        // Seven icons make ceil(7 / 3) = 3 pages, holding 3, 3 and 1 icons.
        dialer.setResults(icons(7));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(asList("App 0", "App 1", "App 2"), labelsOnPage(a, 0));
        assertEquals(asList("App 6"), labelsOnPage(a, 2));

        dialer.clearResults();
        // After clearing, four icons give 2 pages: App 0 to App 2, then App 3 alone.
        dialer.setResults(icons(4));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(asList("App 3"), labelsOnPage(a, 1));

        dialer.setResults(icons(3));
        assertEquals(1, pager.getAdapter().getCount());
        dialer.clearResults();
        // With no results the adapter has no pages. shownPage then finds no page, so labelsOnPage
        // returns an empty list.
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(asList(), labelsOnPage(a, 0));
    }

    private static List<AppIcon> icons(int count) {
        List<AppIcon> icons = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AppIcon icon = new AppIcon(new App("App " + i, "com.example.app" + i, "Main"));
            // A 4 by 4 bitmap is set directly on each icon, so none has to be loaded.
            icon.icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            icons.add(icon);
        }
        return icons;
    }

    private static View key(AppDialer a, String tag) {
        return a.findViewById(R.id.dialer).findViewWithTag(tag);
    }

    private static void tapCenter(AppDialer a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Taps the view's center in window coordinates, the same space the decor view's touch
        // dispatch uses.
        tap(a, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    private static void tap(AppDialer a, float x, float y) {
        View root = a.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a short tap, not a long press. Both
        // events share one down time.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestWorld.idle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Turns to the page at this position and reads the results the pager shows there. */
    private static List<String> labelsOnPage(AppDialer a, int position) {
        ((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        settle();
        ViewGroup page = shownPage(a);
        List<String> labels = new ArrayList<>();
        for (int j = 0; page != null && j < page.getChildCount(); j++) {
            labels.add(((LaunchIcon) page.getChildAt(j).getTag()).getLabel());
        }
        return labels;
    }

    private static ViewGroup shownPage(AppDialer a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
        // Ends a page slide as the frames drawn meanwhile would.
        pager.computeScroll();
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset. The
            // method returns null when no child lines up, as when there are no pages.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        return null;
    }
}
