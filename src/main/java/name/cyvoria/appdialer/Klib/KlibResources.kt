/*
 * Reads a resource's value as a float, resolving references first.
 */
package name.cyvoria.appdialer.Klib

import android.content.res.Resources
import android.util.TypedValue

fun Resources.readFloatValue(id: Int): Float {
    val value = TypedValue()
    getValue(id, value, true)
    return value.float
}
