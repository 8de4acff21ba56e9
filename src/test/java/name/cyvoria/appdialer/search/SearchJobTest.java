/*
 * Tests searching by typed keys on the numpad, once through the dialer view and once through the
 * engine's SearchManager, which returns a ranked list. The dialer is only checked to contain the
 * match, since it keeps earlier results in place. Exact order and match details are read from
 * SearchManager.search with up to six results.
 */
package name.cyvoria.appdialer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.TestWorld;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.ui.LaunchIcon;

@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    /**
     * Builds a request by passing the keys to setQuery one call at a time, as the dialer types
     * them, and asks for at most six icons.
     */
    private static List<LaunchIcon> search(SearchManager manager, String... keys) {
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        for (String key : keys) {
            request.setQuery(key);
        }
        return manager.search(request, 6);
    }

    private static List<String> labels(List<LaunchIcon> icons) {
        List<String> labels = new ArrayList<String>();
        for (LaunchIcon icon : icons) {
            labels.add(icon.getLabel());
        }
        return labels;
    }

    @Test
    public void typedKeysFindAppsAndContactsRanked() {
        Engine engine = TestWorld.setUp(Settings.KEYBOARD_NUMPAD);
        AppDialer dialer = TestWorld.startDialer().get();
        // Typing goes through the dialer's key views, so the engine is driven exactly as by a
        // user.
        TestWorld.press(dialer, "6", "2", "7");
        // The dialer keeps earlier results in place, so only the ranked list tells the order.
        assertTrue(TestWorld.resultLabels(dialer).contains("Google Maps"));

        SearchManager manager = engine.getSearchManager();
        LaunchIcon maps = search(manager, "6", "2", "7").get(0);
        assertEquals("Google Maps", maps.getLabel());
        // "Map" of "Google Maps" is highlighted: from index 7, as long as the query.
        assertEquals(7, maps.rank);
        assertEquals(10, maps.pinnedCount);
        // Each key sequence singles out one seed: 226 matches only Camera, while 2662 and 25558
        // match only the contact.
        assertEquals(Arrays.asList("Camera"), labels(search(manager, "2", "2", "6")));
        assertEquals(Arrays.asList("Anna Smith"), labels(search(manager, "2", "6", "6", "2")));
        assertEquals(Arrays.asList("Anna Smith"), labels(search(manager, "2", "5", "5", "5", "8")));
        // A sequence that matches no app or contact gives an empty list.
        assertEquals(0, search(manager, "9", "9", "9", "9", "9").size());
    }
}
