package kotlin.template

public class StringTemplate {

    // parts written out in order by toString
    private lateinit var b: Array<out Any?>

    override fun toString(): String {
        val builder = StringBuilder()
        // Each part is appended as its string form; a null part becomes "null".
        a { part -> builder.append(part) }
        return builder.toString()
    }

    private fun a(fn: Function1<Any?, Unit>) {
        // Throws if b was never assigned, since it is lateinit.
        for (index in this.b.indices) {
            fn(this.b[index])
        }
    }
}
