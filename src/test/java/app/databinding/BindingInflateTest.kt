/*
 * Runs one parameterized Robolectric case per compiled binding class. bindings() lists the class
 * files ending in Binding.class, and each case loads that class by name and calls its static
 * inflate. bind() throws when a layout lacks a view that its binding requires, so that case fails.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters
import org.robolectric.Robolectric

/** Inflates every binding class of the build through its own inflate, whose bind looks up each view. */
@RunWith(ParameterizedRobolectricTestRunner::class)
class BindingInflateTest(private val name: String) {

    companion object {
        @JvmStatic
        @Parameters(name = "{0}")
        fun bindings(): List<Array<Any>> {
            // The path is relative to the working directory. If the directory is absent, list()
            // returns null and !! fails parameter collection instead of producing zero cases.
            val dir = File("target/classes/app/databinding")
            // A file named XBinding.class becomes the case XBinding, and sorting keeps the order
            // of the cases stable.
            return dir.list()!!.filter { it.endsWith("Binding.class") }.sorted()
                .map { arrayOf<Any>(it.removeSuffix(".class")) }
        }
    }

    @Test
    fun inflatesAndFindsEveryView() {
        // The case name is resolved in the app.databinding package, matching the directory that
        // was listed.
        val type = Class.forName("app.databinding.$name")
        // an activity of the app's theme, whose inflater hosts the fragment containers the activity layouts name
        val inflater = LayoutInflater.from(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val parent = FrameLayout(inflater.context)
        val binding = type.methods.firstOrNull { it.name == "inflate" && it.parameterCount == 3 }
            ?.invoke(null, inflater, parent, false)
            // layouts with a <merge> root inflate straight into their parent
            ?: type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java).invoke(null, inflater, parent)
        // bind() throws for any required view it does not find
        assertNotNull((binding as ViewBinding).root)
    }
}
