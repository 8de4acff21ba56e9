/*
 * Defines the numeric keypad: which digits are keys, which Latin and accented letters each digit
 * stands for, and an optional local alphabet chosen from the language code given at construction.
 * NumpadRenderer uses these tables to label buttons, and createDictionary hands a per-key
 * character table built from them to TrieFinder for lookup.
 */
package name.cyvoria.appdialer.ui

import android.content.res.Resources
import android.content.Context
import name.cyvoria.appdialer.Klib.plusIfNotNull
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.dictionary.TrieFinder
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer
import name.cyvoria.appdialer.widgets.WidgetNumpadRenderer

public class Numpad(private val resources: Resources, private val additionalLang: String) : IKeyboard {
    override val name: String = "Numpad"
    override val renderer: BaseKeyboardRenderer = NumpadRenderer(this)

    public val keys: Array<Char> = arrayOf('2', '3', '4', '5', '6', '7', '8', '9')

    public val letters: Map<Char, String> = mapOf(
            '2' to "ABC",
            '3' to "DEF",
            '4' to "GHI",
            '5' to "JKL",
            '6' to "MNO",
            '7' to "PQRS",
            '8' to "TUV",
            '9' to "WXYZ"
    )

    public val accentedLetters: Map<Char, String> = mapOf(
            '2' to "1ÀÁÂÃÄÅĂĄΆČÇĆ",
            '3' to "ÐĎÊÈÉËĖĘĚΈ",
            '4' to "ĞΉIÎÌÍÏİΊΪΐ",
            '5' to "ŁĽĹ",
            '6' to "ŇÑŃŌØÖÕÔÒÓΌ",
            '7' to "ŘßŚŞŠȘ",
            '8' to "0ŤȚŰŮÛÙÚÜΎΫΰ",
            '9' to "ÝŹŻŽΏ"
    )

    /**
     * Chosen once, on first access, from additionalLang; both "iw" and "he" pick the same map, and
     * any other code gives an empty map, so no key gets local letters.
     */
    public val keyMapLocal: Map<Char, String> by lazy {
        when (getLocale()) {
            "ru" -> NumpadRes.numpadMapRu
            "uk" -> NumpadRes.numpadMapUk
            "fa" -> NumpadRes.numpadMapFa
            "ar" -> NumpadRes.numpadMapAr
            "iw", "he" -> NumpadRes.numpadMapHe
            "el" -> NumpadRes.numpadMapEl
            else -> mapOf()
        }
    }

    /**
     * For key '2' the value is the characters of "2" + "ABC" + "1ÀÁÂÃÄÅĂĄΆČÇĆ", passed through
     * plusIfNotNull with that key's local letters, if there are any.
     */
    private val keyMap: Map<Char, CharArray> by lazy {
        keys.associateWith { it } // Map each key to itself
            .mapValues {
                (it.key.toString() + letters[it.key] + accentedLetters[it.key])
                    .plusIfNotNull(keyMapLocal[it.key])
                    .toCharArray()
            }
    }

    override fun createDictionary(grains: List<Grain>): Dictionary {
        // TrieFinder receives its keys as one-character strings rather than Chars.
        return Dictionary(grains, TrieFinder(keyMap.mapKeys { it.key.toString() }))
    }

    public fun getLetter(char: Char): String? {
        return letters[char]
    }

    public fun getAccentedLetter(char: Char): String? {
        return keyMapLocal[char]
    }

    /**
     * Supplies the language code that keyMapLocal switches on.
     */
    public fun getLocale(): String {
        return additionalLang
    }

    public override fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer = WidgetNumpadRenderer(this, context)
}
