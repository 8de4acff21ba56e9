/*
 * Holds three lazily built lookup tables, each pairing an uppercase key character with a string of
 * one or more letters. The second table is derived from the first.
 */
package name.cyvoria.appdialer.ui

object QwertyRes {
    val qwertyMapRu by lazy {mapOf(
        'Q' to "Й",
        'W' to "Ц",
        'E' to "У",
        'R' to "К",
        'T' to "Е",
        'Y' to "Н",
        'U' to "Г",
        'I' to "Ш",
        'O' to "З",
        'P' to "Х",
        'A' to "Ф",
        'S' to "Ы",
        'D' to "В",
        'F' to "А",
        'G' to "П",
        'H' to "Р",
        'J' to "О",
        'K' to "Л",
        'L' to "ДЖ",
        'Z' to "Я",
        'X' to "Ч",
        'C' to "С",
        'V' to "М",
        'B' to "И",
        'N' to "Т",
        'M' to "Ь",
        ',' to "БЮ"
    )}
    /**
     * Copies qwertyMapRu with only the 'S' entry's string replaced, so every other key keeps the
     * same letters. Reading this table first also forces qwertyMapRu to be built.
     */
    val qwertyMapUk by lazy{qwertyMapRu.mapValues { (k, v) -> if (k == 'S') "ІЇ" else v }}
    val qwertyMapUmlauts by lazy {mapOf(
        'E' to "ÉÈÊĚ",
        'R' to "ŘŔ",
        'T' to "ŤŢЭ",
        'Y' to "Ý",
        'U' to "ÛÚÜÙŮ",
        'I' to "ÌÎÍIİЩ",
        'O' to "ÕØÔÒÓÖ",
        'A' to "ÀÁÄÆÂÃÅ",
        'S' to "ŞŠŚß",
        'D' to "ĐĎ",
        'G' to "Ğ",
        'L' to "ŁĽĹ",
        'Z' to "ŽŹŻ",
        'C' to "ÇČĆ",
        'N' to "ÑŇŃ"
    )}
}
