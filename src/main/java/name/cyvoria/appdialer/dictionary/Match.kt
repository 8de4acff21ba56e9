package name.cyvoria.appdialer.dictionary

/**
 * What a found grain matched: similarity is the gene's weight, key the gene text and word the
 * text to find in the label.
 */
class Match(@JvmField val similarity: Int, @JvmField val key: String, @JvmField val word: String)
