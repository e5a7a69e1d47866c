package app.injection;

import scope.NavigationComponent;
import component.ComponentRegistry;
import iap.IapNavigationComponent;

/**
 * Component contract that combines the navigation entry points.
 */
public
abstract class AppNavigationBase implements
        NavigationComponent,
        ComponentRegistry,
        IapNavigationComponent {}
