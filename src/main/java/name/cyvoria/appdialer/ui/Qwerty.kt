package name.cyvoria.appdialer.ui

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.SuperscriptSpan
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.FuzzyTrieFinder
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer
import name.cyvoria.appdialer.widgets.WidgetQwertyRenderer

public class Qwerty(private val localCode: String) : IKeyboard {
    override val name: String = "Qwerty"
    override val renderer: BaseKeyboardRenderer = QwertyRenderer(this)

    /**
     * Three rows: Q..P, A..L, Z..M and ','. rowStarts holds the first key of each row.
     */
    public val keys: List<Char> = "QWERTYUIOPASDFGHJKLZXCVBNM,".toList()
    public val rowStarts: Set<Char> = setOf('Q', 'A', 'Z')

    /**
     * The local letters of the locale on each key; empty for a locale with none.
     */
    public val accentedLetterMap: Map<Char, String> = when (localCode) {
        "ru" -> QwertyRes.qwertyMapRu
        "uk" -> QwertyRes.qwertyMapUk
        else -> mapOf()
    }

    /**
     * Keys that share a local letter light up together.
     */
    public val linkedKeys: Map<Char, List<Char>> = accentedLetterMap.mapValues { (k, v) ->
        accentedLetterMap.filter { (o, w) -> o != k && w.any { it in v } }.keys.toList()
    }.filterValues { it.isNotEmpty() }

    /**
     * The key letter, with its local letters as a coloured superscript when it has any.
     */
    public fun renderKey(key: Char, digitColor: Int, lettersColor: Int, superscriptColor: Int): CharSequence {
        val text = SpannableStringBuilder(key.toString())
        text.setSpan(ForegroundColorSpan(if (key.isLetter()) lettersColor else digitColor), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val local = accentedLetterMap[key]
        if (local != null) {
            text.append(local)
            text.setSpan(SuperscriptSpan(), 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(ForegroundColorSpan(superscriptColor), 1, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    /**
     * Each key finds its own letter and its local letters; QwertyRes.qwertyMapUmlauts lets a key
     * also find the accented forms of its letter, so E finds É.
     */
    override fun createDictionary(grains: List<Grain>): Dictionary {
        val keyMap = keys.associate { it.toString() to (it + accentedLetterMap[it].orEmpty()).toCharArray() }
        return Dictionary(grains, FuzzyTrieFinder(keyMap, QwertyRes.qwertyMapUmlauts.mapValues { it.value.toCharArray() }))
    }

    public override fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer = WidgetQwertyRenderer(this, context)
}
