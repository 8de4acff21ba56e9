package name.cyvoria.appdialer.dictionary

/**
 * A searchable word of a seed with its weight (0..100). originalText, when set, is the text as
 * it stands in the label, e.g. "Google Maps" for the gene "GoogleMaps".
 */
data class Gene(@JvmField val text: String, @JvmField val weight: Int) {
    @JvmField
    var originalText: String? = null
}
