package app.injection;

import tv.accedo.one.app.search.SearchProvider;
import device.DeviceUtils;
import dagger.hilt.android.internal.managers.b_2;
import dagger.hilt.android.internal.managers.h_2;
import component.ComponentRegistry;

/**
 * Component contract that combines the application-wide entry points and injectors.
 */
public
abstract class AppSearchBase implements
        DeviceUtils.Callback,
        b_2.b_3,
        h_2.a_2,
        ComponentRegistry,
        FireTvReceiverInjector,
        OneApplicationInjector,
        SearchProvider.SearchListener {}
