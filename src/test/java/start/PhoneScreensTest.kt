/*
 * Drives the launcher activity along a fixed path of touches and checks the screen before each
 * touch and after the last. Each check covers every shown text and clickable view on the activity
 * window and on each showing dialog. Each touch first runs check on the current screen, then finds
 * the text on the topmost window. It sends a down and an up at that text's centre, then runs the
 * main looper through settle until the next screen's condition holds. check draws each window into
 * a bitmap once, reuses its pixels for every view's contrast, and relies on rect and hit to judge
 * position and what a touch reaches.
 */
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import api.ApiConfig
import backend.BackendServer
import com.farmjournalradio.my.farm.radio.R
import com.google.android.material.tabs.TabLayout
import java.nio.file.Path
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.accedo.one.app.iap.ShadowGoogleApiAvailability

/**
 * Walks the app from its start on a phone of 360 x 740 dp, drawn with native graphics, touching what
 * a user touches: consent, each tab, a guide day, More's Account and Downloads. On every screen each
 * shown text and control must have a size, lie on the screen (or in a list that scrolls to it), be
 * what a touch at its centre reaches, and a text must stand out from what is drawn under it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port", shadows = [ShadowGoogleApiAvailability::class], instrumentedPackages = ["com.google.android.gms.common"])
class PhoneScreensTest {
    /**
     * Started on port 0, so a free port is picked; each test instance gets its own server, and
     * stop closes it after the test.
     */
    private val server = BackendServer.start(Path.of("stubs/backend/data"), 0)
    /**
     * Set by the test before any helper runs; roots, touch and check all read it.
     */
    private lateinit var activity: Activity

    @After
    fun stop() = server.stop()

    @Test
    fun everyScreenWithinThreeTouchesOfTheStartFitsAPhoneAndAnswersTouches() {
        // Set before the activity is built, so the app talks to this test's server.
        System.setProperty(ApiConfig.BASE_URL_PROPERTY, server.baseUrl())
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The active network is made to report internet capability, so the app sees itself online.
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        activity = Robolectric.buildActivity(Class.forName("tv.accedo.one.app.bootstrap.BootstrapActivity").asSubclass(Activity::class.java)).setup().get()
        activity.window.decorView.viewRootImpl.dispatchAppVisibility(true)
        // Waits for a dialog to show, because the first touch below looks for Accept on the top
        // window.
        settle { ShadowDialog.getShownDialogs().any { it.isShowing } }

        touch("consent", "Accept") { shown(activity.window.decorView).any { it is TextView && it.text.toString() == "Featured" } }
        // Waits until the tab row has at least three tabs, because the third one (index 2) is read
        // next.
        touch("Home", "Guide") { (activity.findViewById<TabLayout>(R.id.tab_layout)?.tabCount ?: 0) > 2 }
        val day = activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text.toString()
        touch("Guide", day)
        touch("Guide, $day", "Search")
        touch("Search", "My list")
        touch("My list", "More")
        touch("More", "Account")
        // Back from Account returns to More, whose Downloads is touched next.
        activity.onBackPressed()
        settle()
        touch("More", "Downloads")
        check("Downloads")
    }

    /**
     * The activity window comes first, then each showing dialog's window, so the last entry is the
     * window on top.
     */
    private fun roots() = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** Runs the main looper for two seconds, first until [until] holds (at most 30 s). */
    private fun settle(until: () -> Boolean = { true }) {
        // The limit is in real time, not looper time: each pass moves the looper 100 ms and sleeps
        // 20 ms, so a condition that never holds ends the wait after 30 s without failing.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Always runs 20 more passes (2 s of looper time), so work started by the last step can
        // finish.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
    }

    /** Checks the [screen], then touches the centre of the shown view with [text] on the top window, and settles until [then]. */
    private fun touch(screen: String, text: String, then: () -> Boolean = { true }) {
        check(screen)
        // Only the top window is searched and touched, so while a dialog is open the activity
        // behind it is left alone.
        val root = roots().last()
        val found = checkNotNull(shown(root).firstOrNull { it is TextView && it.text.toString() == text }) { "$screen: no '$text' to touch" }
        val r = rect(found)
        val x = r.exactCenterX(); val y = r.exactCenterY()
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point and time, with no move between, make a tap; each
        // event is recycled after dispatch.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        settle(then)
    }

    private fun check(screen: String) {
        for (root in roots()) {
            // The bitmap matches the root's size, and getPixels below fills a row-major array
            // whose stride is the root's width.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val pixels = IntArray(root.width * root.height).also { bitmap.getPixels(it, 0, root.width, 0, 0, root.width, root.height) }
            val window = Rect(0, 0, root.width, root.height)
            for (view in shown(root)) {
                val text = (view as? TextView)?.text?.toString().orEmpty()
                // Layout containers with no text that are not clickable are skipped; a clickable
                // view with blank text is still checked for size, position and touch.
                if (text.isBlank() && !view.isClickable) continue
                val name = "$screen: ${view.javaClass.simpleName} '$text'"
                assertTrue("$name is 0 px", view.width > 0 && view.height > 0)
                val r = rect(view)
                // A view reaching past the window passes only if some ancestor can scroll in any
                // direction.
                if (!window.contains(r)) {
                    assertTrue("$name is off the screen at $r", ancestors(view).any { it.canScrollVertically(1) || it.canScrollVertically(-1) || it.canScrollHorizontally(1) || it.canScrollHorizontally(-1) })
                }
                val visible = Rect()
                // A view whose centre is clipped or scrolled out of sight skips the touch and
                // contrast checks.
                if (!view.getGlobalVisibleRect(visible) || !visible.contains(r.centerX(), r.centerY())) continue
                val hit = hit(root, r.centerX(), r.centerY())
                // Passes when the touch lands on the view itself or on one of its descendants,
                // e.g. a label inside a clickable row.
                assertTrue("$name is under ${hit.javaClass.simpleName} ${(hit as? TextView)?.text ?: ""}", hit == view || view in ancestors(hit))
                // The box is clipped to the window before sampling, and a ratio of 1.5 or more
                // between its lightest and darkest pixel passes.
                if (text.isNotBlank()) assertTrue("$name does not stand out from what is under it", contrast(pixels, root.width, Rect(r).apply { intersect(window) }) >= 1.5)
            }
        }
    }

    private fun shown(view: View): List<View> = when {
        // isShown also looks at ancestors, so a hidden group drops its whole subtree.
        !view.isShown -> emptyList()
        // Pre-order: a group comes before its children, and groups themselves are listed too.
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }

    /**
     * Stops at the decor view, whose parent is not a View.
     */
    private fun ancestors(view: View) = generateSequence(view.parent as? View) { it.parent as? View }.toList()

    /**
     * Screen coordinates of the view's top-left corner, extended by its width and height.
     */
    private fun rect(view: View) = IntArray(2).let { view.getLocationOnScreen(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    /** The view a touch at x, y lands on: the deepest shown view there, the last drawn first. */
    private fun hit(view: View, x: Int, y: Int): View {
        if (view !is ViewGroup) return view
        // sortedBy is stable, so among children with equal z the later child stays later and wins
        // the touch.
        val children = (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { it.z }
        // Purely geometric: clickability and touch interception play no part in the choice.
        return children.lastOrNull { it.isShown && rect(it).contains(x, y) }?.let { hit(it, x, y) } ?: view
    }

    /**
     * Caches luminance per opaque colour across all calls and screens.
     */
    private val luminance = HashMap<Int, Double>()

    /** The contrast between the lightest and darkest pixel in [r]. */
    private fun contrast(pixels: IntArray, width: Int, r: Rect): Double {
        // Starts inverted, so an empty box returns 0.05 / 1.05 and fails the 1.5 check.
        var min = 1.0; var max = 0.0
        for (x in r.left until r.right) for (y in r.top until r.bottom) {
            // Alpha is forced opaque, so only RGB decides and the cache keys for one colour merge.
            val color = pixels[y * width + x] or 0xFF000000.toInt()
            val l = luminance.getOrPut(color) { ColorUtils.calculateLuminance(color) }
            if (l < min) min = l
            if (l > max) max = l
        }
        // The standard contrast ratio (L1 + 0.05) / (L2 + 0.05): black on white gives 1.05 / 0.05
        // = 21, while white over a colour of luminance 0.7 gives 1.05 / 0.75 = 1.4 and fails.
        return (max + 0.05) / (min + 0.05)
    }
}
