/*
 * Turns typed keys into a ranked list of launch icons. The nested builder collects grains from
 * every seed group and passes them to loadDictionary, which asks the keyboard to build the
 * dictionary and then sets the ready flag. search looks up the query in that dictionary and ranks
 * the hits. It wraps each app or contact seed in an icon and records where the matched word sits
 * in its label.
 */
package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.dictionary.Dictionary;
import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.search.PiRank.RankItem;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.ui.AppIcon;
import name.cyvoria.appdialer.ui.ContactIcon;
import name.cyvoria.appdialer.ui.IKeyboard;
import name.cyvoria.appdialer.ui.LaunchIcon;
import name.cyvoria.appdialer.util.Log;

public class SearchManager {

    private final PiRank ranker;
    /**
     * Volatile, so a search on another thread sees the flag once loading sets it; dictionary is
     * assigned before the flag, so a true flag means it is in place.
     */
    volatile boolean ready = false;
    Dictionary dictionary;

    public SearchManager(PiRank ranker) {
        this.ranker = ranker;
    }

    // Builds the dictionary from the keyboard and marks the manager ready for searching
    void loadDictionary(List seeds, IKeyboard keyboard) {
        dictionary = keyboard.createDictionary(seeds);
        ready = true;
    }

    /**
     * Returns null for an empty query or before loading; otherwise at most searchLimit icons in
     * rank order.
     */
    public final List<LaunchIcon> search(SearchRequest searchRequest, int searchLimit) {

        if (!searchRequest.isEmpty()) {
            if (!ready) {
                // A search made before loading is logged to analytics and yields null.
                Analytics.logSearchBeforeInit();
                return null;
            }

            Collection<Grain> foundGrains = dictionary.find(searchRequest.getQuery());

            // The query length lets the ranker give the exact-match bonus only to keys as long as
            // the query.
            List<RankItem> rankedItems = ranker.rankGrains(foundGrains, searchRequest.getQuery().length());

            List<LaunchIcon> result = new ArrayList<LaunchIcon>();

            int count = 0;
            for (RankItem item : rankedItems) {
                Log.debug("Rank for " + item.seed + " = " + item.score);
                LaunchIcon icon = null;
                if (item.seed instanceof App) {
                    icon = new AppIcon((App) item.seed);
                } else if (item.seed instanceof Contact) {
                    icon = new ContactIcon((Contact) item.seed);
                }
                // A seed that is neither app nor contact ends the list there, dropping every
                // lower-ranked item too.
                if (icon == null) {
                    break;
                }

                String label = icon.getLabel();
                // If the matched word is in the label, rank holds its start and pinnedCount its
                // start plus the query length: "Maps" in "Google Maps" with a two-key query gives
                // 7 and 9. Otherwise both keep their defaults.
                int index = label.indexOf(item.match.word);
                if (index != -1) {
                    icon.rank = index;
                    icon.pinnedCount = index + searchRequest.getQuery().length();
                }

                result.add(icon);

                count++;
                // count is at least 1 here, so a searchLimit of zero or less never matches and the
                // full list is returned.
                if (count == searchLimit) {
                    break;
                }
            }
            return result;
        }

        return null;
    }

    /**
     * The keys typed since the last clear(): the dialer hands over one key per press.
     */
    public static final class SearchRequest {
        private final StringBuilder query = new StringBuilder();

        /**
         * Appends rather than replaces: each call adds one typed key.
         */
        public void setQuery(String key) {
            query.append(key);
        }

        public String getQuery() {
            return query.toString();
        }

        public boolean isEmpty() {
            return query.length() == 0;
        }

        public void clear() {
            // Empties the query in place so the same request object can be reused.
            query.setLength(0);
        }
    }

    /**
     * Collects the genes of every seed as grains, then loads them into the manager's dictionary.
     */
    public static class BUILDER {
        private final SearchManager searchManager;
        private final List<Grain> grains = new ArrayList<Grain>();
        private IKeyboard keyboard;

        public BUILDER(SearchManager searchManager) {
            this.searchManager = searchManager;
        }

        public final BUILDER setKeyboard(IKeyboard keyboard) {
            this.keyboard = keyboard;
            return this;
        }

        /**
         * Each gene of each seed becomes its own grain, so one seed can appear many times.
         */
        public final BUILDER addGroup(Collection<? extends Seed> seeds, GenesExtractor extractor) {
            for (Seed seed : seeds) {
                for (Object gene : extractor.extractGenes(seed)) {
                    grains.add(new Grain(seed, (Gene) gene));
                }
            }
            return this;
        }

        /**
         * The keyboard must be set before this, because loading asks it to create the dictionary;
         * returns the same manager given to the constructor.
         */
        public final SearchManager build() {
            searchManager.loadDictionary(grains, keyboard);
            return searchManager;
        }
    }
}
