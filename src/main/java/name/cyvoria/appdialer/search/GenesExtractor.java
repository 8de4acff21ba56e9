package name.cyvoria.appdialer.search;

import java.util.Set;

/**
 * Gives the genes (searchable words) of a seed.
 */
public interface GenesExtractor {
    Set extractGenes(Seed seed);
}
