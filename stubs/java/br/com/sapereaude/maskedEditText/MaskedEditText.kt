// Stand-in for the MaskedEditText library, which no registry here serves: only the members the
// app calls, compiled into the app. The mask comes from the layout's app:mask attribute; its '#'
// marks a digit slot and the other characters are fixed.
package br.com.sapereaude.maskedEditText

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class MaskedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private val mask: String = attrs?.getAttributeValue("http://schemas.android.com/apk/res-auto", "mask").orEmpty()

    /** The number entered, without the mask's fixed characters. */
    val rawText: String
        get() {
            val text = text.toString()
            val prefix = mask.substringBefore('#')
            return text.removePrefix(prefix).filter { it.isDigit() }
        }
}
