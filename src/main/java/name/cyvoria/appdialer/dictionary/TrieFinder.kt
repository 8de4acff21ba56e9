package name.cyvoria.appdialer.dictionary

/**
 * Finds genes by the keys they are typed with: each character stands for the key it sits on in
 * keyMap (upper case); a character on no key stays itself.
 */
open class TrieFinder(keyMap: Map<String, CharArray>) {

    private val charMap: Map<Char, String> = buildCharMap(keyMap)

    fun toKeys(text: String): String =
        text.map { charMap[it.uppercaseChar()] ?: it.uppercaseChar().toString() }.joinToString("")

    fun buildTrie(genes: Collection<String>): TrieNode {
        val root = TrieNode()
        for (gene in genes) {
            root.add(toKeys(gene), gene)
        }
        return root
    }

    fun find(root: TrieNode, query: String): Set<String> = findMatches(root, toKeys(query))

    /**
     * Genes whose keys start with prefix.
     */
    open fun findMatches(root: TrieNode, prefix: String): Set<String> {
        var node = root
        for (ch in prefix) {
            node = node.children[ch] ?: return emptySet()
        }
        return node.genes() + node.getChildrenGenes()
    }
}
