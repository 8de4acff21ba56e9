/*
 * Builds the numpad's button grid inside a Dialer. It inflates the keys stub, then labels each
 * digit's button, tags it with the digit string and attaches the shared listeners from
 * BaseKeyboardRenderer, so a press reaches onKeyClick with that digit.
 */
package name.cyvoria.appdialer.ui

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import name.cyvoria.appdialer.R
import name.cyvoria.appdialer.util.AnimationHelper

class NumpadRenderer(private val numpad: Numpad) : BaseKeyboardRenderer() {
    override fun render(context: Context, dialer: Dialer) {

        val resources = context.resources
        val fontManager = FontManager.getInstance()

        // A ViewStub is replaced by its layout when it is inflated, so this render expects to run
        // once per dialer layout.
        val keysView = dialer.findViewById<ViewStub>(R.id.keys_stub).inflate()
        val maxRippleRadius = resources.getDimensionPixelSize(R.dimen.ripple_radius)

        val clearButton = keysView.findViewById<ViewGroup>(R.id.btn_clear)

        for (i in numpad.keys.indices) {
            val key = numpad.keys[i]
            // buttonIds is indexed in step with numpad.keys, so position i pairs digit keys[i]
            // with its button; both hold eight entries.
            val button = keysView.findViewById<ViewGroup>(buttonIds[i])
            val numberView = button.findViewById<TextView>(R.id.lbl_number)
            val lettersView = button.findViewById<TextView>(R.id.lbl_letters)
            val localLettersView = button.findViewById<TextView>(R.id.lbl_local_letters)
            var letters = numpad.letters[key]
            val localLetters = numpad.keyMapLocal[key]
            // With a local alphabet, the local label row is shown and the digit and Latin letters
            // turn bold; otherwise only the digit gets the font manager's plain typeface.
            if (localLetters != null) {
                if (letters != null) {
                    letters = letters.uppercase()
                }
                // Show letters of the local alphabet as well
                localLettersView.setText(localLetters)
                localLettersView.setVisibility(View.VISIBLE)
                lettersView.setTypeface(lettersView.getTypeface(), Typeface.BOLD)
                numberView.setTypeface(fontManager.getTypeface(), Typeface.BOLD)
            } else {
                numberView.setTypeface(fontManager.getTypeface())
            }
            lettersView.setText(letters)

            numberView.setText(key.toString())
            // keyClickListener casts this tag to String and forwards it as the pressed key.
            button.setTag(key.toString())
            button.setOnClickListener(keyClickListener)
            button.setOnLongClickListener(keyLongClickListener)
            button.setLongClickable(true)

            if (AnimationHelper.isRippleSupported()) {
                // The background is cast to RippleDrawable only when ripples are supported, and
                // its radius is capped by the ripple_radius dimension.
                val ripple = button.getBackground() as RippleDrawable
                AnimationHelper.setMaxRippleRadius(ripple, maxRippleRadius)
            }
        }
        clearButton.setOnClickListener(clearClickListener)
        clearButton.setOnLongClickListener(clearLongClickListener)

        keysView.findViewById<TextView>(R.id.lbl_clear).setTypeface(fontManager.getTypeface(), Typeface.BOLD)
    }

    companion object {
        val buttonIds = intArrayOf(R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9)
    }
}
