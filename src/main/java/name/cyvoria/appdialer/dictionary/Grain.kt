package name.cyvoria.appdialer.dictionary

import name.cyvoria.appdialer.search.Seed

/**
 * A seed with one of its genes.
 */
class Grain(val seed: Seed, val gene: Gene) {
    val match: Match = Match(gene.weight, gene.text, gene.originalText ?: gene.text)
}
