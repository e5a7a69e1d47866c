/*
 * Checks that the application Robolectric starts from the manifest arrives injected and has
 * published its bindings, which are read back through DefaultBindingElement.
 */
package tv.accedo.one.app

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.accedo.one.core.databinding.DefaultBindingElement

@RunWith(RobolectricTestRunner::class)
class OneApplicationTest {

    @Test
    fun startInjectsFromTheComponentAndPublishesTheAppBindings() {
        // The manifest names OneApplication, so Robolectric creates and starts it through its
        // Hilt-style base: the component injects the stores and the X-Application-Id.
        val app = RuntimeEnvironment.getApplication() as OneApplication
        // A fresh start has nobody signed in.
        assertFalse(app.userDataStore.isLoggedIn)
        assertEquals("YOUR_APP_ID", app.xApplicationId)
        // The bindings resolve to the app's own package name and id, and the platform's device
        // resolves to android.
        assertEquals(app.packageName, DefaultBindingElement.resolveValue<String>("app.packageName"))
        assertEquals(app.xApplicationId, DefaultBindingElement.resolveValue<String>("app.id"))
        assertEquals("android", DefaultBindingElement.resolveValue<String>("platform.device"))
    }
}
