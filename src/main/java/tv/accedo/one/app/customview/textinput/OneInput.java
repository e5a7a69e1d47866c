/*
 * Contract of a form field for the code that collects values and gates submission: a required
 * flag, a key/value pair and an observable validation state.
 */
package tv.accedo.one.app.customview.textinput;

import androidx.lifecycle.LiveData;

import kotlin.Pair;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * A form input of the server-driven authentication screens: its key and value, and the live
 * result of its validation.
 */
public interface OneInput {

    /**
     * Three states, so an empty field can be told apart from a filled but wrong one.
     */
    enum ValidationState {
        EMPTY,
        INVALID,
        VALID
    }

    boolean isRequired();

    /** The input's key and its current value. */
    Pair<String, JsonPrimitive> getInputValue();

    LiveData<ValidationState> getValidatorLiveData();

    /** Only a required input's validation gates the submit button; an optional one may stay empty. */
    default boolean hasValidator() {
        return isRequired();
    }
}
