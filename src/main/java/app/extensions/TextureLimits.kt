/*
 * Finds the device's maximum OpenGL ES texture size. It makes a throwaway EGL pbuffer surface and
 * an ES 1 context, queries GL_MAX_TEXTURE_SIZE, then tears the surface and context down. If no
 * matching EGL config exists, it falls back to 4096.
 */
package app.extensions

import android.opengl.EGL14
import timber.log.Timber
import android.opengl.GLES10
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

object TextureLimits {
    /**
     * The lazy delegate is synchronized by default, so the EGL probe runs at most once, on the
     * thread that first reads the value.
     */
    val maxTextureSize: Int by lazy {
        MaxTextureSizeProbe()
    }

    private object MaxTextureSizeProbe : (() -> Int) {
        override fun invoke(): Int {
            val egl = EGLContext.getEGL() as EGL10
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            egl.eglInitialize(display, IntArray(2))
            // Asks for an RGB, level-0, pbuffer-capable config; the list must end with EGL_NONE.
            val attributes = intArrayOf(
                EGL10.EGL_COLOR_BUFFER_TYPE,
                EGL10.EGL_RGB_BUFFER,
                EGL10.EGL_LEVEL,
                0,
                EGL10.EGL_SURFACE_TYPE,
                EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Only one config is requested; numConfigs reports how many matched, so 0 means none.
            egl.eglChooseConfig(display, attributes, configs, 1, numConfigs)
            val maxSize: Int
            if (numConfigs[0] == 0) {
                Timber.w("No GL configurations available. Assuming safe limit of 4096 max texture size.")
                maxSize = 4096
            } else {
                // A small 64x64 pbuffer is enough, because the surface only has to exist so the
                // context can be made current.
                val surfaceAttributes = intArrayOf(
                    EGL10.EGL_WIDTH,
                    64,
                    EGL10.EGL_HEIGHT,
                    64,
                    EGL10.EGL_NONE
                )
                // Client version 1 matches the GLES10 call used for the query.
                val contextAttributes = intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    1,
                    EGL10.EGL_NONE
                )
                val config = configs[0]
                val surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes)
                val context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes)
                // glGetIntegerv reads from the context that is current on this thread, so it must
                // be bound first.
                egl.eglMakeCurrent(display, surface, surface, context)
                val maxSizeBuffer = IntArray(1)
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSizeBuffer, 0)
                maxSize = maxSizeBuffer[0]
                // Unbinds before destroying so the surface and context can be released, then
                // terminates the display.
                egl.eglMakeCurrent(
                    display,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT,
                )
                egl.eglDestroySurface(display, surface)
                egl.eglDestroyContext(display, context)
                egl.eglTerminate(display)
                Timber.d("GL_MAX_TEXTURE_SIZE: $maxSize")
            }
            return maxSize
        }
    }
}
