/*
 * Declares a single format call that takes no arguments and returns nothing.
 */
package kotlin.template

interface Formatter {

    fun format()
}
