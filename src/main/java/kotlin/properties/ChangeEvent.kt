/*
 * Holds one property change's name and old and new values; toString prints all three.
 */
package kotlin.properties

class ChangeEvent(private val source: Any, private val name: String, private val oldValue: Any?, private val newValue: Any?) {

    fun propertyName(): String = name
    override fun toString(): String = "ChangeEvent(${name}, ${oldValue}, ${newValue})"
}
