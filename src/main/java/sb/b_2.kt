package sb

import android.content.Context

import dagger.hilt.EntryPoints
import dagger.hilt.android.internal.Contexts

object b_2 {
    @JvmStatic
    fun <T> a(context: Context, entryPoint: Class<T>): T {
        // Resolves through the application context, so any Context works.
        return EntryPoints.get(Contexts.getApplication(context.applicationContext), entryPoint)
    }
}
