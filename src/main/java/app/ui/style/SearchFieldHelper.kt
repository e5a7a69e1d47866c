package app.ui.style

import android.annotation.SuppressLint
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import app.binding.DrawableFactory
import app.extensions.ViewUtils
import theme.ButtonColors
import com.farmjournalradio.my.farm.radio.R
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

@SuppressLint("ClickableViewAccessibility")
fun EditText.setupClearButton() {
    val clearIcon = ViewFactoryUtils.getIconDrawable(context, "cross_system", ViewUtils.getColor(this, ButtonColors.searchFieldContent))

    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is shown only while there is text; a null Editable counts as
                // empty.
                val endDrawable = if (s?.isNotEmpty() == true) clearIcon else null
                // The start, top and bottom drawables are passed back unchanged so that only the
                // end slot changes.
                setCompoundDrawablesWithIntrinsicBounds(
                    compoundDrawables[0],
                    compoundDrawables[1],
                    endDrawable,
                    compoundDrawables[3],
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        },
    )

    // Clears the text when the touch is released over the trailing (clear) icon.
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP && event.x >= width - compoundPaddingRight) {
            // Consuming the event stops the release from moving the cursor or opening the
            // keyboard. x and width are both relative to the field itself, so the check holds
            // wherever the field is placed on screen.
            setText("")
            true
        } else {
            false
        }
    }
}

fun EditText.styleSearchField(showMic: Boolean = false) {
    background = DrawableFactory.createShape(context, 0, 60, backgroundColor = ViewUtils.getColor(this, ButtonColors.searchFieldBackground))
    ButtonTextStyles.applyTextStyle(this, R.style.textclass_body)
    setHintTextColor(ViewUtils.getColorWithAlpha(this, ButtonColors.searchFieldContent, 0.7f))
    setTextColor(ViewUtils.getColor(this, ButtonColors.searchFieldContent))
    val micIcon = if (showMic) {
        ViewFactoryUtils.getIconDrawable(context, "microphone_fill", ViewUtils.getColor(this, ButtonColors.searchFieldContent))
    } else {
        null
    }
    val magnifyingGlassIcon = ViewFactoryUtils.getIconDrawable(context, "magnifying_glass_fill", ViewUtils.getColor(this, ButtonColors.searchFieldContent))
    // The end slot receives the microphone icon or null, so applying this style without a mic
    // removes any trailing icon already set.
    setCompoundDrawablesWithIntrinsicBounds(
        magnifyingGlassIcon,
        compoundDrawables[1],
        micIcon,
        compoundDrawables[3],
    )
}

/** The search field helpers above in the call form their users take: `SearchFieldHelper.f(field, ...)`. */
object SearchFieldHelper {
    fun setupClearButton(editText: EditText) = editText.setupClearButton()

    fun styleSearchField(editText: EditText, showMic: Boolean = false) = editText.styleSearchField(showMic)
}
