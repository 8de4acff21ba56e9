package kotlin.properties

abstract class ChangeSupport {

    // listeners told of every change
    private var allListeners: List<ChangeListener>? = null

    // listeners told of changes to one property, keyed by its name
    private var nameListeners: Map<String, List<ChangeListener>>? = null

    // tells the listeners when the two values differ
    protected fun changeProperty(name: String, oldValue: Any?, newValue: Any?) {
        // Values equal by equals fire nothing, so reassigning the same value stays silent.
        if (oldValue != newValue) {
            val event = ChangeEvent(this, name, oldValue, newValue)
            // Listeners for this property's name run before the listeners told of every change.
            nameListeners?.get(event.propertyName())?.forEach { it.onPropertyChange() }
            allListeners?.forEach { it.onPropertyChange() }
        }
    }

    internal class ChangeSupportProperty(private val support: ChangeSupport) : Function3<kotlin.reflect.KProperty<*>, Any?, Any?, Unit> {

        override fun invoke(desc: kotlin.reflect.KProperty<*>, oldValue: Any?, newValue: Any?) {
            // Forwards the property's name so that property's own listeners can be found.
            support.changeProperty(desc.name, oldValue, newValue)
        }
    }
}
