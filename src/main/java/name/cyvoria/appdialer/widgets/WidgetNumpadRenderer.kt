/*
 * Builds a widget's numeric keypad as nested RemoteViews. A panel layout is inflated, and each key
 * slot gets its own key layout holding the digit, letters and optional accents. Each slot also
 * gets a click PendingIntent from SearchWidgetService that carries the digit string. The panel's
 * action button sends SearchWidgetService.ACTION_KEY instead. The outer keyboard_container is
 * emptied before the finished panel is added, so calling render again replaces the keypad rather
 * than stacking a second one.
 */
package name.cyvoria.appdialer.widgets

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import name.cyvoria.appdialer.R
import name.cyvoria.appdialer.ui.Numpad
import name.cyvoria.appdialer.ui.NumpadRenderer
import name.cyvoria.appdialer.ui.WidgetThemesHelper

class WidgetNumpadRenderer(
    private val keyboard: Numpad,
    private val context: Context
) : IWidgetKeyboardRenderer {
    private val packageName = context.packageName
    private val themesHelper = WidgetThemesHelper(context)
    override fun render(views: RemoteViews) {
        val numpadViews = RemoteViews(packageName, R.layout.widget_numpad)
        views.removeAllViews(R.id.keyboard_container)

        val actionButtonClickIntent = SearchWidgetService.getPendingIntent(context, SearchWidgetService.ACTION_KEY)
        numpadViews.setOnClickPendingIntent(R.id.action_button, actionButtonClickIntent)
        themesHelper.applyTheme(numpadViews, R.id.action_button)
        themesHelper.applyTheme(numpadViews, R.id.numpad_panel)

        // Digits follow the order of NumpadRenderer.buttonIds: the first id gets 2, the next 3,
        // and so on. The keyboard lookups receive only the first character of that digit string.
        var key = 2 // Starting number
        NumpadRenderer.buttonIds.forEach { buttonId ->
            numpadViews.removeAllViews(buttonId)
            val keyString = key.toString()
            val letter = keyboard.getLetter(keyString[0])
            val accent = keyboard.getAccentedLetter(keyString[0])

            val keyViews = RemoteViews(packageName, R.layout.widget_numpad_key)

            keyViews.setTextViewText(R.id.key_number, keyString)
            // With accents present, the letters are shown uppercased. A null letter becomes empty
            // text in either branch.
            if (accent != null) {
                keyViews.setTextViewText(R.id.key_accents, accent)
                keyViews.setViewVisibility(R.id.key_accents, View.VISIBLE)
                keyViews.setTextViewText(R.id.key_letters, letter?.uppercase() ?: "")
            } else {
                keyViews.setTextViewText(R.id.key_letters, letter ?: "")
            }
            val keyIntent = SearchWidgetService.getPendingIntent(context, keyString)

            numpadViews.setOnClickPendingIntent(buttonId, keyIntent)

            themesHelper.applyTheme(keyViews, R.id.key_number)
            themesHelper.applyTheme(keyViews, R.id.key_letters)
            themesHelper.applyTheme(keyViews, R.id.key_accents)
            themesHelper.applyTheme(keyViews, R.id.key_button)

            numpadViews.addView(buttonId, keyViews)
            key++
        }

        views.addView(R.id.keyboard_container, numpadViews)
    }

}
