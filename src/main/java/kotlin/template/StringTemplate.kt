package kotlin.template

public class StringTemplate {

    // parts written out in order by toString
    private lateinit var values: Array<out Any?>

    override fun toString(): String {
        val builder = StringBuilder()
        // Each part is appended as its string form; a null part becomes "null".
        forEach { part -> builder.append(part) }
        return builder.toString()
    }

    private fun forEach(fn: Function1<Any?, Unit>) {
        // Throws if values was never assigned, since it is lateinit.
        for (index in this.values.indices) {
            fn(this.values[index])
        }
    }
}
