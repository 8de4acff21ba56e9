/*
 * Tests the search rules on dictionaries built straight from seeds, without the running engine.
 * Each index gets a fresh PiRank with an empty StatsManager, so ranking depends only on the match.
 * The tests check that each seed is found once through its best gene and that a match as long as
 * the query earns a fixed bonus. They also cover keyboard-specific letter mapping, matching only
 * from the start of a word or number, and pinyin for Chinese names.
 */
package name.cyvoria.appdialer.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import name.cyvoria.appdialer.dictionary.Dictionary;
import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.search.PiRank.RankItem;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppGenesExtractor;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactGenesExtractor;
import name.cyvoria.appdialer.search.contacts.ContactId;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.ui.Numpad;
import name.cyvoria.appdialer.ui.Qwerty;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /**
     * A numpad built on the app's resources, shared by the tests in this class that search with
     * digits.
     */
    private final Numpad numpad = new Numpad(RuntimeEnvironment.getApplication().getResources(), "none");

    private static SearchManager index(IKeyboard keyboard, Collection<? extends Seed> seeds, GenesExtractor extractor) {
        // Builds a SearchManager with one group of seeds, their gene extractor and the given
        // keyboard; its dictionary is read directly by the tests.
        return new SearchManager.BUILDER(new SearchManager(new PiRank(new StatsManager())))
                .setKeyboard(keyboard).addGroup(seeds, extractor).build();
    }

    private static App app(String name) {
        // The package name comes from the name's length, so "Camera" gets com.example.6; two test
        // apps with names of the same length would share a package.
        return new App(name, "com.example." + name.length(), "Main");
    }

    @Test
    public void eachSeedIsFoundOnceWithItsBestGene() {
        App maps = new App("Google Maps", "com.google.android.apps.maps", "Main");
        Dictionary dictionary = index(numpad, Arrays.asList(maps, app("Camera")), new AppGenesExtractor(false)).dictionary;

        // "Maps" (80) and the package part "maps" (30) both start with 627.
        Collection<Grain> found = dictionary.find("627");
        // The two matching genes collapse into one grain for the one seed, and the stronger
        // similarity wins.
        assertEquals(1, found.size());
        Grain grain = found.iterator().next();
        assertEquals(maps, grain.getSeed());
        assertEquals(80, grain.getMatch().similarity);
        assertEquals("Maps", grain.getMatch().word);
        assertEquals(0, dictionary.find("99999").size());
    }

    @Test
    public void fullMatchOfTheQueryLengthGetsTheBonus() {
        SearchManager manager = index(numpad, Arrays.asList(app("Camera"), app("Cam")), new AppGenesExtractor(false));
        // Ranks the grains for 226 with a query length of 3; "Cam" is matched over its full length
        // and "Camera" is not, which is worth exactly 3 points.
        List<RankItem> ranked = new PiRank(new StatsManager()).rankGrains(manager.dictionary.find("226"), 3);
        assertEquals("Cam", ((App) ranked.get(0).seed).getName());
        assertEquals(3f, ranked.get(0).score - ranked.get(1).score, 0.001f);
    }

    @Test
    public void qwertyKeysFindAccentedAndLocalLetters() {
        List<Seed> seeds = Arrays.<Seed>asList(new Contact(new ContactId("a", 1), "Анна Петрова"),
                new Contact(new ContactId("e", 2), "Émile Zola"));
        ContactGenesExtractor extractor = new ContactGenesExtractor(false);
        // The same seeds are indexed under two Qwerty layouts, so only the layout argument differs
        // between the two dictionaries.
        Dictionary latin = index(new Qwerty("none"), seeds, extractor).dictionary;
        Dictionary russian = index(new Qwerty("ru"), seeds, extractor).dictionary;

        // On the plain layout, E finds É, so accented letters are reached through their base
        // letter.
        assertEquals("Émile Zola", latin.find("EM").iterator().next().getMatch().word);
        assertEquals(0, latin.find("F").size());
        // F finds nothing on the plain layout but finds the Cyrillic name under the ru layout, so
        // that layout maps Latin key tags to local letters.
        assertEquals("Анна Петрова", russian.find("F").iterator().next().getMatch().word);
        assertEquals("Петрова", russian.find("GTN").iterator().next().getMatch().word);
    }

    @Test
    public void phoneDigitsAndNamesMatchOnlyFromTheirStart() {
        Contact anna = new Contact(new ContactId("anna", 1), "Anna Smith");
        // Grains are given directly, one for the name and one for the phone number, with
        // similarities of 100 and 50.
        Dictionary dictionary = numpad.createDictionary(Arrays.asList(
                new Grain(anna, new Gene("AnnaSmith", 100)), new Grain(anna, new Gene("15550102030", 50))));

        // 1 sits on the 2 key and 0 on the 8 key, so 25558 types the number from its start.
        assertEquals("15550102030", dictionary.find("25558").iterator().next().getMatch().key);
        // Starting from the middle of the number finds nothing, so number genes match only from
        // their first digit.
        assertEquals(0, dictionary.find("5558").size());
        assertEquals(0, dictionary.find("6484").size()); // "mith"
    }

    @Test
    public void chineseNamesAreFoundByTheirPinyin() {
        App map = new App("地图", "com.example.atlas", "Main");
        // The two indexes differ only in the extractor flag, so only the flagged one can find the
        // Chinese name by its pinyin.
        SearchManager manager = index(numpad, Collections.singleton(map), new AppGenesExtractor(true));
        SearchManager plain = index(numpad, Collections.singleton(map), new AppGenesExtractor(false));
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        request.setQuery("3488"); // d-i-t-u

        List<LaunchIcon> icons = manager.search(request, 6);
        assertEquals(1, icons.size());
        // The pinyin match starts at rank 0, and pinnedCount equals the four keys typed.
        assertEquals(0, icons.get(0).rank);
        assertEquals(4, icons.get(0).pinnedCount);
        assertTrue(plain.search(request, 6).isEmpty());
    }
}
