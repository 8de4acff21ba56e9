/*
 * Appends a string only when it is non-null.
 */
package name.cyvoria.appdialer.Klib

fun String.plusIfNotNull(s: String?): String {
    // "a".plusIfNotNull(null) returns "a" unchanged.
    return s?.let { this + s } ?: this
}
