package kotlin.properties

/**
 * Holds one property change; the name is what listener lookup is keyed on.
 */
class ChangeEvent(private val source: Any, private val name: String, private val d: Any?, private val e: Any?) {

    fun a(): String = name
    override fun toString(): String = "ChangeEvent(${name}, ${d}, ${e})"
}
