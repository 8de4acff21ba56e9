/*
 * Declares the one call by which a keyboard draws its keys into a widget's RemoteViews.
 */
package name.cyvoria.appdialer.widgets

import android.widget.RemoteViews

interface IWidgetKeyboardRenderer {
    fun render(views: RemoteViews)
}
