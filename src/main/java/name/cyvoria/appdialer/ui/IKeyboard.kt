/*
 * Describes a keyboard by its name, the renderer that builds its on-screen keys, a factory for its
 * widget renderer and a factory that turns grains into a searchable dictionary.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import name.cyvoria.appdialer.dictionary.Dictionary
import name.cyvoria.appdialer.dictionary.Grain
import name.cyvoria.appdialer.widgets.IWidgetKeyboardRenderer

public interface IKeyboard {
    public val name: String
    public val renderer: BaseKeyboardRenderer
    public fun createWidgetRenderer(context: Context): IWidgetKeyboardRenderer
    public fun createDictionary(grains: List<Grain>): Dictionary
}
