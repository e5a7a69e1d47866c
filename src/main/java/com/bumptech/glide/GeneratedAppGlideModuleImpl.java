/*
 * Hands Glide the app's module. Options come from OneGlideModule, and components are registered
 * first by the OkHttp integration, then by OneGlideModule. Manifest parsing follows the app
 * module's setting, and no library module is excluded. Glide looks this class up by its fixed
 * name, so its package and class name must not change.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;

import java.util.Collections;
import java.util.Set;

import tv.accedo.one.core.resource.OneGlideModule;

/**
 * The app's Glide module registration. Glide finds the app module only through this class, which
 * its annotation processor would otherwise write: the OkHttp library module first, then the app's
 * OneGlideModule.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final OneGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new OneGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Order matters: where both modules replace the same model and data types, the later
        // registration wins, so the app module can override the OkHttp loader.
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
