/*
 * Inverts a key-to-characters map so each character looks up its key.
 */
package name.cyvoria.appdialer.dictionary

/**
 * Build char->[String] dictionary from [String]->[CharArray] map
 */
fun buildCharMap(keyMap: Map<String, CharArray>): Map<Char, String> {
    val m = hashMapOf<Char, String>()
    keyMap.forEach { (k, chars) ->
        for (c in chars) {
            // A character listed under two keys keeps whichever key is iterated last.
            m[c] = k
        }
    }
    return m
}
