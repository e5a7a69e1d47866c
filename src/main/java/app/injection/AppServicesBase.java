package app.injection;

import scope.ServiceComponent;
import dagger.hilt.android.internal.managers.a_2;
import dagger.hilt.android.internal.managers.b_2;
import component.ComponentRegistry;

/**
 * Component contract that combines the entry points listed below.
 */
public
abstract class AppServicesBase implements
    ServiceComponent,
    a_2.a_3,
    b_2.d_2,
    ComponentRegistry {}
