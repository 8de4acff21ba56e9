package name.cyvoria.appdialer.dictionary

import name.cyvoria.appdialer.search.Seed

/**
 * Grains indexed by the keys of their genes.
 */
class Dictionary(grains: List<Grain>, private val finder: TrieFinder) {

    private val grainsByGene: Map<String, List<Grain>> = grains.groupBy { it.gene.text }
    private val root: TrieNode = finder.buildTrie(grainsByGene.keys)

    /**
     * One grain per seed: of its genes the query's keys start, the one of highest similarity.
     */
    fun find(query: String): Collection<Grain> {
        val best = LinkedHashMap<Seed, Grain>()
        for (gene in finder.find(root, query)) {
            for (grain in grainsByGene[gene].orEmpty()) {
                val kept = best[grain.seed]
                if (kept == null || grain.match.similarity > kept.match.similarity) {
                    best[grain.seed] = grain
                }
            }
        }
        return best.values
    }
}
