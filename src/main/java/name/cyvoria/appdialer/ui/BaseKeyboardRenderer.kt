/*
 * Holds the four keyboard callbacks and wraps them in view listeners that subclasses attach to
 * their buttons in render, so a click goes from a view through these listeners to whichever
 * callback the owner assigned.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.view.View
import kotlin.properties.Delegates

abstract class BaseKeyboardRenderer {

    /**
     * Delegates.notNull makes reading a callback before it is assigned throw
     * IllegalStateException, so the owner must set all four before any button can be pressed.
     */
    private val onKeyClickDelegate       = Delegates.notNull<(String) -> Unit>()
    private val onKeyLongClickDelegate   = Delegates.notNull<(String) -> Unit>()
    private val onClearClickDelegate     = Delegates.notNull<() -> Unit>()
    private val onClearLongClickDelegate = Delegates.notNull<() -> Unit>()

    abstract fun render(context: Context, dialer: Dialer)

    public var onKeyClick            by onKeyClickDelegate
    public var onKeyLongClick        by onKeyLongClickDelegate
    public var onClearClick          by onClearClickDelegate
    public var onClearLongClick      by onClearLongClickDelegate

    /**
     * The view's tag must be a String, which is passed on as the key; the long-click listeners
     * return true to consume the event.
     */
    protected val keyClickListener: (View) -> Unit = { v -> onKeyClick(v.getTag() as String) }
    protected val keyLongClickListener: (View) -> Boolean = { v -> onKeyLongClick(v.getTag() as String); true }
    protected val clearClickListener: (View) -> Unit = { onClearClick() }
    protected val clearLongClickListener: (View) -> Boolean = { onClearLongClick(); true }
}
