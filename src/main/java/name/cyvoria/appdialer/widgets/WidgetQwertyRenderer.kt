/*
 * Builds a widget's QWERTY keyboard as nested RemoteViews. Every key in keyboard.keys is inflated
 * into one of three row containers, moving to the next container at each key listed in rowStarts.
 * Each key gets text from keyboard.renderKey, a theme, and a click PendingIntent carrying the key
 * character. The action button is then appended after the keys in the last row. The outer
 * container is cleared first, so repeated renders replace the keyboard.
 */
package name.cyvoria.appdialer.widgets

import android.content.Context
import android.widget.RemoteViews
import name.cyvoria.appdialer.R
import name.cyvoria.appdialer.ui.Qwerty
import name.cyvoria.appdialer.ui.WidgetThemesHelper

class WidgetQwertyRenderer(
    private val keyboard: Qwerty,
    private val context: Context
) : IWidgetKeyboardRenderer {

    private val packageName = context.packageName
    private val themesHelper = WidgetThemesHelper(context)

    override fun render(views: RemoteViews) {
        val qwerty = RemoteViews(packageName, R.layout.widget_qwerty)
        views.removeAllViews(R.id.keyboard_container)

        val rowContainers = intArrayOf(R.id.qwerty_row_1, R.id.qwerty_row_2, R.id.qwerty_row_3)

        rowContainers.forEach { containerId ->
            qwerty.removeAllViews(containerId)
        }

        // Colours are read once and passed to renderKey for every key, which builds each key's
        // text from them.
        val numberColor = themesHelper.getThemeColor(R.id.key_number)
        val letterColor = themesHelper.getThemeColor(R.id.key_letters)
        val accentColor = themesHelper.getThemeColor(R.id.key_accents)

        // Starts at -1 so the first key in rowStarts moves to container 0. The first key must be
        // in rowStarts, and at most three keys may be. Otherwise rowContainers throws
        // ArrayIndexOutOfBoundsException.
        var row = -1
        keyboard.keys.forEach {
            val isFirstKeyInRow = it in keyboard.rowStarts
            val hasAccents = it in keyboard.accentedLetterMap

            // a key that starts a row moves on to the next row container
            if (isFirstKeyInRow)
                row++
            val containerId = rowContainers[row]
            // The row-start check wins over accents. For example, a key that both starts a row and
            // appears in accentedLetterMap gets the row-start layout, not the accented one.
            val layoutId = if (isFirstKeyInRow)
                R.layout.widget_qwerty_key_row_start
             else if (hasAccents)
                R.layout.widget_qwerty_key_accented
            else
                R.layout.widget_qwerty_key

            val keyText = keyboard.renderKey(it, numberColor, letterColor, accentColor)

            val rowViews = RemoteViews(packageName, layoutId)

            rowViews.setTextViewText(R.id.key_text, keyText)

            // The service receives the key character as a one-character string, matching how the
            // numpad sends its digits.
            val clickIntent = SearchWidgetService.getPendingIntent(context, it.toString())
            rowViews.setOnClickPendingIntent(R.id.key_button, clickIntent)

            themesHelper.applyTheme(rowViews, R.id.key_button)

            qwerty.addView(containerId, rowViews)
        }
        // Added after the loop so the action button is the final child of the last row container,
        // qwerty_row_3, following that row's keys.
        val rowViews = RemoteViews(packageName, R.layout.widget_qwerty_action)
        val actionButtonClickIntent = SearchWidgetService.getPendingIntent(context, SearchWidgetService.ACTION_KEY)
        rowViews.setOnClickPendingIntent(R.id.action_button, actionButtonClickIntent)

        themesHelper.applyTheme(rowViews, R.id.action_button)
        themesHelper.applyTheme(rowViews, R.id.action_frame)

        qwerty.addView(rowContainers.last(), rowViews)

        views.addView(R.id.keyboard_container, qwerty)
    }
}
