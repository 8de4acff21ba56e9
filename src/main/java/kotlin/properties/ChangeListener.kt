/*
 * A single callback that takes no arguments and gets no details of the change.
 */
package kotlin.properties

interface ChangeListener {

    fun onPropertyChange()
}
