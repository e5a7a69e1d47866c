package app.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.farmjournalradio.my.farm.radio.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingInflateTest {

    @Test
    fun bindingsFindTheViewsOfTheirLayouts() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val inflater = LayoutInflater.from(context)

        val dialog = DialogDeleteUserBinding.inflate(inflater, null, false)
        assertSame(dialog.loadingSpinner, dialog.root.findViewById(R.id.loading_spinner))
        assertSame(dialog.deleteButton, dialog.root.findViewById(R.id.button_delete))

        val textbox = MoreItemTextboxBinding.inflate(inflater, null, false)
        assertSame(textbox.rightIconLayout, textbox.rightIcon.parent)
        assertSame(textbox.textBoxSwitch, textbox.root.findViewById(R.id.text_box_switch))

        // no_result_view is merged into the parent it is inflated into
        val parent = LinearLayout(context)
        val noResult = NoResultViewBinding.inflate(inflater, parent)
        assertSame(parent, noResult.root)
        assertSame(parent, noResult.button.parent)
    }
}
