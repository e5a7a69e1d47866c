/*
 * Binds the More screen's adapter over three settings rows (a checkbox, a selection list and a
 * markdown text) and checks how each row shows its value and saves changes to
 * PreferencesDataStore. Rows are built through the adapter's own onCreateViewHolder and
 * onBindViewHolder. Reading a freshly bound row after a click shows that the stored value comes
 * back on rebind.
 */
package moreitems

import android.text.Spanned
import android.text.style.URLSpan
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import app.repository.BackendGraph
import app.settings.items.LinkTextItemHolder
import app.settings.items.RadioGroupHolder
import app.settings.items.SwitchItemHolder
import app.ui.style.ButtonStyles
import app.userdata.PreferencesDataStore
import com.farmjournalradio.my.farm.radio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.app.personalisation.PersonalisationViewModel
import tv.accedo.one.core.model.config.MoreItem

@RunWith(RobolectricTestRunner::class)
class MoreItemsAdapterTest {
    private val graph = BackendGraph()
    /**
     * The themed context lets inflated rows resolve the app theme's attributes.
     */
    private val parent = FrameLayout(ContextThemeWrapper(graph.app, R.style.AppTheme))
    private val adapter = MoreItemsAdapter(
        graph.configRepository, PreferencesDataStore(graph.app), PersonalisationViewModel(graph.app, graph.userRepository), false,
    ).apply {
        // Positions follow this list: 0 is the switch, 1 the radio group and 2 the markdown text.
        items = listOf(
            MoreItem(key = "autoplay", title = "Autoplay", type = "checkBox", default = true),
            MoreItem(
                key = "quality", title = "Quality", type = "selectionList", default = "auto",
                options = listOf(MoreItem.Option("Auto", "auto"), MoreItem.Option("High", "high")),
            ),
            MoreItem(key = "about", title = "About", type = "markdown", text = "Read [our terms](https://example.com/terms) or visit https://example.com"),
        )
    }

    @After
    fun tearDown() = graph.stop()

    /**
     * Each call makes and binds a new holder, so no view state carries over from an earlier one.
     */
    private fun holderAt(position: Int) =
        adapter.onCreateViewHolder(parent, adapter.getItemViewType(position)).also { adapter.onBindViewHolder(it, position) }

    @Test
    fun switchRowTogglesAndTheValueIsKept() {
        val row = holderAt(0) as SwitchItemHolder
        assertTrue(row.binding.textBoxSwitch.isChecked)
        // A checked switch's track shows the selected colour.
        assertEquals(
            ButtonStyles.getViewHolderColorAlpha(row, R.color.buttonPrimaryForeground, .5f),
            row.binding.textBoxSwitch.trackTintList!!.getColorForState(intArrayOf(android.R.attr.state_checked), 0),
        )

        row.itemView.performClick()
        // The default true comes back only if nothing was stored, so false proves the click saved
        // the value.
        assertFalse(PreferencesDataStore(graph.app).getBoolean("autoplay", true))
        assertFalse((holderAt(0) as SwitchItemHolder).binding.textBoxSwitch.isChecked)
    }

    @Test
    fun selectionListSavesTheCheckedOption() {
        val row = holderAt(1) as RadioGroupHolder
        // The group's buttons are found by the ids 0 and 1, which match the options' indexes.
        val buttons = (0 until 2).map { row.itemView.findViewById<RadioButton>(it) }
        // The default "auto" checks the first option.
        assertTrue(buttons[0].isChecked)

        buttons[1].performClick()
        assertEquals("high", PreferencesDataStore(graph.app).getValue("quality", "auto"))
        assertTrue((holderAt(1) as RadioGroupHolder).itemView.findViewById<RadioButton>(1).isChecked)
    }

    @Test
    fun markdownRowShowsItsTextInTheParagraphColourAndKeepsItsLinksBesideTheBareUrls() {
        val row = holderAt(2) as LinkTextItemHolder
        val textView = row.itemView.findViewById<TextView>(R.id.text)
        assertEquals(ButtonStyles.getViewHolderColor(row, R.color.pageParagraphForeground), textView.currentTextColor)
        val text = textView.text as Spanned

        // Both the markdown link and the bare URL become URLSpans, and sorting by span start puts
        // them in text order.
        assertEquals(
            listOf("https://example.com/terms", "https://example.com"),
            text.getSpans(0, text.length, URLSpan::class.java).sortedBy { text.getSpanStart(it) }.map { it.url },
        )
    }
}
