/*
 * Holds six lazily built tables, each mapping the digit keys '2' through '9' to a string of
 * letters for that key. Neither '0' nor '1' has an entry in any table, so a lookup for them
 * returns null.
 */
package name.cyvoria.appdialer.ui

object NumpadRes {
  /**
   * The default lazy delegate is synchronized and builds the map once, on first read, so a table
   * that is never read is never built.
   */
  val numpadMapRu: Map<Char, String> by lazy {
    mapOf(
        '2' to "АБВГ",
        '3' to "ДЕЖЗ",
        '4' to "ИЙКЛ",
        '5' to "МНОП",
        '6' to "РСТУ",
        '7' to "ФХЦЧ",
        '8' to "ШЩЪЫ",
        '9' to "ЬЭЮЯ",
    )
  }

  val numpadMapUk: Map<Char, String> by lazy {
    mapOf(
        '2' to "АБВГ",
        '3' to "ДЕЖЗ",
        '4' to "ИЙКЛ",
        '5' to "МНОП",
        '6' to "РСТУ",
        '7' to "ФХЦЧ",
        '8' to "ШЩ",
        '9' to "ЬЭЮЯ",
    )
  }

  val numpadMapHe: Map<Char, String> by lazy {
    mapOf(
        '2' to "דהו",
        '3' to "אבג",
        '4' to "מםנן",
        '5' to "יכךל",
        '6' to "זחט",
        '7' to "רשת",
        '8' to "צץק",
        '9' to "סעפף",
    )
  }

  /**
   * Unlike the first three tables, this one and the next put spaces between letters, so code that
   * walks the string character by character also meets space characters.
   */
  val numpadMapFa: Map<Char, String> by lazy {
    mapOf(
        '2' to "ب پ ت ث",
        '3' to "ا آ إ أء",
        '4' to "س ش ص ض",
        '5' to "د ذ ر ز ژ",
        '6' to "ج چ ح خ",
        '7' to "ن و ه ی",
        '8' to "ف ق ک گ ل م",
        '9' to "ط ظ ع غ",
    )
  }

  val numpadMapAr: Map<Char, String> by lazy {
    mapOf(
        '2' to "ج ح خ",
        '3' to "ا ب ت ث",
        '4' to "ط ظ ع غ",
        '5' to "س ش ص ض",
        '6' to "د ذ ر ز",
        '7' to "و ي ء ة",
        '8' to "م ن ه",
        '9' to "ف ق ك ل",
    )
  }

  val numpadMapEl: Map<Char, String> by lazy {
    mapOf(
        '2' to "ΑΒΓ",
        '3' to "ΔΕΖ",
        '4' to "ΗΘΙ",
        '5' to "ΚΛΜ",
        '6' to "ΝΞΟ",
        '7' to "ΠΡΣ",
        '8' to "ΤΥΦ",
        '9' to "ΧΨΩ",
    )
  }
}
