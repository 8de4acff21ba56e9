package name.cyvoria.appdialer.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import name.cyvoria.appdialer.dictionary.Gene;
import name.cyvoria.appdialer.dictionary.Grain;
import name.cyvoria.appdialer.ui.IKeyboard;

/**
 * Collects the genes of every seed as grains, then loads them into the manager's dictionary.
 */
public class SearchManager$BUILDER {
    private final SearchManager searchManager;
    private final List<Grain> grains = new ArrayList<Grain>();
    private IKeyboard keyboard;

    public SearchManager$BUILDER(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    public final SearchManager$BUILDER setKeyboard(IKeyboard keyboard) {
        this.keyboard = keyboard;
        return this;
    }

    public final SearchManager$BUILDER addGroup(Collection<? extends Seed> seeds, GenesExtractor extractor) {
        for (Seed seed : seeds) {
            for (Object gene : extractor.extractGenes(seed)) {
                grains.add(new Grain(seed, (Gene) gene));
            }
        }
        return this;
    }

    public final SearchManager build() {
        searchManager.loadDictionary(grains, keyboard);
        return searchManager;
    }
}
