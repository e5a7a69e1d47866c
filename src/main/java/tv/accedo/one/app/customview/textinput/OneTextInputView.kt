/*
 * Builds one form field from an AuthDisplayComponent: plain text, email, password with a show/hide
 * toggle, or a select whose choice is made in a dialog. The constructor wires all listeners. Each
 * text change runs validate, which shows or clears the error line under the field and publishes a
 * ValidationState through LiveData. getInputValue reports the key with a JsonPrimitive value. A
 * match validation links this field to a sibling found by the same id/tag scheme. Key handling and
 * focusSearch move focus between the text field and the right icon, the frame is redrawn on every
 * focus change while attached, and SavedState carries text, error, toggle and focus across
 * recreation.
 */
package tv.accedo.one.app.customview.textinput

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.farmjournalradio.my.farm.radio.R

import kotlinx.serialization.json.JsonPrimitive

import app.databinding.TextInputViewBinding
import app.ui.style.ButtonTextStyles
import app.ui.style.FocusHelper

import tv.accedo.one.core.model.components.AuthDisplayComponent
import tv.accedo.one.dynamicui.utils.ViewFactoryUtils

import logging.Logger

import app.extensions.ViewUtils
import app.extensions.stringToColorHash

/**
 * Acts as its own click listener and as a global focus listener, so a tap anywhere on the field,
 * or a focus change anywhere in the window, reaches this class.
 */
class OneTextInputView : FrameLayout,
    OneInput,
    ViewTreeObserver.OnGlobalFocusChangeListener, View.OnClickListener {
    companion object {
        /**
         * Keys that dispatchKeyEvent turns into a click on the field when running on a television.
         */
        private val confirmKeyCodes = setOf(
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_NUMPAD_ENTER,
        )
    }

    /**
     * Supplies the label, variant, selectable values, validations and default value; later methods
     * read it again, not only the constructor.
     */
    private val authDisplayComponent: AuthDisplayComponent

    private val binding: TextInputViewBinding

    /**
     * Helper text that clearError shows again after an error; only setInfoText sets it, and while
     * it is empty clearError hides the info line instead.
     */
    private var infoText: CharSequence = ""

    /**
     * When true, updateBackground draws the validation stroke whatever the focus is, and
     * onSaveInstanceState stores the info line as an error.
     */
    private var hasError: Boolean = false

    /**
     * Used as the seed for the view id, as the tag, and as the name in getInputValue, so other
     * fields can find this one by the key alone.
     */
    private val key: String

    /**
     * Init blocks run before the secondary constructor body, so binding is ready when the
     * constructor below touches the child views.
     */
    init {
        binding = TextInputViewBinding.inflate(
            ViewUtils.getLayoutInflater(context),
            this,
            true
        )
    }

    constructor(context: Context, authDisplayComponent: AuthDisplayComponent) : super(context) {
        this.authDisplayComponent = authDisplayComponent
        key = authDisplayComponent.key
        // Setting both a key-derived id and a key tag lets findSiblingByKey in another field
        // locate this view by either lookup.
        id = key.stringToColorHash()
        tag = authDisplayComponent.key
        // Clears the flag that lets a ViewGroup skip its own drawing, so the invalidate in
        // clearError has an effect.
        setWillNotDraw(false)
        // Child states such as the text field's focus become part of this view's drawable state.
        setAddStatesFromChildren(true)

        setOnClickListener(this)
        // Draws the first frame with no error and no focus; it is rebuilt on every later focus or
        // error change.
        updateBackground()

        val inputForegroundColor = ViewUtils.getColor(this, R.color.inputForeground)

        binding.iconLeft.apply {
            // Only known variants and keys get an icon; otherwise the icon is GONE and takes no
            // space.
            val startDrawable = getIconDrawable(authDisplayComponent)
            if (startDrawable != null) {
                setImageDrawable(startDrawable)
            } else {
                visibility = GONE
            }
            // Stays disabled until the text field gains focus; the focus listener below toggles
            // it.
            isEnabled = false
        }

        binding.hintTextView.apply {
            text = authDisplayComponent.label
            isEnabled = false
            isFocusable = false
        }

        // The first matching state wins: an unfocused field draws its text at 60% alpha, a focused
        // one in full foreground color.
        val colorStates = arrayOf(
            intArrayOf(-android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_focused),
        )
        val colors = intArrayOf(
            ViewUtils.getColorWithAlpha(binding.inputText, R.color.inputForeground, 0.6f),
            inputForegroundColor,
        )
        binding.inputText.setTextColor(ColorStateList(colorStates, colors))

        // An unknown variant gets plain text without suggestions.
        val inputType = when (authDisplayComponent.variant) {
            "email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            "password" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

            "select" ->
                // no keyboard for a selection, the choice is made in a dialog
                0

            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        }
        binding.inputText.inputType = inputType

        // The custom cursor setter exists only from Android Q; older versions keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val gradientDrawable = GradientDrawable()
            // A 1dp-wide cursor; no fixed height is given.
            gradientDrawable.setSize(ViewUtils.dpToPx(context, 1), -1)
            gradientDrawable.setColor(inputForegroundColor)
            binding.inputText.setTextCursorDrawable(gradientDrawable)
        }

        when (authDisplayComponent.variant) {
            "password" -> {
                // iconRight is checkable; the toggle selector drawable follows its checked state,
                // which starts unchecked while the password is hidden.
                binding.iconRight.isFocusable = true
                binding.iconRight.setImageDrawable(
                    tintDrawable(
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.selector_password_toggle,
                        )
                    )
                )
                binding.iconRight.setOnClickListener {
                    binding.iconRight.toggle()
                    // Changing the transformation method can move the cursor, so its end position
                    // is saved and set again; a negative value means no selection and is skipped.
                    val position = binding.inputText.selectionEnd
                    // The current method is read before it is swapped: hidden text becomes visible
                    // and visible text hidden again, so checked always means shown.
                    binding.inputText.transformationMethod = if (isPasswordHidden()) {
                        HideReturnsTransformationMethod.getInstance()
                    } else {
                        PasswordTransformationMethod.getInstance()
                    }

                    if (position >= 0) {
                        binding.inputText.setSelection(position)
                    }
                }
            }

            "select" -> {
                // The select variant shows no keyboard or cursor; tapping the text field or the
                // right icon calls onClick, which opens the selection dialog.
                val selection = authDisplayComponent.values
                val selectionAdapter = SelectionAdapter(context, selection)
                binding.inputText.setAdapter(selectionAdapter)
                binding.inputText.isFocusableInTouchMode = false
                binding.inputText.isCursorVisible = false
                binding.inputText.setOnClickListener(this)
                // The selected position and the value's key are kept in the adapter for the dialog
                // and getInputValue, while the field shows the readable value; setText also fires
                // the text watcher and so runs validate.
                binding.inputText.setOnItemClickListener { _, _, position, _ ->
                    selectionAdapter.selectedPosition = position
                    selectionAdapter.selectedValue = authDisplayComponent.values[position].key
                    binding.inputText.setText(authDisplayComponent.values[position].value)
                }
                // Closing the dropdown clears focus, so the frame and hint fall back to their
                // unfocused look.
                binding.inputText.setOnDismissListener {
                    binding.inputText.clearFocus()
                }

                binding.iconRight.setOnClickListener(this)
                binding.iconRight.setImageDrawable(
                    tintDrawable(
                        ContextCompat.getDrawable(context, R.drawable.dropdown_fill)
                    )
                )
            }

            else -> {
                // Without a right icon, dispatchKeyEvent never moves focus to it, because that
                // move checks visibility.
                binding.iconRight.visibility = GONE
            }
        }

        binding.iconLeft.isEnabled = false
        binding.iconLeft.isFocusable = false

        // Set for every variant, so the password toggle and dropdown icon take D-pad focus.
        binding.iconRight.isEnabled = true
        binding.iconRight.isFocusable = true

        binding.iconRight.background = ContextCompat.getDrawable(
            context,
            R.drawable.selector_ripple_password,
        ).apply {
            // Only a ripple gets the foreground color; any other drawable from the resource is
            // used unchanged.
            if (this is RippleDrawable) {
                setColor(
                    ColorStateList.valueOf(
                        ViewUtils.getColor(this@OneTextInputView, R.color.inputForeground)
                    )
                )
            }
        }

        // While the trimmed text is empty, focus moves the layout to its end state and losing
        // focus moves it back to start; the early return leaves any error in place.
        binding.inputText.setOnFocusChangeListener { _, hasFocus ->
            binding.iconLeft.isEnabled = hasFocus
            if (getTrimmedText(binding.inputText).isEmpty()) {
                (if (hasFocus) {
                    binding.inputLayout::transitionToEnd
                } else {
                    binding.inputLayout::transitionToStart
                })()

                return@setOnFocusChangeListener
            }

            // Leaving a filled-in field that now passes every local validation removes the error
            // line.
            if (!hasFocus &&
                getTrimmedText(binding.inputText).isNotEmpty() &&
                getValidationError() == null
            ) {
                clearError()
            }
        }

        // The IME action moves focus to this container and hides the keyboard; returning true
        // consumes the action so the default IME behavior does not run.
        binding.inputText.setOnEditorActionListener { v, _, _ ->
            requestFocus()
            ButtonTextStyles.hideKeyboard(v)
            true
        }

        binding.inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Without focus, the layout state follows the text itself, as when text comes from
                // the default value, the selection dialog or restored state.
                if (!binding.inputText.hasFocus()) {
                    if (s.isEmpty()) {
                        binding.inputLayout.transitionToStart()
                    } else {
                        binding.inputLayout.transitionToEnd()
                    }
                }
                // Runs on every change, so the LiveData state tracks each keystroke.
                validate()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // listen to the field named by the first match validation
        post {
            // Deferred with post because during construction the view has no parent yet and
            // findSiblingByKey would return null; only the first validation with a non-empty match
            // is wired.
            val otherKey = authDisplayComponent.validations.firstOrNull {
                it.match.isNotEmpty()
            }?.match
            if (otherKey != null) {
                findSiblingByKey(otherKey)
                    ?.binding
                    ?.inputText
                    ?.addTextChangedListener(
                        MatchTextWatcher(this)
                    )
            }
        }

        binding.infoTextView.visibility = View.GONE

        // For an empty password field, focus that lands on the toggle from outside the text field
        // is sent on to the text field, so typing comes first.
        binding.iconRight.setOnFocusChangeListener { _, hasFocused ->
            if (hasFocused && !binding.inputText.hasFocus()) {
                if (authDisplayComponent.variant == "password") {
                    if (getTrimmedText(binding.inputText).isEmpty()) {
                        binding.inputText.requestFocus()
                    }
                }
            }
        }

        val defValue = authDisplayComponent.defaultValue
        // Only a non-empty String default is used; setting it runs the text watcher and thus
        // validate.
        if (defValue != null && defValue is String && defValue.isNotEmpty()) {
            binding.inputText.setText(defValue)
        }
    }

    override fun isRequired() = authDisplayComponent.let {
        // Email and password fields are always required, whatever the required flag says.
        it.variant == "password" || it.variant == "email" || it.required
    }

    /**
     * For select this is the chosen value's key, or an empty string before any choice; for other
     * variants the trimmed text, so " abc " is sent as "abc".
     */
    override fun getInputValue(): Pair<String, JsonPrimitive> {
        val value = JsonPrimitive(
            when (authDisplayComponent.variant) {
                "select" -> (binding.inputText.adapter as SelectionAdapter).selectedValue
                else -> getTrimmedText(binding.inputText).toString()
            }
        )

        return Pair(key, value)
    }

    fun getKey() = key

    override fun getValidatorLiveData(): LiveData<OneInput.ValidationState> = validatorState

    /**
     * Starts as EMPTY; only validate changes it.
     */
    private val validatorState = MutableLiveData(OneInput.ValidationState.EMPTY)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registered only while attached and removed on detach, so the window's observer does not
        // keep calling a detached field.
        viewTreeObserver.addOnGlobalFocusChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Searches the direct parent and its descendants, by id first and then by tag; returns null if
     * there is no parent or the view found is not a OneTextInputView.
     */
    private fun findSiblingByKey(key: String): OneTextInputView? {
        val p = parent as? ViewGroup ?: return null
        return (
            p.findViewById<View>(key.stringToColorHash())
                ?: p.findViewWithTag<View>(key)
            ) as? OneTextInputView
    }

    /**
     * The variant is checked before the key, and key names compare ignoring case; anything else
     * returns null, which hides the left icon.
     */
    private fun getIconDrawable(authDisplayComponent: AuthDisplayComponent): Drawable? {
        val key = authDisplayComponent.key
        val iconId = when {
            authDisplayComponent.variant == "email" -> {
                "envelope_fill"
            }

            authDisplayComponent.variant == "password" -> {
                "lock_fill"
            }

            key.equals("name", ignoreCase = true) ||
                key.equals("gender", ignoreCase = true) -> {
                "avatar_fill"
            }

            key.equals("zip", ignoreCase = true) ||
                key.equals("occupation", ignoreCase = true) -> {
                "city_fill"
            }

            key.equals("country", ignoreCase = true) -> {
                "globe_fill"
            }

            else -> {
                return null
            }
        }
        return ViewFactoryUtils.getDrawable(context, iconId)
    }

    /**
     * For select this opens the dialog; every other variant focuses the text field and shows the
     * keyboard.
     */
    override fun onClick(view: View?) {
        when (authDisplayComponent.variant) {
            "select" -> {
                showSelectionDialog(binding.inputText)
            }

            else -> {
                binding.inputText.requestFocus()
                ButtonTextStyles.showKeyboard(binding.inputText)
            }
        }
    }

    private fun tintDrawable(original: Drawable?): Drawable? {
        if (original == null) {
            return null
        }

        // Mutating the wrapped drawable keeps this tint from reaching other users of the same
        // drawable resource.
        val mutated = DrawableCompat.wrap(original).mutate()

        // Enabled icons use the full foreground color, disabled ones the same color at 60% alpha.
        val csl = ColorStateList(
            arrayOf(
                intArrayOf(
                    android.R.attr.state_enabled
                ),
                intArrayOf(
                    -android.R.attr.state_enabled
                ),
            ),
            intArrayOf(
                ViewUtils.getColor(this, R.color.inputForeground),
                ViewUtils.getColorWithAlpha(this, R.color.inputForeground, 0.6f),
            )
        )
        DrawableCompat.setTintList(mutated, csl)

        return mutated
    }

    /** Shows a message from the server under the field, as a failed validation does. */
    fun setError(errorText: CharSequence) = showError(errorText)

    /**
     * Marks the error, redraws the frame with the validation stroke, and puts the alert icon and
     * message in the info line. The line is made visible in every constraint set, so a layout
     * transition cannot hide it again. validate passes focus=false, so a re-check started from the
     * matched field does not pull focus away from it.
     */
    private fun showError(errorText: CharSequence, focus: Boolean = true) {
        hasError = true
        updateBackground()
        binding.infoTextView.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.input_alert,
                0,
                0,
                0,
            )
            text = errorText
            visibility = View.VISIBLE

            for (constraintSetId in binding.inputLayout.constraintSetIds) {
                binding.inputLayout.getConstraintSet(constraintSetId).setVisibility(
                    binding.infoTextView.id,
                    View.VISIBLE,
                )
            }
        }

        if (focus) {
            post {
                binding.inputText.requestFocus()
            }
        }
    }

    /**
     * Shows the stored helper text again if there is any; otherwise hides the info line both on
     * the view and in every constraint set, matching what showError changed.
     */
    private fun clearError() {
        binding.apply {
            if (infoText.isNotEmpty()) {
                setInfoText(infoText)
            } else {
                infoTextView.visibility = View.GONE
                for (constraintSetId in binding.inputLayout.constraintSetIds) {
                    binding.inputLayout.getConstraintSet(constraintSetId).setVisibility(
                        binding.infoTextView.id,
                        View.GONE,
                    )
                }
            }
        }

        hasError = false
        updateBackground()

        invalidate()
    }

    /**
     * Leading and trailing whitespace is dropped; a null text counts as empty.
     */
    private fun getTrimmedText(editText: EditText): CharSequence = editText.text?.trim() ?: ""

    /**
     * Builds a new background on each call. The field counts as focused when the container, the
     * text field or the right icon holds focus. An error stroke wins over focus, and in that case
     * the hint and icon colors are left as they were. A focused field gets the focus-frame stroke
     * and full-color hint and icons; an unfocused one gets no stroke, the left icon at 40% and the
     * hint and right icon at 60% alpha.
     */
    private fun updateBackground() {
        val hasFocus = hasFocus() || binding.inputText.hasFocus() || binding.iconRight.hasFocus()

        binding.viewBackground.setBackground(
            GradientDrawable().apply {
                setColor(ViewUtils.getColor(this@OneTextInputView, R.color.inputBackground))
                cornerRadius = ViewUtils.dpToPx(context, 8).toFloat()

                if (hasError) {
                    setStroke(
                        ViewUtils.dpToPx(context, 3),
                        ViewUtils.getColor(this@OneTextInputView, R.color.inputValidation)
                    )
                } else if (hasFocus) {
                    setStroke(
                        ViewUtils.dpToPx(context, 3),
                        ViewUtils.getColor(this@OneTextInputView, R.color.itemFocusFrame)
                    )
                    binding.hintTextView.setTextColor(
                        ViewUtils.getColor(
                            this@OneTextInputView,
                            R.color.inputForeground
                        )
                    )
                    binding.iconLeft.setColorFilter(
                        ViewUtils.getColor(this@OneTextInputView, R.color.inputForeground)
                    )
                    binding.iconRight.setColorFilter(
                        ViewUtils.getColor(this@OneTextInputView, R.color.inputForeground)
                    )
                } else {
                    binding.iconLeft.setColorFilter(
                        ViewUtils.getColorWithAlpha(
                            this@OneTextInputView,
                            R.color.inputForeground,
                            0.4f
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding.hintTextView.setTextColor(
                        ViewUtils.getColorWithAlpha(
                            this@OneTextInputView,
                            R.color.inputForeground,
                            0.6f
                        )
                    )
                    binding.iconRight.setColorFilter(
                        ViewUtils.getColorWithAlpha(
                            this@OneTextInputView,
                            R.color.inputForeground,
                            0.6f
                        )
                    )
                }
            }
        )
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Only key-down events are handled here; all other events and unmatched keys go to the
        // default dispatch.
        if (event?.action == KeyEvent.ACTION_DOWN) {
            // D-pad right moves from the text to a visible right icon, and D-pad left moves back,
            // so both stay reachable inside the field.
            if (
                binding.inputText.hasFocus() &&
                event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                binding.iconRight.visibility == View.VISIBLE
            ) {
                binding.iconRight.requestFocus()
                return true
            }
            if (
                binding.iconRight.hasFocus() &&
                event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            ) {
                binding.inputText.requestFocus()
                return true
            }
            // on TV, confirm keys on the text field act like a click
            if (ViewUtils.isTelevision(context) &&
                binding.inputText.hasFocus() &&
                event.keyCode in confirmKeyCodes
            ) {
                onClick(this)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Any focus change in the window may enter or leave this field, so the frame is redrawn every
     * time.
     */
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        updateBackground()
    }

    /**
     * Stores the text for clearError and removes any alert icon, so the line reads as helper text
     * rather than an error.
     */
    private fun setInfoText(infoText: CharSequence) {
        this.infoText = infoText
        binding.apply {
            infoTextView.text = infoText
            infoTextView.visibility = View.VISIBLE
            infoTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                0,
                0,
                0
            )
            binding.infoTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Backs the dropdown list of a select field; selectedPosition -1 means nothing is chosen and
     * doubles as the checked item in the selection dialog.
     */
    internal class SelectionAdapter(
        context: Context,
        objects: List<AuthDisplayComponent.Value>
    ) : ArrayAdapter<AuthDisplayComponent.Value>(
        context,
        R.layout.dropdown_input_selection_item,
        objects
    ) {
        var selectedPosition = -1

        var selectedValue = ""

        init {
            // Running the filter with no constraint keeps the whole list of values in the adapter.
            filter.filter(null)
        }

        /**
         * Dropdown rows and the closed view are built the same way, showing only the readable
         * value.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = createView(convertView, parent)
            return bindView(getItem(position), view)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = createView(convertView, parent)
            return bindView(getItem(position), view)
        }

        /**
         * A recycled TextView is reused as is; only newly inflated rows get the foreground and
         * background colors set.
         */
        private fun createView(convertView: View?, parent: ViewGroup): TextView {
            if (convertView is TextView) {
                return convertView
            }

            return (
                LayoutInflater.from(parent.context).inflate(
                    R.layout.dropdown_input_selection_item,
                    parent,
                    false
                ) as TextView
                ).apply {
                setTextColor(ViewUtils.getColor(this, R.color.inputForeground))
                setBackgroundColor(ViewUtils.getColor(this, R.color.inputBackground))
            }
        }

        private fun bindView(item: AuthDisplayComponent.Value?, view: TextView): TextView {
            // A missing item leaves the row with no text.
            view.text = item?.value

            return view
        }
    }

    /**
     * Forward and backward searches are turned into down and up searches from this whole
     * container, so IME next/previous reach the field below or above, falling back to the default
     * result. Left and right may only move focus within this view: if the default result lies
     * outside, the currently focused view is returned and focus stays where it is.
     */
    override fun focusSearch(focused: View?, direction: Int): View? {
        val result = super.focusSearch(focused, direction)
        return when (direction) {
            View.FOCUS_FORWARD -> {
                FocusFinder.getInstance().findNextFocus(
                    rootView as ViewGroup,
                    this,
                    View.FOCUS_DOWN
                ) ?: result
            }

            View.FOCUS_BACKWARD -> {
                FocusFinder.getInstance().findNextFocus(
                    rootView as ViewGroup,
                    this,
                    View.FOCUS_UP
                ) ?: result
            }

            View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                if (!FocusHelper.isDescendantOf(result, this)) {
                    focused
                } else {
                    result
                }
            }

            else -> {
                result
            }
        }
    }

    /**
     * The restored text runs the text watcher and so validate, then the layout state is set from
     * whether the text is empty. A saved error is shown again with focus. For a checked toggle, a
     * posted performClick replays the click handler so the password is visible again, and
     * jumpDrawablesToCurrentState skips the state animation. Saved focus is restored after layout
     * with the cursor at the end of the text.
     */
    public override fun onRestoreInstanceState(state: Parcelable) {
        val ss = state as SavedState
        super.onRestoreInstanceState(ss.superState)

        binding.inputText.setText(ss.enteredInput)

        if (ss.enteredInput.isEmpty()) {
            binding.inputLayout.transitionToStart()
        } else {
            binding.inputLayout.transitionToEnd()
        }

        if (ss.error != null) {
            showError(ss.error)
        }

        if (ss.isEndIconChecked) {
            binding.iconRight.post {
                binding.iconRight.performClick()
                binding.iconRight.jumpDrawablesToCurrentState()
            }
        }

        if (ss.focused) {
            binding.inputText.post {
                binding.inputText.setSelection(ss.enteredInput.length)
                binding.inputText.requestFocus()
            }
        }
    }

    /**
     * The info line is saved as an error only while hasError is set, so plain helper text is never
     * restored as an error.
     */
    public override fun onSaveInstanceState(): Parcelable = SavedState(
        super.onSaveInstanceState(),
        binding.inputText.text ?: "",
        binding.infoTextView.text?.takeIf { hasError },
        binding.iconRight.isChecked,
        binding.inputText.isFocused
    )

    /**
     * writeToParcel and the creator below must write and read fields in the same order: parent
     * state, text, error, toggle, focus.
     */
    class SavedState(
        private val parcelable: Parcelable?,
        val enteredInput: CharSequence,
        val error: CharSequence?,
        val isEndIconChecked: Boolean,
        val focused: Boolean
    ) : BaseSavedState(parcelable) {
        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(parcelable, flags)
            TextUtils.writeToParcel(enteredInput, out, flags)
            TextUtils.writeToParcel(error, out, flags)
            // Booleans are written as ints, 1 for true and 0 for false; reading treats any
            // non-zero value as true.
            out.writeInt(if (isEndIconChecked) 1 else 0)
            out.writeInt(if (focused) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }

        internal class SavedStateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel) = SavedState(
                parcel.readParcelable(SavedState::class.java.classLoader),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel),
                (parcel.readInt() != 0),
                (parcel.readInt()) != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }

    /**
     * True while the text field hides its characters; the password toggle and its checked state
     * follow this.
     */
    private fun isPasswordHidden() = binding.inputText.transformationMethod is
        PasswordTransformationMethod

    /**
     * Empty text gives EMPTY without touching the error line. Otherwise the first local validation
     * error is shown without taking focus and gives INVALID, or the error is cleared and the state
     * becomes VALID.
     */
    private fun validate() {
        val validationEnum = when {
            getTrimmedText(binding.inputText).isEmpty() -> {
                OneInput.ValidationState.EMPTY
            }
            else -> {
                getValidationError()?.let {
                    showError(it, false)
                    OneInput.ValidationState.INVALID
                } ?: run {
                    clearError()
                    OneInput.ValidationState.VALID
                }
            }
        }
        validatorState.setValue(validationEnum)
    }

    /**
     * The list titles come from the component's values, and the adapter's selected position is
     * pre-checked. A pick calls the text field's item click listener with a null parent, which the
     * listener ignores, so dialog and dropdown share one path. The dialog closes on back or on a
     * touch outside it.
     */
    private fun showSelectionDialog(view: AutoCompleteTextView) {
        val selectionAdapter = view.adapter as SelectionAdapter

        val selectionTitles = authDisplayComponent.values.map {
            it.value
        }.toTypedArray()

        val builder = AlertDialog.Builder(view.context)
        builder.setSingleChoiceItems(
            selectionTitles,
            selectionAdapter.selectedPosition
        ) { dialog: DialogInterface, position: Int ->
            view.onItemClickListener.onItemClick(null, view, position, 0L)
            dialog.dismiss()
        }
        builder.setCancelable(true)
        builder.show().setCanceledOnTouchOutside(true)
    }

    /**
     * Returns the message of the first failing non-remote validation, or null. A regexp must match
     * the whole trimmed value. A match rule is checked only when the regexp is empty or passes,
     * and compares trimmed texts: "abc" against a sibling holding "abd" returns the message. If
     * the sibling is not found, the rule passes. Remote validations are skipped here; their
     * messages arrive through setError.
     */
    private fun getValidationError(): String? {
        val value = getTrimmedText(binding.inputText).toString()
        return authDisplayComponent.validations.firstNotNullOfOrNull {
            if (!it.remote) {
                if (it.regexp.isNotEmpty() &&
                    !Regex(it.regexp).matches(value)
                ) {
                    it.message
                } else if (it.match.isNotEmpty()) {
                    val twinPassword = findSiblingByKey(it.match)
                        ?.binding
                        ?.inputText
                        ?.let { editText ->
                            getTrimmedText(editText).toString()
                        }

                    if (null != twinPassword && value != twinPassword) {
                        Logger.warning(
                            "Matching input with '${it.match}'. Mismatch, returning ${it.message}."
                        )
                        it.message
                    } else {
                        null
                    }
                } else {
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * Re-validates [input] when the text of the input it must match changes.
     */
    private class MatchTextWatcher(private val input: OneTextInputView) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Runs validate on the field that holds the match rule, not on the field being typed in,
         * once the other field's text has changed.
         */
        override fun afterTextChanged(s: Editable?) {
            input.validate()
        }
    }
}
