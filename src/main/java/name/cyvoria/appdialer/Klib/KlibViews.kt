/*
 * Sets a view's LinearLayout weight and fetches a group's first or last child.
 */
package name.cyvoria.appdialer.Klib

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

fun View.setWeight(value: Float) {
    (layoutParams as LinearLayout.LayoutParams).apply {
        weight = value
    }.also {
        // Reassigning requests a layout so the new weight takes effect.
        layoutParams = it
    }
}

fun ViewGroup.getFirstChild(): View = getChildAt(0)

fun ViewGroup.getLastChild(): View = getChildAt(childCount - 1)
