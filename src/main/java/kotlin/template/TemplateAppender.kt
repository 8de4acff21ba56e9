/*
 * Writes template parts to out, alternating between appending a constant's text and calling the
 * formatter.
 */
package kotlin.template

private class TemplateAppender(private val constantText: kotlin.jvm.internal.Ref.BooleanRef, private val out: Appendable, private val formatter: Formatter) : Function1<Any?, Unit> {

    override fun invoke(o: Any?) {
        if (constantText.element) {
            val constant: Any = o ?: throw IllegalStateException("No constant checks should be null")
            out.append(constant.toString())
        } else {
            formatter.format()
        }
        // Flipping the shared flag sends the next part down the other branch.
        constantText.element = !constantText.element
    }
}
