package name.cyvoria.appdialer.dictionary

/**
 * A node of the key trie: children by key character, and the genes whose keys end here.
 */
class TrieNode {
    val children: MutableMap<Char, TrieNode> = hashMapOf()
    private val genes = linkedSetOf<String>()

    fun genes(): Set<String> = genes

    fun getChildrenGenes(): Set<String> =
        children.values.flatMapTo(linkedSetOf()) { it.genes() + it.getChildrenGenes() }

    fun add(keys: String, gene: String) {
        var node = this
        for (c in keys) {
            node = node.children.getOrPut(c) { TrieNode() }
        }
        node.genes.add(gene)
    }
}
