/*
 * Checks how a BindingContext built from named elements renders templates and translations.
 * loadTranslations registers English strings before every test. The context binds an item and a
 * user, and the placeholder, Liquid, translate and merge tests read them. The last test runs
 * mergeContext on a writer thread while the test thread keeps calling plusContext on the same
 * shared context for one second, and it fails if the writer threw.
 */
package tv.accedo.one.core.databinding

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.extensions.BindingLookups.mergeContext
import tk.ElementFactory
import translate.TranslateFilter

@RunWith(RobolectricTestRunner::class)
class BindingContextTest {

    // Before each test: the app's start loads its bundled translations into the same namespace.
    @Before
    fun loadTranslations() {
        // Double-underscore markers are interpolation points: __user.name__ reads the bound user
        // and __count__ takes the count argument. The tests below show the _plural key being
        // chosen for a count of 3 and the plain key for 1.
        TranslateFilter.addTranslations(
            "en-us", "translations",
            """{"button": {"play": "Play"}, "episodes": "__count__ episode", "episodes_plural": "__count__ episodes",
               "greeting": "Hello __user.name__"}"""
        )
    }

    private val context = ElementFactory.createContext(
        ElementFactory.create("item", mapOf("title" to "Pilot", "genres" to listOf("Drama", "News"), "subtype" to "VIDEO")),
        ElementFactory.create("user", mapOf("name" to "Ann")),
    )

    @Test
    fun keyPathPlaceholderReadsTheBoundValueAndMissingKeysGiveEmpty() {
        assertEquals("Pilot", context.evaluate("{{ item.title }}"))
        // A missing key renders as an empty string, and text without braces passes through
        // unchanged.
        assertEquals("", context.evaluate("{{ item.missing }}"))
        assertEquals("no braces", context.evaluate("no braces"))
    }

    @Test
    fun liquidTemplatesRenderWithFiltersAndTags() {
        assertEquals("Drama, News", context.evaluate("{{ item.genres | join: ', ' }}"))
        // The if tag compares the raw value "VIDEO", and downcase changes only the output, which
        // gives "video".
        assertEquals("video", context.evaluate("{% if item.subtype == 'VIDEO' %}{{ item.subtype | downcase }}{% endif %}"))
        // The translate filter looks up the nested key in the translations loaded in
        // loadTranslations, and the text after the tag is kept.
        assertEquals("Play now", context.evaluate("{{ 'button.play' | translate }} now"))
    }

    @Test
    fun brokenTemplateFallsBackToTheDefault() {
        // An unknown filter makes rendering fail, and evaluate then returns its second argument.
        assertEquals("fallback", context.evaluate("{{ item.title | nosuchfilter }}", "fallback"))
    }

    @Test
    fun translateLooksUpNestedKeysWithInterpolationAndPlurals() {
        assertEquals("Play", context.translate("button.play"))
        assertEquals("Hello Ann", context.translate("greeting"))
        assertEquals("1 episode", context.translate("episodes", count = 1))
        assertEquals("3 episodes", context.translate("episodes", count = 3))
    }

    @Test
    fun translateOfAMissingKeyGivesTheFallbackElseTheEvaluatedKey() {
        assertEquals("Subtitles", context.translate(key = "player.cc.subtitles", fallback = "Subtitles"))
        // With no fallback, a missing key comes back as the key itself. A key written as a
        // template is rendered first, so {{ item.title }} gives "Pilot".
        assertEquals("player.cc.audio", context.translate("player.cc.audio"))
        assertEquals("Pilot", context.translate("{{ item.title }}"))
    }

    @Test
    fun mergingDeepMergesMapsAndLaterValuesWin() {
        // The two user maps are merged deeply: id is added and the later name "Bo" replaces "Ann".
        // The original context still reads "Ann", so plusElement leaves the context it is called
        // on unchanged.
        val merged = context.plusElement(ElementFactory.create("user", mapOf("id" to "u1", "name" to "Bo")))
        assertEquals("u1 Bo", merged.evaluate("{{ user.id }} {{ user.name }}"))
        assertEquals("Ann", context.evaluate("{{ user.name }}"))
    }

    /** The pages' shared context is merged into on one thread while another copies it, as on sign-in. */
    @Test
    fun mergingIntoASharedContextWhileAnotherThreadCopiesItDoesNotClash() {
        val shared = ElementFactory.createContext(ElementFactory.create("user", mapOf("isLoggedIn" to false)))
        val end = System.currentTimeMillis() + 1_000
        var failure: Throwable? = null
        val writer = Thread {
            try {
                var n = 0
                while (System.currentTimeMillis() < end) {
                    // Each merge flips isLoggedIn and adds a new id key, so the shared user map
                    // keeps growing and changing for the whole second.
                    shared.mergeContext(ElementFactory.createContext(ElementFactory.create("user", mapOf("isLoggedIn" to (n % 2 == 0), "id$n" to n))))
                    n++
                }
            } catch (e: Throwable) {
                failure = e
            }
        }.apply { start() }
        // Copying the shared context while the other thread merges into it is the case under test.
        // The loop also stops early once the writer has recorded a failure.
        while (System.currentTimeMillis() < end && failure == null) shared.plusContext(context)
        // join waits for the writer to finish, so its last write to failure is seen by the check
        // below.
        writer.join()
        assertEquals(null, failure)
    }
}
