/*
 * Builds a form input row from an auth display component: a checkbox followed by a markdown
 * description whose links go to the given navigation listener. The checkbox state drives a
 * validation LiveData, which is VALID when checked and INVALID otherwise. The state is reported as
 * a JSON boolean under the component key. Focus requests on the row are passed to the checkbox,
 * whose own focus toggles a highlight on the whole row. The checked state survives save and
 * restore through a custom SavedState.
 */
package tv.accedo.one.app.customview.textinput

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.appcompat.widget.AppCompatCheckBox
import com.farmjournalradio.my.farm.radio.R
import app.extensions.ViewUtils
import app.extensions.getColor
import app.extensions.stringToColorHash
import kotlinx.serialization.json.JsonPrimitive
import app.navigation.NavigationListener
import app.ui.style.ButtonStyles
import app.ui.style.ButtonTextStyles
import app.ui.style.FocusHelper
import tv.accedo.one.core.model.components.AuthDisplayComponent

/**
 * A view consisting of a [AppCompatCheckBox] and some text description.
 */
class OneInputCheckBox(
    context: Context,
    navigationListener: NavigationListener,
    private val component: AuthDisplayComponent
) : LinearLayout(context), OneInput {

    /**
     * Starts as INVALID. The change listener set in init updates it, so assigning a true default
     * at the end of init turns it VALID.
     */
    private val validationState = MutableLiveData(OneInput.ValidationState.INVALID)

    /** Unique identifier for view and payload. */
    val key = component.key

    private val checkBox = AppCompatCheckBox(context)
    private val description = OneMarkdownTextView(context).apply {
        this.navigationListener = navigationListener
    }

    init {
        // View state is only saved and restored for views with an id, so setting one from the key
        // lets onSaveInstanceState take part.
        id = component.key.stringToColorHash()
        tag = component.key

        orientation = HORIZONTAL

        // The row takes focus before its children are asked; requestFocus is overridden below to
        // hand that focus to the checkbox.
        descendantFocusability = FOCUS_BEFORE_DESCENDANTS
        isFocusable = true

        checkBox.setFocusable(true)

        checkBox.background = ButtonStyles.createIconStateDrawable(context, "checkbox")
        checkBox.setBackgroundColor(Color.TRANSPARENT)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            validationState.setValue(
                if (isChecked) OneInput.ValidationState.VALID else OneInput.ValidationState.INVALID
            )
        }

        checkBox.minimumHeight = ViewUtils.dp(context, 16)

        // The highlight is drawn on the row rather than the checkbox, so it covers the description
        // as well.
        checkBox.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setBackgroundResource(R.drawable.text_background_focused)
            } else {
                setBackgroundColor(Color.TRANSPARENT)
            }
        }
        addView(checkBox, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })

        ButtonTextStyles.applyTextStyle(description, R.style.textclass_caption_1)
        description.setTextColor(ResourcesCompat.getColor(description.resources, R.color.pageParagraphForeground, null))
        description.setMarkdown(component.label)
        description.setLinkTextColor(description.getColor(R.color.pageLinkForeground))
        addView(description, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_VERTICAL })

        // Set after the listener is attached, so a true default also marks the input VALID. A
        // missing or non-Boolean default counts as unchecked.
        checkBox.isChecked = (component.defaultValue as? Boolean) ?: false
    }

    override fun isRequired(): Boolean = component.required

    override fun getInputValue(): Pair<String, JsonPrimitive> = component.key to JsonPrimitive(checkBox.isChecked)

    override fun focusSearch(focused: View?, direction: Int): View? {
        // The framework's own search result is passed to FocusHelper, which may return a different
        // view.
        return FocusHelper.resolveNextFocus(this, focused, super.focusSearch(focused, direction), direction)
    }

    override fun getValidatorLiveData(): LiveData<OneInput.ValidationState> = validationState

    public override fun onSaveInstanceState(): Parcelable {
        return SavedState(super.onSaveInstanceState(), checkBox.isChecked)
    }

    public override fun onRestoreInstanceState(state: Parcelable?) {
        // The state must be this class's SavedState; any other Parcelable makes the cast throw.
        val savedState: SavedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        checkBox.isChecked = savedState.checked
    }

    class SavedState(private val savedSuperState: Parcelable?, val checked: Boolean) : BaseSavedState(savedSuperState) {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes the super state first and the flag second; createFromParcel reads them back
            // in the same order.
            out.writeParcelable(savedSuperState, flags)
            out.writeInt(if (checked) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    val superState = parcel.readParcelable<Parcelable>(SavedState::class.java.classLoader)
                    // Any nonzero int reads as checked, matching the 1 or 0 written in
                    // writeToParcel.
                    val checked = parcel.readInt() != 0
                    return SavedState(superState, checked)
                }

                override fun newArray(i: Int): Array<SavedState?> {
                    return arrayOfNulls(i)
                }
            }
        }
    }

    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Direction and rect are ignored; focus always goes to the checkbox, which carries the
        // focus highlight listener.
        return checkBox.requestFocus()
    }
}
