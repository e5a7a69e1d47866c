package app.injection;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;
import iap.IapNavigationComponent;

/**
 * Component contract that combines the navigation entry points.
 */
public
abstract class AppNavigationBase implements
        ServiceComponent,
        GeneratedComponent,
        IapNavigationComponent {}
