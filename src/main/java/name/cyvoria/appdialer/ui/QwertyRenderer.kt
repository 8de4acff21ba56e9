/*
 * Builds the dialer's on-screen keyboard from a Qwerty description. It inflates the keyboard
 * layout into the dialer's stub, adds one key view per key to three row layouts, and hands clicks
 * to the listeners of the base renderer. Touch listeners copy each key's pressed state onto its
 * linked keys as selection. Each row's outer cells then get spacers, and clear and backspace
 * buttons are added to the last row.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.TextView
import name.cyvoria.appdialer.R
import name.cyvoria.appdialer.Klib.getFirstChild
import name.cyvoria.appdialer.Klib.getLastChild
import name.cyvoria.appdialer.Klib.readFloatValue
import name.cyvoria.appdialer.Klib.setWeight

class QwertyRenderer(private val keyboard: Qwerty) : BaseKeyboardRenderer() {
  /**
   * Keys fill these rows in this top-to-bottom order.
   */
  private val rowIds = arrayOf(R.id.row1, R.id.row2, R.id.row3)

  override fun render(context: Context, dialer: Dialer) {
    val resources = context.resources
    // Inflating replaces the stub in the view hierarchy, so this lookup succeeds only once per
    // dialer view.
    val layout = dialer.findViewById<ViewStub>(R.id.keyboard_stub).run {
      layoutResource = R.layout.qwerty_keyboard
      inflate()
    } as LinearLayout
    val inflater = LayoutInflater.from(context)
    // A missing theme attribute falls back to red.
    val a = context.theme.obtainStyledAttributes(intArrayOf(R.attr.digitColor, R.attr.lettersColor, R.attr.letterSuperscriptColor))
    val digitColor = a.getColor(0, Color.RED)
    val lettersColor = a.getColor(1, Color.RED)
    val letterSuperscriptColor = a.getColor(2, Color.RED)
    a.recycle()
    val keyViews = HashMap<Char, View>()
    val rowLayouts = rowIds.map { layout.findViewById<LinearLayout>(it) }
    // Starts at -1 so the first key, which must be in rowStarts, lands in row 0; more than three
    // row starts would index past rowLayouts.
    var row = -1
    for (key in keyboard.keys) {
      // a key that starts a row moves on to the next row layout
      if (keyboard.rowStarts.contains(key)) {
        row++
      }
      val rowLayout = rowLayouts[row]
      val physicalKey = keyboard.renderKey(key, digitColor, lettersColor, letterSuperscriptColor)
      val cellLayout = inflater.inflate(R.layout.qwerty_key, rowLayout, false)
      cellLayout.findViewById<TextView>(R.id.key_label).text = physicalKey
      cellLayout.tag = key.toString()
      cellLayout.setOnClickListener(keyClickListener)
      rowLayout.addView(cellLayout)
      keyViews[key] = cellLayout
    }
    // Links to keys that have no view are dropped, and a key whose links are all dropped gets no
    // entry, so linkedViews[c] is null for it.
    val linkedViews = LinkedHashMap(keyboard.linkedKeys.mapValues { (_, v) -> v.mapNotNull { keyViews[it] } }.filter { (_, v) -> v.isNotEmpty() })
    keyViews.keys.forEach { c ->
      val linkedKeyViews = linkedViews[c]
      val keyView = keyViews.getValue(c)
      // Held per key by the lambda, so selection changes only on a transition; for example,
      // ACTION_MOVE while pressed computes true again and does nothing.
      var prevPressed = false
      keyView.setOnTouchListener { v, e ->
        val newPressed = when (e.action) {
          MotionEvent.ACTION_DOWN -> true
          MotionEvent.ACTION_UP -> false
          else -> v.isPressed
        }
        if (newPressed != prevPressed) {
          prevPressed = newPressed
          linkedKeyViews?.forEach { it.isSelected = newPressed }
        }
        // Returning false leaves the event to the view itself, so clicks and the pressed state
        // still work.
        false
      }
    }

    // With a weight of 2, each outer cell gets weight 2, and inside it the spacer and the key each
    // get 0.5, so the key takes half the cell and the spacer pushes it inward.
    val rowHorizontalGravityWeight = resources.readFloatValue(R.fraction.row_horizontal_gravity_weight)
    for (rowId in rowIds) {
      val rowLayout = layout.findViewById<LinearLayout>(rowId)
      // The first and last children must be key cells inflated above with a LinearLayout root, or
      // the cast fails.
      val leftCell = rowLayout.getFirstChild() as LinearLayout
      leftCell.setWeight(rowHorizontalGravityWeight)
      val leftSpacer = inflater.inflate(R.layout.qwerty_spacer, leftCell, false)
      leftSpacer.setWeight(1f - 1f / rowHorizontalGravityWeight)
      // The spacer goes at index 0 so it sits left of the key; in the right cell it is appended
      // after the key.
      leftCell.addView(leftSpacer, 0)
      leftCell.getLastChild().setWeight(1f / rowHorizontalGravityWeight)

      val rightCell = rowLayout.getLastChild() as LinearLayout
      val rightSpacer = inflater.inflate(R.layout.qwerty_spacer, rightCell, false)
      rightSpacer.setWeight(1f - 1f / rowHorizontalGravityWeight)
      rightCell.addView(rightSpacer)
      rightCell.setWeight(rowHorizontalGravityWeight)
      rightCell.getFirstChild().setWeight(1f / rowHorizontalGravityWeight)
    }

    // This runs after the spacer loop, because once the buttons are added, getFirstChild and
    // getLastChild would return the buttons instead of key cells.
    val lastRow = rowLayouts.lastOrNull()
    val clearButton = inflater.inflate(R.layout.clear_button, lastRow, false)
    val backspaceButton = inflater.inflate(R.layout.backspace_button, lastRow, false)
    lastRow?.addView(clearButton, 0)
    lastRow?.addView(backspaceButton)

    clearButton.setOnLongClickListener(clearLongClickListener)
    backspaceButton.setOnClickListener(clearClickListener)
  }
}
