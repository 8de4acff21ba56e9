package name.cyvoria.appdialer.dictionary

/**
 * Dictionary helper, that appends a dictionary with ability to map every
 * key character to the array of other characters during matching.
 */
class FuzzyTrieFinder(keyMap: Map<String, CharArray>, keyToFuzzyCharMap: Map<Char, CharArray>) :
    TrieFinder(keyMap) {

    private val fuzzyCharMap: Map<Char, CharArray> = keyToFuzzyCharMap

    override fun findMatches(root: TrieNode, prefix: String): Set<String> {
        var levelNodes = listOf(root)
        for (ch in prefix.toCharArray()) {
            val matchedNodes = mutableListOf<TrieNode>()
            for (node in levelNodes) {
                node.children[ch]?.let { matchedNodes.add(it) }
                // Fuzzy alternatives are followed alongside the exact char. With a mapped to [e],
                // prefix "ab" walks a and e, then b under each.
                fuzzyCharMap[ch]?.asList()?.mapNotNull { node.children[it] }?.let { matchedNodes.addAll(it) }
            }
            // Stop once no path survives, so no partial matches are returned.
            if (matchedNodes.isEmpty()) return emptySet()
            levelNodes = matchedNodes
        }
        val genes = mutableListOf<String>()
        for (node in levelNodes) {
            // Both genes on this node and genes below it count as matches.
            genes.addAll(node.genes() + node.getChildrenGenes())
        }
        // Several fuzzy paths can reach the same gene, and the set drops the duplicates.
        return genes.toSet()
    }

}
